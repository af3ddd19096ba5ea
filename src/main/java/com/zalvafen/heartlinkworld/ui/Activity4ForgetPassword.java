/*
 * Resets a forgotten password in two steps shown on one screen: the first panel takes the phone
 * number and a verification code, and the second takes the new password twice. Tapping the
 * get-code text posts the phone number to the verify-code URL. The final step posts the phone,
 * code and password to the reset URL. Both Volley callbacks turn the server result into a message
 * code for mHandler, which shows a toast and then starts the countdown, drops back to step one, or
 * opens MainActivity and finishes. The code is only checked for being non-empty before the final
 * request.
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
import com.zalvafen.heartlinkworld.bean.BaseResponseBean;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4PerInfo;
import com.zalvafen.heartlinkworld.utils.MyCount;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class Activity4ForgetPassword extends BaseActivity{

	/**
	 * Message codes passed from the network callbacks to mHandler; they only need to be distinct
	 * from each other within this activity.
	 */
	private static final int FORGET_SUCCESS = 1;
	private static final int FORGET_ERROR = 2;
	private static final int GET_CODE_SUCCESS = 3;
	private static final int GET_CODE_ERROR = 4;
	private static final int USER_NOT_REGISTER =5;
	
	
	private TextView tvGetCode;
	private EditText etPhone;
	private EditText etCode;
	private EditText etNewPassword;
	private EditText etNewPasswordAgain;	
	private View stepOneBtn;
	private View stepSecondBtn;	
	private View viewStepOne;
	private View viewStepTwo;
	/**
	 * Sixty seconds in milliseconds, given to MyCount together with a 1000 ms tick.
	 */
	private static final int COUNT_DOWN_MILLIS = 60 * 1000;

	/**
	 * requestQueue is created in onCreate and stopped in onDestroy; mc is built in
	 * findViewAndListener, which must run before any GET_CODE_SUCCESS message arrives because that
	 * case calls mc.start().
	 */
	private RequestQueue requestQueue;	private MyCount mc;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and every UI change after a request happens here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {			
			switch (msg.what) {
			case FORGET_SUCCESS:
				showToast("修改密码成功");				
				Intent intent = new Intent(Activity4ForgetPassword.this,MainActivity.class);
				startActivity(intent);
				
				finish();
				
				
				break;
			// A failed reset clears the code and the first password field and shows step one
			// again, so the user must enter a code again; the confirm field is left as it is.
			case FORGET_ERROR:
				showToast("操作失败");				
				etCode.setText("");
				etNewPassword.setText("");
				viewStepTwo.setVisibility(View.GONE);
				viewStepOne.setVisibility(View.VISIBLE);
				
				break;
			case GET_CODE_SUCCESS:
				showToast("获取验证码 成功");
				// Disables the get-code text before starting mc, which is given the same view, so
				// another request can't be sent while it runs.
				tvGetCode.setEnabled(false);
				mc.start();
				
				break;
			case GET_CODE_ERROR:
				showToast("获取验证码失败");
				break;
			// Server result 2 from the reset request lands here; like FORGET_ERROR, it returns to
			// step one with an empty code.
			case USER_NOT_REGISTER:
				viewStepTwo.setVisibility(View.GONE);
				viewStepOne.setVisibility(View.VISIBLE);
				etCode.setText("");
				showToast("用户未注册");
				
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_forget_psd_layout);	
		actionBarTitle.setText("忘记密码");
						
		requestQueue = Volley.newRequestQueue(this);	
		
		findViewAndListener();		
	}


	private void findViewAndListener() {
		stepOneBtn = findViewById(R.id.tv_step_one_button);
		stepSecondBtn = findViewById(R.id.tv_forget_step_second);		
		
		viewStepOne = findViewById(R.id.first_step);
		viewStepTwo = findViewById(R.id.second_step);
		
		etNewPasswordAgain = (EditText) findViewById(R.id.et_forget_set_new_password_again);
		etPhone = (EditText) findViewById(R.id.et_forget_phone_num);
		etCode = (EditText) findViewById(R.id.et_forget_verify_code);
		tvGetCode = (TextView) findViewById(R.id.tv_get_verify_code);
		etNewPassword = (EditText) findViewById(R.id.et_forget_set_new_password);
		
		viewStepOne.setVisibility(View.VISIBLE);
		viewStepTwo.setVisibility(View.GONE);
		
		// mc is given tvGetCode and both timing values once, so every countdown uses the same view
		// and duration.
		mc = new MyCount(tvGetCode, COUNT_DOWN_MILLIS, 1000);
		
		tvGetCode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String phoneNumStr = etPhone.getText().toString();
				
				
				// A number counts as invalid when it is empty or when Utils.dealPhoneNum returns
				// null for it.
				if (TextUtils.isEmpty(phoneNumStr)
						|| Utils.dealPhoneNum(phoneNumStr) == null) {					
					etPhone.setError("请先输入合法手机号");
				}else {
					
					doGetVerifyCode(phoneNumStr);
				}
			}
		});
		
		
		// Step one only validates locally and switches panels; nothing is sent until the step-two
		// button is pressed.
		stepOneBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String phoneNumStr = etPhone.getText().toString();							
				
				if (TextUtils.isEmpty(phoneNumStr)
						|| Utils.dealPhoneNum(phoneNumStr) == null) {
					etPhone.setError("请输入合法手机号");					
				}else {
					String etCodeStr = etCode.getText().toString();		
					
					if (TextUtils.isEmpty(etCodeStr)) {						
						etCode.setError("请输入有效验证码");
					}else {
						viewStepTwo.setVisibility(View.VISIBLE);
						viewStepOne.setVisibility(View.GONE);
					}
					
				}												
			}			
		});
		
		stepSecondBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String psdNew = etNewPassword.getText().toString();
				String psdAgain = etNewPasswordAgain.getText().toString(); 
				if (psdNew == null) {
					etNewPassword.setError("请输入新密码");	
				}else if (!psdNew.equals(psdAgain)) {
					etNewPasswordAgain.setError("两次密码输入不一致");
					etNewPasswordAgain.setText("");
				}else if(TextUtils.isEmpty(psdNew) || psdNew.length() <= 5){
					etNewPassword.setError("新的密码长度大于5位");
					
				}else{
					
					// These values are trimmed, while the checks above used the untrimmed text;
					// for example " abcde " passes the length check with 7 characters and is then
					// sent as "abcde".
					String phoneStr = etPhone.getText().toString().trim();
					String code = etCode.getText().toString().trim();
					String psd = etNewPassword.getText().toString().trim();
					doResetPassword(phoneStr,code,psd);
				}
			}			
		});		
	}

	
	protected void doResetPassword(final String phoneStr,final String code,final String psd) {
		String url = UrlConfig.RESET_PASSWORD_URL;		
		
		GsonRequest<Response4PerInfo> gsonRequest = new GsonRequest<Response4PerInfo>(
				Method.POST, url, Response4PerInfo.class,
				new Response.Listener<Response4PerInfo>() {
					public void onResponse(Response4PerInfo response) {										
						Message msg = mHandler.obtainMessage();
						
						// Result 0 is success. Result 2 means not registered. Result 4 and every
						// other value become FORGET_ERROR.
						if (response.result == 0) {
							Gson gson = new Gson();
							PersonInfoBean bean =   response.data;	
							
							if (bean != null) {
								System.out.println(bean.nickName);
								String profileStr = gson.toJson(bean);
								
								// Stores the returned profile as JSON under UrlConfig.PROFILE;
								// Activity4Login reads that key in onCreate to fill in its fields.
								mCache.put(UrlConfig.PROFILE, profileStr);
							}
							
							msg.what = FORGET_SUCCESS;
						}else if(2==response.result){
							msg.what = USER_NOT_REGISTER;							
						}else if (4 == response.result) {
							msg.what = FORGET_ERROR;
							
						} else {
							msg.what = FORGET_ERROR;
						}
						mHandler.sendMessage(msg);						
					}
				}, new Response.ErrorListener() {
					// Network or parse failures show a toast and then reset to step one, just as a
					// failed server result does.
					public void onErrorResponse(VolleyError error) {						
						showToast("error");
						Message msg = mHandler.obtainMessage();
						msg.what = FORGET_ERROR;
						mHandler.sendMessage(msg);
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phoneStr);
				map.put("code", code);
				map.put("password", psd);
				
				return map;
			}
		};
		requestQueue.add(gsonRequest);
	}

	protected void doGetVerifyCode(final String phone) {		
		String url = UrlConfig.GET_VERIFY_CODE_URL;
		
		GsonRequest<BaseResponseBean> gsonRequest = new GsonRequest<BaseResponseBean>(
				Method.POST, url, BaseResponseBean.class,
				new Response.Listener<BaseResponseBean>() {
					public void onResponse(BaseResponseBean response) {													
						Message msg = mHandler.obtainMessage();
						// Only result 0 starts the countdown; any other value just shows the
						// failure toast.
						msg.what = response.result == 0 ? GET_CODE_SUCCESS : GET_CODE_ERROR;
						mHandler.sendMessage(msg);						
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {						
						showToast("error");
						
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads when the activity is destroyed.
		requestQueue.stop();
	}
}
