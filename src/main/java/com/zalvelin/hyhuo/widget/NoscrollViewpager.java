/*
 * A ViewPager that takes no touch at all: it neither consumes nor intercepts any motion event, so
 * swipes reach parent and child views and pages change only from code.
 */
package com.zalvelin.hyhuo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoscrollViewpager extends ViewPager {

    public NoscrollViewpager(Context context) {
        super(context);
    }

    public NoscrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
