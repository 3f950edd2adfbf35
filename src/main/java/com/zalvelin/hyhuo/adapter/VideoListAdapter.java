/*
 * RecyclerView adapter that shows a list of videos as thumbnails only. Each thumbnail is loaded
 * from the item's thumb URL through Universal Image Loader and sized to a third of the window. A
 * tap passes the whole item to an optional listener, without its position. setVideoList swaps the
 * list, logs its size and refreshes every row.
 */
package com.zalvelin.hyhuo.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.bean.VideoListBean.VideoList;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.global.ImageLoaderOptions;
import com.zalvelin.hyhuo.util.LogUtil;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {

  private ArrayList<VideoList> videoList;
  private FragmentActivity activity;
  private OnVideoClickListener clickListener;

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((VideoViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public VideoListAdapter(FragmentActivity activity, ArrayList<VideoList> videoList) {
    this.videoList = videoList;
    // Logging calls size(), so the constructor needs a non-null list even though getItemCount
    // tolerates null.
    LogUtil.log("videoList =" + videoList.size());
    this.activity = activity;
  }

  public void setVideoList(ArrayList<VideoList> video_list) {
    videoList = video_list;
    // The log line also calls size(), so passing null here throws before the refresh runs.
    LogUtil.log("video_list =" + videoList.size());
    notifyDataSetChanged();
  }

  public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = View.inflate(activity, R.layout.item_videolist, null);
    return new VideoViewHolder(view);
  }

  public void bindViewHolder(VideoViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override public int getItemCount() {
    // A null list counts as zero rows.
    return videoList == null ? 0 : videoList.size();
  }

  public class VideoViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;

    public VideoViewHolder(View view) {
      super(view);
      thumbnail = (ImageView) view.findViewById(R.id.iv_video);
      // Integer division applies: a window 1920 pixels high gives a thumbnail 640 pixels high.
      ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
      params.height = HuoyingApplication.windowHeight / 3;
      params.width = HuoyingApplication.windowWidth / 3;
    }

    public void bind(final int position) {
      LogUtil.log("position =" + videoList.get(position).thumb);
      ImageLoader.getInstance()
          .displayImage(videoList.get(position).thumb, thumbnail, ImageLoaderOptions.list_options);
      // The listener is rebuilt on each bind with the current position, and the clicked item is
      // read from the list at click time.
      thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (clickListener != null) {
            clickListener.onVideoClick(videoList.get(position));
          }
        }
      });
    }
  }

  public void setOnVideoClickListener(OnVideoClickListener listener) {
    clickListener = listener;
  }

  public interface OnVideoClickListener {
    public void onVideoClick(VideoList video);
  }
}
