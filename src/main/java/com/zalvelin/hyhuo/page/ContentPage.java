/*
 * A FrameLayout that stacks four child views, of which showView keeps exactly one visible. The
 * constructor builds the loading, error and empty views, asks the subclass for its success view,
 * shows loading and calls loadContent. The subclass then calls showResult or showMessage to switch
 * pages.
 */
package com.zalvelin.hyhuo.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;

/**
 * 内容页：加载中、加载失败、数据为空、加载成功四种状态，同一时间只显示一种
 */
public abstract class ContentPage extends FrameLayout {
    private View loadingView;
    private View errorView;
    private View emptyView;
    private View successView;
    private TextView tvEmpty;

    public ContentPage(Context context) {
        super(context);
        // Inflated with a null parent so that addView below can attach them.
        loadingView = View.inflate(context, R.layout.loading, null);
        errorView = View.inflate(context, R.layout.page_error, null);
        emptyView = View.inflate(context, R.layout.page_empty, null);
        tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
        errorView.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载
                showView(loadingView);
                loadContent();
            }
        });
        // 成功页面只创建一次，且要在loadContent之前创建
        successView = createSuccessView();
        // Children go in as success, loading, error, empty; showView walks them by index.
        addView(successView);
        addView(loadingView);
        addView(errorView);
        addView(emptyView);
        // Loading is shown before loadContent, so a result delivered during loadContent replaces
        // it instead of being hidden again.
        showView(loadingView);
        loadContent();
    }

    private void showView(View view) {
        // Walks every child, including any a subclass adds later, and hides each one that is not
        // the target.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * result为null显示失败页面，否则显示成功页面
     */
    public void showResult(String result) {
        // Only null counts as failure; an empty string still shows the success view.
        showView(result == null ? errorView : successView);
    }

    /**
     * 在空页面上显示提示文字
     */
    public void showMessage(String text) {
        tvEmpty.setText(text);
        showView(emptyView);
    }

    public abstract void loadContent();

    public abstract View createSuccessView();
}
