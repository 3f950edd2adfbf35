/*
 * Shows the server's video list for the selected category as a three-column grid and pages through
 * it on scroll. requestData first makes sure a UUID is stored, registering through userAdd when it
 * is not, then calls initStart on the host and loads the current page through videoList.
 * contentPage receives each reply text, or null on failure. The host's category menu resets
 * category and page and calls requestData again, while the scroll listener calls addData for the
 * next page. setHomeActivity must come before requestData.
 */
package com.zalvelin.hyhuo.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.adapter.GridSpacingDecoration;
import com.zalvelin.hyhuo.adapter.VideoListAdapter;
import com.zalvelin.hyhuo.activity.DownloadVideoActivity;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.bean.InitBean;
import com.zalvelin.hyhuo.bean.UseraddBean;
import com.zalvelin.hyhuo.bean.VideoListBean;
import com.zalvelin.hyhuo.api.ApiClient;
import com.zalvelin.hyhuo.fragment.base.HttpFragment;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.util.JsonUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.util.ResourceUtils;

import java.util.ArrayList;

public class HomeFragment extends HttpFragment {
    private GridLayoutManager gridLayoutManager;
    private VideoListAdapter homeFragmentAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Rows shown by the adapter; each videoList reply replaces it and addData appends to it in
     * place.
     */
    private ArrayList<VideoListBean.VideoList> video_list;
    /**
     * Category sent with every list request, changed only by the host's category menu.
     */
    private String category_id = "";
    /**
     * Gates scroll paging: cleared while an addData request is pending or after an empty page, set
     * again on a reply, a failure or a category change.
     */
    private boolean isRefresh = true;
    /**
     * Page numbers start at 1, reset to 1 on a category change and are incremented when an addData
     * request brings back videos.
     */
    private int page = 1;
    private HomeActivity homeActivity;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /**
     * Builds only the grid; the adapter is attached when the first list reply arrives.
     */
    @Override
    public View getSuccessView() {
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(gridSpacingDecoration);

        return view;
    }

