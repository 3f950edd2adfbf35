/*
 * Detail screen for one video, taken from the launching intent's extras. initUI looks up the local
 * record by vid and picks the state code, text and progress of the download button, then plays a
 * looping preview from the local file or the preview address. The button's integer tag is the
 * shared state that the click handler, the close button and Back all switch on. A click either
 * fetches a download link from the API, shows a share dialog, resumes a download through the
 * shared VideoDownloader, or hands the finished file to the live wallpaper picker. Request code
 * 8008 ties the picker launch to onActivityResult.
 */
package com.zalvelin.hyhuo.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiushui.blurredview.BlurredView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.base.BaseActivity;
import com.zalvelin.hyhuo.bean.HyVideo;
import com.zalvelin.hyhuo.bean.VideoDownBean;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.api.download.VideoDownloader;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.global.ImageLoaderOptions;
import com.zalvelin.hyhuo.util.FileUtil;
import com.zalvelin.hyhuo.util.JsonUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PermissionChecker;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.util.ResourceUtils;
import com.zalvelin.hyhuo.video.VideoWallpaperService;
import com.zalvelin.hyhuo.widget.AuthorityDialog;
import com.zalvelin.hyhuo.widget.ConnectionChangeDialog;
import com.zalvelin.hyhuo.widget.ShareDialog;
import com.zalvelin.hyhuo.widget.VideoErrorDialog;
import com.zalvelin.hyhuo.widget.buttonProgress.AnimDownloadProgressButton;

import java.util.List;

/***
 * 视频的详情页面
 */
public class DownloadVideoActivity extends BaseActivity {
    /**
     * Blurred background, filled with the thumbnail bitmap once the image loader delivers it.
     */
    private BlurredView rlRoot;
    private RelativeLayout rlLocalTitle;
    private LinearLayout llVideo;
    private TextView tvTitle;
    private TextView tv_anim;
    /**
     * The tag of this button holds the state code: -1 click to download, 0 downloading, 3
     * finished, 5 start or resume; 1, 2 and 4 only show a toast.
     */
    private AnimDownloadProgressButton animBtn;
    private TextView smallTv;

    private VideoDb dbManage;
    private VideoDownloader downVideo;
    /**
     * Local record for vid. It is read from the database in initUI, or built in initData after a
     * successful API reply, and stays null until one of these runs.
     */
    private HyVideo hyVideo;
    /**
     * Download address that stopDownload uses, so it stays empty until a download address is set
     * on this screen.
     */
    private String mp4Url = "";
    private FileUtil fileUtils;

    private String vid;
    private String title;
    private String thumb;
    private String preview;
    private String video_size;
    private String video_time;
    private String category_id;
    private String is_music;
    private BlurredView smallFl;
    private VideoView smallVideoView;
    private ImageView smallIv;

    /**
     * Whether the record's video file is on disk; set in initUI.
     */
    private boolean exist = false;
    private int state = -1;
    private PermissionChecker mPermissionsChecker; // 权限检测器

    private FrameLayout flClose;

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Created on the first share request and reused afterwards.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        setDecorView();
        // initUI must come first, because initListener attaches listeners to views and fields that
        // initUI sets.
        initUI();
        initListener();

        dbManage.getFinishedVideos();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Download progress is shown only while the screen is visible; onStop turns it off again.
        downVideo.setShowProgress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview resumes on return to the screen and is paused in onStop.
        if (smallVideoView != null) {
            smallVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        downVideo.setShowProgress(false);
        if (smallVideoView != null) {
            smallVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smallVideoView != null) {
            smallVideoView.stopPlayback();
        }
    }

