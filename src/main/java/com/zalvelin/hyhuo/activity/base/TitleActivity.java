/*
 * Activity base that inflates a shared layout with a title bar and a content frame, then asks the
 * subclass for the content view and its data. onCreate runs in a fixed order: setContentView,
 * initUI to look up the title widgets, initView, adding the returned view to the content frame,
 * then initData. Because of this order, the title fields are already set inside initView and
 * initData.
 */
package com.zalvelin.hyhuo.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;

/**
 * 带标题栏的Activity基类
 */
public abstract class TitleActivity extends BaseActivity {
    protected RelativeLayout rlHomeTitle;
    protected ImageView ivHomeLeftview;
    private FrameLayout flHomeContent;
    protected TextView tvHomeTitle;
    protected TextView tvHomeRight;
    protected View viewThread;
    protected FrameLayout flHomeLeftview;
    protected FrameLayout flHomeRihtview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initUI();
        View view = initView();
        // initView must return a non-null view that has no parent, or addView throws.
        flHomeContent.addView(view);
        initData();
    }

    /**
     * 获取视图
     */
    public abstract View initView();

    /**
     * 获取数据
     */
    public abstract void initData();

    /**
     * 初始化布局和控件
     */
    private void initUI() {
        rlHomeTitle = (RelativeLayout) findViewById(R.id.rl_home_title);
        ivHomeLeftview = (ImageView) findViewById(R.id.iv_home_leftview);
        flHomeContent = (FrameLayout) findViewById(R.id.fl_home_content);
        tvHomeTitle = (TextView) findViewById(R.id.tv_home_title);
        tvHomeRight = (TextView) findViewById(R.id.tv_home_right);
        viewThread = findViewById(R.id.view_thread);
        flHomeLeftview = (FrameLayout) findViewById(R.id.fl_home_leftview);
        flHomeRihtview = (FrameLayout) findViewById(R.id.fl_home_rihtview);
        // Tapping the left frame finishes the activity, so that slot of the title bar acts as a
        // back button.
        flHomeLeftview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
