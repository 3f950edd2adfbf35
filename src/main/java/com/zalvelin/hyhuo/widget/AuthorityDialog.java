/*
 * Shows a dialog without a title bar, built from the shared dialog_option layout, asking for
 * storage permission. "Go to settings" reports type 0 and "re-request" type 1 to the callback. The
 * cancel button only dismisses, and it can be hidden together with back-key dismissal.
 */
package com.zalvelin.hyhuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.util.LogUtil;

public class AuthorityDialog extends Dialog {
    /**
     * Null until setCallback is called; option clicks before that are only logged.
     */
    private AuthorityCallback callback;

    public interface AuthorityCallback {
        void onOptionSelected(int type);
    }

    /**
     * With canCancel false the cancel button is hidden and back or outside taps no longer dismiss,
     * so the user must pick one of the two options.
     */
    public AuthorityDialog(Context context, boolean canCancel) {
        super(context);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        ((TextView) findViewById(R.id.dialog_title)).setText("需要存储权限");
        ((TextView) findViewById(R.id.dialog_content)).setText("读取和保存视频需要存储权限，请前往设置开启或重新授权");
        View cancel = findViewById(R.id.dialog_cancel);
        if (canCancel) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
            setCancelable(false);
        }
        TextView settings = (TextView) findViewById(R.id.dialog_other);
        // The dialog_other button is made visible explicitly here because this dialog uses a third
        // option.
        settings.setVisibility(View.VISIBLE);
        settings.setText("去设置");
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither option button dismisses the dialog; the callback must close it if
                // needed.
                select(0);
            }
        });
        TextView again = (TextView) findViewById(R.id.dialog_ok);
        again.setText("重新授权");
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });
    }

    private void select(int type) {
        LogUtil.log("AuthorityDialog select " + type);
        if (callback != null) {
            callback.onOptionSelected(type);
        }
    }

    public void setCallback(AuthorityCallback callback) {
        this.callback = callback;
    }
}
