/*
 * Shows the device's "music" content list fetched from a server and sends play and stop commands
 * for its items. onCreateView calls initView, which finds the views, shows the loading dialog and
 * starts the first fetch. Fetches run on worker threads and post their results to mHandler. On the
 * main thread, mHandler copies the result into mList up to showLimit rows. The adapter is built
 * once over mList, so later results are applied by clearing and refilling that same list and
 * notifying the adapter. onLoad, the list's load-more callback, fetches again after a one-second
 * delay.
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
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.xListView.LoadListView;

import java.util.ArrayList;

/**
 * 本地--全部音乐
 * 
 */
public class LocalMusicFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		LocalContentAdapter.deleteListener, LoadListView.ILoadListener, LocalContentAdapter.PlayListener {

	private final static String TAG = "LocalMusicFragment";

	/**
	 * The adapter is constructed with this list object. Results are written into it with clear and
	 * add rather than by assigning a new list, so the adapter and this fragment keep referring to
	 * the same rows.
	 */
	private ArrayList<localRecentInfo> mList;
	private LoadListView mListView;
	private LocalContentAdapter mAdapter;

	private RelativeLayout randomPlay;
	private RelativeLayout allStop;

	/**
	 * 加载的图片
	 */
	private ImageView emptyImage;
	/**
	 * 提示的内容
	 */
	private TextView emptyText;
	/**
	 * '无数据'，点击重新获取
	 */
	private RelativeLayout emptyRL;
	private RelativeLayout topRL;
	private View parentView;

	/**
	 * Read from preferences in initView, empty when the key is absent, and sent with every server
	 * request.
	 */
	String uid;
	String devSN;
	/**
	 * Sent as the content type in fetch and play requests and stored in each recent-play row
	 * written after a successful play.
	 */
	final String type = "music";
	/*************** dbHelper *********************/
	XihaDatabaseHelper dbHelper;

	private ProgressHUD mLoadDialog;

