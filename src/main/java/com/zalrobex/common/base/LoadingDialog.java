/*
 * A dialog in MyDialogStyle that shows the loading_dialog layout. The constructor looks up the
 * loading_message view once after setting the content, and setMessage changes its text.
 */
package com.zalrobex.common.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalrobex.kankanba.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private final TextView mMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.loading_dialog);
        mMessage = (TextView) findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
