/*
 * Shows the device's recently played list, read from the local database through dbHelper rather
 * than from the server, and sends play and stop requests through the adapter. onCreateView reads
 * up to showLimit rows in initView, then updataView builds the adapter or shows the empty layout.
 * Loading more re-reads the rows with showLimit raised by 5. Deleting re-reads them into the same
 * list object, and showing the fragment again re-reads and rebinds them. The multiple-choice
 * button opens BatchOperationActivity with the current rows.
 */
package com.midelin.xiha.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.R;
import com.midelin.xiha.adapter.LocalContentAdapter;
import com.midelin.xiha.bean.localRecentInfo;
import com.midelin.xiha.db.XihaDatabaseHelper;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.xListView.LoadListView;

import java.util.ArrayList;

/**
 * 本地--最近播放
 * 
 */
public class LocalRecentFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		LocalContentAdapter.deleteListener, LoadListView.ILoadListener, LocalContentAdapter.PlayListener {

	private final static String TAG = "LocalRecentFragment";

	/**
	 * Replaced by a new list on load-more and when the fragment is shown again, but refilled in
	 * place after a delete.
	 */
	private ArrayList<localRecentInfo> mArrayList;

	private LoadListView mListView;
	private LocalContentAdapter mAdapter;

	private ImageView multipleChoice;
	private RelativeLayout randomPlay;
	private RelativeLayout allStop;

	private ImageView emptyImage;
	private TextView emptyText;
	/**
	 * '无数据'，点击重新获取
	 */
	private RelativeLayout emptyRL;
	private RelativeLayout topRL;
	private View parentView;

	String uid;
	String devSN;
	/**
	 * Passed to the adapter and to the stop request. Random play sends each item's own type
	 * instead.
	 */
	String type = "recent";
	
	/**
	 * Row count passed to getLocalRecent; it grows by 5 on each load-more.
	 */
	int showLimit = 500;