	/**
	 * Upper bound on how many fetched rows are copied into mList; mHandler lowers or raises it as
	 * results arrive.
	 */
	int showLimit = 500;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_local_content, container, false);
		initView();
		return parentView;
	}

	private void initView() {
		uid = Preferences.getPrefer(getActivity()).getString("uid", "");
		devSN = Preferences.getPrefer(getActivity()).getString("toyId", "");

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

		dbHelper = new XihaDatabaseHelper(getActivity());
		mList = new ArrayList<localRecentInfo>();
		// Shown before the request so that the reply handled in mHandler, or the offline branch,
		// can dismiss it.
		showDialog();

		mAdapter = null;
		// Returns at once, because the fetch runs on a worker thread. initData below therefore
		// builds the adapter over a still-empty mList, and the rows appear when message 1 refills
		// mList and notifies the adapter.
		requestGetDevContent(uid, devSN, type);
		initData();
	}


	/**
	 * The first call creates the adapter and registers this fragment as the list's load listener.
	 * Later calls hand mList to onDataChange.
	 */
	private void initData() {
		// showLimit starts at 500, so this scrolls toward the end of the loaded rows, or to the last row
		// if there are fewer.
		mListView.setSelection(showLimit);
		if (mAdapter == null) {
			// getActivity is null while the fragment is detached, and then no adapter is created.
			if (getActivity() == null || this == null) {
				return;
			} else {
				mListView.setInterface(this);
				mAdapter = new LocalContentAdapter(mList, getActivity(), this, this, type);
				mListView.setAdapter(mAdapter);
			}
		} else {
			mAdapter.onDataChange(mList);
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the fragment. Message codes: 1 is fetch success with a list, 2 is fetch
	 * failure, 3 is play success, and 4 is a fetch result that leaves showLimit unchanged.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:// 更新列表
				dismiss();
				// This is the response's contentList; it may be null, which takes the empty-layout
				// branch below.
				ArrayList<localRecentInfo> list = (ArrayList<localRecentInfo>) msg.obj;
				if (list != null && list.size() > 0) {
					mList.clear();// 清空mList
					// showLimit caps how many items are shown. When the result has at least showLimit items, the
					// first showLimit are copied and showLimit grows by 5 for the next load: 520 items with showLimit =
					// 500 show 500, then showLimit becomes 505. A shorter result shrinks showLimit to its size:
					// 300 items make showLimit = 300 and show all of them.
					if (showLimit <= list.size()) {
						for (int j = 0; j < showLimit; j++) {
							mList.add(list.get(j));
						}
						showLimit += 5;
					} else {
						showLimit = list.size();
						for (int j = 0; j < showLimit; j++) {
							mList.add(list.get(j));
						}
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setVisibility(View.VISIBLE);
					topRL.setVisibility(View.VISIBLE);
				} else {// 为空，显示空布局
					mListView.setVisibility(View.GONE);
					topRL.setVisibility(View.GONE);
					emptyRL.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				dismiss();
				showToast("网络请求失败，请重试");
				break;
			case 3:
				// Posted by requestPlayControl after the worker has already set the playing row,
				// so this only redraws.
				mAdapter.notifyDataSetChanged();
				break;
			case 4:// 点击加载更多，更新视图
				dismiss();
				ArrayList<localRecentInfo> list2 = (ArrayList<localRecentInfo>) msg.obj;
				// The same window rule as message 1, but showLimit is not grown here, so a repeated
				// message 4 shows the same number of rows.
				if (list2 != null && list2.size() > 0) {
					mList.clear();// 清空mList
					if (showLimit <= list2.size()) {
						for (int j = 0; j < showLimit; j++) {
							mList.add(list2.get(j));
						}
					} else {
						showLimit = list2.size();
						for (int j = 0; j < showLimit; j++) {
							mList.add(list2.get(j));
						}
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {// 为空，显示空布局
					mListView.setVisibility(View.GONE);
					topRL.setVisibility(View.GONE);
					emptyRL.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Only when the network is available does this fetch, on a worker thread. A code equal to "0",
	 * ignoring case, posts the list as message 1; any other code posts message 2. Offline, it
	 * dismisses the dialog and shows the error page instead of the list.
	 */
	private void requestGetDevContent(final String uid, final String devSN, final String type) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			emptyRL.setVisibility(View.GONE);
			topRL.setVisibility(View.GONE);
			new Thread(new Runnable() {
				public void run() {
					ServerResponse.XIHAgetDevContentResponse response = XihaServer.getInstance().getDevContent(uid,
							devSN, type);
					String code = response.code;
					if (code.equalsIgnoreCase("0")) {
						Log.e(TAG, "getDevContent " + type + " success code : " + code);
						ArrayList<localRecentInfo> list = response.contentList;
						Message msg = mHandler.obtainMessage();
						msg.obj = list;
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						String info = response.info;
						Log.e(TAG, "getDevContent " + type + " falure code : " + code + " -- info : " + info);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			dismiss();
			topRL.setVisibility(View.GONE);
			emptyRL.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setText("网络请求失败，请重试");
			mListView.setVisibility(View.GONE);
			emptyImage.setImageResource(R.drawable.ic_error_page);// 网络异常
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.changeHide(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Picks a uniform index in [0, size): with 10 rows and Math.random() = 0.37, i = 3. An
		// empty list does nothing.
		case R.id.local_content_random_play_rl:// 随机播放
			String control = "play";
			String mode = "local";
			int size = mList.size();
			if (size == 0) break;
			int i = (int) (Math.random() * size);
			String url = mList.get(i).getTitle();
			Log.e(TAG, "i =" + i + " url =" + url);
			// The item's title is sent as the url, and i is passed so a successful reply can mark
			// that row as playing.
			requestPlayControl(uid, devSN, control, mode, type, url, i, "", "", "", "", "");
			break;
		case R.id.local_content_stop:// 全部停止
			String control_stop = "pause";
			String mode_stop = "local";

			// A single "pause" request, carrying the first row's title, is sent through the
			// adapter's own requestPlayControl.
			if (mList.size() > 0) {
				String url_stop = mList.get(0).getTitle();
				mAdapter.requestPlayControl(uid, devSN, control_stop, mode_stop, type, url_stop, "", "", "", "", "");
				showToast("停止播放");
			}

			break;
		case R.id.local_content_empty_rl:
			// A tap on the empty layout fetches again, and initData rebinds mList to the adapter.
			requestGetDevContent(uid, devSN, type);
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread. On code "0", it stores a localRecentInfo built from url, devSN and
	 * type through insertLocalRecent, marks row i as playing in the adapter, and posts message 3
	 * to redraw. Any other code is only logged.
	 */
	private void requestPlayControl(final String uid, final String devSN, final String control, final String mode,
			final String type, final String url, final int i, final String filename, final String soundId,
			final String albumId, final String offset, final String limit) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().playControl(uid, devSN,
						control, mode, type, url, filename, soundId, albumId, offset, limit);
				String code = response.code;
				if (code.equalsIgnoreCase("0")) {
					Log.e(TAG, "playControl " + control + " code = " + code + " url = " + url);
					/******** 插入数据库 ************/
					localRecentInfo info = new localRecentInfo(null, url, devSN, type);
					long result = dbHelper.insertLocalRecent(info);
					Log.e(TAG, "共" + result + "行数据");
					/******** 更新UI **************/
					mAdapter.playing(i);
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					String info = response.info;
					Log.e(TAG, "playControl " + control + " code = " + code + " -- info : " + info);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the dialog so that a fetch still pending when the fragment is destroyed does not
		// leave it showing.
		dismiss();
	}

	private void showToast(String content) {
		// A reply may come after the fragment has left its activity.
		if (getActivity() != null)
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void deleteOnClick(TextView delete, ImageView deleteImg, ImageView isPlay, TextView name, ImageView playImg,
			TextView play) {
		// The reply may come after the fragment has left its activity.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Passing -1 clears the playing mark before the redraw.
				mAdapter.playing(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onLoad() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMoreData();
				initData();
				mListView.loadComplete();
			}
		}, 1000);
	}

	private void requestMoreData() {
		/**** 加载更多 *******/
		requestGetDevContent(uid, devSN, type);
	}

	private void requestGetDevData(final String uid, final String devSN, final String type) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			emptyRL.setVisibility(View.GONE);
			// Same fetch as requestGetDevContent, but the top bar is shown and the result goes to
			// message 4, which does not grow showLimit.
			topRL.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					ServerResponse.XIHAgetDevContentResponse response = XihaServer.getInstance().getDevContent(uid,
							devSN, type);
					String code = response.code;
					if (code.equalsIgnoreCase("0")) {
						Log.e(TAG, "getDevContent " + type + " success code : " + code);
						ArrayList<localRecentInfo> list = response.contentList;
						Message msg = mHandler.obtainMessage();
						msg.obj = list;
						msg.what = 4;
						mHandler.sendMessage(msg);
					} else {
						String info = response.info;
						Log.e(TAG, "getDevContent " + type + " falure code : " + code + " -- info : " + info);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// Offline, it shows the same error page as requestGetDevContent, but with a different
			// message.
			dismiss();
			topRL.setVisibility(View.GONE);
			emptyRL.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setText("网络未连接");
			mListView.setVisibility(View.GONE);
			emptyImage.setImageResource(R.drawable.ic_error_page);// 网络异常
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// 当隐藏了该Fragment的时候，再显示时调用改方法恢复UI
			mAdapter.resetUi();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void playOnClick(String control, String title) {
		// Sends a broadcast with the "com.irayrobot.local.play" action, carrying the control word
		// and the item's title as extras.
		Intent intent = new Intent("com.irayrobot.local.play");
		intent.putExtra("control", control);
		intent.putExtra("playName", title);
		// The reply may come after the fragment has left its activity.
		if (getActivity() != null)
			getActivity().sendBroadcast(intent);
	}

	/**
	 * The dialog is created once and reused, and show is skipped while it is already visible.
	 */
	private void showDialog() {
		if (mLoadDialog == null || !mLoadDialog.isShowing()) {
			if (mLoadDialog == null) {
				mLoadDialog = ProcessDialogUtils.showProcessDialog(getActivity(), "正在加载...", null);
			}
			mLoadDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog has been created or it is already hidden.
	 */
	private void dismiss() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
