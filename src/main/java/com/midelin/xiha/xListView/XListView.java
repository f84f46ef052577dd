/*
 * Watches raw touch events to spot a downward drag that ends while the list is at its top. The
 * distance is measured between ACTION_DOWN and ACTION_UP in screen coordinates. If it passes
 * PULL_DISTANCE while pull refresh is enabled and no refresh is running, onRefresh is called, and
 * the view counts as refreshing until stopRefresh. Every event still goes on to ListView, so
 * scrolling and clicks are not affected.
 */
package com.midelin.xiha.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉加载的 ListView: pulling down at the top of the list calls onRefresh, only while enabled and
 * not already loading. Pulling up loads nothing; the chat turns it off.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in pixels, the finger must travel for a pull to count. */
	private static final int PULL_DISTANCE = 50;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * -1 means no ACTION_DOWN has been seen since the last ACTION_UP.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void stopRefresh() {
		mPullRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y 300 and up at y 380 give 80, more than 50, so a refresh starts;
			// an up with no recorded down counts as no pull.
			float pulled = mDownY == -1 ? 0 : ev.getRawY() - mDownY;
			mDownY = -1;
			if (mListener != null && !mPullRefreshing) {
				if (mEnablePullRefresh && pulled > PULL_DISTANCE && atTop()) {
					mPullRefreshing = true;
					mListener.onRefresh();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		// The list counts as at its top when the first item is in view and its top edge is not
		// above the top padding; an empty list counts as at its top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
