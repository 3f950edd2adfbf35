/*
 * RecyclerView adapter listing local videos with a thumbnail, name and duration. The framework
 * callbacks delegate to typed inflate and bind methods, and each holder fills its views in bind.
 * The mode, fixed at construction, chooses between Universal Image Loader and one shared
 * ThumbnailLoader for the thumbnail. Taps on a thumbnail are forwarded to an optional listener
 * with the bean and its position. setVideos swaps the list and refreshes every row.
 */
package com.zalvelin.hyhuo.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.bean.LocalVideoBean;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.global.ImageLoaderOptions;
import com.zalvelin.hyhuo.image.ThumbnailLoader;

import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter {

  private ArrayList<LocalVideoBean> videos;
  private FragmentActivity activity;
  /**
   * Final, so every holder of one adapter uses the same thumbnail source.
   */
  private final int mode;
  private OnLocalVideoClickListener listener;
  private ThumbnailLoader thumbnailLoader;
  private String placeholder = "";

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((LocalVideoViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public LocalVideoAdapter(FragmentActivity activity, ArrayList<LocalVideoBean> videos, int mode) {
    this.videos = videos;
    this.activity = activity;
    this.mode = mode;
    // One ThumbnailLoader serves every holder of this adapter.
    thumbnailLoader = new ThumbnailLoader();
  }

  public LocalVideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = View.inflate(activity, R.layout.item_videolist_demo, null);
    return new LocalVideoViewHolder(view);
  }

  public void bindViewHolder(LocalVideoViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override public int getItemCount() {
    // Calls size() directly, so the list passed to the constructor or to setVideos must be
    // non-null.
    return videos.size();
  }

  public class LocalVideoViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    private TextView nameView;
    private TextView durationView;

    public LocalVideoViewHolder(View view) {
      super(view);
      thumbnail = (ImageView) view.findViewById(R.id.iv_video);
      nameView = (TextView) view.findViewById(R.id.tv_video_name);
      durationView = (TextView) view.findViewById(R.id.tv_video_long);
      // The thumbnail's layout params are edited in place to a third of the window in each
      // dimension, using integer division: a 1080×1920 window gives 360×640.
      ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
      params.height = HuoyingApplication.windowHeight / 3;
      params.width = HuoyingApplication.windowWidth / 3;
    }

    public void bind(final int position) {
      LocalVideoBean videoBean = videos.get(position);
      String path = videoBean.getPath();
      nameView.setText(videoBean.getName());
      durationView.setText(videoBean.getVtime());
      // A wider-than-tall video, for example 1280×720, is centred without scaling, and a portrait
      // or square one is stretched to fill the view.
      if (videoBean.height < videoBean.width) {
        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
      } else {
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
      }
      // Mode 0 goes through Universal Image Loader, any other mode through the local thumbnail loader
      if (mode == 0) {
        ImageLoader.getInstance().displayImage(videoBean.getLength() + "", thumbnail, ImageLoaderOptions.list_options);
      } else {
        thumbnailLoader.display(thumbnail, path);
      }
      // A fresh listener per bind captures the current position, so a recycled holder reports the
      // row it now shows. The listener is looked up at click time, so one set after binding still
      // receives clicks.
      thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (listener != null) {
            listener.onVideoClick(videos.get(position), position);
          }
        }
      });
    }
  }

  /**
   * Replaces the list reference and redraws every row.
   */
  public void setVideos(ArrayList<LocalVideoBean> videos) {
    this.videos = videos;
    notifyDataSetChanged();
  }

  public void setOnLocalVideoClickListener(OnLocalVideoClickListener listener) {
    this.listener = listener;
  }

  public interface OnLocalVideoClickListener {
    public void onVideoClick(LocalVideoBean bean, int position);
  }
}
