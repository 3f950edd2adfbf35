/*
 * Plays the chosen video as a live wallpaper through one looping MediaPlayer drawn on the engine's
 * surface. start binds the player to the surface and runs applySettings, which loads the video
 * named by the "uri" preference, sets volume from "voice" and resizes the surface to the video's
 * aspect ratio; onKeyChanged reruns parts of this when a preference changes. needsPrepare and
 * inCall are shared state: needsPrepare holds back playback until a video is prepared, and inCall
 * makes onVisibilityChanged ignore calls during a phone call. destroy releases the player, and
 * start must not be called after it.
 */
package com.zalvelin.hyhuo.wallpaper;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.umeng.analytics.MobclickAgent;
import com.zalvelin.hyhuo.bean.AccountBean;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.util.JsonUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.video.VideoWallpaperService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WallpaperController extends WallpaperBase {


    private SharedPreferences preferences;
    private MediaPlayer mediaPlayer;
    /**
     * While true the player holds no prepared video, so loadVideo skips stop and visibility
     * changes do not start playback.
     */
    private boolean needsPrepare;
    private VideoWallpaperService.WallpaperEngine engine;
    /**
     * Creates one looping player per controller; nothing plays until start is called, and start
     * needs the engine's surface to exist.
     */
    public WallpaperController(VideoWallpaperService.WallpaperEngine engine, SharedPreferences preferences) {
        this.engine = engine;
        if(mediaPlayer == null) {
            LogUtil.log("new MediaPlayer");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
        }
        this.preferences = preferences;
        //首次播放前需要准备
        needsPrepare = true;
    }


    public void start() {
        // The surface is set before applySettings because loadVideo starts playback right after
        // prepare.
        mediaPlayer.setSurface(engine.getSurfaceHolder().getSurface());
        LogUtil.log("init");
        applySettings();

    }

    private void applySettings() {
        if (mediaPlayer != null) {
            // Order matters: the video is loaded first so that adjustSurfaceSize can read its
            // dimensions from the prepared player.
            loadVideo();
            applyVolume();
            adjustSurfaceSize();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void adjustSurfaceSize() {
        //获取SurfaceHolder（持有者）
        SurfaceHolder surfaceHolder = engine.getSurfaceHolder();
        //拿到视频高宽
        int width_video = mediaPlayer.getVideoWidth();
        int height_video = mediaPlayer.getVideoHeight();
        // With no prepared video both sizes are 0, so the ratio is NaN, the comparison below is
        // false and the surface simply fills the window.
        float ratioDisplay = (float)width_video / (float)height_video;
        LogUtil.log("ratioDisplay =" + ratioDisplay);
        // A failure of either reflective call is only printed, and the sizing below still runs.
        try{
            //反射获取Engine中的方法
            Method setFixedSizeMethod = WallpaperService.Engine.class
                    .getMethod("setFixedSizeAllowed",boolean.class);
            Method doAdjustMethod = WallpaperService.Engine.class.
                    getMethod("doOffsetsChanged",boolean.class);
            setFixedSizeMethod.setAccessible(true);
            //需要修改这个标记位，才能去修改surholder大小
            setFixedSizeMethod.invoke(engine,true);
            doAdjustMethod.invoke(engine,true);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            //获取SurfaceView的实际宽高
            surfaceHolder.setSizeFromLayout();
            // Example: a 1920x1080 video gives a ratio of about 1.778, so with a window height of
            // 1920 the surface becomes 3413 by 1920. Portrait and square videos get exactly the
            // window size.
            if (ratioDisplay > 1) {
                //直接让Display的高和SurfaceView的高一致,再乘以宽高比获取显示方式呈宽屏时候的宽度
                int width = (int) (HuoyingApplication.windowHeight * ratioDisplay);
                LogUtil.log("width =" + width);
                //修改SurfaceView的固定大小
                surfaceHolder.setFixedSize(width, HuoyingApplication.windowHeight);
            } else {
                surfaceHolder.setFixedSize(HuoyingApplication.windowWidth, HuoyingApplication.windowHeight);
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("Exception");
        }
    }

    /**
     * 设置声音
     */
    private void applyVolume(){
        // Sound stays off unless the "voice" preference is true; missing preferences also mean
        // silence.
        boolean voiceOn = false;
        if (preferences != null) {
            voiceOn = preferences.getBoolean("voice", false);
        }
        if (mediaPlayer != null) {
            if(voiceOn) {
                mediaPlayer.setVolume(1f, 1f);
            } else {
                mediaPlayer.setVolume(0f,0f);
            }
        }


    }
    private void loadVideo(){
        Uri uri = Uri.parse("");
        //拿到视频地址
        if(preferences != null) {
            // setDataSource below reads HuoyingApplication.appUrl, which is refreshed here from
            // the "uri" preference, so the local uri is only logged. Without preferences, the
            // previous appUrl is reused.
            String url = preferences.getString("uri", "");
            uri = Uri.parse(url);
            HuoyingApplication.appUrl = url;
            LogUtil.log("url = " +  uri);

        }
        // The player is reset before every setDataSource, whatever state a failed video or a
        // pause of the reset player left it in; only a prepared player is stopped first.
        if(! needsPrepare){
            //如果当前正在播放
            if(mediaPlayer.isPlaying()){
                //则让它暂停
                mediaPlayer.pause();
            }
            // After the pause above the player is no longer playing, so a prepared player is
            // always stopped here.
            if(!mediaPlayer.isPlaying()){
                mediaPlayer.stop();

            }


        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(HuoyingApplication.baseContext,Uri.parse(HuoyingApplication.appUrl));
            mediaPlayer.setLooping(true);
            // prepare is synchronous and blocks until the video is ready; on IOException the
            // player is reset and needsPrepare set, so no video is started until one loads.
            mediaPlayer.prepare();
            // Playback restarts from the beginning as soon as the video is ready, even before any
            // visibility change is reported.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            needsPrepare = false;

        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.reset();
            needsPrepare = true;
        }
    }

    /**
     * 一旦设置有一点改变，系统就过来了
     * @param key
     */
    public void onKeyChanged(String key) {
        LogUtil.log("key =" + key);
        // key must be non-null; matching ignores case, and unknown keys do nothing.
        if(key.equalsIgnoreCase("uri")){
            //改了视频重新绘制
            applySettings();
        }else if(key.equalsIgnoreCase("voice")){
            applyVolume();
        } else if(key.equalsIgnoreCase("callon")){
            //关来电
            onVisibilityChanged(false);
            inCall = true;
            LogUtil.log("关");
        }else if(key.equalsIgnoreCase("calloff")){
            //开来电
            inCall = false;
            onVisibilityChanged(true);
            LogUtil.log("开");
        }
    }

    boolean inCall = false;
    public void destroy() {
        //注销
        LogUtil.log("destroyed");
        if(mediaPlayer != null){
            // After release the field is null, so later visibility, volume and settings calls skip
            // the player through their null checks.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public void onVisibilityChanged(boolean visible) {
        //来电影响视频壁纸可视
        if(!inCall) {
            LogUtil.log("visible =" + visible);
            // Hiding pauses even an unprepared player, while showing resumes only when a video has
            // been prepared.
            if (!visible) {
                LogUtil.log("visible =" + visible);
                if (mediaPlayer != null) {
                    LogUtil.log("visible =" + visible);
                    mediaPlayer.pause();
                }
            } else {
                if (mediaPlayer != null && !needsPrepare) {
                    LogUtil.log("visible =" + visible);

                    mediaPlayer.start();
                    //统计活跃数
                    if (PrefUtil.isNewDay()) {
                        //说明是新的一天
                        MobclickAgent.onEvent(HuoyingApplication.context, "activity");
                        //后台也要统计
                        ApiClient api = new ApiClient() {
                            @Override
                            public void onResult(String result) {
                                AccountBean accountBean = JsonUtil.fromJson(result, AccountBean.class);
                                if (accountBean != null) {
                                    String error_code = accountBean.error_code;
                                    // Today's date is stored as month/day/four-digit year under
                                    // "ismmdd" only when the reply parses and error_code equals
                                    // "0"; in every other case nothing is saved.
                                    if (error_code.equals("0")) {
                                        //成功
                                        //保存当前时间
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                        String format = simpleDateFormat.format(new Date());
                                        PrefUtil.putString("ismmdd", format);
                                    }
                                }


                            }

                            @Override
                            public void onEmpty() {

                            }
                        };
                        // The reply is handled in onResult above; onEmpty is left empty, so that
                        // case stores no date.
                        api.requestAccount();
                    }
                }
            }
        }
    }
}
