/*
 * Callback interface with one method taking an int position and one taking no arguments.
 */
package com.mitano.newseye.callback;

public interface LoginCallBack {
    public void callBackJumpTo(int pos);
    public void callBackLogin();
}
