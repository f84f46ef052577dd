/*
 * Shows a numbered list of VoiceNameInfo entries. Each row has a 1-based number, the pronunciation
 * name and the language. Row views are inflated once and reused through a ViewHolder stored as
 * their tag.
 */
package com.midelin.xiha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.bean.VoiceNameInfo;

import java.util.ArrayList;

public class VoiceNameAdapter extends BaseAdapter {
    
    private ArrayList<VoiceNameInfo> mList;
    
    private LayoutInflater mInflater;
    
    public VoiceNameAdapter(ArrayList<VoiceNameInfo> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Swaps in the caller's list itself and redraws the rows.
     */
    public void setData(ArrayList<VoiceNameInfo> list) {
        mList = list;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // An empty list gives 0, otherwise the size. A null list throws here.
        return mList.isEmpty() ? 0 : mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the entry, and null when the list
        // is empty.
        return mList.isEmpty() ? null : position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        final VoiceNameInfo info = mList.get(position);
        ViewHolder viewHolder;
        // Only a new view is inflated and looked up. Recycled views reuse the holder kept in their
        // tag.
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = mInflater.inflate(R.layout.voice_name_item, null);
            viewHolder.num = (TextView) converView
                    .findViewById(R.id.voice_name_item_num);
            viewHolder.nameOfPronunciation = (TextView) converView
                    .findViewById(R.id.voice_name_item_nameOfPronunciation);
            viewHolder.language = (TextView) converView
                    .findViewById(R.id.voice_name_item_language);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        // Numbering starts at 1, so position 0 shows "1." and position 9 shows "10.".
        String count = (position + 1) + ".";
        
        viewHolder.num.setText(count);
        viewHolder.nameOfPronunciation.setText(info.getNameOfPronunciation());
        viewHolder.language.setText(info.getLanguage());
        
        return converView;
    }
    
    /**
     * Caches the three text views of one row.
     */
    public final class ViewHolder {
        public TextView num;
        
        public TextView nameOfPronunciation;
        
        public TextView language;
        
    }
}
