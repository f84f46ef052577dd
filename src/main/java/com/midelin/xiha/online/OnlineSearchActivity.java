/*
 * Lets the user type a keyword, sends it to XihaServer on a worker thread and shows the matching
 * online items in a list backed by onlineMusicContentAdapter. Each server outcome (results, a
 * no-results toast or a logged failure) is handled back on the UI thread, where the progress
 * dialog is closed. The adapter calls back here for play, download, delete and row taps. Play
 * requests are stored in Preferences and broadcast rather than played directly, while this
 * activity listens on the application's shared MediaPlayer to clear the adapter's playing row when
 * a track ends.
 */
package com.midelin.xiha.online;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.onlineMusicContentAdapter;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.bean.SearchInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.util.ToyApp;

import java.util.ArrayList;

public class OnlineSearchActivity extends BaseActivity implements
		View.OnClickListener, onlineMusicContentAdapter.DownloadListener,
		onlineMusicContentAdapter.PlayListener,
		MediaPlayer.OnCompletionListener, AdapterView.OnItemClickListener,
		onlineMusicContentAdapter.DeleteListener {
	private static final String TAG = "OnlineSearchActivity";
	private EditText searchEdit;
	private TextView tvSearch;
	private ImageView mDelete;
	private ListView mListView;
	/**
	 * Current results; after a successful search this is the response's own list, cleared and
	 * refilled with copied items.
	 */
	private ArrayList<OnlineMediaItem> mList;
	private onlineMusicContentAdapter mAdapter;
	/**
	 * Reassigned for every copied result and on each play request, so it ends up holding the last
	 * item built or played.
	 */
	private OnlineMediaItem item;
	private ProgressHUD mLoadDialog;
	private SearchInfo info;

	XihaApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_online_search);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mApp = (XihaApplication) getApplication();
		// Registering on the application's player means a track started from this screen reports
		// its end to onCompletion below.
		mApp.getPlayer().setOnCompletionListener(this);
		initView();
	}

	private void initView() {
		tvSearch = (TextView) this.findViewById(R.id.search_cancle);
		tvSearch.setOnClickListener(this);
		searchEdit = (EditText) this.findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(watcher);
		mDelete = (ImageView) this.findViewById(R.id.search_delete);
		mDelete.setOnClickListener(this);
		// Whitespace-only text counts as empty here, so the clear icon starts hidden until real
		// text is typed.
		if (searchEdit.getText().toString().trim().equals("")
				|| searchEdit.getText().toString().trim() == null) {
			mDelete.setVisibility(View.GONE);
		}
		mListView = (ListView) this.findViewById(R.id.search_listview);
		mListView.setOnItemClickListener(this);
		mList = new ArrayList<OnlineMediaItem>();
		item = new OnlineMediaItem();
		mAdapter = new onlineMusicContentAdapter(this, this, this, "search",
				false, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancle:
			final String text = searchEdit.getText().toString();
			// Only a fully empty string is rejected; text made of spaces is not trimmed and is
			// still sent as the keyword.
			if (text == null || "".equals(text)) {
				showToast("内容为空！");
			} else {
				// The dialog opens before the request starts, and every outcome of searchContent
				// closes it.
				showDialog("搜索中...");
				searchContent(text);
			}
			break;
		case R.id.search_delete:
			searchEdit.setText("");
			break;
		default:
			break;
		}
	}

	/*
	 * 下载搜索内容
	 */
	private  void searchContent(final String keyword) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The server call blocks, so it runs on a plain thread; every view and adapter change
			// is posted back through runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					final ServerResponse.XIHAGetSearchContentResponse response = XihaServer
							.getInstance().getSearchContent(keyword);
					final String code = response.code;
					// Code "0" means results, "1" means nothing found, and any other code is only
					// logged.
					if (code.equals("0")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismiss();
								mList = response.dataArrayList;
								// An empty or missing list closes the dialog and leaves the old
								// results on screen, with no toast.
								if(mList == null || mList.size()<=0){
									return;
								}
								Log.e(TAG,"getSearchContent success code : "
										+ code +" "+mList.size());
								Log.e(TAG, mList.toString());
								ArrayList<OnlineMediaItem> info = new ArrayList<OnlineMediaItem>();
								// Copies each result field by field, moving the server's openId
								// into id; for 3 results, info ends with 3 new items.
								for(int i=0;i<mList.size();i++){
									item = new OnlineMediaItem();
									item.setId(mList.get(i).getOpenId());
									item.setTitle(mList.get(i).getTitle());
									item.setPath(mList.get(i).getPath());
									item.setThumb(mList.get(i).getThumb());
									item.setType(mList.get(i).getType());
									item.setSize(mList.get(i).getSize());
									item.setAlbumId(mList.get(i).getAlbumId());
									info.add(item);
								}
								
								// The copies are built before this clear, because clearing first
								// would empty the list the loop reads from.
								mList.clear();
								mList.addAll(info);
								if(mList != null && mList.size() > 0){
									mAdapter.updateData(mList);
									mAdapter.setEnableDownload(true);
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					} else if (code.equals("1")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismiss();
								showToast("没有搜索到内容");
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismiss();
								Log.e(TAG ,"getSearchContent falure code : "
										+ code + " -- info : " + String.valueOf(info));
							}
						});
					}
				}
			}).start();

		} else {
			// Without a network no thread starts; the dialog is closed and no message is shown.
			dismiss();
		}
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both onTextChanged and afterTextChanged apply the same rule: clear icon hidden for blank
	 * text, shown otherwise.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (searchEdit.getText().toString().trim().equals("")
					|| searchEdit.getText().toString().trim() == null) {
				mDelete.setVisibility(View.GONE);
			} else {
				mDelete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (searchEdit.getText().toString().trim().equals("")
					|| searchEdit.getText().toString().trim() == null) {
				mDelete.setVisibility(View.GONE);
			} else {
				mDelete.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Switches the tapped row to its downloaded state and makes it unclickable; posting to the UI
	 * thread lets the adapter call this from any thread.
	 */
	@Override
	public void downloanOnClick(final TextView download,
			final RelativeLayout download_rl, final ImageView downloadImg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				downloadImg.setImageResource(R.drawable.download_complete);
				download.setText("已下载");
				download_rl.setClickable(false);
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void playOnClick(OnlineMediaItem info, String control) {
		// Path and title are saved to Preferences before the broadcast, and playback itself is
		// left to whatever receives the action.
		ToyApp.play = 1;
		item = new OnlineMediaItem();
		item = info;
		Log.e(TAG, item.getTitle() +"--" +item.getPath());
		Preferences.getPrefer(getApplicationContext()).putString("path", item.getPath());
		Preferences.getPrefer(getApplicationContext()).putString("title", item.getTitle());
		Intent intent = new Intent("com.irayrobot.toy.play");
		intent.putExtra("OnlineMediaItem", info);
		intent.putExtra("mode", control);
		sendBroadcast(intent);
	}

	private void showDialog(String content) {
		// The dialog is created once and reused, so the content text only takes effect on the
		// first call.
		if (mLoadDialog == null || !mLoadDialog.isShowing()) {
			if (mLoadDialog == null)
				mLoadDialog = ProcessDialogUtils.showProcessDialog(this,
						content, null);
			mLoadDialog.show();
		}
	}

	private void dismiss() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mApp.stopPlayer();
		mAdapter.setCurrentPosition(-1);
		mAdapter.notifyDataSetChanged();
		Log.e(TAG, "play completion");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps are handed to the adapter's changeHide with the tapped position.
		mAdapter.changeHide(position);
	}

	/**
	 * Deletions do nothing on this screen; the result list is not reloaded.
	 */
	@Override
	public void deleteOnclick(boolean isDelete) {
		
	}
}
