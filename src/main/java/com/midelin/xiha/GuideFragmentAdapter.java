/*
 * Feeds banner fragments to a view pager and keeps the pager usable before banner data arrives.
 * Until setInfo supplies a non-empty list, getCount reports one page, and getItem builds that page
 * from a default banner and records it as a placeholder by position. setInfo later pushes the real
 * banners into those existing fragments through updateInfo instead of replacing them.
 */
package com.midelin.xiha;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.midelin.xiha.bean.BannerInfo;
import com.midelin.xiha.viewpager.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	private ArrayList<BannerInfo> infoList;
	private BannerInfo mDefaultInfo;
	private FragmentManager mFM; 
	/**
	 * Maps a position to the fragment that getItem built from the default banner while no list was
	 * set.
	 */
	private HashMap<Integer, Fragment> mPlaceholders = new HashMap<Integer, Fragment>(); 

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
		mFM = fm;
		mDefaultInfo = new BannerInfo();
		mDefaultInfo.open_id = "0";
		// Stores the drawable id as decimal text. GuideFragment treats it as a non-web URL, and
		// getIconResId parses it back into an int.
		mDefaultInfo.image_url = String.valueOf(R.drawable.main_scroll_one);
		mDefaultInfo.browser_url = null;
	}

	public void setInfo( ArrayList<BannerInfo> info ) {
		infoList = info;
		// Without recorded placeholders there is nothing to refresh, so pages for the new list are
		// simply built by getItem when the pager asks for them.
		if ( null == infoList || infoList.size() <= 0 
				|| (null != mPlaceholders && mPlaceholders.size() <= 0) ) {
			return;
		}

		int count = infoList.size();
		for ( int position=0; position<count; position++ ) {
			if ( needUpdate( position ) ) {
				updateItem( position );
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		boolean defaultFg = null == infoList || infoList.size() == 0;
		Fragment fg = null;
		fg = GuideFragment.newInstance( defaultFg ? mDefaultInfo : infoList.get(position) );
		if ( !mPlaceholders.containsKey(position) && defaultFg ) {
			mPlaceholders.put(position, fg);
		}
		return fg;
	}

	private boolean needUpdate( int position ) {
		return (null != infoList && infoList.size() != 0 
				&& position < infoList.size()
				&& mPlaceholders.containsKey(position));
	}
	
	private void updateItem( int position ) {
		// For example, starting with no data gives one placeholder at position 0. setInfo with
		// three banners then updates position 0 (0 < 1) and removes it from the map, while
		// positions 1 and 2 come from getItem.
		if ( position < mPlaceholders.size() ) {
			GuideFragment fg = (GuideFragment) mPlaceholders.get(position);
			fg.updateInfo(infoList.get(position));
			mPlaceholders.remove(position);
		}
	}

	@Override
	public int getCount() {
		// An empty or missing list still reports one page, so the default banner is shown.
		return (null != infoList && infoList.size() != 0) ? infoList.size() : 1;
	}

	public BannerInfo getItemByPosition(int position) {
		return (null != infoList && infoList.size() != 0) ? infoList.get(position) : mDefaultInfo;
	}

	@Override
	public CharSequence getPageTitle( int position ) {
		return "";
	}

	@Override
	public int getIconResId( int index ) {
		// Returns the same drawable id for every index.
		return Integer.valueOf(mDefaultInfo.image_url);
	}
}
