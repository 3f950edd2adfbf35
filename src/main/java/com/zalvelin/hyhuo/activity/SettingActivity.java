/*
 * A settings screen whose stop row removes the current wallpaper. A click has effect only while
 * VideoWallpaperService is running: it closes the screen, clears the wallpaper, shows a toast and
 * opens the home screen; otherwise the click does nothing.
 */
package com.zalvelin.hyhuo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.base.BaseActivity;
import com.zalvelin.hyhuo.util.ResourceUtils;
import com.zalvelin.hyhuo.util.ToastUtil;
import com.zalvelin.hyhuo.video.VideoWallpaperService;

import java.io.IOException;

public class SettingActivity extends BaseActivity {
    private LinearLayout ll_stop;
    private RelativeLayout rlLocalTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDecorView();
        setContentView(R.layout.activity_setting);
        rlLocalTitle = findViewById(R.id.rl_local_title);
        ll_stop = (LinearLayout) findViewById(R.id.ll_stop);
        // The cast requires the title's parent to be a LinearLayout. The top margin moves the
        // title below the status bar.
        LinearLayout.LayoutParams hLayoutParams = (LinearLayout.LayoutParams) rlLocalTitle.getLayoutParams();
        hLayoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        ll_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ResourceUtils.isServiceRunning(
                        SettingActivity.this,
                        VideoWallpaperService.class.getCanonicalName())) {

                    finish();

                    try {
                        // If clearing throws IOException, the error is only printed and no toast
                        // is shown, but the home screen is still opened.
                        clearWallpaper();
                        ToastUtil.show("设置成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void clearWallpaper() throws IOException {
        super.clearWallpaper();
    }
}
