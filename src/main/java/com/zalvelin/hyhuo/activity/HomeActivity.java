/*
 * Main screen that hosts a single-page pager, a side drawer menu of categories, sound and
 * local-video buttons, and a setting that turns off the video wallpaper. Start-up runs in a fixed
 * order: views are bound, the pager is filled, the device gets registered for a UUID if none is
 * stored, and then the init request builds the menu and may offer an update. After that, storage
 * permission is requested, and once it is granted a background pass makes thumbnails for the
 * device's videos. One Handler carries the delayed work for the back-press window, the permission
 * dialog and the registration retry.
 */
package com.zalvelin.hyhuo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.AnalyticsConfig;
import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.adapter.HomeMenuAdapter;
import com.zalvelin.hyhuo.activity.base.BaseActivity;
import com.zalvelin.hyhuo.bean.InitBean;
import com.zalvelin.hyhuo.bean.UseraddBean;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.image.ThumbnailLoader;
import com.zalvelin.hyhuo.util.JsonUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PermissionChecker;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.util.ResourceUtils;
import com.zalvelin.hyhuo.util.ToastUtil;
import com.zalvelin.hyhuo.fragment.FragmentFactory;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.newversion.VersionService;
import com.zalvelin.hyhuo.receiver.ConnectionChangeReceiver;
import com.zalvelin.hyhuo.widget.AuthorityDialog;
import com.zalvelin.hyhuo.widget.DeleteDialog;
import com.zalvelin.hyhuo.widget.NewVersionDialog;

import java.io.IOException;

/**
 * The shared SharedPreferences field used for the sound flag comes from BaseActivity, as do
 * requestPermission, setDecorView and getStatusBarHeight.
 */
public class HomeActivity extends BaseActivity {

    private PermissionChecker mPermissionsChecker;
    private ViewPager mViewPager;
    /**
     * True only during the two-second window after a first back press; Handler message 0 resets
     * it.
     */
    private boolean isExit;
    private FrameLayout nvMainNavigation;
    private LinearLayout llMenu;
    private DrawerLayout dlhomeDrawer;
    private ListView lvMenu;
    private HomeMenuAdapter homeMenuAdapter;
    private NewVersionDialog bottomDialog;
    private TextView tvMenu;
    private LinearLayout llBottom;
    private LinearLayout llMenuOpen;
    private LinearLayout llVoice;
    private ImageView ivVoice;
    private LinearLayout llLocal;

    /**
     * Implemented by whatever registers through setOnMenuClickListener; a drawer menu tap passes
     * it the chosen category.
     */
    public interface CategorySelectListener {
        void onCategorySelected(InitBean.Category category);
    }

