/*
 * Builds one round avatar image view per address for MyHorizontalScrollView and loads each image
 * asynchronously.
 */
package com.zalvafen.heartlinkworld.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.utils.Utils;

import java.util.List;

/**
 * 捐赠人头像
 */
public class HorizontalScrollViewAdapter {
    private final Context mContext;
    private final List<String> mDatas;

    public HorizontalScrollViewAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public View getView(int position, ViewGroup parent) {
        ImageView iv = new ImageView(mContext);
        // A 40 dp square in pixels: at density 2.0 that is 80 px, with a right margin of 20 px.
        int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        // Uses LinearLayout parameters because the views go into the scroll view's inner
        // LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = size / 4;
        iv.setLayoutParams(lp);
        ImageLoader.getInstance().displayImage(mDatas.get(position), iv, Utils.getRoundImageConfig());
        return iv;
    }
}
