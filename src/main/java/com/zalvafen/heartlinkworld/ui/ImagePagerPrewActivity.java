/*
 * Fetches a list of image addresses from the server and pages through them, with a counter such as
 * 2/5. onCreate builds the pager over the shared mUrls list and then starts the request. The
 * response callback fills mUrls and posts a message; the handler then closes the loading dialog
 * and either refreshes the pager and resets the counter, or shows a failure toast. The pager sees
 * new data only after the handler's notifyDataSetChanged.
 */
package com.zalvafen.heartlinkworld.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.HelpPerImageUrlBean;
import com.zalvafen.heartlinkworld.bean.Response4HelpePers;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 受助人图片
 */
public class ImagePagerPrewActivity extends BaseActivity {
    private static final String TAG = ImagePagerPrewActivity.class.getSimpleName();
    /**
     * Message codes that the response callbacks send to mHandler; every message closes the loading
     * dialog.
     */
    private static final int GETMES_SUCCESS = 0;
    private static final int GETMES_FAILURE = 1;

    private ViewPager mViewPager;
    private TextView tvIndex;
    private List<String> mUrls = new ArrayList<String>();
    private RequestQueue requestQueue;

    /**
     * Created on the UI thread while the activity is built, so messages are handled on that
     * thread, where the pager and counter may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {
                case GETMES_SUCCESS:
                    // Needed because the adapter reads mUrls directly; without this the pager
                    // keeps the page count it had before the list changed.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    showIndex(0);
                    break;
                case GETMES_FAILURE:
                    showToast("获取信息失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        actionBarTitle.setText("帮助的人");
        requestQueue = Volley.newRequestQueue(this);
        tvIndex = (TextView) findViewById(R.id.tv_help_pers_index);
        mViewPager = (ViewPager) findViewById(R.id.vp_help_pers);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePagerPrewActivity.this);
                // Each page is a new image view that the loader fills asynchronously, showing the
                // banner placeholder while loading or when loading fails.
                ImageLoader.getInstance().displayImage(mUrls.get(position), iv, Utils.getImageLogoConfigWithoutRound());
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        getImageUrls();
    }

    private void showIndex(int position) {
        // Turns the zero-based page into a one-based counter: position 1 of 5 images shows 2/5,
        // and an empty list shows nothing.
        tvIndex.setText(mUrls.isEmpty() ? "" : (position + 1) + "/" + mUrls.size());
    }

    protected void getImageUrls() {
        showLoadingDialog(R.string.loading);
        GsonRequest<Response4HelpePers> gsonRequest = new GsonRequest<Response4HelpePers>(Request.Method.POST,
                UrlConfig.HELP_PERS_URL_DATA_URL, Response4HelpePers.class, new Response.Listener<Response4HelpePers>() {
            @Override
            public void onResponse(Response4HelpePers response) {
                LogF.d(TAG, response.toString());
                Message msg = mHandler.obtainMessage();
                // Success needs result code 0 and a data list; an empty list still counts as
                // success and leaves the counter blank.
                if (response.result == 0 && response.data != null) {
                    // Clearing first makes a repeated request replace the list instead of
                    // appending duplicates.
                    mUrls.clear();
                    for (HelpPerImageUrlBean bean : response.data) {
                        mUrls.add(bean.url);
                    }
                    msg.what = GETMES_SUCCESS;
                } else {
                    msg.what = GETMES_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse errors take the same failure path as a non-zero result.
                mHandler.sendEmptyMessage(GETMES_FAILURE);
            }
        });
        requestQueue.add(gsonRequest);
    }
}
