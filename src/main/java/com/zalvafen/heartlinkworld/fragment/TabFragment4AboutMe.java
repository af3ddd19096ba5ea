/*
 * Shows the "me" tab: a profile header with name and round avatar, plus menu rows for notices,
 * donations, settings and sharing with friends. onCreateView inflates the layout. onViewCreated
 * sets up the Volley queue, the app and cache handles, and wires every row to the single onClick.
 * onResume refreshes the header from Utils.getProfile each time the tab comes back. onClick sends
 * users with no stored profile to Activity4Login; otherwise it opens the matching screen or a
 * bottom popup, which either shares a link through the WeChat SDK or hands avatar picking to
 * MainActivity or Utils4SelectPicLocal.
 */
package com.zalvafen.heartlinkworld.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.MyApp;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.ui.Activity4Login;
import com.zalvafen.heartlinkworld.ui.Activity4ModifyPersonInfo;
import com.zalvafen.heartlinkworld.ui.Activity4MyDonation;
import com.zalvafen.heartlinkworld.ui.Activity4MyNotice;
import com.zalvafen.heartlinkworld.ui.Activity4Setting;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.utils.Utils4SelectPicLocal;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Fragment决定对应的Layout
 */
public class TabFragment4AboutMe extends Fragment implements View.OnClickListener {

	public static final String TITLE = "title";
	public static final String AVATAR_URL="avatar_url";
	private static final int REQUESTCODE_AVATAR = 1;



	private View mContentView;

	// 界面组件
	private View view4Introduce;// 推荐好友
	private View view4MyDonation;// 我的捐赠
	private View view4Setting;// 设置
	private View view4Notice;//we通知

	private View mHeaderView;//
	public ImageView ivMeAvatar;
	private TextView tvProfileUserName;
	/**
	 * Replaced from the TITLE argument in onCreateView; if arguments exist without that key it
	 * becomes null.
	 */
	private String mTitle = "Default";//fragment 默认的名称
	private static final String TAG = TabFragment4AboutMe.class.getSimpleName();

	private MyApp myApp;
	private View myAvatar;//我的头像
	private RequestQueue requestQueue;
	private ACache mCache;

	public Uri photoUri;
	/**
	 * Value passed to MainActivity.doHandlerPhoto when the take-photo row of the avatar popup is
	 * tapped.
	 */
	private final int PIC_FROM_CAMERA = 1;
	private final int PIC_FROM_LOCALPHOTO = 0;


	/**
	 * 加载界面布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Arguments are optional; without them mTitle keeps "Default".
		if (getArguments() != null) {
			mTitle = getArguments().getString(TITLE);
		}
		// Inflated with no parent, so the root layout params of fragment_about_us are not resolved
		// against container.
		return View.inflate(getActivity(),R.layout.fragment_about_us, null);
	}

	/**
	 * 更新个人头像
	 * @param url
	 */
	public void updateView(String url){
		// Relies on myApp and ivMeAvatar, which are only assigned in onViewCreated; calling this
		// earlier throws a NullPointerException.
		myApp.getImageLoader().displayImage(url, ivMeAvatar, Utils.getRoundImageConfig());
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept as the anchor view that both popups pass to showAtLocation.
		mContentView=view;
		//初始化请求
		requestQueue= Volley.newRequestQueue(getActivity());
		myApp= (MyApp) getActivity().getApplication();
		mCache=ACache.get(getActivity());
		//初始化界面组件,监听器
		findViewAndListener(view);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		requestQueue.stop();
	}

