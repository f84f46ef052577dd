/*
 * Declares the one lookup such an adapter supplies: an int icon id for each page index.
 */
package com.midelin.xiha.viewpager.viewpagerindicator;

// 每一页带一个图标的分页适配器
public interface IconPagerAdapter {

	int getIconResId(int index);
}
