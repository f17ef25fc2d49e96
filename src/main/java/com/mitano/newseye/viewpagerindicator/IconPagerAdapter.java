/*
 * Adapter contract that gives a page count and an icon resource id for each index.
 */
package com.mitano.newseye.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);
    
    int getCount();
}
