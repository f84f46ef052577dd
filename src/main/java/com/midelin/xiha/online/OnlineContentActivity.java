/*
 * Shows the online content screen, which has a paged set of categories, a list of recommended
 * music and a bar for what the toy is playing. On create it restores the last played item from
 * preferences and the database, builds the views, then loads the category list through
 * OnlineContentManager and the shared ContentLoader, going down from the last category until a
 * music list is found. Between onResume and onStop a background thread asks the server every 3 s
 * for the toy's current track and posts the answer to MyHandler on the UI thread, which shows or
 * hides the bar. The bar's button sends play or stop requests to the server, and list play taps
 * send a broadcast that this activity's own receiver also handles; graceCount, reset by taps and
 * broadcasts, keeps polled answers from overriding the bar until five named polls have come in.
 */
package com.midelin.xiha.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.OnlineContentPagerAdapter;
import com.midelin.xiha.adapter.onlineMusicContentAdapter;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.util.ToyApp;
import com.midelin.xiha.view.CircleImageView;
import com.midelin.xiha.viewpager.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The activity itself is handed to the list adapter, the list, the shared player and the loading
 * dialog as their listener.
 */
public class OnlineContentActivity extends FragmentActivity implements View.OnClickListener, onlineMusicContentAdapter.DownloadListener,
		AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener, onlineMusicContentAdapter.PlayListener,
		onlineMusicContentAdapter.DeleteListener, DialogInterface.OnKeyListener {
	private static final String TAG = "OnlineContentActivity";
	private OnlineContentPagerAdapter mContentAdapter;
	private ViewPager 	mAllContent;
	private CirclePageIndicator mIndicator;
	
	private ListView mRecommed;
	private onlineMusicContentAdapter  mAdapter;
	private OnlineCategoryGridadapter mGridViewAdapter;
	private onlineMusicContentAdapter.DownloadListener dListener;

	private LinearLayout playLayout;
	private TextView playTitle;
	private CircleImageView playIcon;
	private ImageView playImg;
	
	/**
	 * True while the bar shows the pause icon; the bar button sends "stop" when it is true and
	 * "play" when it is false.
	 */
	private boolean isVoice;
	private ProgressHUD mLoadDialog;
	
	/**
	 * Last played item, rebuilt in onCreate and replaced by broadcasts and list taps; it may be
	 * null after the database query.
	 */
	OnlineMediaItem item;



	private String uid; 
	private String devSN;
	/**
	 * Mode of the last play request or broadcast; "play" means the pause icon is shown.
	 */
	String playControl = "";
	
	XihaApplication mApp;
	String path;
	String title;

	
	RotateAnimation animation;
	
	/**
	 * Written by the poll thread and read by onClick, which sends them back to the server in the
	 * bar's play and stop requests.
	 */
	private String localName = "";
	private String localType = "";
	private String localStatus = ""; // 1：播放
	private String localMode = "";
	/**
	 * Starts at 5 so polled results apply at once; taps and broadcasts set it to 0, and each poll
	 * that returns a name adds 1.
	 */
	private int graceCount = 5;
	
	boolean polling = true;
	/** The poll thread that is current; one left from before a stop ends at its next turn. */
	volatile Thread poller;
	/**
	 * Captured when the activity object is built, which the framework does on the main thread, so
	 * myHandler runs its messages on the UI thread and may touch views.
	 */
	Looper looper = Looper.myLooper();
	
	MyHandler myHandler = new MyHandler(looper);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_online_content);
		
		// Registered before the views exist and unregistered in onDestroy.
		register();

		mApp = (XihaApplication) getApplication();
		 // Lets onCompletion clear the list's playing row when the shared player finishes.
		 mApp.getPlayer().setOnCompletionListener(this);
		 
		 
		 //从SharedPreferences中取出audio的路径或者名字
		 path = Preferences.getPrefer(getApplicationContext()).getString("path", "");
		 title = Preferences.getPrefer(getApplicationContext()).getString("title", "");
		 
		 // The saved path and title are only a key; the database query replaces item with the
		 // stored record, or with null when none is found.
		 item = new OnlineMediaItem();
		 item.setPath(path);
		 item.setTitle(title);
		 
		 //从数据库中查询音频信息
		 item = mApp.getDBHelper().query(item);

		 // User and toy ids used by every poll and play request.
		 uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
		 devSN = Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
		 
		 initView();
		 loadOnlineContentType();

	}
	
	/**
	 * The dialog is built once and reused; a second call while it is showing does nothing, which
	 * lets loadRecommendData call this again at each level.
	 */
	private void showDialog()
	{
		if (mLoadDialog != null && mLoadDialog.isShowing())
		{
			return;
		}
		
		if (mLoadDialog == null)
		{
			mLoadDialog = ProcessDialogUtils.showProcessDialog(this, "正在加载...", null);
		}
		mLoadDialog.setOnKeyListener(this);
		mLoadDialog.show();
	}
	
	private void dismiss()
	{
		if (mLoadDialog != null && mLoadDialog.isShowing())
		{
			mLoadDialog.dismiss();
		}
	}
	
	/**
	 * Stops the shared loader before the default back handling, which also reaches finish() and
	 * stops it there.
	 */
	@Override
	public void onBackPressed() {
		XihaApplication app = (XihaApplication) getApplication();
		ContentLoader loader = app.getContentLoader();
		loader.stop();
		
		super.onBackPressed();
	}
		/**
		 * Handles the two play broadcasts, including the one this activity sends itself from
		 * playOnClick.
		 */
		BroadcastReceiver bReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("com.irayrobot.toy.play".equals(action)){
					item = (OnlineMediaItem) intent.getSerializableExtra("OnlineMediaItem");
					playControl = intent.getStringExtra("mode");
					if(item != null && !item.equals("")){
					playLayout.setVisibility(View.VISIBLE);
					playTitle.setText(item.getTitle());
					
					// The animation is rebuilt for each broadcast but started only from the
					// thumbnail callback, so a thumbnail returned at once is shown without
					// spinning.
					animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(10000);
					animation.setRepeatCount(Animation.INFINITE);
					animation.setRepeatMode(Animation.RESTART);
					// A non-null return is shown at once; otherwise the default icon stays until
					// the callback supplies a bitmap.
					Bitmap bt = mApp.getThumbLoader().loadData(item,
							new ThumbLoader.LoadedCallback() {

								@Override
								public void run(OnlineMediaItem image,
										Bitmap result, int tag) {
									if (result != null) {
										playIcon.startAnimation(animation);
										playIcon.setImageBitmap(result);
									}
								}
							}, 1);
					if (bt != null) {
						playIcon.setImageBitmap(bt);
					} else {
						playIcon.setImageResource(R.drawable.local_icon);
					}

					// Any mode other than "play" shows the play icon and marks the toy as not
					// playing.
					if(playControl.equals("play")){
						playImg.setImageResource(R.drawable.online_pause);
						isVoice = true;
					}else{
						playImg.setImageResource(R.drawable.online_play);
						isVoice = false;
					}
					}
				}else if("com.irayrobot.play.completion".equals(action)){
					playImg.setImageResource(R.drawable.online_play);
					playIcon.clearAnimation();
				}
				// Either broadcast resets the grace count, so the next five named polls, about 15
				// s at 3 s each, cannot change the icon or title.
				graceCount = 0;
			}
			
		};
		
	private void register(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.irayrobot.toy.play");
		iFilter.addAction("com.irayrobot.play.completion");
		registerReceiver(bReceiver, iFilter);
	}
	
	private void unRegister(){
		unregisterReceiver(bReceiver);
	}
	
	/**
	 * Wires the buttons, the play bar, the recommendation list and the category pager; it needs
	 * item set by onCreate first.
	 */
	private void initView() {	
		// 返回
		findViewById(R.id.online_content_back).setOnClickListener(this);
		findViewById(R.id.online_content_search).setOnClickListener(this);
	
		findViewById(R.id.recently_rl).setOnClickListener(this);

		playLayout = (LinearLayout) findViewById(R.id.online_content_play_ll);
		playTitle = (TextView) findViewById(R.id.online_content_play_title);
		// With no restored item the bar stays hidden until a broadcast or a poll shows it.
		if(item != null){
		playTitle.setText(item.getTitle());
		}else{
			playLayout.setVisibility(View.GONE);
		}
		playIcon = (CircleImageView) findViewById(R.id.online_content_play_icon);
		
		// Same pattern as the broadcast: a direct bitmap is used now, otherwise the default icon
		// shows until the callback fills it in.
		Bitmap bt = mApp.getThumbLoader().loadData(item,
				new ThumbLoader.LoadedCallback() {

					@Override
					public void run(OnlineMediaItem image,
							Bitmap result, int tag) {
						if (result != null) {
							playIcon.setImageBitmap(result);
						}
					}
				}, 1);
		if (bt != null) {
			playIcon.setImageBitmap(bt);
		} else {
			playIcon.setImageResource(R.drawable.local_icon);
		}

		playImg = (ImageView) findViewById(R.id.online_content_play);
		
		playImg.setOnClickListener(this);
		
		animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(10000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);

		mGridViewAdapter = new OnlineCategoryGridadapter(this);

		mRecommed = (ListView) findViewById(R.id.online_content_listvie);
		mRecommed.setOnItemClickListener(this);
		mAdapter = new onlineMusicContentAdapter(this, this, this, "", false,this);
		mRecommed.setAdapter(mAdapter);
		
		// The pager starts empty and gets its categories in initFirstPageData.
		mContentAdapter = new OnlineContentPagerAdapter(getSupportFragmentManager());
		mAllContent = (ViewPager) findViewById(R.id.online_content_types);
		mAllContent.setAdapter(mContentAdapter);
		
		mIndicator = (CirclePageIndicator) findViewById(R.id.online_content_indicator);
		mIndicator.setViewPager(mAllContent);
	}
	
	/**
	 * Each call assigns the new thread to poller before starting it, so an older poll thread fails
	 * the loop check on its next turn and ends.
	 */
	public void requestVoiceName(final String uid, final String devSN) {
			(poller = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						
						// Polls every 3 s while polling is true and this is still the current poller.
						// onStop clears the flag to end the loop, and onResume sets it again and
						// starts a fresh thread, which ends an older one still asleep.
						while(polling && poller == Thread.currentThread()){
						if (NetworkUtils
								.isNetworkAvailable(getApplicationContext())) {
							ServerResponse.XIHAServerBaseResponse.XIHAServerLocalVoiceNameResponse response = XihaServer
									.getInstance().GetVoiceName(uid, devSN);
							// Code 0 with data carries the track; code 1 sends message 2; any
							// other code sends nothing for this turn.
							int code = response.code;
							if (code == 0) {
								if (response.data != null) {
									// Both the text "null" and an empty name mean nothing is
									// playing, and message 0 hides the bar.
									if (!response.voiceName.equals("null")
											&& !response.voiceName.equals("")) {
										// Counts named polls since the last reset; after a reset
										// to 0 the fifth named poll brings it to 5 and MyHandler
										// applies results again.
										graceCount++;
										localName = response.voiceName;
										localStatus = response.status;
										localMode = response.mode;
										// Type "2" is kept as story, "1" as music and anything
										// else as other; the bar button sends this value back in
										// its request.
										if (response.type.equals("2")) {
											localType = "story";
										} else if (response.type.equals("1")) {
											localType = "music";
										} else {
											localType = "other";
										}
										// Status "1" sends message 1 (pause icon and track name);
										// any other status sends message 4 (play icon).
										if (localStatus.equals("1")) {
											Message message = myHandler
													.obtainMessage();
											message.what = 1;
											message.obj = response.voiceName;
											message.sendToTarget();
										} else {
											Message message = myHandler
													.obtainMessage();
											message.what = 4;
											message.obj = response.voiceName;
											message.sendToTarget();
										}
									} else {
										Message message = myHandler
												.obtainMessage();
										message.what = 0;
										message.obj = response.voiceName;
										message.sendToTarget();
									}
								}
							} else if (code == 1) {
								 Message message = myHandler.obtainMessage();
								 message.what = 2;
								 message.sendToTarget();
							}
						} else {
							// Without a network the bar is hidden and the loop keeps going, so it
							// reappears once the network returns.
							Message message = myHandler.obtainMessage();
							message.what = 3;
							message.sendToTarget();
						}
						
						// An interrupt during this sleep leaves the loop through the catch below
						// and ends the thread.
						Thread.sleep(3000L);
					}
				    } catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			})).start();
		
	}

	/**
	 * Sends one play control request on a new thread; the outcome is only logged and no view
	 * changes.
	 */
	public void requestPlayControl(final String uid, final String devSN,
			final String control, final String mode, final String type,
			final String url, final String filename, final String soundId, 
			final String albumId, final String offset, final String limit) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				ServerResponse.XIHAServerBaseResponse response = XihaServer
						.getInstance().playControl(uid, devSN, control, mode,
								type, url, filename, soundId, albumId, offset, limit);
				// This response's code is a string and is compared with "0" ignoring case.
				String code = response.code;
				if (code.equalsIgnoreCase("0")) {
					Log.e("LocalContentActivity", "playControl " + control
							+ " code = " + code + " url = " + url + " type = "
							+ type);
				} else {
					String info = response.info;
					Log.e("LocalContentActivity", "playControl" + control
							+ " code = " + code + " -- info : " + info);
				}
			}
		}).start();

	}
	
	/**
	 * With no network the screen shows a toast and closes, since every part of it needs server
	 * data.
	 */
	private void loadOnlineContentType() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			
			// A null result means the categories have not been loaded yet; a cached list is used
			// directly.
			ArrayList<OnlineMediaItem> result = OnlineContentManager.getInstance((XihaApplication) getApplication()).getAllTypes();
			if (null == result)
			{
				XihaApplication app = (XihaApplication) getApplication();
				ContentLoader loader = app.getContentLoader();
				final OnlineMediaItem root = OnlineContentManager.getInstance((XihaApplication) getApplication()).getRootContent();
				// Both the direct return and the callback lead to initFirstPageData, so the page
				// is filled whichever way the list arrives.
				result = loader.loadData(root, new ContentLoader.LoadedCallback() {
					@Override
					public void run(OnlineMediaItem image, ArrayList<OnlineMediaItem> result, int tag) {
						initFirstPageData(result);
						if (result == null || result.size() == 0)
						{
							finish();
						}
					}
				}, 1);
				
				// A null or empty direct return leaves the work to the callback.
				if (result != null && result.size() > 0) {
					// 加载成功
					root.setSubContent(result);
					initFirstPageData(result);
				}
			} else if (result.size() > 0) {
				initFirstPageData(result);
			}
			
		} else {
			showToast("网络不可用");
			finish();
		}
	}

	/**
	 * Every exit through finish(), including back, the back button and load failures, also stops
	 * the shared loader.
	 */
	@Override
	public void finish() {
		super.finish();
		XihaApplication app = (XihaApplication) getApplication();
		ContentLoader loader = app.getContentLoader();
		loader.stop();
	}

	/**
	 * The early return is needed because an empty list would make result.get(result.size() - 1)
	 * throw.
	 */
	private void initFirstPageData(ArrayList<OnlineMediaItem> result) {
		if (result == null || result.size() == 0)
		{
			showToast("网络数据获取失败");
			finish();
			return;
		}
		
		// Example: for [A, B, R] the pager gets all three entries and R is loaded into the
		// recommendation list.
		OnlineContentManager.getInstance((XihaApplication) getApplication()).getRootContent().setSubContent(result);
		mContentAdapter.setData(result);
		mContentAdapter.notifyDataSetChanged();
		
		// 最后一个为recommend数据源
		loadRecommendData(result.get(result.size() - 1));

	}
	
	/**
	 * Fills the grid adapter with the item's children, from the direct return when it is non-empty
	 * and again from the callback.
	 */
	private void loadLatestData(OnlineMediaItem latest)
	{
		XihaApplication app = (XihaApplication) getApplication();
		ContentLoader loader = app.getContentLoader();
		ArrayList<OnlineMediaItem> result = loader.loadData(latest, new ContentLoader.LoadedCallback() {
			@Override
			public void run(OnlineMediaItem image, ArrayList<OnlineMediaItem> result, int tag) {
				mGridViewAdapter.updateInfo(result);
				mGridViewAdapter.notifyDataSetChanged();
			}
		}, 1);
		
		if (result != null && result.size() > 0) {
			
			mGridViewAdapter.updateInfo(result);
			mGridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Goes down through first children until a list of music items is found. Example: R gives [C1,
	 * C2], C1 is not music so C1 is loaded, it gives [S1, S2] of music type, and those fill the
	 * list.
	 */
	private void loadRecommendData(final OnlineMediaItem recommend)
	{
		showDialog();
		
		XihaApplication app = (XihaApplication) getApplication();
		ContentLoader loader = app.getContentLoader();
		// The item's current offset is passed to the loader, so paging resumes where the item left
		// off.
		ArrayList<OnlineMediaItem> result = loader.loadData(recommend, new ContentLoader.LoadedCallback() {
			@Override
			public void run(OnlineMediaItem image, ArrayList<OnlineMediaItem> result, int tag) {
				dismiss();
				
				if (result != null && result.size() > 0) {
					// Only the first child's type is checked to decide for the whole list.
					if (result.get(0).getType().equals(OnlineContentType.ONLINE_CONTENT_MUSIC)) {
						recommend.updateSubContent(result);
						// 刷新并显示
						mAdapter.updateData(result);
						mAdapter.notifyDataSetChanged();
					} else {// 继续往下加载
						recommend.updateSubContent(result);
						loadRecommendData(result.get(0));
					}
				}
			}
		}, recommend.getCurrentOffset());
		
		// The dialog is dismissed only once music is found; when descending, the nested call's
		// showDialog returns early because the dialog is still showing.
		if (result != null && result.size() > 0) {
			if (result.get(0).getType().equals(OnlineContentType.ONLINE_CONTENT_MUSIC)) {
				dismiss();
				mAdapter.updateData(result);
				mAdapter.notifyDataSetChanged();
			} else {
				loadRecommendData(result.get(0));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_content_back:
			finish();
			break;
		case R.id.online_content_search:
			startActivity(new Intent(OnlineContentActivity.this, OnlineSearchActivity.class));
			break;
			
		case R.id.recently_rl:
			startActivity(new Intent(OnlineContentActivity.this, PlaybackHistory.class));
			break;

		case R.id.online_content_play:
			// Toggles the toy's playback using the name, mode and type from the last poll. The
			// icon is switched right away and graceCount is reset, so later polls cannot undo it until the
			// grace count is used up.
			if (isVoice){				
				// Toy status comes from preferences with "off" as default; unless it is "on" only
				// a toast appears and the icon and isVoice stay as they are.
				if(Preferences.getPrefer(this.getApplicationContext()).getString("toyStatus", "off").equals("on")){
				playImg.setImageResource(R.drawable.online_play);
				requestPlayControl(uid,devSN,"stop",localMode,localType,localName,"","","","","");
				Log.e("requestPlayControl",uid+","+devSN+","+localType+","+localName);
				graceCount = 0;
				isVoice = false;
				}else{
					showToast("小熊离线，不能暂停");
				}
			}else{
				if(Preferences.getPrefer(this.getApplicationContext()).getString("toyStatus", "off").equals("on")){
				playImg.setImageResource(R.drawable.online_pause);
				requestPlayControl(uid,devSN,"play",localMode,localType,localName,"","","","","");
				Log.e("requestPlayControl",uid+","+devSN+","+localType+","+localName);
				graceCount = 0;
				isVoice = true;
				}else{
					showToast("小熊离线，不能播放");
				}
			}
			break;
		}
	}

	/**
	 * View changes are posted with runOnUiThread, so this may be called from any thread; the row
	 * is marked done and can no longer be clicked.
	 */
	@Override
	public void downloanOnClick(final TextView download, final RelativeLayout download_rl, final ImageView downloadImg) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				download.setText("已下载");
				downloadImg.setImageResource(R.drawable.download_complete);
				download_rl.setClickable(false);
				mAdapter.notifyDataSetChanged();
			}
		});
		
	}

	/**
	 * Passes the tapped position to the adapter, which decides what to hide.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击列表项时隐藏功能按钮
		mAdapter.changeHide(position);
	}

	public void showToast(String content) {
		Toast.makeText(OnlineContentActivity.this, content,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only the flag is cleared; the poll thread is not interrupted and ends after finishing its
	 * current turn.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		polling = false;
		
	}
	
	/**
	 * Pairs with register() in onCreate; the shared player is stopped only if it is still playing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegister();
		if(mApp.getPlayer().isPlaying()){
			mApp.stopPlayer();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the grace count to 5 so the first polls after returning update the bar right
		// away.
		graceCount = 5;
		polling = true;
		requestVoiceName(uid, devSN);
		if (mAdapter != null)
		{
			// -1 clears the adapter's current and last positions, so no row is shown as playing
			// after returning.
			mAdapter.setCurrentPosition(-1);
			mAdapter.setmLastPosition(-1);
			mAdapter.notifyDataSetChanged();
		}
		// The player's data source is cast to OnlineMediaItem to show its title with the pause
		// icon.
		if(mApp.getPlayer().isPlaying()){
		   
			playImg.setImageResource(R.drawable.online_pause);
			OnlineMediaItem iMediaItem = (OnlineMediaItem) mApp.getPlayer().getDataSource();
			playTitle.setText(iMediaItem.getTitle());
		}
	}

	/**
	 * Stops the shared player and clears the playing row once a track ends.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mApp.stopPlayer();
		mAdapter.setCurrentPosition(-1);
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void playOnClick(final OnlineMediaItem item, final String control) {
		ToyApp.play = 1;
		this.item = item;
		if (this.item != null) {
			Log.e("OnlineContentActivity",
					this.item.getTitle() + "--" + this.item.getPath());
			// Saved so that onCreate can restore this item the next time the screen opens.
			Preferences.getPrefer(this.getApplicationContext())
					.putString("path", this.item.getPath());
			Preferences.getPrefer(this.getApplicationContext()).putString(
					"title", this.item.getTitle());
		}
		  // This activity's receiver gets this broadcast too, which resets graceCount and rebuilds
		  // the bar with its thumbnail.
		  Intent intent = new Intent("com.irayrobot.toy.play");
		  intent.putExtra("OnlineMediaItem", item);
		  intent.putExtra("mode", control);
		  sendBroadcast(intent); 
		// The bar update is posted to the UI thread so this callback may come from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				playLayout.setVisibility(View.VISIBLE);
				playTitle.setText(item.getTitle());
				playControl = control;
				if (control.equals("play")) {
					playImg.setImageResource(R.drawable.online_pause);
				} else {
					playImg.setImageResource(R.drawable.online_play);
				}
			}
		});
	}
	
	/**
	 * Runs the poll thread's messages on the UI thread; message 2 has no branch here.
	 */
	class MyHandler extends Handler {

		@SuppressWarnings("unused")
		public MyHandler() {

		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 means the server returned no track name.
			if (msg.what == 0) {
					playLayout.setVisibility(View.GONE);
				
			}else if (msg.what == 1) {
				playLayout.setVisibility(View.VISIBLE);
				// Bar visibility always follows the poll, but the icon, isVoice and title change
				// only once the grace count has reached 5.
				if (graceCount >= 5) {
					playImg.setImageResource(R.drawable.online_pause);
					isVoice = true;
					String text = (String) msg.obj;
					playTitle.setText(text);
				}
			}else if(msg.what == 3){
				 playLayout.setVisibility(View.GONE);
			}else if(msg.what == 4){
				playLayout.setVisibility(View.VISIBLE);
				if(graceCount >= 5){
				playImg.setImageResource(R.drawable.online_play);
				isVoice = false;
				}
			}
		}
	}

	/**
	 * The back key first dismisses the loading dialog, then normal handling goes on, so back still
	 * reaches onBackPressed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Key listener of the loading dialog; the first back press dismisses it and repeats are
	 * ignored.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mLoadDialog.dismiss();
		}
		// Returning false lets the dialog also handle the key as usual.
		return false;
	}

	@Override
	public void deleteOnclick(boolean isDelete) {
		
	}
	
}
