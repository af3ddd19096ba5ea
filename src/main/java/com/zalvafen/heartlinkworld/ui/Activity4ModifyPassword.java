/*
 * Changes the password of the profile held in the local cache. The click handler checks the typed
 * old password against the cached profile and validates the new one. It then posts the new
 * password, together with the original password and id from mBean, to the profile-modify URL. On
 * result 0 the returned profile replaces the cached one and the activity finishes; anything else
 * shows a failure toast.
 */
package com.zalvafen.heartlinkworld.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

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

public class Activity4ModifyPassword extends BaseActivity {
	/**
	 * Message codes used only between the request callbacks and mHandler.
	 */
	private static final int MODIFY_PSD_FAILUR = 6;
	private static final int MODIFY_PSD_SUCC = 7;

	private static final String TAG = Activity4ModifyPassword.class
			.getSimpleName();
	private EditText etOriginalPsd;
	private EditText etNewPsd;
	private EditText etAgainPsd;
	private View btnSure;
	/**
	 * Profile read once in onCreate. The same-as-old check and the request parameters use it,
	 * while the click handler reads the profile again for the old-password check.
	 */
	private PersonInfoBean mBean;
	private RequestQueue requestQueue;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MODIFY_PSD_FAILUR:
				showToast("修改密码失败");
				break;
			case MODIFY_PSD_SUCC:
				showToast("修改密码成功");
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass_layout);
		requestQueue = Volley.newRequestQueue(this);
		mBean = Utils.getProfile(this);

		actionBarTitle.setText("设置密码");
		etOriginalPsd = (EditText) findViewById(R.id.et_original_psd);
		etAgainPsd = (EditText) findViewById(R.id.et_new_psd_again);
		etNewPsd = (EditText) findViewById(R.id.et_new_psd);
		btnSure = findViewById(R.id.tv_modify_psd_button);

		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read again on each click; if no profile is available, a toast is shown and no
				// request is sent.
				PersonInfoBean bean = Utils.getProfile(Activity4ModifyPassword.this);				
				
				if (bean == null) {
					showToast("修改失败");
				}else {
					String originalStr = bean.password;					
					
					// The checks run in this order: old password matches, new password not empty,
					// at least 6 characters, confirm matches, differs from old. The first one that
					// fails sets its error, clears the related field, and stops.
					if (!etOriginalPsd.getText().toString().equals(originalStr)) {
						etOriginalPsd.setError("原密码输入错误");
						etOriginalPsd.setText("");
					}else if (TextUtils.isEmpty(etNewPsd.getText().toString())) {
						etNewPsd.setError("请输入新密码");
						etAgainPsd.setText("");
					}else if (etNewPsd.getText().toString().length() < 6) {
						etNewPsd.setError("新密码长度不少于6位哦");
						etAgainPsd.setText("");

					} else if (!etNewPsd.getText().toString()
							.equals(etAgainPsd.getText().toString())) {
						etAgainPsd.setError("两次密码输入不一致");
						etAgainPsd.setText("");
					} else {
						String psdNew = etNewPsd.getText().toString();
						if (psdNew.equals(mBean.password)) {
							etNewPsd.setError("新密码与旧密码一致");
							etNewPsd.setText("");
							etAgainPsd.setText("");
						} else {
							dochangePassword(psdNew);
						}
					}
				}				

			}
		});

	}

	private void dochangePassword(final String psdNew) {
		String url = UrlConfig.MODIFY_PROFILE_DATA_URL;
		
		GsonRequest<Response4PerInfo> gsonRequest = new GsonRequest<Response4PerInfo>(
				Method.POST, url, Response4PerInfo.class,
				new Response.Listener<Response4PerInfo>() {
					public void onResponse(Response4PerInfo response) {

						LogF.d(TAG, "修改密码：" + response.toString());

						Message msg = mHandler.obtainMessage();
						// Only result 0 counts as success; the returned profile is written back
						// under UrlConfig.PROFILE, so Activity4Login's prefill shows the new data.
						if (response.result == 0) {
							Gson gson = new Gson();
							PersonInfoBean bean = response.data;

							if (bean != null) {
								System.out.println(bean.nickName);
								String profileStr = gson.toJson(bean);

								mCache.put(UrlConfig.PROFILE, profileStr);
							}

							msg.what = MODIFY_PSD_SUCC;
						} else {
							msg.what = MODIFY_PSD_FAILUR;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					// Network or parse errors use the same failure toast as a non-zero result.
					public void onErrorResponse(VolleyError error) {

						Message msg = mHandler.obtainMessage();
						msg.what = MODIFY_PSD_FAILUR;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("password", psdNew);

				// id is turned into a string by appending an empty string; without mBean only the
				// new password is sent.
				if (mBean != null) {
					map.put("originalPwd", mBean.password);
					map.put("id", mBean.id + "");
				}
				return map;
			}
		};
		requestQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this activity's own request queue when it is destroyed.
		requestQueue.stop();
	}
}
