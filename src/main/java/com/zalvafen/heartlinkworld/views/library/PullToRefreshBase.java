/*
 * Vertical container that puts a content view made by the subclass above a footer strip and tracks
 * a reset or refreshing state. Entering REFRESHING shows the header or footer at the header's
 * height and calls the refresh listener; onRefreshComplete hides both strips again. The Mode
 * decides which strip and which callback are used, and the strips only switch visibility and text.
 */
package com.zalvafen.heartlinkworld.views.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public enum State {
		RESET, REFRESHING
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	/**
	 * Default mode; only PULL_FROM_END picks the footer and the pull-up callback.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		// Runs from the constructor before any subclass field initializers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the content take all the space the footer leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	protected int getHeaderSize() {
		// This is the measured height, so it is 0 before layout.
		return mHeaderLayout.getHeight();
	}

	private boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * The state is stored before the listener runs, so onRefreshComplete called from inside the
	 * listener still resets. Any state other than REFRESHING hides both strips.
	 */
	protected final void setState(State state, boolean doScroll) {
		mState = state;
		if (state == State.REFRESHING) {
			onRefreshing(doScroll);
		} else {
			mHeaderLayout.show(false, 0);
			mFooterLayout.show(false, 0);
		}
	}

	/**
	 * Shows the header (pull-down) or the footer (pull-up only) and tells the listener.
	 */
	protected void onRefreshing(boolean doScroll) {
		// BOTH, PULL_FROM_START and DISABLED all count as pull-down here; for example, mode BOTH
		// shows the header and calls onPullDownToRefresh.
		boolean fromEnd = mMode == Mode.PULL_FROM_END;
		(fromEnd ? mFooterLayout : mHeaderLayout).show(true, getHeaderSize());
		if (mOnRefreshListener2 != null) {
			if (fromEnd) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	/**
	 * 刷新提示
	 */
	public static class LoadingLayout extends FrameLayout {
		/**
		 * The inner row holds an icon and a label and starts hidden, while the outer frame stays
		 * in place.
		 */
		private final LinearLayout mInner;
		private final ImageView mImage;
		private final TextView mLabel;

		public LoadingLayout(Context context) {
			super(context);
			mInner = new LinearLayout(context);
			mImage = new ImageView(context);
			mLabel = new TextView(context);
			mInner.addView(mImage);
			mInner.addView(mLabel);
			mInner.setVisibility(GONE);
			addView(mInner);
		}

		void show(boolean shown, int height) {
			// The height is set as a minimum before showing, so a shown strip is at least that
			// tall; hiding passes 0.
			mInner.setMinimumHeight(height);
			mInner.setVisibility(shown ? VISIBLE : GONE);
		}

		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLabel.setText(label);
		}
	}
}
