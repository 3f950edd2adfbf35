/*
 * A dialog for a video that cannot play, built on the option layout with its content line hidden.
 * The canCancel flag decides whether the cancel button dismisses the dialog, or is hidden and back
 * or outside dismissal is turned off. OK logs and then hands control to the callback set through
 * setCallback.
 */
package com.zalvelin.hyhuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.util.LogUtil;

public class VideoErrorDialog extends Dialog {
    private ErrorCallback callback;
    private TextView tvTitle;

    public interface ErrorCallback {
        void onConfirm();
    }

    public VideoErrorDialog(Context context, boolean canCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvTitle.setText("视频无法播放");
        findViewById(R.id.dialog_content).setVisibility(View.GONE);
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
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("VideoErrorDialog confirm");
                // OK never dismisses the dialog itself. With no callback set, the click only logs,
                // and a non-cancellable dialog then stays up.
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }
}
