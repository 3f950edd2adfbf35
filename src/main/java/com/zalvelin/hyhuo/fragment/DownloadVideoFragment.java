/*
 * Shows finished downloads from VideoDb in a three-column grid, 20 at a time. onCreateView builds
 * the grid and reads all finished records once into listHyVideoByState. addLocalVideo then copies
 * the next window of 20 into listVideo for the adapter, and scrolling near the end moves
 * loadOffset and reads the next window, with isRefresh keeping windows from overlapping. Clicking
 * a video remembers its position and opens LocalVideoActivity. The host LocalDemoActivity's delete
 * callback later removes that row, and when none remain an empty panel appears whose button
 * finishes the activity.
 */
package com.zalvelin.hyhuo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.adapter.GridSpacingDecoration;
import com.zalvelin.hyhuo.adapter.LocalVideoAdapter;
import com.zalvelin.hyhuo.activity.LocalDemoActivity;
import com.zalvelin.hyhuo.activity.LocalVideoActivity;
import com.zalvelin.hyhuo.bean.HyVideo;
import com.zalvelin.hyhuo.bean.LocalVideoBean;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.fragment.base.BaseFragment;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadVideoFragment extends BaseFragment {
    private GridLayoutManager gridLayoutManager;
    private LocalVideoAdapter localDemoAdapter;
    private RecyclerView mRecyclerView;
    /**
     * True while more records may remain; set false when addLocalVideo reaches the end of
     * listHyVideoByState or the list is empty, which stops scroll loading.
     */
    private boolean isRefresh = true;
    private FrameLayout fl_pb;
    private Button btn_reload;
    private TextView tv_name;
    private LinearLayout ll_reload;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isRefresh = false;
                    localDemoAdapter.setVideos(listVideo);
                    fl_pb.setVisibility(View.GONE);
                    break;
                case 1:
                    fl_pb.setVisibility(View.GONE);
                    break;
            }
        };
    };
    private List<HyVideo> listHyVideoByState;
    /**
     * Grid position of the last clicked video, -1 until a click; the delete callback removes the
     * row at this index.
     */
    private int deletePosition = -1;
    /**
     * Start index in listHyVideoByState of the window addLocalVideo reads next, moved in steps of
     * 20.
     */
    private int loadOffset = 0;
    /**
     * Rows the adapter shows; each window appends to it and a delete removes from it.
     */
    private ArrayList<LocalVideoBean> listVideo = new ArrayList<LocalVideoBean>();


    public static DownloadVideoFragment newInstance() {
        return new DownloadVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        fl_pb = (FrameLayout) view.findViewById(R.id.fl_pb);
        btn_reload = (Button) view.findViewById(R.id.btn_reload);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_reload = (LinearLayout) view.findViewById(R.id.ll_reload);
        // Three columns; the scroll check below compares against the item count of this manager.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(gridSpacingDecoration);

        // The adapter shares listVideo, and every later change is pushed to it with setVideos.
        localDemoAdapter = new LocalVideoAdapter(getActivity(), listVideo, 0);
        mRecyclerView.setAdapter(localDemoAdapter);

        // Runs after the adapter and views exist, because it fills the adapter or switches to the
        // empty panel.
        initLocalVideo();

        localDemoAdapter.setOnLocalVideoClickListener(new LocalVideoAdapter.OnLocalVideoClickListener() {
            @Override
            public void onVideoClick(LocalVideoBean video, int position) {
                // Stored so the later delete callback knows which row to drop; the player gets the
                // file path, the vid and type isDownload.
                deletePosition = position;
                Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                intent.putExtra("uri", video.getPath());
                intent.putExtra("vid", video.getVid());
                intent.putExtra("type", "isDownload");
                LogUtil.log("getPath =" + video.getPath());
                getActivity().startActivity(intent);
            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only on a scroll state change when findLastVisibleItemPosition() is at least getItemCount() minus 3. isRefresh
                // is cleared first so repeated callbacks don't start the same page twice.
                if (gridLayoutManager.findLastVisibleItemPosition() >= gridLayoutManager.getItemCount() - 3) {
                    if (isRefresh) {
                        // Moves the window before reading, e.g. from 0 to 20, so records 20 to 39
                        // come next.
                        loadOffset += 20;
                        fl_pb.setVisibility(View.VISIBLE);
                        isRefresh = false;
                        addLocalVideo();
                    }
                }
            }
        });

        ((LocalDemoActivity) getActivity()).setOnDeleteClickListener(new LocalDemoActivity.DeleteClickListener() {
            @Override
            public void onDelete() {
                // Called by the host LocalDemoActivity, which the cast above requires as the host
                // or it throws. Without an earlier click deletePosition is -1 and nothing happens;
                // otherwise the clicked row leaves listVideo and the adapter is refreshed.
                if (deletePosition != -1) {
                    listVideo.remove(deletePosition);
                    localDemoAdapter.setVideos(listVideo);
                    HuoyingApplication.isDelete = false;
                    // Removing the last row shows the same empty panel as initLocalVideo and turns
                    // scroll loading off.
                    if (listVideo.size() == 0) {
                        tv_name.setText("下载视频为空");
                        ll_reload.setVisibility(View.VISIBLE);
                        fl_pb.setVisibility(View.GONE);
                        isRefresh = false;
                        btn_reload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().finish();
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    private void initLocalVideo() {
        // Loads every finished download at once; paging below limits only how many become grid
        // rows.
        listHyVideoByState = VideoDb.getInstance().getFinishedVideos();
        // With no downloads the empty panel's button finishes the activity, and isRefresh stays
        // false so scrolling never reads.
        if (listHyVideoByState.size() == 0) {
            tv_name.setText("下载视频为空");
            ll_reload.setVisibility(View.VISIBLE);
            fl_pb.setVisibility(View.GONE);
            isRefresh = false;
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            LogUtil.log("listHyVideoByState =" + listHyVideoByState.size());
            // The first window starts at record 0.
            loadOffset = 0;
            addLocalVideo();
        }
    }

    /**
     * Copies records loadOffset to loadOffset+19 into listVideo. With 45 records, offset 0 adds
     * 0..19 and leaves isRefresh true, offset 20 adds 20..39, and offset 40 adds 40..44, then
     * stops at j == 45 with isRefresh false. With exactly 20 records the first call adds all, and
     * the next scroll finds j == 20 at once, adds nothing and ends loading.
     */
    private void addLocalVideo() {
        LogUtil.log("j=" + loadOffset);
        for (int j = loadOffset; j < loadOffset + 20; j++) {
            if (j == listHyVideoByState.size()) {
                localDemoAdapter.setVideos(listVideo);
                fl_pb.setVisibility(View.GONE);
                isRefresh = false;
                return;
            }
            LocalVideoBean video = new LocalVideoBean();
            video.setVid(listHyVideoByState.get(j).getVid());
            video.setPath(listHyVideoByState.get(j).getVideoFile());
            video.setVtime("");
            video.setLength(listHyVideoByState.get(j).getVideoPic());
            listVideo.add(video);
        }
        localDemoAdapter.setVideos(listVideo);
        fl_pb.setVisibility(View.GONE);
        // A full window may not be the last, so scrolling may ask for more.
        isRefresh = true;
    }

}
