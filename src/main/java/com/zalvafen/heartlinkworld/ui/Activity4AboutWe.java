/*
 * Shows the about-us screen. onCreate builds a Volley queue and calls getContentFromNet, which
 * opens a loading dialog and POSTs to the about-us URL, parsing the reply as Response4UsInfo. The
 * listeners never touch views: they store the payload in bean and send GETMES_SUCCESS or
 * GETMES_FAILURE to mHandler, which closes the dialog and then either fills the title and body or
 * shows a toast. onDestroy stops the queue so pending requests stop being dispatched once the
 * screen is gone.
 */
package com.zalvafen.heartlinkworld.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.AboutUsAndPotocolBean;
import com.zalvafen.heartlinkworld.bean.Response4UsInfo;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

public class Activity4AboutWe extends BaseActivity {

    private static final int GETMES_SUCCESS = 0;
    private static final int GETMES_FAILURE = 1;
    private static final String TAG = Activity4AboutWe.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvContent;
    private AboutUsAndPotocolBean bean;
    private RequestQueue requestQueue;
    /**
     * Created during field initialisation on the thread that constructs the activity, so
     * handleMessage runs there; tvTitle and tvContent get their text only in this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message kind, so the dialog opened in getContentFromNet closes
            // on success and failure alike.
            dismissLoadingDialog();
            switch (msg.what) {
                case GETMES_SUCCESS:
                    // bean stays null until a reply with result 0 arrives; the check skips filling
                    // the views if it was never set.
                    if (bean != null) {
                        tvTitle.setText(bean.title);
                        // indent every paragraph with two full-width spaces
                        String content = "\u3000\u3000" + bean.content.replace("\r\n", "\r\n\u3000\u3000");
                        // For content "A\r\nB" this gives two ideographic spaces before A, and two
                        // more after the line break before B; paragraphs separated by a bare "\n"
                        // get no indent.
                        tvContent.setText(content);
                    }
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
        setContentView(R.layout.activity_about_us);
        actionBarTitle.setText("关于我们");
        requestQueue = Volley.newRequestQueue(this);
        tvTitle = (TextView) findViewById(R.id.tv_aboutwe_title);
        tvContent = (TextView) findViewById(R.id.tv_aboutwe_content);
        getContentFromNet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatch of the queued and in-flight requests on this screen's own queue.
        requestQueue.stop();
    }

    protected void getContentFromNet() {
        showLoadingDialog(R.string.loading);
        String url = UrlConfig.ABOUTWE_DATA_URL;

        GsonRequest<Response4UsInfo> gsonRequest = new GsonRequest<Response4UsInfo>(Request.Method.POST, url, Response4UsInfo.class,
                new Response.Listener<Response4UsInfo>() {
                    @Override
                    public void onResponse(Response4UsInfo response) {
                        Log.d(TAG, response.toString());
                        Message msg = mHandler.obtainMessage();
                        // Only a result of 0 counts as success; any other value is reported as
                        // failure, even if data is present.
                        if (response.result == 0) {
                            bean = response.data;
                            msg.what = GETMES_SUCCESS;
                        } else {
                            msg.what = GETMES_FAILURE;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = GETMES_FAILURE;
                mHandler.sendMessage(msg);
            }
        }) {
        };

        requestQueue.add(gsonRequest);
    }

}