    private void addListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fetches the next page when findLastVisibleItemPosition() is at least getItemCount() minus 3 and no fetch is pending.
                if (gridLayoutManager.findLastVisibleItemPosition() >= gridLayoutManager.getItemCount() - 3) {
                    if (isRefresh) {
                        isRefresh = false;
                        addData();
                    }
                }
            }
        });
    }

    @Override
    public void requestData() {
        // The stored UUID decides whether registration comes first; both paths end in initStart
        // and videoList.
        if (PrefUtil.getString(ResourceUtils.getString(R.string.UUID)).isEmpty()) {
            userAdd();
        } else {
            homeActivity.initStart();
            videoList();
        }

        homeActivity.setOnMenuClickListener(new HomeActivity.CategorySelectListener() {
            @Override
            public void onCategorySelected(InitBean.Category category) {
                category_id = category.category_id;
                // Resets paging for the new category and returns to the top before reloading the
                // first page through requestData.
                page = 1;
                mRecyclerView.scrollToPosition(0);

                LogUtil.log("category");
                isRefresh = true;
                requestData();
            }
        });

        addListener();

    }

    /**
     * Registers with the app version code and phone name. On error_code 1 it stores the returned
     * uuid and create_time, so a later requestData skips this step, then goes on to initStart and
     * videoList. Unparsable JSON, any other code and an empty reply all pass null to contentPage.
     */
    private void userAdd() {
        new ApiClient() {
            @Override
            public void onResult(String result) {
                UseraddBean useraddBean = JsonUtil.fromJson(result, UseraddBean.class);
                if (useraddBean == null) {
                    contentPage.showResult(null);
                } else {
                    int error_code = useraddBean.error_code;
                    if (error_code == 1) {
                        contentPage.showResult(result);
                        PrefUtil.putString(ResourceUtils.getString(R.string.UUID), useraddBean.data.uuid);
                        PrefUtil.putString(ResourceUtils.getString(R.string.create_time), useraddBean.data.create_time);
                        homeActivity.initStart();
                        videoList();
                    } else {
                        contentPage.showResult(null);
                    }
                }
            }

            @Override
            public void onEmpty() {
                contentPage.showResult(null);
            }
        }.requestUserAdd("", HuoyingApplication.appVersionCode + "", HuoyingApplication.phoneName, "");
    }

    /**
     * Requests the current page for category_id with the stored UUID. Only error_code 1 counts as
     * success; unparsable JSON, other codes and empty replies pass null to contentPage.
     */
    private void videoList() {
        new ApiClient() {
            @Override
            public void onResult(String result) {
                VideoListBean videoListBean = JsonUtil.fromJson(result, VideoListBean.class);
                if (videoListBean == null) {
                    contentPage.showResult(null);
                } else {
                    int error_code = videoListBean.error_code;
                    if (error_code == 1) {
                        contentPage.showResult(result);
                        video_list = videoListBean.data.video_list;
                        // The first reply creates and attaches the adapter; later replies, such as
                        // after a category change, swap its list.
                        if (homeFragmentAdapter == null) {
                            homeFragmentAdapter = new VideoListAdapter(homeActivity, video_list);
                            mRecyclerView.setAdapter(homeFragmentAdapter);
                        } else {
                            homeFragmentAdapter.setVideoList(videoListBean.data.video_list);
                        }

                        // Reset on each successful reply. The extras hand DownloadVideoActivity
                        // the video's id, thumb, title, preview, size, time, category and music
                        // flag.
                        homeFragmentAdapter.setOnVideoClickListener(new VideoListAdapter.OnVideoClickListener() {
                            @Override
                            public void onVideoClick(VideoListBean.VideoList video) {
                                Intent intent = new Intent(getActivity(), DownloadVideoActivity.class);
                                intent.putExtra("vid", video.vid);
                                intent.putExtra("thumb", video.thumb);
                                intent.putExtra("title", video.title);
                                intent.putExtra("preview", video.preview);
                                intent.putExtra("video_size", video.mp4_size);
                                intent.putExtra("video_time", video.video_time);
                                intent.putExtra("category_id", video.category_id);
                                intent.putExtra("is_music", video.is_music);
                                LogUtil.log("preview =" + video.preview);
                                startActivity(intent);
                            }
                        });
                    } else {
                        contentPage.showResult(null);
                    }
                }
            }

            @Override
            public void onEmpty() {
                contentPage.showResult(null);
            }
        }.requestVideoList(PrefUtil.getString(ResourceUtils.getString(R.string.UUID)), page + "", category_id);
    }

    public void addData() {
        // Asks for the page after the last one loaded, so after the first page this asks for page
        // 2. The page number moves on only when that page brings videos, so a failed reply or an
        // error code asks for the same page again. A reply for a category left since is dropped.
        final String requested = category_id;
        new ApiClient() {
            @Override
            public void onResult(String data) {
                if (!requested.equals(category_id)) {
                    return;
                }
                // Re-enabled before parsing, so unparsable replies and error codes let the next
                // scroll try again.
                isRefresh = true;
                VideoListBean videoListBean = JsonUtil.fromJson(data, VideoListBean.class);
                if (videoListBean != null) {
                    if (videoListBean.error_code == 1) {
                        // An empty page ends paging; isRefresh stays false until a category change
                        // sets it again.
                        if (videoListBean.data.video_list.size() == 0) {
                            isRefresh = false;
                        } else {
                            // With page 1 loaded, the request asked for 2, and page becomes 2 only
                            // here.
                            page += 1;
                            video_list.addAll(videoListBean.data.video_list);
                            homeFragmentAdapter.setVideoList(video_list);
                        }
                    }
                }
            }

            @Override
            public void onEmpty() {
                // A failed request re-enables scrolling and leaves page unchanged.
                isRefresh = true;
            }
        }.showLoading(getActivity()).requestVideoList(PrefUtil.getString(ResourceUtils.getString(R.string.UUID)), (page + 1) + "", category_id);
    }


}
