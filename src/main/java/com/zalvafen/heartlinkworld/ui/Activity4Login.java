/*
 * Handles login. It fills the form from the profile JSON cached under UrlConfig.PROFILE, checks
 * the phone number, password and network state, and then posts the credentials to the login URL.
 * The Volley callbacks map the server result to a message code. mHandler dismisses the loading
 * dialog and shows a toast; on success the returned profile is cached first and the activity
 * finishes. The forgot-password and register links start their activities and finish this one.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class Activity4Login extends BaseActivity {
	/**
	 * Local message codes for mHandler; they are not the server's result values, which are mapped
	 * to these in doLogin.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAILURE = 1;
	private static final int LOGIN_ERROR_PSD = 3;
	private static final int LOGIN_NOT_REGISTER = 4;
	private static final String TAG = Activity4Login.class.getSimpleName();

	private EditText etUserName;
	private EditText etPassword;
	private TextView tvRegisterUser;
	private TextView tvForgetPassword;
	private TextView tvLogin;
	private RequestQueue requestQueue;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message before the switch, so the dialog opened in doLogin is closed
			// whatever the outcome.
			dismissLoadingDialog();
			switch (msg.what) {
			case LOGIN_SUCCESS:
				showToast("登陆成功");
				// Success just finishes, which returns to whichever activity started the login.
				finish();
				break;
			case LOGIN_FAILURE:
				showToast("服务器繁忙");
				break;
			case LOGIN_ERROR_PSD:
				showToast("用户密码错误");
				etPassword.setText("");
				break;

			case LOGIN_NOT_REGISTER:
				showToast("用户未注册");
				etPassword.setText("");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		actionbarView.setVisibility(View.GONE);

		requestQueue = Volley.newRequestQueue(this);
		
		findViewAndListener();
		
		// 获取默认信息
		String profileStr = mCache.getAsString(UrlConfig.PROFILE);
		// Filled only when something was cached, for example by an earlier login or password reset
		// that returned profile data.
		if (!TextUtils.isEmpty(profileStr)) {
			Gson gson = new Gson();
			PersonInfoBean perInfo  = gson.fromJson(profileStr, PersonInfoBean.class);
			if (perInfo != null) {
				etUserName.setText(perInfo.mobile);
				etPassword.setText(perInfo.password);
			}
		}
	}

	private void findViewAndListener() {
		etUserName = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);		
		tvRegisterUser = (TextView) findViewById(R.id.tv_register_new);
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvLogin = (TextView) findViewById(R.id.tv_login_btn);

		tvForgetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity4Login.this,
						Activity4ForgetPassword.class);
				startActivity(intent);
				// Finishing here removes the login screen, so Back from the next screen doesn't
				// return to it.
				finish();
			}
		});
		
		tvRegisterUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity4Login.this,
						Activity4RegisterUser.class);
				startActivity(intent);
				finish();
			}
		});
		
		tvLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {

				// Uses the same phone rule as the forgot-password screen: empty input, or a null
				// from Utils.dealPhoneNum, is rejected.
				if (TextUtils.isEmpty(etUserName.getText().toString())
						|| Utils.dealPhoneNum(etUserName.getText().toString()) == null) {
					etUserName.setError("请输入合法手机号");
				} else if (TextUtils.isEmpty(etPassword.getText().toString())) {
					etPassword.setError("请输入密码");
				} else {
					// Connectivity is checked before doLogin, so no loading dialog is opened when
					// offline.
					if (Utils.isNetWorkConnected(Activity4Login.this))
						doLogin(etUserName.getText().toString(), etPassword
								.getText().toString());
					else {
						showToast("网络未连接");
					}
				}

			}

		});

	}

	protected void doLogin(final String mobile, final String password) {
		// Every branch of both callbacks sends a message, which guarantees that mHandler dismisses
		// this dialog.
		showLoadingDialog(R.string.loading);
		String url = UrlConfig.LOGIN_URL;

		GsonRequest<Response4PerInfo> gsonRequest = new GsonRequest<Response4PerInfo>(
				Method.POST, url, Response4PerInfo.class,
				new Response.Listener<Response4PerInfo>() {
					public void onResponse(Response4PerInfo response) {
						Message msg = mHandler.obtainMessage();
						
						LogF.d(TAG, response.toString());
						
						// Result 0 means success. Result 2 means not registered, 5 means wrong
						// password, and 4 or any other value becomes LOGIN_FAILURE.
						if (response.result == 0) {
							
							Gson gson = new Gson();
							PersonInfoBean bean = response.data;
							if (bean != null) {
						
								String profileStr = gson.toJson(bean);
								
								mCache.put(UrlConfig.PROFILE, profileStr);								
							}
							
							msg.what = LOGIN_SUCCESS;
						} else if (2 == response.result) {
							msg.what = LOGIN_NOT_REGISTER;

						} else if (4 == response.result) {
							msg.what = LOGIN_FAILURE;
						}else if (5 == response.result) {
							msg.what = LOGIN_ERROR_PSD;
						} else {
							msg.what = LOGIN_FAILURE;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					// Network and parse errors show the same busy-server toast as result 4.
					public void onErrorResponse(VolleyError error) {

						Message msg = mHandler.obtainMessage();
						msg.what = LOGIN_FAILURE;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				map.put("password", password);

				return map;
			}
		};
		requestQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}
}
