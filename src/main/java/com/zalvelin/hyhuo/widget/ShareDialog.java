/*
 * A title-less dialog built on the share layout. Its four share targets are public views, so
 * callers attach their own click listeners to them, and title and content text go in through the
 * two setters.
 */
package com.zalvelin.hyhuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;

public class ShareDialog extends Dialog {
    public View circleView;
    public View qqView;
    public View copyView;
    public View sinaView;
    private TextView tvTitle;
    private TextView tvContent;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        tvTitle = (TextView) findViewById(R.id.share_title);
        tvContent = (TextView) findViewById(R.id.share_content);
        circleView = findViewById(R.id.share_circle);
        qqView = findViewById(R.id.share_qq);
        copyView = findViewById(R.id.share_copy);
        sinaView = findViewById(R.id.share_sina);
    }

    /**
     * Writes to the layout's own title view, since the window title was removed. A String argument
     * selects this overload over Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }
}
