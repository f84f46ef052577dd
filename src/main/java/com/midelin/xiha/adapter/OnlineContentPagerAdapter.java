/*
 * Cuts one flat list of OnlineMediaItem into pages of mCountPerPage items, each shown by an
 * OnlineContentFragment built from its slice. The page count rounds up, so 13 items at 6 per page
 * give 3 pages, the last holding one item.
 */
package com.midelin.xiha.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.online.OnlineContentFragment;
import com.midelin.xiha.viewpager.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class OnlineContentPagerAdapter extends FragmentPagerAdapter implements
        IconPagerAdapter {
    
    private ArrayList<OnlineMediaItem> alldatas = new ArrayList<OnlineMediaItem>();
    
    /**
     * Static, so setChildCountPerPage changes the page size for every instance. A value of 0 makes
     * getCount divide by zero.
     */
    private static int mCountPerPage = 6;
    
    public OnlineContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    public void add(OnlineMediaItem data) {
        alldatas.add(data);
    }
    
    public void setData(ArrayList<OnlineMediaItem> datas) {
        // Keeps the caller's list itself and does not call notifyDataSetChanged.
        alldatas = datas;
    }
    
    public void setChildCountPerPage(int count) {
        mCountPerPage = count;
    }
    
    @Override
    public int getIconResId(int index) {
        return 0;
    }
    
    @Override
    public Fragment getItem(int position) {
        ArrayList<OnlineMediaItem> datas = new ArrayList<OnlineMediaItem>();
        // Copies the range from position*n up to position*n+n, cut off at the list end. The single
        // & evaluates both comparisons. Page 2 of 13 items at 6 per page holds index 12 only.
        for (int i = position * mCountPerPage; i < position * mCountPerPage
                + mCountPerPage & i < alldatas.size(); i++) {
            OnlineMediaItem data = alldatas.get(i);
            datas.add(data);
        }
        return OnlineContentFragment.newInstance(datas);
    }
    
    @Override
    public int getCount() {
        if ((alldatas == null) || (alldatas.size() == 0)) {
            return 0;
        } else {
            if (alldatas.size() % mCountPerPage == 0) {
                return alldatas.size() / mCountPerPage;
            } else {
                return alldatas.size() / mCountPerPage + 1;
            }
        }
    }
    
}
