/*
 * Logs a user in with credentials passed in the launching intent, then moves on to MainActivity in
 * every case. onCreate only sets up the request queue; the real work happens in onResume. onResume
 * skips the network when a cached profile exists or the device is offline. Otherwise doLoginOher
 * posts the intent's five fields, maps the server's result code to one of the LOGIN_ constants and
 * posts it to mHandler. The handler closes the loading dialog, shows a toast for the failure
 * cases, starts MainActivity and finishes this screen.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

/**
 * 单点登录
 */
public class Activity4SSO extends BaseActivity{
    private static final String TAG = Activity4SSO.class.getSimpleName();
    private RequestQueue requestQueue;
    private String mobileNumber = "";
    private String timestamp = "";
    private String nonce = "";
    private String tiket = "";
    private String signature = "";
    /**
     * Result codes passed from the response listener to mHandler. Only LOGIN_SUCCESS and
     * LOGIN_NOT_REGISTER have their own branch; LOGIN_FAILURE and LOGIN_ERROR_PSD fall through to
     * the default.
     */
    private static final int LOGIN_SUCCESS 		= 0;
    private static final int LOGIN_FAILURE 		= 1;
    private static final int LOGIN_ERROR_PSD 	= 3;
    private static final int LOGIN_NOT_REGISTER = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sso);
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, not just the first, so returning to this screen repeats
        // it.
        PersonInfoBean bean =  Utils.getProfile(this);
        if(bean != null){//用户已登录
            Intent intent = new Intent(Activity4SSO.this, MainActivity.class);
            startActivity(intent);
            finish();
        }else // 没有缓存信息，看看网络
        {
            if(Utils.isNetWorkConnected(Activity4SSO.this)){
                // getStringExtra returns null for any extra the intent lacks, and these values go
                // straight into the request parameters.
                mobileNumber = getIntent().getStringExtra("mobileNumber");
                timestamp = getIntent().getStringExtra("timestamp");
                nonce = getIntent().getStringExtra("nonce");
                tiket = getIntent().getStringExtra("tiket");
                signature = getIntent().getStringExtra("signature");
                doLoginOher(mobileNumber, timestamp, nonce, tiket, signature);
            }else{
                showToast("网络未连接");
                Intent intent = new Intent(Activity4SSO.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    protected void doLoginOher(final String mobileNumber, final String timestamp, final String nonce, final String tiket, final String signature){
        showLoadingDialog(R.string.loading);
        String url =  UrlConfig.LOGIN_OTHER_URL;
        GsonRequest<Response4PerInfo> gsonRequest = new GsonRequest<Response4PerInfo>(Request.Method.POST, url, Response4PerInfo.class, new Response.Listener<Response4PerInfo>() {
            @Override
            public void onResponse(Response4PerInfo response) {
                LogF.d(TAG,response.toString());
                Message msg = mHandler.obtainMessage();
                // Server result 0 means success, 2 means not registered and 5 means wrong
                // password; 4 and every other value count as failure. For example, result 5
                // becomes LOGIN_ERROR_PSD, which the handler shows as the generic service error.
                if(response.result == 0){
                    Gson gson = new Gson();
                    PersonInfoBean bean = response.data;
                    if(bean != null){
                        String profileStr = gson.toJson(bean);
                        // Stores the profile as JSON under UrlConfig.PROFILE in mCache. A success
                        // without data still reports LOGIN_SUCCESS but caches nothing.
                        mCache.put(UrlConfig.PROFILE,profileStr);
                    }
                    msg.what = LOGIN_SUCCESS;
                }else if(2 == response.result){
                    msg.what = LOGIN_NOT_REGISTER;//用户未注册
                }else if(4 == response.result){
                    msg.what = LOGIN_FAILURE;
                }else if(5 == response.result){
                    msg.what = LOGIN_ERROR_PSD;
                }else{
                    msg.what = LOGIN_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = LOGIN_FAILURE;
                mHandler.sendMessage(msg);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobileNumber", mobileNumber);
                map.put("timestamp", timestamp);
                map.put("nonce", nonce);
                map.put("tiket", tiket);
                map.put("signature", signature);
                return map;
            }
        };
        requestQueue.add(gsonRequest);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what){
                default:
                    showToast("服务异常");
                    Intent intent = new Intent(Activity4SSO.this,MainActivity.class);
                    startActivity(intent);
                    break;
                case LOGIN_NOT_REGISTER:
                    showToast("用户未注册");
                    Intent intent1 = new Intent(Activity4SSO.this, MainActivity.class);
                    startActivity(intent1);
                    break;
                case LOGIN_SUCCESS:
                    Intent singin=new Intent(Activity4SSO.this,MainActivity.class);
                    startActivity(singin);
                    break;
            }
            // Runs after every branch, so this screen never stays open once a result arrives.
            finish();
        }
    };

}
