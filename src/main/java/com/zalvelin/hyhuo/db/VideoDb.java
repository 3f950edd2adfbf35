/*
 * Wraps one FinalDb database named huoying.db, opened once through getInstance, and selects
 * HyVideo rows by vid, doubling any quotes before a vid goes into a where clause.
 */
package com.zalvelin.hyhuo.db;

import com.zalvelin.hyhuo.bean.HyVideo;
import com.zalvelin.hyhuo.global.HuoyingApplication;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 视频数据库
 */
public class VideoDb {
    private FinalDb db;
    private static VideoDb instance = null;

    private VideoDb() {
        db = FinalDb.create(HuoyingApplication.context,"huoying.db",true);
    }
    public static VideoDb getInstance(){
        if(instance == null){
            instance = new VideoDb();
        }
        return instance;
    }

    public void save(Object entity){
        db.save(entity);
    }

    public List<HyVideo> getFinishedVideos(){
        // State 3 is the finished state set by the downloader; rows come back with the newest
        // DownTime first.
        return  db.findAllByWhere(HyVideo.class, "state = 3","DownTime desc");
    }

    public void deleteByVid(String vid){
        db.deleteByWhere(HyVideo.class,"vid='" + escape(vid) + "'");
    }

    /**
     * Updates every row whose vid matches the video's own vid.
     */
    public void updateVideo(HyVideo video){
        String vid = video.getVid();
        db.update(video,"vid='" + escape(vid) + "'");
    }

    public List<HyVideo> findByVid(String vid){
        return db.findAllByWhere(HyVideo.class,"vid='" + escape(vid) + "'");
    }

    //转义单引号，防止SQL注入
    private static String escape(String value){
        return value == null ? null : value.replace("'", "''");
    }

}