	XihaDatabaseHelper dbHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_local_content, container, false);
		initView();
		updataView();
		return parentView;
	}

	private void initView() {
		mListView = (LoadListView) parentView.findViewById(R.id.local_content_listview);
		mListView.setOnItemClickListener(this);

		emptyRL = (RelativeLayout) parentView.findViewById(R.id.local_content_empty_rl);
		emptyImage = (ImageView) parentView.findViewById(R.id.local_content_empty);
		emptyText = (TextView) parentView.findViewById(R.id.local_content_empty_text);
		topRL = (RelativeLayout) parentView.findViewById(R.id.local_content_top_rl);
		emptyRL.setOnClickListener(this);

		randomPlay = (RelativeLayout) parentView.findViewById(R.id.local_content_random_play_rl);
		randomPlay.setOnClickListener(this);
		allStop = (RelativeLayout) parentView.findViewById(R.id.local_content_stop);
		allStop.setOnClickListener(this);
		multipleChoice = (ImageView) parentView.findViewById(R.id.local_content_multiple_choice);
		multipleChoice.setOnClickListener(this);

		mArrayList = new ArrayList<localRecentInfo>();
		dbHelper = new XihaDatabaseHelper(getActivity());
		devSN = Preferences.getPrefer(getActivity()).getString("toyId", "");
		uid = Preferences.getPrefer(getActivity()).getString("uid", "");
		// The list starts from the database, read with 0 and showLimit (500), not from the server.
		mArrayList = dbHelper.getLocalRecent(devSN, 0, showLimit);
	}

	/**
	 * mAdapter is set to null first, so each call with rows builds a new adapter over mArrayList
	 * and registers the load listener. A null or empty list shows the empty layout and leaves
	 * mAdapter null.
	 */
	private void updataView() {
		emptyRL.setVisibility(View.GONE);
		topRL.setVisibility(View.GONE);
		mAdapter = null;
		if (mArrayList != null && mArrayList.size() > 0) {
			if (mAdapter == null) {
				if (getActivity() == null || this == null) {
					return;
				} else {
					mListView.setInterface(this);
					mAdapter = new LocalContentAdapter(mArrayList, getActivity(), this, this, type);
					mListView.setAdapter(mAdapter);
				}
			} else {
				mAdapter.onDataChange(mArrayList);
			}
		} else {
			topRL.setVisibility(View.GONE);
			emptyRL.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Message 0 redraws the list when an adapter exists.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.changeHide(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_content_random_play_rl:// 随机播放
			String control = "play";
			String mode = "local";
			int size = mArrayList.size();
			if (size == 0) break;
			// Picks a uniform index in [0, size); an empty list does nothing.
			int i = (int) (Math.random() * size);
			String url = mArrayList.get(i).getTitle();
			Log.e(TAG, "i =" + i + " url =" + url);
			String TYPE = mArrayList.get(i).getType();
			mAdapter.requestPlayControl(uid, devSN, control, mode, TYPE, url, "", "", "", "", "");
			// Unlike the music list, the row is marked as playing right away rather than after the
			// server replies.
			mAdapter.playing(i);// 点击谁谁播放
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.local_content_stop:// 全部停止
			String control_stop = "pause";
			String mode_stop = "local";
			// 停止全部--只需停止最顶上的播放，整体停止（所有都停）
			if (mArrayList.size() > 0) {
				String url_stop = mArrayList.get(0).getTitle();
				mAdapter.requestPlayControl(uid, devSN, control_stop, mode_stop, type, url_stop, "", "", "", "", "");
				showToast("停止播放");
			}

			break;
		case R.id.local_content_multiple_choice:
			// The ArrayList is passed through the putExtra(String, Serializable) overload.
			startActivity(new Intent(getActivity(), BatchOperationActivity.class).putExtra("data", mArrayList));
			break;
		case R.id.local_content_empty_rl:
			// Rebuilds the views from the rows already held, without reading the database again.
			updataView();
			break;
		default:
			break;
		}
	}

	private void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void deleteOnClick(final TextView delete, ImageView deleteImg, ImageView isPlay, TextView name,
			ImageView playImg, TextView play) {
		// Runs on the UI thread. It relabels the tapped row, reloads the rows, shows the empty
		// layout if none remain, and clears the playing mark.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				delete.setText("已删除");
				// Rows are re-read with 0 and the current showLimit. The result is copied into
				// mArrayList with clear and addAll, so the adapter's list object is kept.
				ArrayList<localRecentInfo> mList = dbHelper.getLocalRecent(devSN, 0, showLimit);
				if (mList != mArrayList) {
					mArrayList.clear();
					mArrayList.addAll(mList);

					if (mArrayList == null || mArrayList.size() == 0) {
						topRL.setVisibility(View.GONE);
						emptyRL.setVisibility(View.VISIBLE);
					}
				}
				mAdapter.playing(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoad() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMoreData();
				updataView();
				// After updataView, whose new adapter starts the list at the top.
				mListView.setSelection(showLimit);
				mListView.loadComplete();
			}
		}, 1000);
	}

	private void requestMoreData() {
		// The window grows by 5 per load: with showLimit = 500, the rows are read with 505 and showLimit becomes
		// 505.
		mArrayList = dbHelper.getLocalRecent(devSN, 0, showLimit + 5);
		showLimit += 5;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible, it re-reads the rows using the current showLimit. It
		// then reuses the adapter through onDataChange or creates one, and calls resetUi. An empty
		// read leaves the view unchanged.
		if (!hidden) {
			// 刷新
			mArrayList = dbHelper.getLocalRecent(devSN, 0, showLimit);
			if(mArrayList!=null && mArrayList.size()>0){
				topRL.setVisibility(View.GONE);
				emptyRL.setVisibility(View.GONE);
				if (mAdapter != null) {
					mAdapter.onDataChange(mArrayList);
					Log.e(TAG, "adapter not null");
				} else {
					mAdapter = new LocalContentAdapter(mArrayList, getActivity(), this, this, type);
					mListView.setAdapter(mAdapter);
					Log.e(TAG, "adapter is null");
				}
				mAdapter.resetUi();
			}
		}
	}

	@Override
	public void playOnClick(String control, String title) {
		// Sends a broadcast with the "com.irayrobot.local.play" action, carrying the control word
		// and the title as extras.
		Intent intent = new Intent("com.irayrobot.local.play");
		intent.putExtra("control", control);
		intent.putExtra("playName", title);
		// The reply may come after the fragment has left its activity.
		if (getActivity() != null)
			getActivity().sendBroadcast(intent);
	}

}
