/*
 * Draws one small circle per ViewPager page, in a row centred horizontally: filled for the current
 * page and outlined for the others. It registers as the pager's page-change listener and redraws
 * when a page is selected. The page count and current page are read from the pager on each draw,
 * so nothing needs to be synced when they change.
 */
package com.midelin.xiha.viewpager.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器：每页一个圆点，当前页的圆点实心
 */
public class CirclePageIndicator extends View implements PageIndicator,
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp in pixels; on a density-2 screen that is 6 px.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setColor(Color.WHITE);
		mPaintFill.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// setOnPageChangeListener keeps a single listener, so this replaces any listener set on
		// the pager before.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	private int getCurrentPage() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for one circle's diameter plus vertical padding and 2 px; the width takes
		// whatever the parent offers.
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 2);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// With no pager, no adapter or no pages, nothing is drawn.
		if (count == 0) {
			return;
		}
		float step = mRadius * 4;
		// Centres are four radii apart. For width 200, radius 6 and three pages: step 24, left =
		// (200 − 48) / 2 = 76, so the centres sit at 76, 100 and 124.
		float left = (getWidth() - step * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + step * i, cy, mRadius,
					i == getCurrentPage() ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
