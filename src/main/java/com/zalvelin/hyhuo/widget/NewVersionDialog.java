/*
 * Offers an app update, using the shared dialog_option layout with a fixed title. setVersionInfo
 * fills the body text. "Update now" calls the callback and leaves the dialog open, while "later"
 * dismisses when allowed. When canCancel is false the later button is hidden and back dismissal is
 * blocked.
 */
package com.zalvelin.hyhuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.util.LogUtil;

public class NewVersionDialog extends Dialog {
    private VersionCallback callback;
    private TextView tvContent;

    public interface VersionCallback {
        void onConfirm();
    }

    public NewVersionDialog(Context context, boolean canCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        ((TextView) findViewById(R.id.dialog_title)).setText("发现新版本");
        // Kept so setVersionInfo can fill the body after construction.
        tvContent = (TextView) findViewById(R.id.dialog_content);
        TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
        if (canCancel) {
            cancel.setText("以后再说");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
            // A forced update leaves confirming as the only choice.
            setCancelable(false);
        }
        TextView ok = (TextView) findViewById(R.id.dialog_ok);
        ok.setText("立即更新");
        // Confirm does not dismiss; the callback must close the dialog if needed.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("NewVersionDialog confirm");
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    public void setVersionInfo(String versionName, String apkSize, String description) {
        // Builds version and size lines, a blank line, then the description; versionName "2.1" and
        // apkSize "8M" give two header lines above the text.
        tvContent.setText("最新版本：" + versionName + "\n安装包大小：" + apkSize + "\n\n" + description);
    }

    public void setCallback(VersionCallback callback) {
        this.callback = callback;
    }
}
