/*
 * Screen for local videos: a two-page pager that cannot be swiped, two title tabs that pick a
 * page, and a close button that finishes the activity. When it resumes with the app-wide delete
 * flag set, it tells the one registered delete listener, if there is one.
 */
package com.zalvelin.hyhuo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.base.BaseActivity;
import com.zalvelin.hyhuo.fragment.FragmentFactory;
import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.widget.NoscrollViewpager;

public class LocalDemoActivity extends BaseActivity {

    private RelativeLayout rlLocalTitle;
    private FrameLayout flClose;
    private NoscrollViewpager viewpager;
    private TextView tvTitleLeft, tvTitleRight;
    /**
     * Set by a page through setOnDeleteClickListener; a later call replaces the earlier one.
     */
    private DeleteClickListener onDeleteClickListener;

    public interface DeleteClickListener {
        void onDelete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDecorView();
        setContentView(R.layout.activity_demo);
        initUI();
        initListener();
    }

    private void initUI() {
        viewpager = (NoscrollViewpager) findViewById(R.id.viewpager);
        rlLocalTitle = (RelativeLayout) findViewById(R.id.rl_local_title);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlLocalTitle
                .getLayoutParams();
        // Pushes the title bar below the status bar by that bar's height.
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        flClose = (FrameLayout) findViewById(R.id.fl_close);
        tvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        // The adapter reports two pages, so FragmentFactory.createLocal gets positions 0 and 1.
        // These match the left and right tabs.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FragmentFactory.createLocal(position, LocalDemoActivity.this);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while the flag is set. Nothing happens if no page has registered a
        // listener.
        if (HuoyingApplication.isDelete) {
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onDelete();
            }
        }
    }

    public void setOnDeleteClickListener(DeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    private void initListener() {
        tvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab gives itself the selected shape, clears the other tab's background, and
                // jumps to its page without animation.
                tvTitleLeft.setBackgroundResource(R.drawable.shape_local_left);
                tvTitleRight.setBackgroundColor(Color.TRANSPARENT);
                viewpager.setCurrentItem(0, false);
            }
        });
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitleRight.setBackgroundResource(R.drawable.shape_local_right);
                tvTitleLeft.setBackgroundColor(Color.TRANSPARENT);
                viewpager.setCurrentItem(1, false);
            }
        });
        flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