    private void initListener() {
        // A playback error opens a dialog that cannot be dismissed by touch, and confirming it
        // closes the screen. Returning true marks the error as handled, so the completion listener
        // is not called for it.
        smallVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //提示视频出现问题
                VideoErrorDialog dialog = new VideoErrorDialog(DownloadVideoActivity.this, false);
                dialog.setCallback(new VideoErrorDialog.ErrorCallback() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }
        });

        smallVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.log("onPrepared");

                // The "voice" preference picks full or zero volume, and its false default means a
                // muted preview.
                if (sharedPreferences.getBoolean("voice", false)) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    mediaPlayer.setVolume(0f, 0f);
                }
                mediaPlayer.start();
                smallVideoView.start();
                // Fades the thumbnail cover out over 1000 ms to reveal the playing video.
                ViewPropertyAnimator.animate(smallIv).alpha(0f).setDuration(1000).start();
            }
        });
        smallVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                LogUtil.log("onCompletion");
                // Restarting on completion makes the preview loop.
                smallVideoView.start();
            }
        });

        flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of 0 means a download is running, so closing asks for confirmation first.
                int num = (int) animBtn.getTag();
                if (num == 0) {
                    returnStopDown();
                } else {
                    finish();
                }
            }
        });

        animBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("点击****:" + mp4Url);

                // If write permission is missing, the click only requests permission; it does not
                // go on to check the network.
                if (mPermissionsChecker.anyDenied(PERMISSIONS)) {
                    getAuthority();
                } else {
                    final int num = (int) v.getTag();
                    // The mobile-data warning appears only for tags 5 and -1. Confirming it
                    // continues with the same button, as a Wi-Fi click would.
                    if (!HuoyingApplication.isWifi && (num == 5 || num == -1)) {//当前网络不是wifi 且 下载或者重新下载
                        //弹框提示流量下载消耗
                        ConnectionChangeDialog dialog = new ConnectionChangeDialog(DownloadVideoActivity.this, true);
                        dialog.setCallback(new ConnectionChangeDialog.ConnectionCallback() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                switchButton(v);
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    } else {
                        switchButton(v);
                    }
                }

            }
        });

    }

    public void getAuthority() {
        // requestPermission gets an empty first callback and a second one that shows
        // AuthorityDialog, so a granted request does nothing until the user clicks again.
        requestPermission(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Runnable() {
                    @Override
                    public void run() {

                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        final AuthorityDialog dialog = new AuthorityDialog(DownloadVideoActivity.this, false);
                        dialog.setCallback(new AuthorityDialog.AuthorityCallback() {
                            @Override
                            public void onOptionSelected(int pos) {
                                // Option 0 opens this app's system settings page. Option 1 repeats
                                // the request, and this can go on for as long as the user keeps
                                // choosing it.
                                switch (pos) {
                                    case 0:
                                        dialog.dismiss();
                                        //跳转到应用相关的设置
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        getAuthority();
                                        break;
                                }
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
    }

    private void switchButton(View v) {
        // Dispatch on the state code in the button's tag.
        switch ((int) v.getTag()) {
            case -1:
                //点击下载
                initData();
                break;
            case 0:
                //下载中
                Toast.makeText(this, "下载中", Toast.LENGTH_LONG).show();
                break;
            case 1:
                //等待
                Toast.makeText(this, "等待", Toast.LENGTH_LONG).show();
                break;
            case 2:
                //暂停
                Toast.makeText(this, "暂停", Toast.LENGTH_LONG).show();
                break;
            case 3:
                //下载完成
                HuoyingApplication.appUrl = hyVideo.getVideoFile();
                //将视频路径保存到sharedPreference
                SharedPreferences.Editor editor = getSharedPreferences("HuoyingApplication", MODE_PRIVATE).edit();
                editor.putString("uri", HuoyingApplication.appUrl);
                editor.commit();
                // When the wallpaper service is not running, the picker opens with
                // VideoWallpaperService preselected. Its result, request code 8008, sends the user
                // home in onActivityResult.
                if (!ResourceUtils.isServiceRunning(this, VideoWallpaperService.class.getCanonicalName())) {
                    Intent intent = new Intent();
                    //开启系统壁纸选择界面
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.zalvelin.hyhuo", VideoWallpaperService.class.getCanonicalName()));
                    startActivityForResult(intent, 8008);
                } else {
                    // If the service is running, a true "VideoEngine=VideoEngine" flag is cleared
                    // and the picker is opened again. Otherwise the screen closes and the home
                    // screen is brought to the front.
                    boolean isOpen = PrefUtil.getBoolean("VideoEngine=VideoEngine");
                    if (isOpen) {
                        PrefUtil.putBoolean("VideoEngine=VideoEngine", false);
                        Intent intent = new Intent();
                        //开启系统壁纸选择界面
                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.zalvelin.hyhuo", VideoWallpaperService.class.getCanonicalName()));
                        startActivityForResult(intent, 8008);
                    } else {
                        finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                    }
                }

                // This toast shows on every branch of case 3.
                Toast.makeText(this, "设为桌面", Toast.LENGTH_LONG).show();
                break;
            case 4:
                //重新下载
                Toast.makeText(this, "重新下载", Toast.LENGTH_LONG).show();
                break;
            case 5:
                //开启下载
                mp4Url = hyVideo.getVideoMp4Url();
                downVideo.download(mp4Url, animBtn, hyVideo);
                break;
        }
    }

    private void showShareDialog(final VideoDownBean.ShareData shareData) {
        // The first call builds the dialog and its click listeners, and those listeners keep the
        // shareData of that call; later calls update only the title and content text.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(DownloadVideoActivity.this);
            shareDialog.circleView.setOnClickListener(new View.OnClickListener() {//circleView朋友圈
                @Override
                public void onClick(View v) {
                    // Each share builds a web link with the picture as thumbnail, share_title as
                    // title and the screen's title as description. It is sent to ShareAction with
                    // umShareListener as callback.
                    UMImage image = new UMImage(DownloadVideoActivity.this, shareData.pic);
                    UMWeb umWeb = new UMWeb(shareData.url);
                    umWeb.setTitle(shareData.share_title);//标题
                    umWeb.setThumb(image);  //缩略图
                    umWeb.setDescription(title);//描述
                    new ShareAction(DownloadVideoActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(umWeb)
                            .setCallback(umShareListener)
                            .share();
                }
            });

            shareDialog.qqView.setOnClickListener(new View.OnClickListener() {//qqView qq
                @Override
                public void onClick(View v) {
                    UMImage image = new UMImage(DownloadVideoActivity.this, shareData.pic);
                    UMWeb umWeb = new UMWeb(shareData.url);
                    umWeb.setTitle(shareData.share_title);//标题
                    umWeb.setThumb(image);  //缩略图
                    umWeb.setDescription(title);//描述
                    new ShareAction(DownloadVideoActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(umWeb)
                            .setCallback(umShareListener)
                            .share();
                }
            });

            shareDialog.copyView.setOnClickListener(new View.OnClickListener() {//copyView 复制
                @Override
                public void onClick(View v) {
                    // Copying puts only the share URL on the clipboard.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(shareData.url);
                    Toast.makeText(DownloadVideoActivity.this, "复制成功!", Toast.LENGTH_LONG).show();
                }
            });
            shareDialog.sinaView.setOnClickListener(new View.OnClickListener() {//sinaView  sina微博
                @Override
                public void onClick(View v) {
                    UMImage image = new UMImage(DownloadVideoActivity.this, shareData.pic);
                    UMWeb umWeb = new UMWeb(shareData.url);
                    // This share uses the screen's title as the link title, not share_title.
                    umWeb.setTitle(title);//标题
                    umWeb.setThumb(image);  //缩略图
                    umWeb.setDescription(title);//描述
                    new ShareAction(DownloadVideoActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(umWeb)
                            .setCallback(umShareListener)
                            .share();
                }
            });

            shareDialog.setContent(shareData.desc);
            shareDialog.setTitle(shareData.title);
            // Only the first showing is made non-cancelable; the reuse branch leaves those
            // settings as they are.
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();
        } else {
            shareDialog.setContent(shareData.desc);
            shareDialog.setTitle(shareData.title);
            shareDialog.show();
        }
    }

    private void initData() {
        // The request carries vid and the UUID read from preferences, and shows loading. A reply
        // is acted on only when it parses and error_code is 1.
        ApiClient apiClient = new ApiClient() {
            @Override
            public void onResult(String json) {
                LogUtil.log("initData**json:" + json);
                VideoDownBean result = JsonUtil.fromJson(json, VideoDownBean.class);
                if (result != null && result.error_code == 1) {
                    VideoDownBean.ShareData shareData = result.data.share_data;
                    // An empty desc leads to a download. A non-empty desc shows the share dialog
                    // instead of downloading.
                    if (shareData != null && (shareData.desc == null || "".equals(shareData.desc))) {
                        mp4Url = result.data.url;
                        hyVideo = new HyVideo();
                        hyVideo.setVid(vid);
                        hyVideo.setTitle(title);
                        hyVideo.setCategory(category_id);
                        hyVideo.setVideoPic(thumb);
                        hyVideo.setVideoMp4Url(mp4Url);
                        hyVideo.setVideoSize(video_size);
                        hyVideo.setVideoTime(video_time);
                        List<HyVideo> temp = dbManage.findByVid(vid);
                        // A record is saved only when none exists for vid, so repeated downloads
                        // never add duplicate rows.
                        if (temp == null || temp.size() <= 0) {
                            dbManage.save(hyVideo);
                        }
                        downVideo.download(mp4Url, animBtn, hyVideo);
                    } else {
                        showShareDialog(shareData);

                    }
                }
            }

            @Override
            public void onEmpty() {

            }
        };
        apiClient.showLoading(this).requestVideoDown(vid, PrefUtil.getString(ResourceUtils.getString(R.string.UUID)));
    }

    /**
     * 初始化界面元素
     */
    private void initUI() {
        mPermissionsChecker = new PermissionChecker(this);
        dbManage = VideoDb.getInstance();
        downVideo = VideoDownloader.getInstance();
        fileUtils = new FileUtil();

        vid = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        preview = getIntent().getStringExtra("preview");
        video_size = getIntent().getStringExtra("video_size");
        video_time = getIntent().getStringExtra("video_time");
        category_id = getIntent().getStringExtra("category_id");
        is_music = getIntent().getStringExtra("is_music");
        rlRoot = (BlurredView) findViewById(R.id.rl_root);
        animBtn = (AnimDownloadProgressButton) findViewById(R.id.anim_btn);
        float textSize = getResources().getDimension(R.dimen.btnTextSize);
        animBtn.setTextSize(textSize);
        llVideo = (LinearLayout) findViewById(R.id.ll_video);
        // Screens less than 1800 px tall get an 84 dp top margin on the video block and a 30 dp
        // bottom margin on the button.
        if (HuoyingApplication.windowHeight < 1800) {
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) llVideo.getLayoutParams();
            videoParams.setMargins(0, ResourceUtils.dpToPx(84), 0, 0);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) animBtn.getLayoutParams();
            buttonParams.setMargins(0, 0, 0, ResourceUtils.dpToPx(30));
        }
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tv_anim = (TextView) findViewById(R.id.tv_anim);
        smallTv = (TextView) findViewById(R.id.small_tv);
        smallFl = (BlurredView) findViewById(R.id.small_fl);
        smallIv = (ImageView) findViewById(R.id.small_iv);
        rlLocalTitle = (RelativeLayout) findViewById(R.id.rl_local_title);
        VideoView videoView = (VideoView) findViewById(R.id.videoview);
        smallVideoView = (VideoView) findViewById(R.id.small_videoview);
        flClose = (FrameLayout) findViewById(R.id.fl_close);

        animBtn.setState(0);

        List<HyVideo> listVideo = dbManage.findByVid(vid);
        Uri uri = Uri.parse(preview);
        LogUtil.log("listVideo =" + listVideo.size());
        // State 3 with the file present plays the local file and sets tag 3. State 3 with the file
        // missing sets tag 5 to download again. Any other state with progress sets tag 5 and
        // restores the bar; for example, state 2 with progress 40 shows 40 with "继续下载". With no
        // progress the tag is -1.
        if (listVideo != null && listVideo.size() > 0) {
            hyVideo = listVideo.get(0);
            state = hyVideo.getState();
            int progress = hyVideo.getProgress();
            String path = hyVideo.getVideoFile();
            exist = fileUtils.fileExists(path);
            String url = hyVideo.getVideoMp4Url();
            LogUtil.log("state:" + state + ",progress:" + progress + ",path:" + path + ",exist:" + exist + ",url:" + url);
            switch (state) {
                case 3:// 下载完成
                    if (exist) {//文件存在
                        // The preview address is replaced so a finished download plays from disk.
                        uri = Uri.parse(path);
                        animBtn.setTag(3);
                        animBtn.setCurrentText("设为桌面");
                    } else {
                        animBtn.setTag(5);
                        animBtn.setCurrentText("重新下载");
                    }
                    break;
                default:
                    if (progress > 0) {
                        animBtn.setTag(5);
                        animBtn.setState(1);
                        animBtn.setProgress(progress);
                        animBtn.setCurrentText("继续下载");
                    } else {
                        animBtn.setTag(-1);
                        animBtn.setCurrentText("点击下载");
                    }
                    break;
            }
        } else {
            animBtn.setTag(-1);
            animBtn.setCurrentText("点击下载");
        }

        smallVideoView.setVideoURI(uri);
        // The preview plays from position 0 with no media controller.
        smallVideoView.setMediaController(null);
        smallVideoView.requestFocus();
        smallVideoView.seekTo(0);
        smallVideoView.start();

        // The title bar is pushed down by the status bar height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlLocalTitle.getLayoutParams();
        int statusBarHeight = getStatusBarHeight();
        params.setMargins(0, statusBarHeight, 0, 0);
        videoView.setVisibility(View.GONE);
        tvTitle.setText(title);
        // An is_music value of "1" shows sound as present; any other value shows none.
        if (is_music.equals("1")) {
            smallTv.setText("大小：" + video_size + "  声音：有");
        } else {
            smallTv.setText("大小：" + video_size + "  声音：无");
        }
        tvTitle.setVisibility(View.VISIBLE);
        tv_anim.setVisibility(View.GONE);
        // Loaded off the UI thread; the bitmap goes to the blurred background once it is there.
        ImageLoader.getInstance().displayImage(thumb, smallIv, ImageLoaderOptions.list_options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                rlRoot.setBlurredLevel(99);
                rlRoot.setBlurredImg(loadedImage);
                rlRoot.showBlurredView();
            }
        });

    }


    /*
    * 停止下载确认框
    * */
    public void returnStopDown() {
        // Both buttons share one listener, and only the positive button acts.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("提示");
        dialog.setMessage("您是否要停止下载");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
        dialog.show();

    }


    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // 确定
                case AlertDialog.BUTTON_POSITIVE:
                    // Stops the download of mp4Url for this record and closes the screen.
                    downVideo.stopDownload(mp4Url, hyVideo);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    //下载中屏蔽返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the tag is 0 asks for confirmation instead of leaving. Other keys return
        // false and are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int num = (int) animBtn.getTag();
            if (num == 0) {
                returnStopDown();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("resultCode =" + resultCode+"");
        LogUtil.log("requestCode =" + requestCode+"");
        // The wallpaper picker's result, whatever its resultCode, sends the user home and closes
        // this screen. Other request codes are passed to the share API.
        if (requestCode == 8008) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        } else {
            /**友盟分享回调*/
            UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
        }
    }

    /**
     * 友盟的分享回调
     */
    private UMShareListener umShareListener = new UMShareListener() {
        // Success, error and cancel each close the share dialog if it exists and show a toast
        // naming the platform.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.log( "platform分享成功啦" + platform );
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            Toast.makeText(DownloadVideoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DownloadVideoActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            LogUtil.log("platform分享失败啦" + platform );
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            if (t != null) {
                LogUtil.log("throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.log( "platform分享取消了" + platform );
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            Toast.makeText(DownloadVideoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };
}
