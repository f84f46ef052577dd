/*
 * Shows the story items stored on the toy in a paged list and sends play and pause commands for
 * them. Content is fetched on a background thread through XihaServer and handed to mHandler, which
 * refills mList; the adapter is built over that same mList, so a refill reaches the screen through
 * notifyDataSetChanged. showLimit caps how many fetched items are shown, and it grows by five on
 * each reload that returns more items than that cap, which is how onLoad at the end of the list
 * shows more rows. Random play runs its own request, records the played title in the local
 * database and marks that row as playing.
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
 * Acts as its own click, item-click, load-more and adapter callback listener, so the list view and
 * adapter call back into this instance.
 */
public class LocalStoryFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, LocalContentAdapter.deleteListener, LoadListView.ILoadListener, LocalContentAdapter.PlayListener {
	
	private static final String TAG = "LocalStoryFragment";
	
	private View parentView;
	private LoadListView mListView;
	private LocalContentAdapter mAdapter;
	private ArrayList<localRecentInfo> mList;
	
	private RelativeLayout emptyRL;
	private RelativeLayout topRL;
	private RelativeLayout allStop;
	private ImageView emptyImage;
	private TextView emptyText;
	
	private ImageView multipleChoice;
	
	private RelativeLayout randomPlay;
	private ProgressHUD mLoadDialog;
	
	/**
	 * Content type sent with every fetch and play request and given to the adapter; fixed to story
	 * here.
	 */
	String type = "story";
	String uid;
	String devSN;

	XihaDatabaseHelper dbHelper;
	
