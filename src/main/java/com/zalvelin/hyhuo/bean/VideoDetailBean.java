/*
 * Details of one video: ids, title, description, category, thumbnail and gif links, mp4 and
 * playback URLs, and width, height, size and duration. Every field is text, so callers must parse
 * the numbers themselves.
 */
package com.zalvelin.hyhuo.bean;

/**
 * 视频详情bean
 */
public class VideoDetailBean extends BaseBean {

    public Data data;

    public class Data {
        public String uuid;
        public String vid;
        public String title;
        public String desc;
        public String category_id;
        public String thumb;
        public String gif;
        public String video_mp4;
        public String video_url;
        public String width;
        public String height;
        public String video_size;
        public String video_time;
    }
}
