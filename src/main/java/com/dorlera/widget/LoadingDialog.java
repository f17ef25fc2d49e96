/*
 * Sets up a ProgressDialogBase as a loading dialog: a light device-default dialog theme, the
 * platform's horizontal indeterminate drawable, and the layout and view ids the three overrides
 * hand back.
 */
package com.dorlera.widget;

import android.content.Context;

import com.mitano.newseye.R;

/**
 * The loading dialog: an indeterminate bar above a line of text.
 */
public class LoadingDialog extends ProgressDialogBase {

    public LoadingDialog(Context context, String showText) {
        super(context, showText, true, null, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar,
                context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_loading;
    }

    @Override
    protected int getProgressBar() {
        return R.id.pb_loading;
    }

    @Override
    protected int getShowTextView() {
        return R.id.tv_loading;
    }
}