	private void findViewAndListener(View view) {
		//菜单类组件
		view4Introduce= view.findViewById(R.id.ll_me_introduce_friends);
		view4MyDonation= view.findViewById(R.id.ll_me_donation);
		view4Setting= view.findViewById(R.id.ll_me_setting);
		view4Notice= view.findViewById(R.id.ll_me_notice);
		//头像以及用户名
		tvProfileUserName = (TextView) view.findViewById(R.id.iv_profile_username);
		ivMeAvatar = (ImageView) view.findViewById(R.id.iv_avatar_me);
		mHeaderView = view.findViewById(R.id.item_personal_info_layout);
		myAvatar = view.findViewById(R.id.fl_avatar);

		view4Introduce.setOnClickListener(this);
		view4MyDonation.setOnClickListener(this);
		view4Notice.setOnClickListener(this);
		view4Setting.setOnClickListener(this);
		mHeaderView.setOnClickListener(this);
		myAvatar.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so changes made in Activity4Login or
		// Activity4ModifyPersonInfo appear when the user returns to this tab.
		PersonInfoBean bean=Utils.getProfile(getActivity());
		if(bean!=null){
			// The name falls back to the mobile field when the nickname is null or empty.
			if (!TextUtils.isEmpty(bean.nickName)) {
				tvProfileUserName.setText(bean.nickName);

			} else {
				tvProfileUserName.setText(bean.mobile+"");
			}
			// With an empty head image URL the avatar is left unchanged, e.g. still showing the
			// default portrait set while logged out.
			if(!TextUtils.isEmpty(bean.headImgUrl)){
				// 1.更新个人头像
				myApp.getImageLoader().displayImage(bean.headImgUrl, ivMeAvatar, Utils.getRoundImageConfig());
			}


		}else{
			//未登录
			tvProfileUserName.setText("游客");
			// Logged out: the guest label and the bundled default portrait replace whatever
			// profile was shown before.
			ivMeAvatar.setImageDrawable(getResources().getDrawable(R.drawable.user_portrait_img));

		}
	}