	/**
	 * Upper bound on the items copied into mList; each successful fetch with items rewrites it in
	 * mHandler.
	 */
	int showLimit =500;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_local_content, container, false);
		initView();
		return parentView;
	}

	private void initView() {
		// Both ids come from preferences and are empty strings when no account or toy has been
		// saved.
		uid  = Preferences.getPrefer(getActivity()).getString("uid", "");
		devSN = Preferences.getPrefer(getActivity()).getString("toyId", "");
		
		mListView = (LoadListView)parentView.findViewById(R.id.local_content_listview);//ListView
		mListView.setOnItemClickListener(this);
		emptyRL = (RelativeLayout)parentView.findViewById(R.id.local_content_empty_rl);//空白页 RelativeLayout
		emptyImage = (ImageView)parentView.findViewById(R.id.local_content_empty);//空白页 ImageView 
		emptyText = (TextView)parentView.findViewById(R.id.local_content_empty_text);//空白页 TextView 
		topRL = (RelativeLayout)parentView.findViewById(R.id.local_content_top_rl);//头布局 RelativeLayout 
		emptyRL.setOnClickListener(this);
		randomPlay = (RelativeLayout)parentView.findViewById(R.id.local_content_random_play_rl);//随机播放 RelativeLayout
		randomPlay.setOnClickListener(this);
		allStop = (RelativeLayout)parentView.findViewById(R.id.local_content_stop);//全部停止
		allStop.setOnClickListener(this);
		multipleChoice = (ImageView) parentView.findViewById(R.id.local_content_multiple_choice);
		multipleChoice.setOnClickListener(this);
		
		dbHelper = new XihaDatabaseHelper(getActivity());//数据库
		
		mList = new ArrayList<localRecentInfo>();
		// The loading dialog stays up until mHandler handles the reply or the network check fails.
		showDialog();
		
		// Null makes initData build a new adapter instead of refreshing an old one.
		mAdapter = null;
		
		// The fetch is asynchronous, so initData below attaches the adapter over the still-empty
		// mList first and the reply fills that list later.
		requestGetDevContent(uid, devSN, type);//请求网络获取内容
		initData();
	}
	private void initData(){
		// Scrolls to position showLimit, the end of the shown range.
		mListView.setSelection(showLimit);
		if(mAdapter == null){
			// The adapter needs the activity as its context, so nothing is attached while the
			// fragment is detached; mAdapter then stays null and a later call tries again.
			if (getActivity() != null && this != null) {
				mListView.setInterface(this);
			    mAdapter = new LocalContentAdapter(mList , getActivity(), this, this, type);
		        mListView.setAdapter(mAdapter);
		     }
		}else{
			// Hands the current mList to the existing adapter, which is the path onLoad takes
			// after each reload.
			mAdapter.onDataChange(mList);
		}
	}
	
	
	/**
	 * Ignores the row views it receives; playing(-1) clears the playing row and the redraw is
	 * posted to the UI thread.
	 */
	@Override
	public void deleteOnClick(TextView delete, ImageView deleteImg,
			ImageView isPlay, TextView name, ImageView playImg, TextView play) {
		//停止播放
		// The reply may come after the fragment has left its activity.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.playing(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 请求网络获取内容(故事/音乐/国学/英语/安全/拼音)
	 *
	 * @param type
	 */
	private void requestGetDevContent(final String uid, final String devSN, final String type) {
		// Without a network no request is made and the error page is shown instead.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Hides both the empty page and the header while loading; mHandler shows the right one
			// when the reply arrives.
			emptyRL.setVisibility(View.GONE);
			topRL.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits half a second before the request; an interrupt is only printed and
						// the request still goes out.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ServerResponse.XIHAgetDevContentResponse response = XihaServer.getInstance().getDevContent(uid, devSN, type);
					String code = response.code;
					// Code "0" means success; the list goes to mHandler as what 1, and any other
					// code as what 2 with no payload.
					if (code.equalsIgnoreCase("0")) {
						Log.e(TAG, "getDevContent story success code : " + code);
						ArrayList<localRecentInfo> list = response.contentList;
						Message msg = mHandler.obtainMessage();
						msg.obj = list;
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						String info = response.info;
						Log.e(TAG, "getDevContent story falure code : " + code + " -- info : " + info);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// Closes the dialog opened by showDialog, since no reply will come to close it.
			dismiss();
			mListView.setVisibility(View.GONE);
			topRL.setVisibility(View.GONE);
			emptyRL.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setText("网络请求失败，请重试");
			emptyImage.setImageResource(R.drawable.ic_error_page);
		}
	}
	
	//获取网络内容后更新UI
	Handler mHandler = new Handler() {
		// Dispatches on msg.what: 1 carries a fetched list, 2 a failed fetch, 3 a play state
		// change to redraw.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
		
			case 1:
				dismiss();
				@SuppressWarnings("unchecked")
				ArrayList<localRecentInfo> requestlist = (ArrayList<localRecentInfo>) msg.obj;
				// A null or empty list hides the list and header and shows the empty page; the
				// dialog is already closed either way.
				if (requestlist != null && requestlist.size() >0) {
					
					// Cleared first so a reload replaces the shown items instead of adding to
					// them.
					mList.clear();
					// The list shows at most showLimit items, and showLimit starts at 500. With 600 items, the
					// first 500 are copied and showLimit becomes 505. With 120 items, showLimit becomes 120 and
					// all 120 are copied; a later reply of 130 copies 120 and sets showLimit to 125.
					if (showLimit <= requestlist.size()) {
						for (int j = 0; j < showLimit; j++) {
							mList.add(requestlist.get(j));
						}
						showLimit = showLimit + 5;
					}else {
						showLimit = requestlist.size();
						for (int j = 0; j < showLimit; j++) {
							mList.add(requestlist.get(j));
						}
					}
					
					// Refreshes the adapter that initData built over this same mList.
					mAdapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
					topRL.setVisibility(View.VISIBLE);
				    } else {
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
				// Redraws the rows after requestPlayControl has marked the playing index.
				mAdapter.notifyDataSetChanged();
				
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		mAdapter.changeHide(position);
	}


	@Override
	public void onClick(View v) {
		String control;
		String mode;
		switch (v.getId()) {
//随机播放
		case R.id.local_content_random_play_rl:
			control = "play";
			mode = "local";
			
			int size = mList.size();
			if (size > 0) {
				// Picks an index from 0 to size-1; with 4 items, 0 to 3.
				int i = (int) (Math.random()*size);
				// The chosen item's title is what gets sent as the url of the play request.
				String url = mList.get(i).getTitle();
				
				Log.e(TAG, "i =" + i + " url ="+ url);
				
				// On success, row i is marked as playing.
				requestPlayControl(uid, devSN, control, mode, type, url, i, "", "");
			}
			break;
			
//全部停止
		case R.id.local_content_stop:
			control = "pause";
			mode = "local";
			// Pause is sent with the first title as its url; nothing happens on an empty list, and
			// the toast shows without waiting for any reply.
			if (mList.size() > 0) {
				String url_stop = mList.get(0).getTitle();
				mAdapter.requestPlayControl(uid, devSN, control, mode, type, url_stop,"", "", "", "", "");
				showToast("停止播放");
			}
			break;
		case R.id.local_content_multiple_choice:
			// Passes only the shown items, at most showLimit of them, as the data extra.
			startActivity(new Intent(getActivity(), BatchOperationActivity.class).putExtra("data", mList));
			break;
//刷新页面
		case R.id.local_content_empty_rl:
			// Tapping the empty or error page retries the fetch; the loading dialog is not
			// reopened for the retry.
			requestGetDevContent(uid, devSN, type);
			initData();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Sends a play command on a background thread; on code 0 it stores the title as a recent item
	 * in the database, marks row i as playing and posts message 3 so the redraw runs through
	 * mHandler.
	 */
	private void requestPlayControl(final String uid, final String devSN, final String control, final String mode, 
			final String type, final String url, final int i, final String offset, final String limit) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().playControl(uid, devSN, control, mode, 
						type, url, "", "", "", "", "");
				String code = response.code;
				if (code.equalsIgnoreCase("0")) {
					Log.e(TAG, "playControl "+ control + " code = " + code + " url = "+ url);
					
					// Records the played title with the device and type; the first constructor
					// argument is null.
					localRecentInfo info = new localRecentInfo(null, url, devSN, type) ;
					// The returned value is only logged.
					long result = dbHelper.insertLocalRecent(info);
					Log.e(TAG, "共"+result+"行数据");
					
					mAdapter.playing(i);
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					String info = response.info;
					Log.e(TAG, "playControl "+ control + " code = " + code + " -- info : " + info);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case no reply has closed it yet.
		dismiss();
	}

	private void showToast(String content) {
		// A reply may come after the fragment has left its activity.
		if (getActivity() != null)
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}
	
	// Listview加载更多数据接口回调
	@Override
	public void onLoad() {
		// Waits one second, then re-fetches; initData and loadComplete run at once, before the new
		// reply arrives, so the added rows appear only when mHandler later refills mList.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				requestMoreData();
                // 加载更多数据，刷新adapter
                initData();
                // 执行完毕，更新UI界面
                mListView.loadComplete();
			}
		} , 1000);
	}
	
	private void requestMoreData(){
		// Fetches the whole list again rather than a page; showLimit decides how many items are
		// shown.
		requestGetDevContent(uid, devSN, type);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Resets the adapter's play state when the fragment is hidden; nothing is done when it is
		// shown again.
		if(hidden){
			mAdapter.resetUi();
		}
		
		
	}

	@Override
	public void playOnClick(String control, String title) {
		// Row playback goes out as a broadcast carrying the control and title, not through the
		// server call used by random play.
		Intent intent = new Intent("com.irayrobot.local.play");
		intent.putExtra("control", control);
		intent.putExtra("playName", title);
		// The reply may come after the fragment has left its activity.
		if (getActivity() != null)
			getActivity().sendBroadcast(intent);
		
	}
	
	private void showDialog() {
		// The dialog is created once and reused; show is skipped while it is already visible.
		if (mLoadDialog == null || !mLoadDialog.isShowing()) {
			if (mLoadDialog == null) {
				mLoadDialog = ProcessDialogUtils.showProcessDialog(getActivity(), "正在加载...", null);
			}
			mLoadDialog.show();
		}
	}

	private void dismiss() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
	
}
