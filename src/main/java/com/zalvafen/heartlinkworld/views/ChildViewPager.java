/*
 * Records where each touch goes down and stops the enclosing view from taking over the gesture. On
 * release it compares the distance moved with the system touch slop to decide whether it was a
 * tap. Every event is still passed on to the pager, so swiping works as usual.
 */
package com.zalvafen.heartlinkworld.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A banner pager inside a list that reports each tap on its pages as a single touch.
 */
public class ChildViewPager extends ViewPager {

    /**
     * 所在的Fragment
     */
    public Fragment parent;

    private OnSingleTouchListener onSingleTouchListener;
    private float downX, downY;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        onSingleTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Without this the scrolling parent could intercept sideways drags, and the pager
                // would not change pages.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Both axes must move less than the slop. With a slop of 8 px, down at (100, 50)
                // and up at (104, 53) is a tap, while up at (120, 50) is a swipe.
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
