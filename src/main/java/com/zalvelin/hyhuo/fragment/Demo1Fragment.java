/*
 * Demo screen on top of HttpFragment whose success view is the page_error layout. requestData
 * sends the default ApiClient request and ignores any result. On an empty reply it starts a worker
 * thread that sleeps three seconds, then posts to the main handler so contentPage.showResult runs
 * with a fixed string on the main thread.
 */
package com.zalvelin.hyhuo.fragment;

import android.view.View;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.fragment.base.HttpFragment;
import com.zalvelin.hyhuo.global.HuoyingApplication;

public class Demo1Fragment extends HttpFragment {


    @Override
    public View getSuccessView() {
        return View.inflate(getActivity(), R.layout.page_error, null);
    }


    @Override
    public void requestData() {
        new ApiClient() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onEmpty() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);

                            // contentPage is touched only inside this posted Runnable, so the
                            // update runs on the main thread and never on the sleeping worker.
                            HuoyingApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    contentPage.showResult("asdasd");
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }.requestDefault();
    }
}
