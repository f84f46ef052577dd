/*
 * Shows the play history: on creation it reads the history from the OnlineContentManager singleton
 * and hands it to an adapter that calls back here for row taps, downloads and deletions. After a
 * deletion the whole history is read again and the list redrawn. Leaving through the back view
 * stops the application's player before finishing.
 */
package com.midelin.xiha.online;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.onlineMusicContentAdapter;
import com.midelin.xiha.bean.OnlineMediaItem;

import java.util.ArrayList;

/**
 * 播放历史
 *
 */
public class PlaybackHistory extends Activity implements AdapterView.OnItemClickListener,
		onlineMusicContentAdapter.PlayListener, onlineMusicContentAdapter.DownloadListener,
		onlineMusicContentAdapter.DeleteListener {
	private ListView mListView;
	private onlineMusicContentAdapter mAdapter;
	onlineMusicContentAdapter.DownloadListener dListener;
	onlineMusicContentAdapter.DeleteListener deleteListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_history);
		initView();
		loadHistory();
	}

	private void initView() {
		findViewById(R.id.online_history_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stopping the shared player first keeps a track started from this list
						// from playing on after the screen closes.
						XihaApplication myApplication = (XihaApplication) getApplication();
						myApplication.stopPlayer();
						finish();
					}
				});
		mListView = (ListView) findViewById(R.id.online_history);
		mListView.setOnItemClickListener(this);
		// This activity is passed as all three adapter listeners, so play, download and delete
		// callbacks all arrive here.
		mAdapter = new onlineMusicContentAdapter(this, this, this, "", true,
				this);
		mListView.setAdapter(mAdapter);

	}

	private void loadHistory() {
		// The adapter gets exactly the list the manager returns, with no copying or filtering.
		ArrayList<OnlineMediaItem> info = OnlineContentManager.getInstance(
				(XihaApplication) getApplication()).getHistory();
		Log.e("his", "history info:" + String.valueOf(info.toString()));
		mAdapter.updateData(info);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.changeHide(position);

	}

	@Override
	public void downloanOnClick(final TextView download,
			final RelativeLayout download_rl, final ImageView downloadImg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Marks the row downloaded and makes it unclickable; it runs on the UI thread
				// because it changes views.
				download.setText("已下载");
				downloadImg.setImageResource(R.drawable.download_complete);
				download_rl.setClickable(false);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Play taps have no effect on this screen.
	 */
	@Override
	public void playOnClick(OnlineMediaItem info, String control) {

	}

	/**
	 * The isDelete flag is ignored; any delete callback reloads the full history so the list
	 * matches the manager.
	 */
	@Override
	public void deleteOnclick(boolean isDelete) {
		ArrayList<OnlineMediaItem> history = OnlineContentManager.getInstance(
				(XihaApplication) getApplication()).getHistory();
		mAdapter.updateData(history);
		mAdapter.notifyDataSetChanged();
	}

}
