/*
 * Shows a list of online media items as a grid of round icons with titles, and opens a detail
 * screen for the tapped item. newInstance stores the list in the fragment arguments. onCreateView
 * reads it back and builds the grid with an inner adapter, and both the adapter and the click
 * handler index that same list by grid position. An icon comes from a remote thumbnail through the
 * application's image loader, or from a built-in drawable picked by title when the item has no
 * thumbnail.
 */
package com.midelin.xiha.online;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class OnlineContentFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private XihaApplication mApp;
	private GridView mContentGrid;

	private ArrayList<OnlineMediaItem> mContents;
	private DisplayImageOptions mImageOptions;
	private View mRootView;

	public static OnlineContentFragment newInstance(
			ArrayList<OnlineMediaItem> contents) {
		OnlineContentFragment fragment = new OnlineContentFragment();
		// The direct assignment only lasts for this instance. The Bundle entry below is what
		// onCreateView reads, so the list also comes back after the system recreates the fragment
		// from its arguments.
		fragment.mContents = contents;
		Bundle args = new Bundle();
		args.putSerializable("contents", contents);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (XihaApplication) getActivity().getApplication();
		mContents = (ArrayList<OnlineMediaItem>) getArguments().getSerializable("contents");
		// Thumbnails are cached in memory and on disc and downsampled by an integer factor when
		// decoded. ARGB_4444 uses 2 bytes per pixel, against 4 for ARGB_8888.
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();

		mRootView = inflater.inflate(R.layout.fragment_online_content, null);
		mContentGrid = (GridView) mRootView.findViewById(R.id.grid);
		GridAdapter adapter = new GridAdapter();
		mContentGrid.setAdapter(adapter);
		mContentGrid.setOnItemClickListener(this);
		return mRootView;
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives an empty grid instead of failing; getItem, getView and onItemClick
			// all assume the list is set.
			return mContents == null ? 0 : mContents.size();
		}

		@Override
		public Object getItem(int position) {
			return mContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: a new cell is inflated and its icon and title views are looked up
			// once and kept in its tag, while a recycled cell reuses them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.online_category_grid_item, null);
				CircleImageView iv = (CircleImageView) convertView
						.findViewById(R.id.online_catefory_grid_item_image);
				TextView tv = (TextView) convertView
						.findViewById(R.id.online_catefory_grid_item_title);
				holder = new ViewHolder();
				holder.icon = iv;
				holder.title = tv;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = mContents.get(position).getTitle();

			// A non-null thumbnail is loaded asynchronously. The listener sets the bitmap on the
			// view it is handed only when the load produced a bitmap that has not been recycled.
			if (mContents.get(position).getThumb() != null) {
				mApp.getImageLoader().displayImage(
						mContents.get(position).getThumb(), holder.icon,
						mImageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null
										&& !loadedImage.isRecycled()) {
									CircleImageView ci = (CircleImageView) view;
									ci.setImageBitmap(loadedImage);
								}
							}
						});
			} else {
				// Built-in icons for known categories without a thumbnail
				if (title.equals("儿歌")) {
					holder.icon.setImageResource(R.drawable.child_music);
				} else if (title.equals("音乐")) {
					holder.icon.setImageResource(R.drawable.music1);
				} else if (title.equals("国学")) {
					holder.icon.setImageResource(R.drawable.sinology);
				} else if (title.equals("英语")) {
					holder.icon.setImageResource(R.drawable.english);
				} else if (title.equals("科普")) {
					holder.icon.setImageResource(R.drawable.popular_science);
				} else if (title.equals("绘本故事")) {
					holder.icon.setImageResource(R.drawable.illustrated_story);
				} else if (title.equals("童话故事")) {
					holder.icon.setImageResource(R.drawable.fairy_tale_story);
				} else if (title.equals("睡前故事")) {
					holder.icon.setImageResource(R.drawable.bedtime_story);
				} else if (title.equals("历史故事")) {
					holder.icon.setImageResource(R.drawable.history_story);
				} else if (title.equals("成语故事")) {
					holder.icon.setImageResource(R.drawable.idiom_story);
				} else if (title.equals("儿童教育")) {
					holder.icon.setImageResource(R.drawable.child_edu);
				} else if(title.equals("最新推荐")){
					holder.icon.setImageResource(R.drawable.new_recommend);
				}else {
					// Any title not matched above gets the generic online icon, so every branch of
					// the no-thumbnail path sets some icon on the cell.
					holder.icon.setImageResource(R.drawable.main_online);
				}
			}
			holder.title.setText(title);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item is looked up by grid position in the same list the adapter shows, and is
		// passed under the "content" extra to the category activity.
		Intent music = new Intent(getActivity(),
				OnlineMusicClassfiyActivity.class);

		music.putExtra("content", mContents.get(position));
		
		startActivity(music);
	}

}
