/*
 * A ListView with a hidden footer that asks for more rows once scrolling stops at the end.
 * onScroll keeps track of where the visible range ends and how many rows there are. When the
 * scroll state becomes idle with the last row in view, the view sets a loading flag, shows the
 * footer and calls onLoad once. The flag blocks further calls until the owner calls loadComplete.
 */
package com.midelin.xiha.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener for more rows when it is scrolled to the end, showing a
 * "loading" footer until loadComplete is called.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface ILoadListener {
		public void onLoad();
	}

	private ILoadListener mListener;
	private final TextView mFooter;
	private boolean isLoading;
	private int mLastVisible;
	private int mTotal;

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setText("正在加载...");
		mFooter.setVisibility(View.GONE);
		// Added as a non-selectable footer, so it counts in totalItemCount and reaching the end
		// means the footer's slot is in view.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setInterface(ILoadListener listener) {
		mListener = listener;
	}

	public void loadComplete() {
		isLoading = false;
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: first visible 10 and 8 visible rows give 18, equal to a total of 18, so a load
		// starts; it fires only when scrolling becomes idle, and only while no load is running.
		if (mTotal == mLastVisible && scrollState == SCROLL_STATE_IDLE && !isLoading && mListener != null) {
			isLoading = true;
			mFooter.setVisibility(View.VISIBLE);
			mListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Saved so that onScrollStateChanged, which gets no positions, can tell whether the end is
		// in view.
		mLastVisible = firstVisibleItem + visibleItemCount;
		mTotal = totalItemCount;
	}
}
