/*
 * Horizontal strip that fills its inner row from a HorizontalScrollViewAdapter and reports each
 * click with the item's position.
 */
package com.zalvafen.heartlinkworld.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的头像列表
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private OnItemClickListener mOnItemClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void initDatas(HorizontalScrollViewAdapter adapter) {
        // The layout must give this view a LinearLayout as its only child; otherwise the cast
        // fails.
        LinearLayout container = (LinearLayout) getChildAt(0);
        // Clearing first makes initDatas a full rebuild, so calling it again does not duplicate
        // items.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click handler captures its own index.
            final int position = i;
            View view = adapter.getView(i, container);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after
                    // initDatas.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                    }
                }
            });
            container.addView(view);
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
