/*
 * Shows a splash screen that fades in its core layout, then opens MainActivity either as a visitor
 * or after an automatic login. When Utils returns a saved profile, doLogin posts its mobile and
 * password through Volley, and the success or error listener turns the outcome into a message on
 * mHandler. A visitor message opens MainActivity at once, while a login-success message first
 * waits out whatever remains of SHOW_TIME_MIN since mStartTime. onDestroy clears mHandler so that
 * no queued switch runs after the activity is gone.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4PerInfo;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final int LOGIN_SUCCESS_MODEL=1;    //登录模式
    private static final int VISITOR_MODEL=0;   //游客模式
    /**
     * Minimum splash time in milliseconds. The no-profile path waits exactly this long, and the
     * login-success path pads up to it.
     */
    private static final int SHOW_TIME_MIN=2500;
    /**
     * Evaluates to 4000 (2500 + 1500) and also serves as a message code in handleMessage.
     */
    private static final int SHOW_TIME_MIN_SECOND=SHOW_TIME_MIN + 1500;
    private RequestQueue requestQueue;
    /**
     * Set in onCreate; handleMessage measures elapsed time from this value.
     */
    private long mStartTime;
    private PersonInfoBean mPerBean;
    private TextView tvTitle;
    private View viewFirst,viewSecond,ll;
    /**
     * Created during activity construction on the main thread, so the messages sent from the
     * Volley listeners are handled on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent=new Intent();
            switch (msg.what){
                case VISITOR_MODEL:
                    LogF.d(TAG,"visitor = " + (System.currentTimeMillis() - mStartTime));
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case LOGIN_SUCCESS_MODEL:
                    // For example, a login answered after 900 ms gives a duration of 900, and the
                    // jump is posted 1600 ms later; after 3000 ms it is posted at once.
                    long duration = System.currentTimeMillis() - mStartTime;
                    LogF.d(TAG,"userMode = " + duration);
                    if (duration < SHOW_TIME_MIN){
                        //当登录所用时间小于展示时间,那么就在剩余时间后再进行跳转
                        mHandler.postDelayed(goToMainActivity,SHOW_TIME_MIN - duration);
                    }else {
                        mHandler.post(goToMainActivity);
                    }
                    break;
                case SHOW_TIME_MIN_SECOND:
                    LogF.d(TAG,"visitor = " + (System.currentTimeMillis() - mStartTime));
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Shared by both branches of LOGIN_SUCCESS_MODEL. The call to finish removes the splash from
     * the back stack, so Back from MainActivity does not return here.
     */
    Runnable goToMainActivity=new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        actionbarView.setVisibility(View.GONE);
        // A null profile means there are no saved credentials, which selects the delayed visitor
        // path below.
        mPerBean= Utils.getProfile(SplashActivity.this);
        // Taken before the queue and request are built, so the measured duration covers setup as
        // well as network time.
        mStartTime=System.currentTimeMillis();
        requestQueue=Volley.newRequestQueue(SplashActivity.this);
        //以下为过度动画的执行
        viewFirst=findViewById(R.id.id_splash_first);
        viewSecond=findViewById(R.id.id_splash_second);
        ll=findViewById(R.id.ll_core);

        // Fades from 30% to full opacity over 1.5 s, which fits inside the 2.5 s minimum display.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(1500);
        ll.startAnimation(alphaAnimation);
        if (mPerBean != null) {
            doLogin(mPerBean.mobile, mPerBean.password);
        } else {
            mHandler.sendEmptyMessageDelayed(VISITOR_MODEL, SHOW_TIME_MIN);
        }

    }

    /**
     * Sends the credentials as form fields of a POST to the login URL. GsonRequest parses the
     * reply into Response4PerInfo, and its result field decides whether mHandler receives
     * LOGIN_SUCCESS_MODEL or VISITOR_MODEL.
     */
    protected void doLogin(String mobile,String password){
        String url = UrlConfig.LOGIN_URL;
        GsonRequest<Response4PerInfo> gsonRequest=new GsonRequest<Response4PerInfo>(Request.Method.POST,url, Response4PerInfo.class,
                new Response.Listener<Response4PerInfo>() {
                    @Override
                    public void onResponse(Response4PerInfo response) {
                        LogF.d(TAG,response.toString());
                        Message msg = mHandler.obtainMessage();
                        // A result of 0 counts as success; any other value falls back to visitor
                        // mode, as does any VolleyError below.
                        if (response.result ==0) {
                            Gson gson = new Gson();
                            PersonInfoBean personInfo = response.data;
                            // The profile is cached as JSON under UrlConfig.PROFILE only when it
                            // is non-null, but success mode is chosen even when data is null.
                            if (personInfo != null) {
                                System.out.println(personInfo.nickName);
                                String jsonstr = gson.toJson(personInfo);
                                mCache.put(UrlConfig.PROFILE, jsonstr);
                            }
                            msg.what = LOGIN_SUCCESS_MODEL;
                        } else {
                            msg.what = VISITOR_MODEL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what=VISITOR_MODEL;//因为登陆无论什么时候出问题，就给visitor模式就可以了。
                mHandler.sendMessage(msg);
            }
        })
        {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("mobile",mobile);
                map.put("password", password);
                return map;
            }
        };
        requestQueue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and Runnable, including a delayed
        // goToMainActivity, so MainActivity is not started after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