	@Override
	public void onClick(View v) {
		
		// One listener serves all six views; an id without a case does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.item_personal_info_layout://头像栏目
			// Every case except the introduce-friends row repeats this guard: with no stored
			// profile the login screen opens instead of the target.
			if(Utils.getProfile(getActivity())==null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4Login.class);
				startActivity(intent);

			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4ModifyPersonInfo.class);
				startActivity(intent);

			}
			break;

		case R.id.fl_avatar://个人头像
			if(Utils.getProfile(getActivity())==null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4Login.class);
				startActivity(intent);

			}else{
				showPickPicPopWindow();

			}
			break;

		case R.id.ll_me_notice://查看we通知
			if(Utils.getProfile(getActivity())==null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4Login.class);
				startActivity(intent);

			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4MyNotice.class);
				startActivity(intent);

			}
			break;
		case R.id.ll_me_donation://我的捐赠
			if(Utils.getProfile(getActivity())==null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4Login.class);
				startActivity(intent);

			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4MyDonation.class);
				startActivity(intent);

			}
			break;
		case R.id.ll_me_introduce_friends://推荐好友
			// Sharing is offered without a login check.
			showSharePopWindow();
			break;
		case R.id.ll_me_setting://设置
			if(Utils.getProfile(getActivity())==null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4Login.class);
				startActivity(intent);

			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4Setting.class);
				// Request code 10 returns through this fragment's onActivityResult.
				startActivityForResult(intent, 10);

			}
			break;
		}
	}

	/** “推荐好友”分享弹框*/
	private void showSharePopWindow() {

		// 弹框父级容器
		View popView = View.inflate(getActivity(), R.layout.pop_window_share, null);
		View viewCancel = popView.findViewById(R.id.iv_pop_cancel);
		View viewWeiXin = popView.findViewById(R.id.iv_pop_weixin_only);
		View viewFriends = popView.findViewById(R.id.iv_pop_weixin_friends);

		// 设置宽高
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		final PopupWindow popWindow = new PopupWindow(popView, width, height);

		// 设置进入退出动画效果
		popWindow.setAnimationStyle(R.style.AnimBottom);

		// Focusable lets the popup receive key events such as Back; outside touches do not close
		// it, so the buttons are the way out.
		popWindow.setFocusable(true);// 设置事件响应
		popWindow.setOutsideTouchable(false);

		// 按钮监听事件
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_pop_weixin_only://朋友
					shareContent2Weixin();

					break;
				case R.id.iv_pop_weixin_friends://朋友圈
					shareContent2WeixinTimeLine();

					break;
				}
				// Runs after every button, including cancel, which has no case of its own and only
				// dismisses.
				popWindow.dismiss();
			}
		};
		// 点击监听
		viewCancel.setOnClickListener(listener);
		viewWeiXin.setOnClickListener(listener);
		viewFriends.setOnClickListener(listener);
		ColorDrawable dw = new ColorDrawable(0x22000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置位置为整体弹框的对象，且在底部中间
	}
	/**
	 * 微信好友
	 */
	public void shareContent2Weixin(){
		// A new API handle is created for each share, and the thumbnail is the launcher icon
		// converted by Utils.bmpToByteArray.
		IWXAPI api= WXAPIFactory.createWXAPI(getActivity(),"YOUR_WX_APP_ID");
		WXWebpageObject webpage=new WXWebpageObject();
		webpage.webpageUrl=shareUrl;
		WXMediaMessage msg=new WXMediaMessage(webpage);
		msg.title="心系天下";
		msg.description="";
		Bitmap thumb= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.thumbData=Utils.bmpToByteArray(thumb,true);

		SendMessageToWX.Req req=new SendMessageToWX.Req();
		req.transaction=buildTransaction("webpage");
		req.message=msg;
		// WXSceneSession targets a single chat; shareContent2WeixinTimeLine builds the same
		// message and differs only in using WXSceneTimeline.
		req.scene= SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 朋友圈
	 */
	public void shareContent2WeixinTimeLine(){
		IWXAPI api= WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
		WXWebpageObject webpage=new WXWebpageObject();
		webpage.webpageUrl=shareUrl;
		WXMediaMessage msg=new WXMediaMessage(webpage);
		msg.title="心系天下";
		msg.description="";
		Bitmap thumb= BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		msg.thumbData=Utils.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req=new SendMessageToWX.Req();
		req.transaction=buildTransaction("webpage");
		req.message=msg;
		req.scene= SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * 微信分享：生成唯一标识符
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {

		// Appends the current millisecond count so each request gets a distinct transaction, e.g.
		// type "webpage" at 1234 ms gives "webpage1234", and a null type gives "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
	}

	/**
	 * Same helper as BaseFragment.showToast, repeated because this class extends Fragment
	 * directly.
	 */
	public void showToast(String content){
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 照片选择
	 */
	private void showPickPicPopWindow() {
		// 弹框父级容器
		View popView = View.inflate(getActivity(),	R.layout.pop_pick_avatar, null);
		View viewCancel = popView.findViewById(R.id.ll_pop_cancel);
		View viewTakePic = popView.findViewById(R.id.ll_pop_take_photo);
		View viewPickAlbum = popView.findViewById(R.id.ll_pop_pick_album);

		// 设置宽高
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		final PopupWindow popWindow = new PopupWindow(popView, width, height);

		// 设置进入退出动画效果
		popWindow.setAnimationStyle(R.style.AnimBottom);

		popWindow.setFocusable(true);// 设置事件响应
		popWindow.setOutsideTouchable(false);// 点击一次不会消失

		// 按钮监听事件
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_pop_take_photo:
					((MainActivity)getActivity()).doHandlerPhoto(PIC_FROM_CAMERA);
					break;
				case R.id.ll_pop_pick_album:
					// Album picking is delegated to the Utils4SelectPicLocal singleton, which is
					// given the host activity rather than this fragment.
					Utils4SelectPicLocal.getInstance().selectPicture(getActivity());
					break;
				}
				popWindow.dismiss();
			}
		};

		// 点击监听
		viewCancel.setOnClickListener(listener);
		viewPickAlbum.setOnClickListener(listener);
		viewTakePic.setOnClickListener(listener);
		ColorDrawable dw = new ColorDrawable(0x11000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置位置为整体弹框的对象，且在底部中间
	}

	/**
	 * Instance field initializers run at construction, so shareUrl is already set when either
	 * share method runs, even though it is declared last.
	 */
	private String shareUrl="http://m.donate.example/Site/Hopecircle/donate_project?id=13";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
