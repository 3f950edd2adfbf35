/*
 * Download reply giving a video's id and URL, plus the title, description, link and picture used
 * when sharing it.
 */
package com.zalvelin.hyhuo.bean;

/**
 * 视频下载的bean对象
 */
public class VideoDownBean extends BaseBean {

    public Data data;

    public class Data {
        public String vid;
        public String url;
        public ShareData share_data;
    }

    public class ShareData {
        public String share_title;
        public String title;
        public String desc;
        public String url;
        public String pic;
    }
}
