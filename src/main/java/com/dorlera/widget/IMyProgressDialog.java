package com.dorlera.widget;

/**
 * Lets callers dismiss a progress dialog without knowing its subclass.
 */
public interface IMyProgressDialog {
    /**
     * when this called and the progress dialog is shown, the dialog will be dismissed
     * otherwise will do nothing
     */
    public void dismiss();
}
