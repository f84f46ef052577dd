/*
 * Adapter over a list of maps. Each row shows the value under from[0] in view to[0], plus a check
 * box (to[1]) whose state comes from isSelected by row position. Rows are inflated once and then
 * reused through ViewHolder, which caches the two views.
 */
package com.midelin.xiha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of a name and a check box for the batch operation screen. The map keys in from pair in
 * order with the view ids in to; isSelected holds each row's check state and starts all false.
 */
public class BatchOperationAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every instance, and each new adapter replaces it with a fresh
	 * map. Entries are created only in the constructor, one for each row present at that time,
	 * keyed by position.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	private List<HashMap<String, Object>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;

	public BatchOperationAdapter(List<HashMap<String, Object>> list, int resource, String[] from, int[] to, Context context) {
		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// Seeds every position with false so getView can unbox isSelected.get(position).
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the holder caches both lookups, so recycled rows skip
			// findViewById.
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(mTo[0]);
			holder.cBox = (CheckBox) convertView.findViewById(mTo[1]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns a missing key into the text "null" instead of throwing.
		holder.tv.setText(String.valueOf(mList.get(position).get(mFrom[0])));
		holder.cBox.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public CheckBox cBox;
	}
}
