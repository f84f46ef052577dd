/*
 * Declares how an indicator is bound to the ViewPager whose current page it follows.
 */
package com.midelin.xiha.viewpager.viewpagerindicator;

import android.support.v4.view.ViewPager;

// 跟随ViewPager显示当前页的指示器
public interface PageIndicator {

	void setViewPager(ViewPager view);
}
