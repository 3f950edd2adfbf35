/*
 * Activity base for screens that load data: its content area is a ContentPage whose loadContent
 * hook calls the subclass's requestData and whose createSuccessView hook returns the subclass's
 * getSuccessView.
 */
package com.zalvelin.hyhuo.activity.base;

import android.view.View;

import com.zalvelin.hyhuo.page.ContentPage;
import com.zalvelin.hyhuo.util.ResourceUtils;

/**
 * 有网络请求的用这个Activity
 */
public abstract class HttpActivity extends TitleActivity {
    protected ContentPage contentPage;

    @Override
    public View initView() {
        if (contentPage == null) {
            contentPage = new ContentPage(this) {

                @Override
                public void loadContent() {
                    requestData();
                }

                @Override
                public View createSuccessView() {
                    return getSuccessView();
                }
            };
        } else {
            // On a repeat call the same page is detached from its old parent, because a view that
            // still has a parent cannot be added to another container.
            ResourceUtils.removeFromParent(contentPage);
        }
        return contentPage;
    }

    /**
     * Left empty so that subclasses only have to implement getSuccessView and requestData.
     */
    @Override
    public void initData() {

    }

    public abstract View getSuccessView();

    /**
     * 加载网络数据
     */
    public abstract void requestData();
}
