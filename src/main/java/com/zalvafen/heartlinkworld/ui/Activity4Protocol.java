/*
 * Fetches the user agreement text from the server and shows it. getContentFromNet opens a loading
 * dialog and POSTs to PROTOCOL_DATA_URL. The Volley listeners store the result in bean and post
 * GETMES_SUCCESS or GETMES_FAILURE. mHandler then dismisses the dialog and either fills tvContent
 * or shows a toast. The queue created in onCreate is stopped in onDestroy.
 */
package com.zalvafen.heartlinkworld.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.AboutUsAndPotocolBean;
import com.zalvafen.heartlinkworld.bean.Response4UsInfo;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

/**
 * 
 * @description: 用户协议界面
 */
public class Activity4Protocol extends BaseActivity {

	private static final String TAG = Activity4Protocol.class.getSimpleName();
	private TextView tvContent;

	private static final int GETMES_SUCCESS = 0;
	private static final int GETMES_FAILURE = 1;
	private RequestQueue requestQueue;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, success or failure, closes the dialog opened in getContentFromNet.
			dismissLoadingDialog();
			switch (msg.what) {
			case GETMES_SUCCESS:
				if (bean != null) {
					String content = "　　" + bean.content.replace("\r\n", "\r\n　　");
					tvContent.setText(content);
				}
				break;
			case GETMES_FAILURE:
				showToast("获取信息失败");
			default:
				break;
			}
		}

	};
	private AboutUsAndPotocolBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		actionBarTitle.setText("用户协议");
		requestQueue = Volley.newRequestQueue(this);
		tvContent = (TextView) findViewById(R.id.tv_protocal_content);
		getContentFromNet();
	}

	protected void getContentFromNet() {
		showLoadingDialog(R.string.loading);
		String url = UrlConfig.PROTOCOL_DATA_URL;
		GsonRequest<Response4UsInfo> gsonRequest = new GsonRequest<Response4UsInfo>(Method.POST, url, Response4UsInfo.class,
				new Response.Listener<Response4UsInfo>() {

					@Override
					public void onResponse(Response4UsInfo response) {
						LogF.d(TAG, response.toString());
						Message msg = mHandler.obtainMessage();
						// A result of 0 means success. bean is written before the message is sent,
						// so handleMessage finds it already set. Any other result, or the network
						// error below, reports failure.
						if (response.result == 0) { // 获取数据成功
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue created in onCreate.
		requestQueue.stop();
	}

}