    private CategorySelectListener onMenuClickListener;
    private ConnectionChangeReceiver connectionChangeReceiver;
    private ThumbnailLoader thumbnailLoader;
    /**
     * The cursor and count are fields because the thumbnail thread started in getAuthority reads
     * them after the permission callback has returned.
     */
    private Cursor cursor;
    private int count;
    private TextView tvVersion;
    private LinearLayout llMenuSetting;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initUI, because the lookups there would find no views
        // otherwise. initUI must also run before initData and initListener, which use the fields
        // it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AnalyticsConfig.getChannel(this);
        setDecorView();
        initUI();
        initData();
        initListener();
        getAuthority();
    }

    private void initListener() {
        llMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before the confirm dialog opens. A type of 0 only dismisses
                // the dialog; any other choice clears the wallpaper, stores the preference flag,
                // finishes the activity and ends the process.
                dlhomeDrawer.closeDrawers();
                final DeleteDialog dialog = new DeleteDialog(HomeActivity.this, true);
                dialog.setTitle("关闭视频桌面后，桌面恢复成系统默认壁纸，将不再继续播放视频");
                dialog.setCallback(new DeleteDialog.DeleteCallback() {
                    @Override
                    public void onOptionSelected(int type) {
                        if (type == 0) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            try {
                                // clearWallpaper throws IOException. In that case the flag is not
                                // stored and the process keeps running.
                                HomeActivity.this.clearWallpaper();
                                PrefUtil.putBoolean("VideoEngine=VideoEngine", true);
                                HomeActivity.this.finish();
                                System.exit(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is created only once, and onDestroy unregisters it.
        if (connectionChangeReceiver == null) {
            connectionChangeReceiver = new ConnectionChangeReceiver();
        }
        registerReceiver(connectionChangeReceiver, intentFilter);
        llLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only write access in PERMISSIONS is checked. If it is denied, the full
                // read-and-write request runs again instead of opening the local video screen.
                if (mPermissionsChecker.anyDenied(PERMISSIONS)) {
                    getAuthority();
                } else {
                    startActivity(new Intent(HomeActivity.this, LocalDemoActivity.class));
                }
            }
        });
        llVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored sound flag. If it is on, the icon becomes off and false is
                // saved; if it is off, the icon becomes on and true is saved.
                boolean isVoice = false;
                if (sharedPreferences.getBoolean("voice", false)) {
                    ivVoice.setImageResource(R.drawable.icon_voice_off);
                    isVoice = false;
                } else {
                    ivVoice.setImageResource(R.drawable.icon_voice_on);
                    isVoice = true;
                }
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "HuoyingApplication", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("voice", isVoice);
                // commit writes synchronously, so the new value is stored before the click
                // returns.
                editor.commit();
            }
        });
        // Gives the drawer's root a click listener that does nothing.
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llMenuOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlhomeDrawer.openDrawer(Gravity.START);
            }
        });
    }

    private void initData() {
        // The adapter reports one page, so FragmentFactory.create is only asked for position 0.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FragmentFactory.create(position, HomeActivity.this);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        getUUid();
    }

    /**
     * With no stored UUID, the device registers first and calls initStart only after it succeeds.
     * With a stored UUID, initStart is called at once.
     */
    private void getUUid() {
        if (PrefUtil.getString(ResourceUtils.getString(R.string.UUID)).isEmpty()) {
            userAdd();
        } else {
            initStart();
        }
    }

    /**
     * The registration request sends the app version code and phone name along with two empty
     * strings.
     */
    private void userAdd() {
        new ApiClient() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onResult(String response) {
                final UseraddBean bean = JsonUtil.fromJson(response, UseraddBean.class);
                if (bean == null) {
                    // An unreadable reply asks again a second later.
                    mHandler.sendEmptyMessageDelayed(2, 1000);
                } else if (bean.error_code == 1) {
                    // The UUID and create time are saved before initStart, because the init
                    // request reads the UUID back from preferences.
                    PrefUtil.putString(ResourceUtils.getString(R.string.UUID), bean.data.uuid);
                    PrefUtil.putString(ResourceUtils.getString(R.string.create_time), bean.data.create_time);
                    initStart();
                }
            }
        }.requestUserAdd("", HuoyingApplication.appVersionCode + "", HuoyingApplication.phoneName, "");
    }

    private void initUI() {
        mPermissionsChecker = new PermissionChecker(this);
        dlhomeDrawer = (DrawerLayout) findViewById(R.id.dl_home_drawer);
        nvMainNavigation = (FrameLayout) findViewById(R.id.nv_main_navigation);
        // The drawer's content comes from a separate layout inflated into the navigation frame.
        // Its views are found through that inflated view, not through the activity.
        View view = View.inflate(this, R.layout.menu_home, null);
        lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        llMenu = (LinearLayout) view.findViewById(R.id.ll_menu);
        llMenuSetting = (LinearLayout) view.findViewById(R.id.ll_menu_setting);
        tvVersion = (TextView) view.findViewById(R.id.tv_menu_version);
        // Appends the version name to whatever text the label already has in the layout.
        tvVersion.setText(tvVersion.getText() + HuoyingApplication.appVersion);
        nvMainNavigation.addView(view);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lvMenu
                .getLayoutParams();
        // Pushes the menu list below the status bar by a top margin equal to the status bar's
        // height.
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llMenuOpen = (LinearLayout) findViewById(R.id.ll_menu_open);
        llVoice = (LinearLayout) findViewById(R.id.ll_voice);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        llLocal = (LinearLayout) findViewById(R.id.ll_local);
        tvMenu = (TextView) findViewById(R.id.tv_menu);
        // The icon starts from the same stored flag that the sound button toggles.
        if (sharedPreferences.getBoolean("voice", false)) {
            ivVoice.setImageResource(R.drawable.icon_voice_on);
        } else {
            ivVoice.setImageResource(R.drawable.icon_voice_off);
        }
    }

    /**
     * Used only by the local-video button check. getAuthority asks for both read and write access.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void getAuthority() {
        // The first Runnable scans the device's videos. The second posts message 1 after 100 ms,
        // which shows the permission dialog.
        requestPermission(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = getContentResolver();
                String[] projection = {
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE
                };
                // The sort is ascending by modification time, so the first row is the oldest video
                // and the last row the newest.
                cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Video.Media.DATE_MODIFIED);
                thumbnailLoader = new ThumbnailLoader();
                cursor.moveToFirst();
                count = cursor.getCount();
                // With no videos, the cursor is closed straight away.
                if (count != 0) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // Only the oldest video's thumbnail is checked. If it is missing, all
                    // thumbnails are generated; if it is present, the scan is skipped.
                    if (thumbnailLoader.isMissing(path)) {
                        cursor.moveToLast();
                        // Walks from the newest row back to the oldest, one row per iteration. For
                        // example, with count 3 it visits rows 2, 1 and 0 and then closes the
                        // cursor on the same thread.
                        new Thread() {
                            @Override
                            public void run() {
                                for (int i = 0; i < count; i++) {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                    thumbnailLoader.display(null, path);
                                    cursor.moveToPrevious();
                                }
                                cursor.close();
                            }
                        }.start();
                    } else {
                        cursor.close();
                    }
                } else {
                    cursor.close();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessageDelayed(1, 100L);
            }
        });
    }

    /**
     * Holds one listener. A later call replaces the earlier one.
     */
    public void setOnMenuClickListener(CategorySelectListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    /**
     * Kept so the download receiver can stop the same service that onConfirm started.
     */
    private Intent version_intent;

    public void initStart() {
        // Once the menu adapter exists, later calls do nothing, so the menu and update check are
        // built once per activity.
        if(homeMenuAdapter == null) {
            new ApiClient() {
                @Override
                public void onEmpty() {

                }

                @Override
                public void onResult(String response) {
                    final InitBean bean = JsonUtil.fromJson(response, InitBean.class);
                    if (bean != null) {
                        if (bean.error_code == 1) {
                            homeMenuAdapter = new HomeMenuAdapter(HomeActivity.this, bean.data.category_ids);
                            lvMenu.setAdapter(homeMenuAdapter);
                            homeMenuAdapter.setOnMenuItemClickListener(new HomeMenuAdapter.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(final InitBean.Category category, final int position) {
                                    // The title shows the chosen category, the drawer closes, the
                                    // listener is told, and the adapter marks the row as selected.
                                    tvMenu.setText(category.name);
                                    dlhomeDrawer.closeDrawers();
                                    // This needs setOnMenuClickListener to have been called before
                                    // the menu is tapped.
                                    onMenuClickListener.onCategorySelected(category);
                                    homeMenuAdapter.setSelectedPosition(position);
                                }
                            });
                            if (!TextUtils.isEmpty(bean.data.version_code)) {
                                LogUtil.log("version_code ="+bean.data.version_code);
                                LogUtil.log("version_code ="+HuoyingApplication.appVersionCode);
                                // The codes are compared as text, so any difference shows the
                                // dialog. For example, a server code of "12" against a local 11
                                // (as "11") does.
                                if (!bean.data.version_code.equals(HuoyingApplication.appVersionCode + "")) {
                                    // A value of "1" makes the dialog impossible to dismiss
                                    // without confirming. Any other value lets back or an outside
                                    // tap close it.
                                    if (bean.data.is_force.equals("1")) {
                                        // The dialog is built only on the first mismatch.
                                        if (bottomDialog == null) {
                                            bottomDialog = new NewVersionDialog(HomeActivity.this, false);
                                            bottomDialog.setCallback(new NewVersionDialog.VersionCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    // The receiver is registered before the service
                                                    // starts, so the download's completion broadcast is
                                                    // not missed.
                                                    IntentFilter intentFilter = new IntentFilter("com.version.upgrade");
                                                    loadBroadCastReceiver = new LoadBroadCastReceiver();
                                                    registerReceiver(loadBroadCastReceiver, intentFilter);
                                                    // The download URL goes through a static field on
                                                    // the service, not through the Intent.
                                                    VersionService.downloadUrl = bean.data.apk_url;
                                                    version_intent = new Intent(HomeActivity.this, VersionService.class);
                                                    startService(version_intent);
                                                    bottomDialog.dismiss();
                                                }
                                            });
                                            bottomDialog.setCancelable(false);
                                            bottomDialog.setCanceledOnTouchOutside(false);
                                            bottomDialog.setVersionInfo(bean.data.version_name, bean.data.apk_size, bean.data.version_description);
                                            bottomDialog.show();
                                        }
                                    } else {
                                        if (bottomDialog == null) {
                                            bottomDialog = new NewVersionDialog(HomeActivity.this, true);
                                            bottomDialog.setCallback(new NewVersionDialog.VersionCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    IntentFilter intentFilter = new IntentFilter("com.version.upgrade");
                                                    loadBroadCastReceiver = new LoadBroadCastReceiver();
                                                    registerReceiver(loadBroadCastReceiver, intentFilter);
                                                    VersionService.downloadUrl = bean.data.apk_url;
                                                    version_intent = new Intent(HomeActivity.this, VersionService.class);
                                                    startService(version_intent);
                                                    bottomDialog.dismiss();
                                                }
                                            });
                                            bottomDialog.setCancelable(true);
                                            bottomDialog.setCanceledOnTouchOutside(true);
                                            bottomDialog.setVersionInfo(bean.data.version_name, bean.data.apk_size, bean.data.version_description);
                                            bottomDialog.show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }.requestInit(PrefUtil.getString(ResourceUtils.getString(R.string.UUID)), HuoyingApplication.appVersionCode + "",
                    HuoyingApplication.appChannelName);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // An open drawer takes any key press and just closes. The back key, when the drawer is
        // closed, goes to exit. Both paths return false.
        if (dlhomeDrawer.isDrawerOpen(Gravity.START)) {
            dlhomeDrawer.closeDrawers();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * Two back presses within two seconds finish the activity. For example, a press at 0 ms sets
     * the flag, and a second press at 1500 ms finishes. If no second press comes, message 0 at
     * 2000 ms clears the flag and the next press starts over.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            ToastUtil.show("再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 ends the back-press window, 1 shows the permission dialog, and 2 retries
            // device registration.
            switch (msg.what) {
                case 0:
                    isExit = false;
                    break;
                case 1:
                    // The dialog cannot be cancelled, so the user must choose. Option 0 opens this
                    // app's system settings page, and option 1 asks for the permissions again.
                    final AuthorityDialog authorityDialog = new AuthorityDialog(HomeActivity.this, false);
                    authorityDialog.setCallback(new AuthorityDialog.AuthorityCallback() {
                        @Override
                        public void onOptionSelected(int type) {
                            switch (type) {
                                case 0:
                                    authorityDialog.dismiss();
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                    break;
                                case 1:
                                    authorityDialog.dismiss();
                                    getAuthority();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    authorityDialog.setCancelable(false);
                    authorityDialog.setCanceledOnTouchOutside(false);
                    authorityDialog.show();
                    break;
                case 2:
                    userAdd();
                    break;
                default:
                    break;
            }

        }
    };

    private LoadBroadCastReceiver loadBroadCastReceiver;

    /**
     * Reacts only to the upgrade action with a non-zero flag extra, and only after a download was
     * started. It then stops the service and unregisters itself.
     */
    public class LoadBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.version.upgrade")) {
                int flag = intent.getIntExtra(VersionService.flagKey, 0);
                if (flag != 0) {
                    if (version_intent != null) {
                        LogUtil.log("下载完毕");
                        stopService(version_intent);
                        if (loadBroadCastReceiver != null) {
                            unregisterReceiver(loadBroadCastReceiver);
                            // The field is set to null so onDestroy does not unregister this
                            // receiver a second time.
                            loadBroadCastReceiver = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered by this activity are unregistered here. The download receiver
        // is skipped once it has removed itself.
        if(connectionChangeReceiver!=null){
            unregisterReceiver(connectionChangeReceiver);
        }
        if (loadBroadCastReceiver != null) {
            unregisterReceiver(loadBroadCastReceiver);
        }
    }

}
