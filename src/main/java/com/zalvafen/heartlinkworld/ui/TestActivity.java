/*
 * Hosts manual checks: a one-minute countdown in a TextView, a login request whose listener prints
 * the returned nickname, and a share panel. onCreate starts the countdown and creates the request
 * queue that testLogin uses, and onDestroy cancels both. testLogin and shareFunction take a View,
 * which matches the signature for click handlers named in a layout.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4PerInfo;
import com.zalvafen.heartlinkworld.utils.MyCount;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class TestActivity extends BaseActivity {
    private MyCount mc;
    private TextView mTextViewCountDown;
    private Context mContext;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mContext=this;
        mTextViewCountDown=(TextView)findViewById(R.id.tv_countdown);
        // A total of 60 000 ms with 1000 ms ticks, so the label counts down from about 60 seconds.
        mc = new MyCount(mTextViewCountDown,1000*60, 1000);
        mc.start();
        requestQueue=Volley.newRequestQueue(TestActivity.this);
    }

    public void testLogin(View view){
        // Credentials travel in the query string, and the request uses the GsonRequest constructor
        // that takes no method argument.
        String url=UrlConfig.LOGIN_URL + "?mobile=13800000000&password=YOUR_PASSWORD";
        GsonRequest gsonRequest = new GsonRequest<Response4PerInfo>(url,Response4PerInfo.class,new Response.Listener<Response4PerInfo>(){
            @Override
            public void onResponse(Response4PerInfo response) {
                // The result code is not checked here; output depends only on whether data is
                // non-null.
                PersonInfoBean bean=response.data;
                if (bean != null) {
                    System.out.println(bean.nickName);
                    System.out.println(bean.nickName);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
            }
        });
        requestQueue.add(gsonRequest);
    }


    /**
     * Built as a field initializer with a fixed descriptor, so it exists before onCreate runs.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public void shareFunction(View view){
        showToast("接收到toast");
        mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
        mController.openShare(TestActivity.this, false);
    }




    @Override
    public void showToast(String content) {
        Toast.makeText(mContext,content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mc.cancel();
        // Stops the queue's dispatcher threads, so testLogin must not be called after this.
        requestQueue.stop();
    }
}
