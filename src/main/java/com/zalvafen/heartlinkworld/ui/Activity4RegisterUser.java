/*
 * Registers a new account by phone number. The user first asks for an SMS verification code, then
 * submits phone, code, nickname and password. Both requests go through the Volley queue created in
 * onCreate. Their listeners turn each outcome into a message code, and mHandler acts on it on the
 * main thread with a toast, a field error, the countdown or a jump to MainActivity. The register
 * button is usable only while the agreement box is checked, and the queue is stopped in onDestroy.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zalvafen.heartlinkworld.bean.BaseResponseBean;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4PerInfo;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.MyCount;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @description: 用户注册界面
 */
public class Activity4RegisterUser extends BaseActivity {

	/**
	 * 60 * 1000 = 60000 ms, passed to MyCount together with 1000 as its second argument for the
	 * countdown on the code button.
	 */
	private static final int COUNT_DOWN_MILLIS = 60 * 1000;
	private static final String TAG = Activity4RegisterUser.class.getSimpleName();
	private EditText etPhone;
	private EditText etCode;
	private EditText etPassword;
	private EditText etUsername;
	private TextView tvGetVerifiyCode;
	private TextView tvRegisterBtn;
	private MyCount mc;
	private CheckBox cbAgree;
	/**
	 * Message codes passed from the request listeners to mHandler; they only need to differ from
	 * each other.
	 */
	private static final int REGISTER_SUCCESS = 0X1;
	private static final int REGISTER_ERROR = 0X2;
	private static final int GET_CODE_SUCCESS = 0X3;
	private static final int GET_CODE_ERROR = 0X4;
	private static final int REGISTER_USER_EXITS = 0X5;
	private static final int REGISTER_CODE_WRONG = 0X6;
	private RequestQueue requestQueue;

	// 自定义的Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCCESS:
				showToast("注册成功！");
				Intent intent = new Intent(Activity4RegisterUser.this, MainActivity.class);
				startActivity(intent);
				break;
			case REGISTER_ERROR:
				showToast("注册失败,请重试");
				break;
			case GET_CODE_SUCCESS:
				// The button is disabled before the countdown starts, so no second code request
				// can be made meanwhile; nothing in this class re-enables it.
				showToast("发送验证码成功，请查收");
				tvGetVerifiyCode.setEnabled(false);
				mc.start();
				break;
			case GET_CODE_ERROR:
				showToast("获取验证码失败");
				break;
			case REGISTER_USER_EXITS:
				showToast("注册用户已存在");
				break;
			case REGISTER_CODE_WRONG:
				// A wrong code is reported as an error on the code field rather than as a toast.
				etCode.setError("输入的验证码错误");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		actionBarTitle.setText("注册");

