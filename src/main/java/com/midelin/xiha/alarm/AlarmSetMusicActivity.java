/*
 * Lists alarm sound names from the alarm_files string array, marks the current one, and broadcasts
 * the index of a tapped entry. onCreate loads the names and attaches SetMusicAdapter. It then sets
 * curIndex to the entry whose name, without ".mp3", equals the "alarmMusic" extra, ignoring case.
 * SetMusicAdapter reads musicContent and curIndex on every getView, so both must be set before the
 * list redraws. onItemClick changes curIndex, refreshes the list and sends a "com.irayrobot.music"
 * broadcast carrying the position.
 */
package com.midelin.xiha.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

/**
 * 闹钟设置界面 设置闹钟声音
 */
public class AlarmSetMusicActivity extends BaseActivity implements
		OnItemClickListener {
	private static final String TAG = "AlarmSetMusicActivity";
	private ListView mListView;
	private LayoutInflater inflater;
	private SetMusicAdapter mAdapter;
	/**
	 * The intent extra read in onCreate replaces this value, which can leave it null.
	 */
	private String mp3Name = "快起床快起床";
	/**
	 * Row that shows the mark; it stays 0, the first row, when no name matches the extra.
	 */
	private int curIndex;
	private String[] musicContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_alarm_clock_music);
		musicContent = getResources().getStringArray(R.array.alarm_files);
		findViewById(R.id.alarm_music_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.alarm_music_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new SetMusicAdapter();
		mListView.setAdapter(mAdapter);
		mp3Name = getIntent().getStringExtra("alarmMusic");
		if (mp3Name != null && !mp3Name.equals("")) {
			Log.e(TAG, "mp3Name : " + mp3Name);
		}
		int i = 0;
		// If several entries match, the last one wins. A null mp3Name matches nothing, because
		// equalsIgnoreCase(null) is false. Example: "Wake.mp3" becomes "Wake" and matches an extra
		// of "wake".
		for (String s : musicContent) {
			if (s.replace(".mp3", "").equalsIgnoreCase(mp3Name)) {
				curIndex = i;
			}
			i++;
		}
		// curIndex is set after the adapter was attached, so the list has to be redrawn to move
		// the mark.
		mAdapter.notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView isSelected;
		TextView text;
	}

	public class SetMusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicContent.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated only when none is passed in, and its child
			// views are cached in the row's tag.
			if (converView == null) {
				inflater = LayoutInflater.from(AlarmSetMusicActivity.this);
				converView = inflater.inflate(R.layout.alarm_date_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) converView
						.findViewById(R.id.alarm_date_item_date);
				holder.isSelected = (ImageView) converView.findViewById(R.id.alarm_date_item_iv_arrow);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			// Every bound row sets the visibility explicitly, so a recycled row never keeps a mark
			// from its earlier position.
			if (curIndex == position) {
				holder.isSelected.setVisibility(View.VISIBLE);
			} else {
				holder.isSelected.setVisibility(View.INVISIBLE);
			}
			String str = musicContent[position].replace(".mp3", "");
			holder.text.setText(str);
			return converView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		curIndex = position;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.irayrobot.music");
				// The extra is the row position in alarm_files, not the sound name.
				intent.putExtra("music", position);
				sendBroadcast(intent);
			}
		});
	}
}
