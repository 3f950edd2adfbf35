/*
 * A splash screen that makes sure a user UUID is stored before showing HomeActivity. With no
 * stored UUID it registers the device through ApiClient.requestUserAdd and saves the returned UUID
 * and creation time. Either path ends with mHandler receiving a message after one second. The
 * handler then starts HomeActivity and finishes this screen.
 */
package com.zalvelin.hyhuo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.base.BaseActivity;
import com.zalvelin.hyhuo.bean.UseraddBean;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.util.JsonUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.util.ResourceUtils;
import com.zalvelin.hyhuo.global.HuoyingApplication;

public class WelcomeActivity extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setDecorView();
        String uuid = PrefUtil.getString(ResourceUtils.getString(R.string.UUID));
        LogUtil.log("UUID =" + uuid);
        // An empty stored UUID means the device has not registered yet; otherwise it waits one
        // second and moves on.
        if (uuid.isEmpty()) {
            userAdd();
        } else {
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Every message is handled the same way, whatever its what value, so each delayed send opens
     * HomeActivity once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * 新增用户
     */
    private void userAdd() {
        // Every outcome schedules the move to home; only error_code 1 stores the UUID first.
        new ApiClient() {
            @Override
            public void onEmpty() {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onResult(String result) {
                // An unparseable response gives null and is treated like a failure.
                UseraddBean userAdd = JsonUtil.fromJson(result, UseraddBean.class);
                if (userAdd == null) {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else if (userAdd.error_code == 1) {
                    // Both values come from the response's data object, which must be present when
                    // error_code is 1.
                    PrefUtil.putString(
                            ResourceUtils.getString(R.string.UUID),
                            userAdd.data.uuid);
                    PrefUtil.putString(
                            ResourceUtils.getString(R.string.create_time),
                            userAdd.data.create_time);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }.requestUserAdd("", HuoyingApplication.appVersionCode + "", HuoyingApplication.phoneName, "");
    }
}
