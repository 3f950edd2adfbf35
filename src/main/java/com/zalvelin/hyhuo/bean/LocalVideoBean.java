/*
 * Plain holder for one local video entry, with string fields reached through accessors and the
 * size fields left public.
 */
package com.zalvelin.hyhuo.bean;

/**
 * 本地视频（下载的视频或手机里的视频）
 */
public class LocalVideoBean {
    private String vid;
    private String path;
    private String name;
    /**
     * 时长文字
     */
    private String vtime;
    /**
     * 手机视频为文件大小，下载视频为缩略图地址
     */
    private String length;
    /**
     * Width and height are public with no accessors, so callers read and write them directly; both
     * stay 0 until something sets them.
     */
    public int width;
    public int height;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVtime() {
        return vtime;
    }

    public void setVtime(String vtime) {
        this.vtime = vtime;
    }

    public String getLength() {
        return length;
    }

    /**
     * Because length means different things by source, code reading it must know which kind of
     * video filled it before treating it as a size.
     */
    public void setLength(String length) {
        this.length = length;
    }
}
