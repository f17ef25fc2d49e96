/*
 * A two-button dialog with no title bar, whose title, message and button labels come from the
 * constructor. Neither button closes the dialog by itself; each only calls the DialogCallback
 * given later, so the callback has to call dismiss when the dialog should close.
 */
package com.mitano.newseye.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitano.newseye.R;

/**
 * <p>确认/取消对话框；按钮只回调 DialogCallback，由调用方决定是否关闭</p>
 */
public class CommonYesOrNoDialog extends Dialog {

    /**
     * Null until setCallback runs. Both listeners read it at click time, so it can be set or
     * replaced after construction.
     */
    private DialogCallback callback;

    public CommonYesOrNoDialog(Context context, String title, String message, String confirmText, String cancelText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_yes_or_no);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        TextView confirm = (TextView) findViewById(R.id.tv_dialog_confirm);
        TextView cancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setCallback is silently ignored and leaves the dialog open.
                if (callback != null) {
                    callback.doConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.doCancel();
                }
            }
        });
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Implementers decide whether the dialog closes, because neither method is followed by any
     * dismiss here.
     */
    public interface DialogCallback {
        void doConfirm();

        void doCancel();
    }
}
