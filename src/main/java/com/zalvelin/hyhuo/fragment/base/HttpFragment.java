/*
 * Wraps a subclass's content in a ContentPage that asks the subclass for its success view and its
 * data. The same page is kept and handed back each time the fragment's view is rebuilt.
 */
package com.zalvelin.hyhuo.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvelin.hyhuo.page.ContentPage;
import com.zalvelin.hyhuo.util.ResourceUtils;

/**
 * 有网络请求的用这个Fragment
 */
public abstract class HttpFragment extends BaseFragment {
    protected ContentPage contentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is built only once per fragment instance, and its constructor calls
        // getSuccessView and then requestData at once. Subclasses must be ready for both calls
        // before onCreateView first runs.
        if (contentPage == null) {
            contentPage = new ContentPage(getActivity()) {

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
            // On a later onCreateView the kept page may still sit in the old container; detaching
            // it first lets the framework add it again instead of failing because the child
            // already has a parent.
            ResourceUtils.removeFromParent(contentPage);
        }
        return contentPage;
    }

    public abstract View getSuccessView();

    /**
     * 加载网络数据
     */
    public abstract void requestData();
}
