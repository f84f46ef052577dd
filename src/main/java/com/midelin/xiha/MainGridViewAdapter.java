/*
 * Feeds the home menu grid. It builds one MainGridViewPic per image from the parallel title and
 * image arrays and draws each cell's icon and title through a ViewHolder kept in the view's tag.
 * Only position 0 shows an unread badge. The badge follows the count set through setCount, and the
 * caller has to call notifyDataSetChanged afterwards to redraw it.
 */
package com.midelin.xiha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.xiha.bean.MainGridViewPic;

import java.util.ArrayList;
import java.util.List;

public class MainGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MainGridViewPic> mList = new ArrayList<MainGridViewPic>();
	/**
	 * The count set by setCount. 0 hides the badge.
	 */
	int unReadCount = 0;
	/**
	 * The entry at index i is the badge for count i+1, and the last entry covers ten or more.
	 */
	private int[] unReadCountImg = { R.drawable.unreadone,
			R.drawable.unreadtwo, R.drawable.unreadthree, R.drawable.unreadfour,
			R.drawable.unreadfive, R.drawable.unreadsix, R.drawable.unreadseven,
			R.drawable.unreadeight, R.drawable.unreadnine,
			R.drawable.unreadninemore };

	public MainGridViewAdapter(String[] titles, int[] images, Context context) {
		inflater = LayoutInflater.from(context);
		// The loop runs over images.length, so titles needs at least that many entries.
		for (int i = 0; i < images.length; i++) {
			MainGridViewPic mPic = new MainGridViewPic(titles[i], images[i]);
			mList.add(mPic);
		}

	}
	
	public void setCount(int count) {
		unReadCount = count;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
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
		ViewHolder viewHolder = null;
		// Child views are looked up only when a cell is inflated. Recycled cells get the same
		// holder back from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.main_gridView_item_image);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.main_gridView_item_title);
			viewHolder.unReadImg = (ImageView) convertView
					.findViewById(R.id.main_gridView_item_unread);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.image.setImageResource(mList.get(position).getImageId());
		viewHolder.title.setText(mList.get(position).getTitle());
		// Only the first cell has its badge set. For example, a count of 3 selects
		// unReadCountImg[2], and 15 selects index 9.
		if (position == 0) {
			if (unReadCount == 0) {
				viewHolder.unReadImg.setVisibility(View.GONE);
			} else if (unReadCount >= 10) {
				viewHolder.unReadImg.setVisibility(View.VISIBLE);
				viewHolder.unReadImg.setImageResource(unReadCountImg[9]);
			} else {
				viewHolder.unReadImg.setVisibility(View.VISIBLE);
				viewHolder.unReadImg
						.setImageResource(unReadCountImg[unReadCount - 1]);
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView unReadImg;
	}

}
