/*
 * One page of videos for a uuid. Each entry holds ids, title, description, category, mp4 and mov
 * sizes, preview, gif and thumbnail links, duration, a music flag, and width and height, all kept
 * as text.
 */
package com.zalvelin.hyhuo.bean;

import java.util.ArrayList;

public class VideoListBean extends BaseBean {
    public Data data;

    public class Data {
        public String uuid;
        public String page;

        public ArrayList<VideoList> video_list;
    }

    public class VideoList {
        public String vid;
        public String title;
        public String desc;
        public String category_id;
        public String mp4_size;
        public String mov_size;
        public String preview;
        public String gif;
        public String thumb;
        public String video_time;
        public String is_music;

        public String width;
        public String height;
    }
}
