/*
 * Shows a home screen with an auto-rotating banner pager above a list of programs, each with a
 * progress bar, filled by two network requests. Volley listeners copy each response into a field
 * list and post a message code to mHandler. On the handler's thread those codes either build the
 * banner pages through initAdData and addDynamicView, or refresh the program adapter. Banner
 * rotation is a timer tied to the fragment's lifecycle: onResume calls startAd, which schedules
 * ScrollTask every three seconds on a background thread, and onPause shuts that executor down. The
 * data lists are fields, so a view recreated for the same fragment instance reuses the stored data
 * instead of fetching it again.
 */
package com.zalvafen.heartlinkworld.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvafen.heartlinkworld.MyApp;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.AdDomain;
import com.zalvafen.heartlinkworld.bean.BannerBean;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.ProgramInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4Banner;
import com.zalvafen.heartlinkworld.bean.Response4Program;
import com.zalvafen.heartlinkworld.ui.Activity4AboutWe;
import com.zalvafen.heartlinkworld.ui.Activity4Login;
import com.zalvafen.heartlinkworld.ui.Activity4MyDonation;
import com.zalvafen.heartlinkworld.ui.Activity4ProgramDetailInfo;
import com.zalvafen.heartlinkworld.ui.Activity4WebView;
import com.zalvafen.heartlinkworld.ui.ImagePagerPrewActivity;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.views.ChildViewPager;
import com.zalvafen.heartlinkworld.views.CustomListView;
import com.zalvafen.heartlinkworld.views.library.PullToRefreshBase;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TabFragment4Home extends Fragment implements View.OnClickListener {
	private static final String TAG = TabFragment4Home.class.getSimpleName();
	/**
	 * Message codes that travel in msg.what from the request listeners to mHandler; the handler
	 * has no case for the two failure codes, so a failed request leaves the screen as it was.
	 */
	public static final int BANNER_SUCCESS = 9;
	public static final int BANNER_FAILURE = 8;
	public static final int PROGRAM_SUCCESS = 10;
	public static final int PROGRAM_FAILURE = 11;
	private View mContentView;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private ChildViewPager adViewPager;
	private RequestQueue requestQueue;

	private ArrayList<String> mDatas4Hot = new ArrayList<String>();
	private CommonAdapter<ProgramInfoBean> mAdapter4Program;
	/**
	 * Formats money with at most two decimals and no trailing zeros, e.g. 3.456 becomes "3.46" and
	 * 7.0 becomes "7".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private MyApp myApp;
	/**
	 * Filled by the banner request; for the first eight entries, index i lines up with imageViews
	 * and dots index i.
	 */
	private List<BannerBean> mList4BannerDatas = new ArrayList<BannerBean>();
	/**
	 * The same list instance is handed to mAdapter4Program, so clear/addAll followed by
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<ProgramInfoBean> mList4Program = new ArrayList<ProgramInfoBean>();

	private CustomListView mlistView;
	private ArrayList<String> list = new ArrayList<String>();
	private MyAdapter myAdatper;
	private List<View> dots;
	private List<ImageView> imageViews;
	private TextView tv_topic;
	private TextView tv_date;
	/**
	 * The header layout holds exactly eight dot views, which caps the banner at eight pages.
	 */
	View dot0, dot1, dot2, dot3, dot4, dot5, dot6, dot7;
	private List<View> dotList;

	/**
	 * A new executor is created on each onResume and shut down on each onPause.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	// 切换当前显示的图片
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs the fragment,
		// so these cases run there rather than on the timer or network threads.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_BANNER:
				// currentItem was already advanced by ScrollTask; the pager itself is changed only
				// here, on the handler's thread.
				adViewPager.setCurrentItem(currentItem);
				break;
			case BANNER_SUCCESS:
				// Banner pages are built only after data arrives, using the root view saved in
				// onViewCreated.
				initAdData(mContentView);
				break;
			case PROGRAM_SUCCESS:
				mAdapter4Program.notifyDataSetChanged();
			default:
				break;
			}
		};
	};
	private static final int REFRESH_BANNER = 1;
	/**
	 * Index of the banner page to show; both ScrollTask and onPageSelected write it while holding
	 * the adViewPager lock.
	 */
	private int currentItem = 0;
	private View mHeaderView;
	/**
	 * Refers to the same view as mViewIndicator, since both are looked up by the same id; it shows
	 * a placeholder background until banners load.
	 */
	private RelativeLayout view4BannerDefault;
	private View viewWe;
	private View view4LoveHeart;
	private View viewHelpPers;
	private View viewMyDonation;
	private View mViewIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_home, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContentView = view;
		myApp = (MyApp) getActivity().getApplication();
		// Must come before the requests below, because their handler cases use mAdapter4Program
		// and the header views that it creates.
		findViewById(view);
		mImageLoader = myApp.getImageLoader();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.banner_default_bg) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.banner_default_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(
						R.drawable.banner_default_bg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放类型
				.build();
		// A new queue is created for each view; onDestroyView stops it.
		requestQueue = Volley.newRequestQueue(getActivity());
		// Created before any request, because addDynamicView calls notifyDataSetChanged on it.
		myAdatper = new MyAdapter();
		
		// The lists outlive the view, so a recreated view rebuilds the banner from stored data
		// instead of refetching.
		if(mList4BannerDatas.size() == 0) {
			getBannerDatasFromNet();
		} else {
			initAdData(view);
		}
		if(mList4Program.size() == 0) {
			getHotProgramDatasFromNet();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the queue's dispatchers when the view goes away; the next onViewCreated builds a
		// fresh queue.
		requestQueue.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with startAd in onResume, so the rotation timer runs only while the fragment is
		// resumed.
		shutDown();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 停止广告条的自动滚动
	 */
	public void shutDown() {
		if (scheduledExecutorService != null) {
			// shutdown stops later periodic runs, and the executor cannot be restarted, which is
			// why startAd creates a new one.
			scheduledExecutorService.shutdown();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		startAd();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void findViewById(View view) {

		mlistView = (CustomListView) view.findViewById(R.id.lv_home_info);
		// Pull-to-refresh is off; the data is loaded only from onViewCreated.
		mlistView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter4Program = new CommonAdapter<ProgramInfoBean>(
				getActivity(), mList4Program, R.layout.item_task_list) {

			@Override
			public void convert(ViewHolder holder, ProgramInfoBean bean) {
				String peopleCount = getResources().getString(R.string.program_people_static);
				// Fills the string resources' format placeholders, e.g. peopleNumber 15 goes into
				// the people text and surplusMoney 250.5 becomes "250.5" in the money text.
				String peopleStatic = String.format(peopleCount, "" + bean.peopleNumber);
				String leftMoneyModel = getResources().getString(R.string.program_left_money);
				String money = df.format(bean.surplusMoney);
				String leftMoneyStr = String.format(leftMoneyModel, money);
				
				holder.setText(R.id.id_tv_program_title, bean.title)
						.setText(R.id.id_tv_program_desc, bean.descr)
						.setText(R.id.id_tv_program_left_money, leftMoneyStr)
						.setText(R.id.id_tv_program_count_people, peopleStatic);
				
				// A positive remaining amount marks the program unfinished; zero or below shows
				// the finished marker.
				if (bean.surplusMoney > 0) {
					holder.getView(R.id.id_program_finish).setVisibility(View.GONE);
					holder.getView(R.id.id_program_unfinish).setVisibility(View.VISIBLE);
					
				} else {
					holder.getView(R.id.id_program_unfinish).setVisibility(View.GONE);
					holder.getView(R.id.id_program_finish).setVisibility(View.VISIBLE);
				}

				ImageView ivLogo = holder.getView(R.id.iv_program_logo);
				ImageLoader.getInstance().displayImage(bean.samllImage, ivLogo,
						Utils.getImageLogoConfig());
				// The share of the target already raised, as a whole percent truncated toward
				// zero.
				int percent = (int) ((bean.countMoney - bean.surplusMoney)/bean.countMoney * 100.0);
				
				ProgressBar pb = holder.getView(R.id.id_program_progress);
				
				pb.setProgress(percent);
			}

		};
		mlistView.setAdapter(mAdapter4Program);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts two to skip rows that come before the program items in the list's
				// positions, such as mHeaderView.
				ProgramInfoBean bean = mList4Program.get(position-2);
				System.out.println(bean);
				Intent intent = new Intent(getActivity(), Activity4ProgramDetailInfo.class);
				// The detail screen receives the program id under the extra key "id".
				intent.putExtra("id", bean.id);
				getActivity().startActivity(intent);
			}
		});

		mHeaderView = View.inflate(getActivity(),
				R.layout.fragment_home_header, null);
		mViewIndicator = mHeaderView.findViewById(R.id.id_viewpager_indicator);
		view4BannerDefault = (RelativeLayout) mHeaderView.findViewById(R.id.id_viewpager_indicator);
		
		// A placeholder background that initAdData replaces once banner data is in.
		view4BannerDefault.setBackgroundResource(R.drawable.banner_default_bg);
		viewWe = mHeaderView.findViewById(R.id.id_home_aboutwe);
		view4LoveHeart = mHeaderView.findViewById(R.id.id_home_love_heart);
		viewHelpPers = mHeaderView.findViewById(R.id.id_home_help_pers);
		viewMyDonation = mHeaderView.findViewById(R.id.id_home_my_donation);
		viewWe.setOnClickListener(this);
		view4LoveHeart.setOnClickListener(this);
		viewHelpPers.setOnClickListener(this);
		viewMyDonation.setOnClickListener(this);
		// Added as not selectable, so taps on the header do not reach the item click listener
		// above.
		mlistView.addHeaderView(mHeaderView, null, false);
	}

	/*
	 * 初始化广告条数据
	 */
	private void initAdData(View view) {
		// Swaps the placeholder background for the overlay once real pages exist.
		view4BannerDefault.setBackgroundResource(R.drawable.shadow_article);
		
		// Fresh lists on every call, so a repeated banner load does not stack extra pages or dots.
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		dotList = new ArrayList<View>();

		dot0 = view.findViewById(R.id.v_dot0);
		dot1 = view.findViewById(R.id.v_dot1);
		dot2 = view.findViewById(R.id.v_dot2);
		dot3 = view.findViewById(R.id.v_dot3);
		dot4 = view.findViewById(R.id.v_dot4);
		dot5 = view.findViewById(R.id.v_dot5);
		dot6 = view.findViewById(R.id.v_dot6);
		dot7 = view.findViewById(R.id.v_dot7);
		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		dots.add(dot3);
		dots.add(dot4);
		dots.add(dot5);
		dots.add(dot6);
		dots.add(dot7);

		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_topic = (TextView) view.findViewById(R.id.tv_topic);

		// Fills imageViews before the adapter is attached, so the pager's first getCount already
		// sees the pages.
		addDynamicView();
		adViewPager = (ChildViewPager) view.findViewById(R.id.vp);
		adViewPager.setAdapter(myAdatper);// 设置填充ViewPager页面的适配器
		adViewPager.parent=this;
		// 设置一个监听器，当ViewPager中的页面改变时调用
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		adViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				System.out.println(adViewPager.getCurrentItem());
				// Pages are built in banner-list order, so the pager index is also the index into
				// mList4BannerDatas.
				BannerBean bean = mList4BannerDatas.get(adViewPager.getCurrentItem());
				if(null != bean) {
					
					Intent intent = new Intent();
					intent.setClass(getActivity(),Activity4WebView.class);
					// The web screen reads the extras "webUrl" and "title".
					intent.putExtra("webUrl", bean.url);
					intent.putExtra("title", bean.name);
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * 动态添加图片和下面指示的小圆点
	 */
	private void addDynamicView() {
		int count = mList4BannerDatas.size();
		// Only eight dot views exist, so any extra banners are dropped; e.g. eleven banners give
		// eight pages.
		if (count > 8) {
			// 多余8个时取前8个
			count = 8;
		}
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getActivity());

			mImageLoader.displayImage(mList4BannerDatas.get(i).imageUrl,
					imageView, options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			imageViews.add(imageView);

			// Dots past count keep whatever visibility the layout gives them; only the dots that
			// are used are made visible.
			dots.get(i).setVisibility(View.VISIBLE);
			dotList.add(dots.get(i));
		}
		// getCount reads imageViews, so the pager picks up the new pages here.
		myAdatper.notifyDataSetChanged();
	}

	/**
	 * 开始轮播图切换
	 */
	public void startAd() {
		// The first switch comes after a three-second delay and then repeats every three seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每三秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3,
				TimeUnit.SECONDS);
	}

	public void getBannerDatasFromNet() {
		// Sent as a POST whose form parameters come from getParams below.
		String url4Banner = UrlConfig.BANNER_DATA_URL;
		
		GsonRequest<Response4Banner> gsonRequest = new GsonRequest<Response4Banner>(
				Request.Method.POST, url4Banner, Response4Banner.class,
				new Response.Listener<Response4Banner>() {

					@Override
					public void onResponse(Response4Banner response) {
						LogF.d(TAG, response.toString());
						Message msg = mHandler.obtainMessage();
						// A result of 0 means success; a null data field keeps the previous
						// banners but still reports success, so the handler rebuilds from the old
						// list.
						if (response.result == 0) {
							if(response.data != null){
								mList4BannerDatas.clear();
								mList4BannerDatas.addAll(response.data);
							}
							msg.what = BANNER_SUCCESS;
						} else {
							msg.what = BANNER_FAILURE;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = mHandler.obtainMessage();
						msg.what = BANNER_FAILURE;
						mHandler.sendMessage(msg);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				
				// uid is sent only when a stored profile exists; otherwise the parameter map is
				// empty.
				PersonInfoBean bean = Utils.getProfile(getActivity());
				if(bean != null) {
					params.put("uid", ""+bean.id);
				}
				return params;
			}

		};
		requestQueue.add(gsonRequest);
	}

	public void getHotProgramDatasFromNet() {
		String url4Program_List = UrlConfig.PROGRAM_DATA_URL;

		GsonRequest<Response4Program> gsonRequest = new GsonRequest<Response4Program>(
				Request.Method.GET, url4Program_List, Response4Program.class,
				new Response.Listener<Response4Program>() {

					@Override
					public void onResponse(Response4Program response) {
						LogF.d(TAG, response.toString());
						Message msg = mHandler.obtainMessage();
						// Same result handling as the banner request: 0 succeeds, null data keeps
						// the old list, and anything else reports failure.
						if (response.result == 0) {
							if(response.data != null) {
								mList4Program.clear();
								mList4Program.addAll(response.data);
							}
							msg.what = PROGRAM_SUCCESS;
						} else {
							msg.what = PROGRAM_FAILURE;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = mHandler.obtainMessage();
						msg.what = PROGRAM_FAILURE;
						mHandler.sendMessage(msg);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				PersonInfoBean bean = Utils.getProfile(getActivity());
				if(bean != null) {
					params.put("uid", ""+bean.id);
				}
				return params;
			}

		};
		requestQueue.add(gsonRequest);
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.id_home_aboutwe:
			intent.setClass(getActivity(), Activity4AboutWe.class);
			startActivity(intent);
			break;
		case R.id.id_home_help_pers:
			intent.setClass(getActivity(), ImagePagerPrewActivity.class);
			startActivity(intent);
			break;
		case R.id.id_home_my_donation:
			// Without a stored profile, the tap opens the login screen instead of the donation
			// screen.
			if(Utils.getProfile(getActivity()) == null) {
				intent = new Intent();
				intent.setClass(getActivity(),
						Activity4Login.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), Activity4MyDonation.class);
				startActivity(intent);
			}
			
			break;
		case R.id.id_home_love_heart:
			// The cast requires the host activity to be a MainActivity.
			MainActivity main = (MainActivity) getActivity();
			main.changeToProgramList();
			break;
		default:
			break;
		}
	}
	
	public void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows imageViews, so it is at most eight and 0 before banners load.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Reuses the prebuilt ImageView for this position; destroyItem removes it from the
			// container before it can be added again.
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			final BannerBean adDomain = mList4BannerDatas.get(position);
			// 在这个方法中给这个View设置数据，这个View就是ViewPager当前要显示的页面
			iv.setTag(adDomain);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AdDomain tag = (AdDomain) v.getTag();
					
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it gets.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * ViewPager的滑动事件的监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The previously selected page, so that only its dot is reset to normal.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Shares ScrollTask's lock, so after a manual swipe the auto-scroll continues from the
			// page the user chose.
			synchronized (adViewPager) {
				currentItem = position;
			}

			BannerBean adDomain = mList4BannerDatas.get(position);

			// Shows the selected banner's name as the caption.
			tv_topic.setText(adDomain.name);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	private class ScrollTask implements Runnable {

		public void run() {
			// 广告条数据尚未加载时跳过，避免异常终止定时任务
			if (adViewPager == null || imageViews == null || imageViews.isEmpty()) {
				return;
			}
			synchronized (adViewPager) {
				// Wraps around to the first page, e.g. with 3 pages an index of 2 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				Message msg = mHandler.obtainMessage();
				msg.what = REFRESH_BANNER;
				// Sent from the timer thread; the handler applies the new item on its own thread.
				mHandler.sendMessage(msg);
			}
		}

	}
}
