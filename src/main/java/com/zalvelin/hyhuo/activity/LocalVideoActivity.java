/*
 * Plays a local video full-screen in a loop and lets the user set it as the live wallpaper or, for
 * downloads, delete it. onCreate runs initUI, then initListener. initUI reads the intent extras,
 * sets up the delete button, hides the unused views and starts playback. initListener needs the
 * views initUI found, and wires the wallpaper, error, prepare, completion and close actions. The
 * path is shared through the static HuoyingApplication.appUrl, which playback, looping and the
 * saved wallpaper preference all read. Deletions are reported through HuoyingApplication.isDelete.
 */
package com.zalvelin.hyhuo.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.base.BaseActivity;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.util.FileUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.util.ResourceUtils;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.video.VideoWallpaperService;
import com.zalvelin.hyhuo.widget.buttonProgress.AnimDownloadProgressButton;
import com.zalvelin.hyhuo.widget.DeleteDialog;
import com.zalvelin.hyhuo.widget.VideoErrorDialog;

import java.io.File;

public class LocalVideoActivity extends BaseActivity {
    private FrameLayout flClose;
    private VideoView videoView;
    private RelativeLayout smallFl;
    private String url;
    private AudioManager mAudioManager;  //音频管理类
    private TextView tvAnim;
    private RelativeLayout rl_delete;
    private String vid;
    /**
     * Video records keyed by vid, used only to remove a row after its file is deleted.
     */
    private VideoDb db;
    private FileUtil fileUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDecorView();
        setContentView(R.layout.activity_local);
        initUI();
        initListener();
    }

    private RelativeLayout rlLocalTitle;

    private void initUI() {
        db = VideoDb.getInstance();
        fileUtils=new FileUtil();
        // "uri" is a file path, used both as a File for deletion and as the playback source.
        url = getIntent().getStringExtra("uri");
        String type = getIntent().getStringExtra("type");
        vid = getIntent().getStringExtra("vid");
        rlLocalTitle = findViewById(R.id.rl_local_title);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        // The caller must pass a non-null "type" extra. Only "isDownload" shows the delete button;
        // any other value plays the video with no way to delete it.
        if (type.equals("isDownload")) {
            rl_delete.setVisibility(View.VISIBLE);
            rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog dialog = new DeleteDialog(LocalVideoActivity.this, true);
                    dialog.setCallback(new DeleteDialog.DeleteCallback() {
                        @Override
                        public void onOptionSelected(int index) {
                            // Option 0 only closes the dialog. Option 1 deletes the file at url
                            // and then the record for vid.
                            switch (index) {
                                case 0:
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    fileUtils.deleteRecursively(new File(url));
                                    db.deleteByVid(vid);
                                    dialog.dismiss();
                                    // Set before finish() so the deletion is visible through the
                                    // shared static once this screen is gone.
                                    HuoyingApplication.isDelete = true;
                                    finish();
                                    break;
                            }
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }
        // The layout is shared with other screens; the progress button, small player and small
        // frame are hidden because a local file needs none of them.
        AnimDownloadProgressButton animBtn = (AnimDownloadProgressButton) findViewById(R.id.anim_btn);
        animBtn.setVisibility(View.GONE);
        smallFl = (RelativeLayout) findViewById(R.id.small_fl);
        tvAnim = (TextView) findViewById(R.id.tv_anim);
        smallFl.setVisibility(View.GONE);
        flClose = (FrameLayout) findViewById(R.id.fl_close);

        RelativeLayout.LayoutParams hLayoutParams = (RelativeLayout.LayoutParams) rlLocalTitle.getLayoutParams();
        // Edits the existing params in place, pushing the title bar down by the status bar height.
        hLayoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        // Every later read of the path goes through this static, including the completion loop and
        // the wallpaper preference.
        HuoyingApplication.appUrl = url;
        MediaController controller = new MediaController(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setMediaController(controller);
        // Matching the parent and aligning to all four edges makes the video fill the whole
        // screen.
        final RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(mParams);
        VideoView smallVideoview = (VideoView) findViewById(R.id.small_videoview);
        smallVideoview.setVisibility(View.GONE);
        videoView.setVideoURI(Uri.parse(HuoyingApplication.appUrl));
        videoView.setMediaController(null);
        videoView.requestFocus();
        // The video only really starts once it is prepared, where onPrepared calls start again and
        // applies the sound setting.
        videoView.seekTo(0);
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the media player when the activity is destroyed.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // Pauses when the screen is no longer visible; onResume restarts it. onResume also
            // runs after onCreate, so start is called twice on first launch.
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    private void initListener() {
        tvAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the path with the synchronous commit(), so it is stored under "uri" in
                // the "HuoyingApplication" preferences before the wallpaper chooser opens.
                SharedPreferences preferences = getSharedPreferences("HuoyingApplication", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("uri", HuoyingApplication.appUrl);
                edit.commit();
                // If VideoWallpaperService is not running, opens the system live-wallpaper screen
                // with that service preselected. Request code 8008 is handled in onActivityResult.
                if (!ResourceUtils.isServiceRunning(
                        LocalVideoActivity.this,
                        VideoWallpaperService.class.getCanonicalName())) {
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName("com.zalvelin.hyhuo", VideoWallpaperService.class.getCanonicalName()));
                    startActivityForResult(intent, 8008);
                } else {
                    // While the service runs, a set "VideoEngine=VideoEngine" flag is cleared once
                    // and the chooser is opened again. Otherwise the activity only finishes and
                    // shows the home screen.
                    if(PrefUtil.getBoolean("VideoEngine=VideoEngine")){
                        PrefUtil.putBoolean("VideoEngine=VideoEngine", false);
                        Intent intent = new Intent();
                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName("com.zalvelin.hyhuo", VideoWallpaperService.class.getCanonicalName()));
                        startActivityForResult(intent, 8008);
                    } else{
                        finish();
                        Intent intents = new Intent(Intent.ACTION_MAIN);
                        intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intents.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intents);
                    }
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Any playback error offers only deletion of the file and its record, and only for
                // a download (one with a vid); the device's own video is kept. The dialog
                // cannot be dismissed by back or an outside touch. Returning true marks the error
                // handled, so VideoView shows no dialog of its own.
                VideoErrorDialog dialog = new VideoErrorDialog(LocalVideoActivity.this, false);
                dialog.setTitle("找到不此视频");
                dialog.setCallback(new VideoErrorDialog.ErrorCallback() {
                    @Override
                    public void onConfirm() {
                        // Without a vid nothing is deleted, so isDelete ends up false.
                        if (vid != null) {
                            fileUtils.deleteRecursively(new File(url));
                            db.deleteByVid(vid);
                        }
                        dialog.dismiss();
                        HuoyingApplication.isDelete = vid != null;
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
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With "voice" on, the music stream is set to its own current level with flags 0,
                // so the volume and UI stay unchanged. Otherwise only this player is muted via
                // setVolume(0, 0).
                if (sharedPreferences.getBoolean("voice", false)) {
                    mAudioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                            0);
                } else {
                    mp.setVolume(0, 0);
                }
                mp.start();
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reloading the same path loops the video. This prepares it again, so onPrepared
                // runs on every loop and re-applies the volume rule.
                videoView.setVideoPath(HuoyingApplication.appUrl);
                videoView.start();
            }
        });
        flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without touching the file or the wallpaper.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("resultCode =" + resultCode);
        LogUtil.log("requestCode =" + requestCode);
        // Whatever the chooser returns, including a cancel, a result for 8008 sends the user home
        // and closes this screen. Other request codes are ignored.
        if (requestCode == 8008) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        }
    }
}
