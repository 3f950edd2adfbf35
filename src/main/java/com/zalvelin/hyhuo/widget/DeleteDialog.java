/*
 * Confirms deleting a video. Both buttons pass through select: type 0 (cancel) dismisses and then
 * notifies the callback, while type 1 (confirm) only notifies and leaves the dialog open. The
 * content line is hidden, so only the title shows.
 */
package com.zalvelin.hyhuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.util.LogUtil;

public class DeleteDialog extends Dialog {
    private DeleteCallback callback;
    /**
     * Kept so setTitle can change the text after construction.
     */
    private TextView tvTitle;

    public interface DeleteCallback {
        void onOptionSelected(int type);
    }

    public DeleteDialog(Context context, boolean canCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvTitle.setText("确定要删除此视频吗？");
        findViewById(R.id.dialog_content).setVisibility(View.GONE);
        View cancel = findViewById(R.id.dialog_cancel);
        // Without cancel, confirming is the only path and the back key cannot close the dialog.
        if (canCancel) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(0);
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
            setCancelable(false);
        }
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });
    }

    private void select(int type) {
        LogUtil.log("DeleteDialog select " + type);
        // Cancel dismisses before notifying, so the callback runs with the dialog already closed.
        if (type == 0) {
            dismiss();
        }
        if (callback != null) {
            callback.onOptionSelected(type);
        }
    }

    /**
     * Takes a String, so it overloads Dialog's setTitle(CharSequence). String arguments change the
     * layout's title text, not the window title, which is hidden.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }
}
