/*
 * A screen built on HttpActivity that hides the home title bar and shows the home layout as its
 * success view. Its request asks the API client for default data, ignores a result, and on an
 * empty response waits 300 ms on a background thread before posting a message to the content page
 * on the main thread.
 */
package com.zalvelin.hyhuo.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.base.HttpActivity;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.global.HuoyingApplication;

public class Demo1Activity extends HttpActivity{
    private View view;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getSuccessView() {
        // The title bar is hidden before the layout is inflated, so this screen shows no home
        // title.
        rlHomeTitle.setVisibility(View.GONE);
        view = View.inflate(this, R.layout.activity_home, null);
        return view;
    }

    @Override
    public void requestData() {
        ApiClient apiClient = new ApiClient() {
            @Override
            public void onResult(String json) {
            }

            @Override
            public void onEmpty() {
                // The 300 ms wait runs on a new thread so the UI thread is never blocked.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                            // Android views may only be touched from the main thread, so the
                            // message is posted through the main handler.
                            HuoyingApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    contentPage.showMessage("asdasd");
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            }
        };
        apiClient.requestDefault();
    }
}
