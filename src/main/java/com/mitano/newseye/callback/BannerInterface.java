/*
 * Callback interface whose viewFlow method receives an int position.
 */
package com.mitano.newseye.callback;

public interface BannerInterface {
    public void viewFlow(int pos);
}
