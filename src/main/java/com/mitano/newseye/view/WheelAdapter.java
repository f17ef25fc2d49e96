/*
 * Text source for a wheel: item count, item strings and maximum length.
 */
package com.mitano.newseye.view;

public interface WheelAdapter {
	
    public int getItemsCount();
    
    public String getItem(int index);
    
    public int getMaximumLength();
}
