/*
 * Callback that gets a WheelView with its old and new values when they change.
 */
package com.mitano.newseye.view;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);

}
