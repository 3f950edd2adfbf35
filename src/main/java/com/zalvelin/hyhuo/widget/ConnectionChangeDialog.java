/*
 * Asks whether to keep downloading on a non-Wi-Fi network, using the shared dialog_option layout.
 * Confirming calls the callback and leaves the dialog open. Cancel dismisses when allowed;
 * otherwise it is hidden and back dismissal is blocked. The title is not set here, so the layout's
 * own title text stays.
 */
package com.zalvelin.hyhuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.util.LogUtil;

public class ConnectionChangeDialog extends Dialog {
    private ConnectionCallback callback;

    public interface ConnectionCallback {
        void onConfirm();
    }

    public ConnectionChangeDialog(Context context, boolean canCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        ((TextView) findViewById(R.id.dialog_content)).setText("当前不是WiFi网络，下载将消耗手机流量，是否继续下载？");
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
            // With no cancel button and back dismissal blocked, confirming is the only way on.
            setCancelable(false);
        }
        TextView ok = (TextView) findViewById(R.id.dialog_ok);
        ok.setText("继续下载");
        // Confirm does not dismiss; the callback decides whether to close the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("ConnectionChangeDialog confirm");
                // With no callback set, a click only logs.
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }
}
