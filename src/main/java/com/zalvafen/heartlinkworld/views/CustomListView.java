/*
 * Wraps the pull-to-refresh list so callers get a simple callback for pulling down and a load-more
 * callback for pulling up, both routed through one library listener that init installs. Scroll
 * events come back to this view, which passes them to an optional image-loader listener, records
 * the first visible row when scrolling stops, and swaps a pinned view for its original. Callers
 * finish a pull-down with onRefreshComplete or pullDownFinish and a pull-up with handEventComplete
 * or onEndPage; these calls restore the arrow drawable that the pull cleared.
 */
package com.zalvafen.heartlinkworld.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UIUtils;
import com.zalvafen.heartlinkworld.views.library.PullToRefreshBase;
import com.zalvafen.heartlinkworld.views.library.PullToRefreshListView;

import java.text.DateFormat;
import java.util.Date;

public class CustomListView extends PullToRefreshListView implements AbsListView.OnScrollListener {
	
	private final String TAG = CustomListView.class.getSimpleName();

	private OnRefreshListener refreshListener;
	private OnScrollLastItemLinstener mScrollLastItemLinstener;
	private OnScrollChangeStateLinstener mOnScrollChangeStateLinstener;
	protected ImageView mFooterView;
	/**
	 * First visible row of the inner list, taken only when scrolling goes idle, so it keeps the
	 * last resting value during a fling.
	 */
	private int position;
	public int getPosition() {
		return position;
	}


	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    public CustomListView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}
   public CustomListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init(context);
	}
	/**
	 * Every constructor runs this after super, so the scroll hook, footer image and refresh bridge
	 * exist whichever constructor is used; the footer is only built here and is attached by
	 * onEndPage.
	 */
	protected void init(Context context){
		setOnScrollListener(this);	
		mFooterView = new ImageView(context);
		mFooterView.setImageResource(R.drawable.circle_broadcast_data_over_bg);
		
		setOnRefreshListener();
	}
	
	/**
	 * Takes the nested OnRefreshListener, not the library one; it is only stored, and the bridge
	 * from init calls it on pull-down.
	 */
	public void setOnRefreshListener(OnRefreshListener listener){
		refreshListener = listener;
	}
	
	/**
	 * 滚动到最后一个执行的操作
	 * @param linstener
	 */
	public void setOnScrollLastLinstener(OnScrollLastItemLinstener linstener){
		mScrollLastItemLinstener = linstener;
	}
	
	/**
	 * 滚动状态改变的事件监听
	 * @param linstener
	 */
	public void setmOnScrollChangeStateLinstener(OnScrollChangeStateLinstener linstener){
		mOnScrollChangeStateLinstener = linstener;
	}

	/**
	 * Lets an image loader follow scrolling while this view stays registered as the list's scroll
	 * listener.
	 */
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * 为imageloader设置的ondroll事件监听
	 * @param l
	 */
	public void setImageLoaderScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}
	
	private View pinnerView,oriView;//滑动时互斥显示的两个view
	public void setPinnerView(View pinnerView,View oriView){
		this.pinnerView = pinnerView;
		this.oriView = oriView;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibaleItemCount, int totalItemCount) {
		if(scrollListener != null)
			scrollListener.onScroll(view, firstVisiableItem, visibaleItemCount, totalItemCount);
		
		//oriView滑到状态栏下方时显示pinnerView，否则显示oriView
		if (null == pinnerView ||oriView == null) {
			return;
		}else {
				int[] location = new int[2];
				oriView.getLocationInWindow(location);//slide view location
	
				int title_height = 0;
				int getStatusBarHeight = UIUtils.getStatusBarHeight(getContext());
				if ((title_height + getStatusBarHeight) >= location[1]) {
					oriView.setVisibility(View.INVISIBLE);
					pinnerView.setVisibility(View.VISIBLE);
				}else{
					pinnerView.setVisibility(View.INVISIBLE);
					oriView.setVisibility(View.VISIBLE);
					
				}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			position = mRefreshableView.getFirstVisiblePosition();
		}
		
		// Listeners are called after the position update, so one reading getPosition on idle gets
		// the new row.
		if (null != mOnScrollChangeStateLinstener) {
			mOnScrollChangeStateLinstener.scrollChangeState(scrollState);
		}
		
		if(scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	
	/**
	 * 设置listview 刷新的监听事件
	 */
	private void setOnRefreshListener(){
		// Each pull clears the loading drawable of its header or footer before calling out; with
		// no listener set, the pull calls nothing and the drawable stays.
		setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshListener != null) {
					getHeaderLayout().setLoadingDrawable(null);
					refreshListener.onRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(mScrollLastItemLinstener != null){
					getFooterLayout().setLoadingDrawable(null);
					mScrollLastItemLinstener.handleEvent();
				}
			}
			
		});
	}
	
	
	@Override
	protected void onRefreshing(boolean doScroll){
		// Always asks the base to scroll to the refreshing header, whatever the caller passed.
		super.onRefreshing(true);
	}
	
	/**
	 * 松开刷新
	 */
	public void doRelease2RefreshAuto(){
	}
	
	@Override
	public void onRefreshComplete(){
		super.onRefreshComplete();
		
		// Restores the arrow cleared in onPullDownToRefresh.
		getHeaderLayout().setLoadingDrawable(getResources().getDrawable(R.drawable.pulltorefresh_arrow));
		
		updateLastLable();
	}
	
	/**
	 * 更新刷新时间
	 * @param label
	 */
	public void setLastLabel(String label) {
		if (TextUtils.isEmpty(label)) {
			getHeaderLayout().setLastUpdatedLabel(getCurrentDateTime());
		}else {
			getHeaderLayout().setLastUpdatedLabel(label);
		}
	}
	
	/**
	 * 刷新成功，更新刷新时间
	 * 
	 */
	public void updateLastLable() {
		setLastLabel(getCurrentDateTime());
	}
	
	public String getCurrentDateTime(){
		// Inserts the current date and time, in the default locale's style, into the refresh-time
		// string resource.
		return String.format(getResources().getString(R.string.my_listview_header_refresh_time), DateFormat.getDateTimeInstance().format(new Date()));
	}
	
	
	/**
	 * 加载完成上拉
	 */
	public void handEventComplete(){
		// Ends the pull-up, restores the footer arrow cleared in onPullUpToRefresh and clears the
		// footer label.
		super.onRefreshComplete();
		getFooterLayout().setLoadingDrawable(getResources().getDrawable(R.drawable.pulltorefresh_arrow));
		getFooterLayout().setLastUpdatedLabel(null);
	}
	
	/**
	 * 移除底部视图并进入刷新状态
	 */
	public void simulateDropListView(){
		// Drops the end footer before showing the header as refreshing.
		removeFooterView(mFooterView);
		setState(State.REFRESHING,true);
	}

	
	/**
	 * 设置头部的尺寸
	 */
	@Override
	protected int getHeaderSize() {
		return getResources().getDimensionPixelOffset(R.dimen.beside_pull_listview_headview_height);
	}
	
	//-----------------ListView的功能方法(每次更新都要在这里追加套壳)-------------------
		public void addHeaderView(View v){
			mRefreshableView.addHeaderView(v);
		}
		public void addHeaderView(View v, Object data, boolean isSelectable){
			mRefreshableView.addHeaderView(v, data, isSelectable);
		}
		public boolean removeHeaderView(View v){
			return mRefreshableView.removeHeaderView(v);
		}
		public int getHeaderViewsCount(){
			return mRefreshableView.getHeaderViewsCount();
		}
		public void addFooterView(View v){
			mRefreshableView.addFooterView(v);
		}
		public void addFooterView(View v, Object data, boolean isSelectable){
			mRefreshableView.addFooterView(v, data, isSelectable);
		}
		public boolean removeFooterView(View v){
			return mRefreshableView.removeFooterView(v);
		}
		public int getFooterViewsCount(){
			int count = mRefreshableView.getFooterViewsCount();
			LogF.i(TAG, TAG + "==getFooterViewsCount=count==" + count);
			return count;
		}
		public void setSelection(int position){
			mRefreshableView.setSelection(position);
		}
		public void setSelectionFromTop(int position, int y){
			mRefreshableView.setSelectionFromTop(position, y);
		}
		public Object getItemAtPosition(int position){
			return mRefreshableView.getItemAtPosition(position);
		}
		@Override
		public void setOnTouchListener(View.OnTouchListener listener){
			mRefreshableView.setOnTouchListener(listener);
		}
		
		//----------------------结束方法-----------------------------------------
		
		public void onEndPage(){
			// Ends the pull-up, adds the non-selectable end image and limits pulling to the start,
			// so pulling up no longer reaches handleEvent.
			handEventComplete();
			addFooterView(mFooterView,null,false);
			setMode(Mode.PULL_FROM_START);
		}
		
		public void pullDownFinish(){
			// Removes the end image and completes the pull-down; the mode set by onEndPage is left
			// as it is.
			removeFooterView(mFooterView);
			onRefreshComplete();
		}
		
		public interface OnRefreshListener{
			public void onRefresh();
		}
		
		/**
		 * 给加载更多的事件通知
		 */
		public interface OnScrollLastItemLinstener{
			public void handleEvent();
		}
		
		public interface OnScrollChangeStateLinstener{
			public void scrollChangeState(int scrollState);
		}
		
		/**
		 * 当listview在滚动，计算listView的位置和方法
		 */
		public interface OnListViewScrollListener {
			public void onListViewScrollListener(float firstVisiableItem,
					float totalItemCount);
		}
}
