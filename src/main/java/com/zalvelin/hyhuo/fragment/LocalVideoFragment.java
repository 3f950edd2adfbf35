/*
 * Lists the device's MediaStore videos, newest first, in a three-column grid. onCreateView queries
 * every video sorted by DATE_MODIFIED, moves the cursor to the last row and starts addLocalVideo.
 * addLocalVideo reads up to 15 rows backwards on a worker thread into listVideo and reports
 * through mHandler. Scrolling near the end starts the next batch while isRefresh blocks overlap.
 * The cursor position carries progress between batches, and onDestroy waits for the running batch
 * before closing the cursor.
 */
package com.zalvelin.hyhuo.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.adapter.GridSpacingDecoration;
import com.zalvelin.hyhuo.adapter.LocalVideoAdapter;
import com.zalvelin.hyhuo.activity.LocalVideoActivity;
import com.zalvelin.hyhuo.bean.LocalVideoBean;
import com.zalvelin.hyhuo.fragment.base.BaseFragment;
import com.zalvelin.hyhuo.image.ThumbnailLoader;
import com.zalvelin.hyhuo.util.DateUtil;
import com.zalvelin.hyhuo.util.FileUtil;
import com.zalvelin.hyhuo.util.LogUtil;

import java.util.ArrayList;

public class LocalVideoFragment extends BaseFragment {
    private GridLayoutManager gridLayoutManager;
    private LocalVideoAdapter localDemoAdapter;
    private RecyclerView mRecyclerView;
    private boolean isRefresh = true;
    private FrameLayout fl_pb;
    /**
     * Query result held open for the fragment's life; its position marks where the next batch
     * starts.
     */
    private Cursor cursor;
    /**
     * The thread reading the current batch; onDestroy waits for it before closing the cursor.
     */
    private Thread batch;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Created with the fragment, so it handles messages on that thread's looper. Message 0 follows
     * a full batch and re-enables loading. Message 2 follows the last rows and shows them with
     * loading off. Message 1 only hides the progress frame and leaves isRefresh false.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtil.log("listVideo =" + listVideo.size());
                    isRefresh = true;
                    localDemoAdapter.setVideos(listVideo);
                    fl_pb.setVisibility(View.GONE);
                    break;
                case 1:
                    fl_pb.setVisibility(View.GONE);
                    break;
                case 2:
                    LogUtil.log("listVideo =" + listVideo.size());
                    isRefresh = false;
                    localDemoAdapter.setVideos(listVideo);
                    fl_pb.setVisibility(View.GONE);
                    break;
            }
        }

        ;
    };
    /**
     * Filled by the worker thread and handed to the adapter in the handler.
     */
    private ArrayList<LocalVideoBean> listVideo = new ArrayList<LocalVideoBean>();


    public static LocalVideoFragment newInstance() {
        return new LocalVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        fl_pb = (FrameLayout) view.findViewById(R.id.fl_pb);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(gridSpacingDecoration);

        ContentResolver contentResolver = getActivity().getContentResolver();
        String[] projection = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH
                , MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE};
        // Ascending by DATE_MODIFIED, so walking back from the last row yields the newest videos
        // first.
        cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED);
        thumbnailLoader = new ThumbnailLoader();

        // Shares listVideo, which each handler message pushes again through setVideos.
        localDemoAdapter = new LocalVideoAdapter(getActivity(), listVideo, 1);
        mRecyclerView.setAdapter(localDemoAdapter);

        // The first batch starts from the newest row.
        cursor.moveToLast();
        addLocalVideo(0);

        localDemoAdapter.setOnLocalVideoClickListener(new LocalVideoAdapter.OnLocalVideoClickListener() {
            @Override
            public void onVideoClick(LocalVideoBean video, int position) {
                Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                intent.putExtra("uri", video.getPath());
                intent.putExtra("type", "isLocal");
                getActivity().startActivity(intent);

            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starts a batch when findLastVisibleItemPosition() is at least getItemCount() minus 3. isRefresh is cleared first so
                // only one batch is read at a time.
                if (gridLayoutManager.findLastVisibleItemPosition() >= gridLayoutManager.getItemCount() - 3) {
                    if (isRefresh) {
                        LogUtil.log("onScrollStateChanged");
                        fl_pb.setVisibility(View.VISIBLE);
                        isRefresh = false;
                        addLocalVideo(1);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Blocks until the current batch ends, at most 15 rows of reads, so no read hits a
            // closed cursor.
            batch.join();
        } catch (InterruptedException e) {
            LogUtil.log("batch join interrupted");
        }
        cursor.close();
    }

    private void addLocalVideo(final int index) {
        LogUtil.log("cursor.getCount =" + cursor.getCount());

        // Reads up to 15 videos backwards from the current cursor position
        batch = new Thread() {
            @Override
            public void run() {
                // Counts rows read in this batch, kept or filtered out.
                int counter = 0;
                while (counter < 15) {
                    if (!cursor.isBeforeFirst()) {
                        LogUtil.log("counter =" + counter);
                        String vid = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long date = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));

                        String length = FileUtil.formatFileSize(data);
                        FileUtil.formatSize(size);
                        String vtime = DateUtil.formatDuration(duration);
                        DateUtil.formatTime(date + "");
                        thumbnailLoader.display(null, data);
                        // Only rows whose size passes FileUtil.isWithinRange become entries; the
                        // others still count toward the 15, so a batch can add fewer.
                        boolean isBetween = FileUtil.isWithinRange(size);
                        if (isBetween) {
                            LogUtil.log("size =" + size);
                            LocalVideoBean video = new LocalVideoBean();
                            video.setLength(length);
                            video.setName(displayName);
                            video.setVtime(vtime);
                            video.setPath(data);
                            video.setVid(vid);
                            video.width = width;
                            video.height = height;
                            listVideo.add(video);
                        }
                        // Steps to the next older row; moving past the first row makes
                        // isBeforeFirst true on the next pass.
                        cursor.moveToPrevious();
                        counter++;
                    } else {
                        LogUtil.log("isBeforeFirst读:");
                        // Example with 30 rows: batches read 15 and 15 and each sends 0, then the
                        // third scroll finds no row with counter 0 and sends 1, which leaves
                        // loading off. With 10 rows the first batch reads 10, then sends 2.
                        if (cursor.getCount() > 15 && counter <= 0) {
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            mHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                        return;
                    }
                }

                // A full batch of 15 may not be the last, so message 0 re-enables scroll loading.
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        };
        batch.start();


    }

}
