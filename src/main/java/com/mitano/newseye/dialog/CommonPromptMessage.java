/*
 * A dialog with no title bar that shows one message. Its confirm control only dismisses the
 * dialog.
 */
package com.mitano.newseye.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitano.newseye.R;

/**
 * <p>提示信息对话框：一条信息和一个"确定"按钮</p>
 */
public class CommonPromptMessage extends Dialog {

    public CommonPromptMessage(Context context, String msg) {
        super(context);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be in place before findViewById, or both lookups below return
        // null.
        setContentView(R.layout.dialog_common_prompt);
        ((TextView) findViewById(R.id.tv_prompt_message)).setText(msg);
        findViewById(R.id.tv_prompt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
