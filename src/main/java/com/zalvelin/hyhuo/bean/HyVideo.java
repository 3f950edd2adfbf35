/*
 * Holds one downloaded video's record: its ids, display text, source and cover addresses, download
 * state and progress, local file path and completion time. Each field is reached only through
 * plain get/set accessors, and some fields (title, category, size, time, downTime) have a setter
 * here but no getter. The state and downTime fields follow the meanings given in their own
 * comments.
 */
package com.zalvelin.hyhuo.bean;

/**
 * 下载视频记录，由VideoDb通过FinalDb保存（id为自增主键）
 */
public class HyVideo {
    private int id;
    private String vid;
    private String title;
    private String category;
    private String videoPic;
    private String videoMp4Url;
    private String videoSize;
    private String videoTime;
    /**
     * 下载状态：0下载中 1等待 2暂停 3完成 4失败
     */
    private int state;
    private int progress;
    private String videoFile;
    /**
     * 下载完成的时间（毫秒）
     */
    private long downTime;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public String getVideoMp4Url() {
        return videoMp4Url;
    }

    public void setVideoMp4Url(String videoMp4Url) {
        this.videoMp4Url = videoMp4Url;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the code as given with no range check, so a value outside 0 to 4 is kept and saved
     * unchanged.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Progress is stored as passed, with no clamping to any range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }
}