		requestQueue = Volley.newRequestQueue(this);
		findViewAndListener();
	}

	private void findViewAndListener() {
		etCode = (EditText) findViewById(R.id.et_register_code);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		etPhone = (EditText) findViewById(R.id.et_register_phone);
		etUsername = (EditText) findViewById(R.id.et_register_username);

		// The hint is built as a spannable so its whole length can be drawn at 12 dp (the true
		// flag means dip), smaller than typed text.
		SpannableString ss = new SpannableString("为了保障您的信息安全，请输入真实手机号");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		etPhone.setHint(new SpannedString(ss));

		tvGetVerifiyCode = (TextView) findViewById(R.id.tv_get_verify_code);
		mc = new MyCount(tvGetVerifiyCode, COUNT_DOWN_MILLIS, 1000);
		tvRegisterBtn = (TextView) findViewById(R.id.tv_register_button);
		cbAgree = (CheckBox) findViewById(R.id.id_cb_agree_line);
		// The button's enabled state mirrors the checkbox. The listener fires only on changes, so
		// the starting state comes from the layout.
		cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvRegisterBtn.setEnabled(true);
				} else {
					tvRegisterBtn.setEnabled(false);
				}
			}
		});

		findViewById(R.id.tv_register_protocol).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity4RegisterUser.this, Activity4Protocol.class));
			}
		});

		tvGetVerifiyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNumStr = etPhone.getText().toString();
				// A phone number counts as valid when it is non-empty and Utils.dealPhoneNum
				// returns non-null; the raw text, not that return value, is what gets sent.
				if (!TextUtils.isEmpty(phoneNumStr) && Utils.dealPhoneNum(phoneNumStr) != null) {
					doGetVerifyCode(phoneNumStr);
				} else {
					etPhone.setError("请先输入要获取验证码的手机号");
				}
			}

		});

		tvRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNumStr = etPhone.getText().toString();
				// Fields are checked in the order phone, code, nickname, password, and the first
				// failure puts an error on that field and stops. A password needs at least 6
				// characters, so 12345 is refused and 123456 passes; which characters they are is
				// not checked.
				if (!TextUtils.isEmpty(phoneNumStr) && Utils.dealPhoneNum(phoneNumStr) != null) {
					String etCodeStr = etCode.getText().toString();
					if (TextUtils.isEmpty(etCodeStr)) {
						etCode.setError("请输入有效验证码");
					} else {
						String username = etUsername.getText().toString();
						if (TextUtils.isEmpty(username)) {
							etUsername.setError("请输入昵称");
						} else {
							String password = etPassword.getText().toString();
							if (TextUtils.isEmpty(password)) {
								etPassword.setError("请输入密码");
							} else if (password.length() < 6) {
								etPassword.setError("请输入至少6位数字或字母");
							} else {
								doRegister(phoneNumStr, etCodeStr, username, password);
							}
						}
					}
				} else {
					etPhone.setError("请输入合法手机号");
				}
			}
		});

	}

	protected void doGetVerifyCode(final String phone) {
		String url = UrlConfig.GET_VERIFY_CODE_URL;
		// Sends the phone as the form field mobile. Result 0 means the code was sent; any other
		// result, or a network error, posts GET_CODE_ERROR.
		GsonRequest<BaseResponseBean> gsonRequest = new GsonRequest<BaseResponseBean>(Method.POST, url, BaseResponseBean.class,
				new Response.Listener<BaseResponseBean>() {

					@Override
					public void onResponse(BaseResponseBean response) {
						LogF.d(TAG, response.toString());
						Message msg = mHandler.obtainMessage();
						if (response.result == 0) { // 获取数据成功
							msg.what = GET_CODE_SUCCESS;
						} else {
							msg.what = GET_CODE_ERROR;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = mHandler.obtainMessage();
						msg.what = GET_CODE_ERROR;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				return map;
			}
		};
		requestQueue.add(gsonRequest);

	}

	protected void doRegister(final String phone, final String code, final String username, final String password) {
		String url = UrlConfig.REGISTER_URL;
		// Server result codes: 0 is success, 1 means the user already exists, 3 means a wrong
		// code, and anything else is a generic failure.
		GsonRequest<Response4PerInfo> gsonRequest = new GsonRequest<Response4PerInfo>(Method.POST, url, Response4PerInfo.class,
				new Response.Listener<Response4PerInfo>() {

					@Override
					public void onResponse(Response4PerInfo response) {
						LogF.d(TAG, "register : " + response.toString());
						Message msg = mHandler.obtainMessage();
						if (response.result == 0) { // 获取数据成功
							Gson gson = new Gson();
							PersonInfoBean bean = response.data;
							// On success the returned profile, if any, is stored as JSON under
							// UrlConfig.PROFILE before REGISTER_SUCCESS is posted, so it is
							// already cached when MainActivity starts.
							if (bean != null) {
								System.out.println(bean.nickName);
								String profileStr = gson.toJson(bean);
								// 缓存个人信息
								mCache.put(UrlConfig.PROFILE, profileStr);
							}
							msg.what = REGISTER_SUCCESS;
						} else if (1 == response.result) {
							msg.what = REGISTER_USER_EXITS;
						} else if (3 == response.result) {
							msg.what = REGISTER_CODE_WRONG;
						} else {
							msg.what = REGISTER_ERROR;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error shows this toast and then, through REGISTER_ERROR, the
						// generic failure toast as well.
						showToast("error");
						Message msg = mHandler.obtainMessage();
						msg.what = REGISTER_ERROR;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Form fields that the register endpoint receives: mobile, password, code and
				// nickName.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("password", password);
				map.put("code", code);
				map.put("nickName", username);
				return map;
			}
		};
		requestQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue created in onCreate.
		requestQueue.stop();
	}

}
