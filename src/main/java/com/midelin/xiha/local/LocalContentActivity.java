/*
 * Shows the device's local content as three fragment tabs (music, story, recent) in one container,
 * with a play bar whose title and play/pause button follow what the device is playing. The order
 * is fixed: onCreate adds the fragments and registers the broadcast receiver, onResume takes each
 * fragment's handler and starts a poller that asks the server for the current track every 3
 * seconds, onStop ends polling, and onDestroy unregisters the receiver. Play state is shared
 * between the poller thread, the receiver and click handling: playName and playStatus come from
 * "com.irayrobot.local.play" broadcasts, the local* fields come from each poll, and the poller
 * reconciles the two into the title, the button and the ToyApp statics. After each change the
 * fragments are told through their handlers.
 */
package com.midelin.xiha.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.online.OnlineSearchActivity;
import com.midelin.xiha.online.ThumbLoader;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;
import com.midelin.xiha.view.CircleImageView;

public class LocalContentActivity extends FragmentActivity implements View.OnClickListener{

	private static final String TAG="LocalContentActivity";
	
	/**
	 * Created once in onCreate and only shown or hidden afterwards; their mHandler fields are read
	 * in onResume.
	 */
	private LocalMusicFragment musicFragment;
	private LocalStoryFragment storyFragment;
	private LocalRecentFragment recentFragment;
	/**
	 * The selected tab shows its plain drawable and the other two show their "_press" drawables.
	 */
	private ImageView musicImage,storyImage,recentImage,searchImage;
	private LinearLayout playLayout;
	private CircleImageView playIcon;
	private ImageView playImg;
	private TextView playTitle;
	/**
	 * True while the button shows the pause icon. It is written from the UI thread, the poller
	 * thread and the play-control thread.
	 */
	private boolean isVoice=false;
	XihaApplication mApp;
	/**
	 * Read from the "uid" and "toyId" preferences and default to an empty string; both are sent
	 * with every server request.
	 */
	private String uid,devSN;
	/**
	 * Values from the most recent poll that reported a track. localType is already mapped to
	 * "story", "music" or "other", and localMode, localType and localName are sent back by the
	 * play button.
	 */
	private String localName="",localType="",localStatus="",localMode="";
	private int i=-1;
	/**
	 * A poll loop keeps running only while this is true and it is still the thread held in poller,
	 * so starting a new poller ends the older loop at its next check.
	 */
	boolean polling = true;
	volatile Thread poller;
	
	/**
	 * These belong to the fragments and stay null until the first onResume. Messages sent to them
	 * use what 3 for music and story and what 0 for recent.
	 */
	Handler mMusicHandler,mStoryHandler,mRecentHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No fragments are restored from saved state: the three added below are the only ones.
		super.onCreate(null);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_local_content);
		mApp=(XihaApplication) getApplication();
		musicFragment=new LocalMusicFragment();
		storyFragment=new LocalStoryFragment();
		recentFragment=new LocalRecentFragment();
		// All three fragments share the tag "fragment", so this class reaches them through its
		// fields and not by tag lookup.
		addFragments(musicFragment, storyFragment, recentFragment);
		uid=Preferences.getPrefer(getApplicationContext()).getString("uid", "");
		devSN=Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
		// Opens on the music tab, which matches the icons set at the end of initView.
		changeFragment(musicFragment, storyFragment,recentFragment);
		initView();
	}
	/**
	 * All three fragments are added in one transaction and stay attached. Tab switches only hide
	 * and show them, so each fragment keeps its view state.
	 */
	private void addFragments(Fragment fragment1,Fragment fragment2,Fragment fragment3) {
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.local_content_content, fragment1,"fragment")
		.add(R.id.local_content_content, fragment2,"fragment")
		.add(R.id.local_content_content, fragment3,"fragment")
		.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	/**
	 * The first argument is shown and the other two are hidden, in one transaction.
	 */
	private void changeFragment(Fragment targetFragment1, Fragment hideFragment1,Fragment hideFragment2) {
		getSupportFragmentManager()
		.beginTransaction()
		.show(targetFragment1)
		.hide(hideFragment2)
		.hide(hideFragment1)
		.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	/**
	 * The receiver is registered before the views are looked up. This is safe because onReceive
	 * runs on the main thread and cannot run until this onCreate call has returned.
	 */
	private void initView() {
		register();
		findViewById(R.id.local_content_back).setOnClickListener(this);
		musicImage=(ImageView) findViewById(R.id.local_content_music);
		musicImage.setOnClickListener(this);
		storyImage=(ImageView) findViewById(R.id.local_content_story);
		storyImage.setOnClickListener(this);
		recentImage=(ImageView) findViewById(R.id.local_content_recent);
		recentImage.setOnClickListener(this);
		searchImage = (ImageView) findViewById(R.id.local_search);
		searchImage.setOnClickListener(this);
		playLayout=(LinearLayout) findViewById(R.id.local_content_play_ll);
		playTitle=(TextView) findViewById(R.id.local_content_play_title);
		playIcon=(CircleImageView) findViewById(R.id.local_content_play_icon);
		playImg=(ImageView) findViewById(R.id.local_content_play);
		playImg.setOnClickListener(this);
		
		musicImage.setImageResource(R.drawable.music);
		storyImage.setImageResource(R.drawable.story_press);
		recentImage.setImageResource(R.drawable.recent_press);
	}
	
	/**
	 * Both actions are handled by receiver, which onDestroy unregisters.
	 */
	private void register(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.irayrobot.toy.play");
		iFilter.addAction("com.irayrobot.local.play");
		registerReceiver(receiver, iFilter);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_content_back:
			this.finish();
			break;
		case R.id.local_search:
			final Intent intent = new Intent(this,OnlineSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.local_content_music:
			musicImage.setImageResource(R.drawable.music);
			storyImage.setImageResource(R.drawable.story_press);
			recentImage.setImageResource(R.drawable.recent_press);
			changeFragment(musicFragment, storyFragment,recentFragment);
			break;
		case R.id.local_content_story:
			musicImage.setImageResource(R.drawable.music_press);
			storyImage.setImageResource(R.drawable.story);
			recentImage.setImageResource(R.drawable.recent_press);
			changeFragment(storyFragment, musicFragment,recentFragment);
			break;
		case R.id.local_content_recent:
			musicImage.setImageResource(R.drawable.music_press);
			storyImage.setImageResource(R.drawable.story_press);
			recentImage.setImageResource(R.drawable.recent);
			changeFragment(recentFragment, musicFragment,storyFragment);
			break;
		case R.id.local_content_play:
			// The button flips at once, before the server answers. requestPlayControl sets isVoice
			// again only when the request succeeds.
			isVoice = !isVoice;
			playImg.setImageResource(isVoice ? R.drawable.online_pause : R.drawable.online_play);
			// Sends "play" or "stop" with the last polled mode and type, and with localName in the
			// url position. Every later argument is blank.
			requestPlayControl(uid, devSN, isVoice ? "play" : "stop", localMode, localType, localName, "", "", "", "", "");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts a background thread that asks the server for the device's current track every 3
	 * seconds while polling is true and it is still the poller. Network availability is checked only
	 * once, before the loop starts.
	 */
	public void requestVoiceName(final String uid, final String devSN) {

        // 判断网络
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			// poller is assigned before start(), so the loop's first check finds itself as the
			// current poller.
			poller = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						
						// 每3秒轮询一次，直到界面停止
						while(polling && poller == Thread.currentThread())
						{
						// 网络请求
	                    ServerResponse.XIHAServerBaseResponse.XIHAServerLocalVoiceNameResponse response = XihaServer
	                            .getInstance().GetVoiceName(uid, devSN);
	                    // 获取服务器返回码
	                    int code = response.code;
	                    // 请求成功
	                    if (code == 0) {

	                        // Empty or missing data goes to the final else, which only clears
	                        // ToyApp.voiceName and sets the no-song title and leaves the button as
	                        // it is.
	                        if (response.data != null
	                                && response.data.length() > 0) {
	                        	if(!response.voiceName.equals("null")&&!response.voiceName.equals("")){
	                        		
	                        		ishasVoiceName=true;
	                        		
	                        		localName=response.voiceName;
	                        		localStatus=response.status;
	                        		localMode=response.mode;
	                        		
	                        		Log.e(TAG, "voiceName = "+localName+"  "+localStatus+"  "+localMode);
	                        		ToyApp.voiceName=localName;
	                        		ToyApp.status=localStatus;
	                        		
	                        		// The numeric type is mapped to a word: "2" becomes "story",
	                        		// "1" becomes "music", and any other value, such as "3",
	                        		// becomes "other".
	                        		if (response.type.equals("2")) {
										
	                        			localType = "story";
									} else if (response.type.equals("1")) {
										
										localType = "music";
									} else {
										
										localType = "other";
									} 
	                        		
	                        		// playStatus is -1 until this screen receives its first local
	                        		// play broadcast. Until then the server's status drives the
	                        		// button: "1" gives the pause icon and isVoice true, "0" gives
	                        		// the play icon.
	                        		if (playStatus==-1) {
	                        			
	                        			runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Log.e(TAG, "1");
											
												playTitle.setText(localName);
												if (localStatus.equals("1")) {
													Log.e(TAG, "1.1");
													ToyApp.playStatus = 1;
													ToyApp.playName = localName;
													isVoice=true;
													
													playImg.setImageResource(R.drawable.online_pause );
												} else if (localStatus.equals("0")){
													Log.e(TAG, "1.2");
													
													isVoice = false;
													playImg.setImageResource(R.drawable.online_play );
												}
												
												mMusicHandler.sendEmptyMessage(3);
												mStoryHandler.sendEmptyMessage(3);
												mRecentHandler.sendEmptyMessage(0);
											}
										});
	                        		}

	                    			Log.e(TAG, "playName:"+ToyApp.playName);
	                    			Log.e(TAG, "playStatus:"+ToyApp.playStatus);
	                    			Log.e(TAG, "localName:"+localName);
	                    			Log.e(TAG, "localStatus:"+localStatus);
	                    			
	                        		// The title is reconciled from the server status and the last
	                        		// local broadcast. With server "1": names that match confirm
	                        		// the local play, different names keep the local name until a
	                        		// match has been seen, local 0 shows playName, and -1 shows
	                        		// the server name.
	                        		if (localStatus.equals("1")) {
	                        			Log.e(TAG, "2");
	                        			
	                        			if (playStatus==1&&playName.equals(localName)) {
	                        				Log.e(TAG, "3");
	                        				
	                        				runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													playTitle.setText(localName);
													ToyApp.playName = localName;
													ToyApp.playStatus = 1;
												}
											});
	                        				
	                        				// Set only after the server has reported the same name
	                        				// the local broadcast gave. The receiver clears it on
	                        				// each new broadcast. Example: a broadcast sets "A", a
	                        				// poll returns "B" and the title stays "A" (4.2), then
	                        				// "A" is returned (branch 3), and a later "C" is shown
	                        				// (4.3).
	                        				isUpdataUi=true;
	                        				
	                        			} else if (playStatus==1&&!playName.equals(localName)) {
	                        				
	                        				Log.e(TAG, "4");
	                        				
	                        				if (!playName.equals(localName)) {
	                        					
	                        					Log.e(TAG, "4.1");
	                        					
	                        					runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														
														if (!isUpdataUi) {
															
															Log.e(TAG, "4.2");
															playTitle.setText(playName);
															
						                        			ToyApp.playName = playName;
														} else {
															Log.e(TAG, "4.3");
															
															playTitle.setText(localName);
															ToyApp.playName = localName;
														}
														
														ToyApp.playStatus = 1;
													}
												});
					                        }
	                        			} else if (playStatus==0) {
	                        				// The user stopped playback here, so the title stays
	                        				// on playName even though the server still reports
	                        				// playing.
	                        				Log.e(TAG, "5");
	                        				
	                        				runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													playTitle.setText(playName);
													
													ToyApp.playStatus = 0;
												}
											});
	                        			} else if (playStatus==-1) {
	                        				// With no local play known, the server's track becomes
	                        				// the title and the marked name, and later mismatches
	                        				// follow the server.
	                        				Log.e(TAG, "6");
	                        				isUpdataUi = true;
	                        				runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													
													playTitle.setText(localName);
													ToyApp.playName = localName;
													ToyApp.playStatus = 1;
												}
											});
	                        			}
	                        		} else if (localStatus.equals("0")){
	                        			// The server reports stopped. A play started locally
	                        			// (playStatus 1) still keeps its name and status 1.
	                        			Log.e(TAG, "7");
	                        			if (playStatus==1) {
	                        			Log.e(TAG, "8");
		                        			runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													
													playTitle.setText(playName);
													ToyApp.playName = playName;
													ToyApp.playStatus = 1;
												}
											});
		                        			
										} else if (playStatus==0){
											Log.e(TAG, "9");
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													
													playTitle.setText(playName);
													ToyApp.playName = "";
													ToyApp.playStatus = 0;
												}
											});
											
										} else if (playStatus==-1){
											Log.e(TAG, "10");
											if (!localName.equals("")&&localName!=null) {
												Log.e(TAG, "11");
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														
														playTitle.setText(localName);
														ToyApp.playName = "";
														ToyApp.playStatus = -1;
													}
												});
												
											}else {
												Log.e(TAG, "12");
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														
														playTitle.setText("没有音乐");
														ToyApp.playName = "";
														ToyApp.playStatus = -1;
													}
												});
												
											}
	                        			}
	                        		}
	                        		
	                        		// Sent after every reconciliation. When playStatus is -1, the
	                        		// fragments get these messages twice in the same round.
	                        		mMusicHandler.sendEmptyMessage(3);
                        			mStoryHandler.sendEmptyMessage(3);
                        			mRecentHandler.sendEmptyMessage(0);
									
	                        	} else {
	                        		ishasVoiceName=false;
	                        		localStatus = response.status;
	                        		
	                        		Log.e(TAG, "voiceName == null 设备没有歌曲");
	                        		ToyApp.status = localStatus;
	                        		
	                        		// The server reports no track. With no local name the bar
	                        		// shows the empty message; otherwise the last local name
	                        		// stays. A play that this screen started (playStatus 1) keeps
	                        		// its button, since this poll may have been sent before it.
	                        		if (playName.equals("")) {
	                        			runOnUiThread(new Runnable() {

											@Override
											public void run() {
							            		ToyApp.voiceName ="";
			                        			playTitle.setText("当前没有播放歌曲");
			                        			if (playStatus != 1) {
			                        				isVoice = false;
			                        				playImg.setImageResource(R.drawable.online_play );
			                        			}
											}
										});
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
							            		ToyApp.voiceName = playName;
			                        			playTitle.setText(playName);
			                        			if (playStatus != 1) {
			                        				isVoice = false;
			                        				playImg.setImageResource(R.drawable.online_play );
			                        			}
											}
										});
									}
	                        	}
	                        } else {

								// The server sent no data at all. The button is left as it is and
								// only the title and ToyApp.voiceName are cleared.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToyApp.voiceName ="";
		                        		playTitle.setText("当前没有播放歌曲");					
									}
								});
	                        }
	                        
							
	                    } else if (code == 1) {
	                    	
	                        // Code 1 is only logged. The loop sleeps and asks again without
	                        // touching the UI.
	                        Log.e(TAG, "GetVoiceName code : " + 1);
	                        
	                    } else {
	                        // 其他
	                        String info = response.info;

	                        Log.e(TAG, "GetVoiceName falure code : " + code
	                                + " info : " + info);
	                        
	                        // Any other code shows a toast on every round, so a lasting failure
	                        // repeats it every 3 seconds.
	                        runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									showToast("网络请求失败，请重试");
								}
							});
	                        
	                    }
						
						// Every round sleeps, failed ones included. The catch sits outside the
						// while loop, so an interrupt ends polling for good.
						Thread.sleep(3000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			});
			poller.start();

		} else {

			showToast("网络请求失败，请重试");

		}
	}
	
	
	
	/**
	 * Sends one play-control request on a new thread. On success "play" sets ToyApp.playStatus to
	 * 1 and "stop" sets it to -1, but the field playStatus that the poller reconciles against is
	 * not changed here. Handlers are notified for any successful control, and a failure is only
	 * logged.
	 */
	public void requestPlayControl(final String uid, final String devSN,
			final String control, final String mode, final String type,
			final String url,final String filename,final String soundId ,final String albumId,
			final String offset,final String limit
			) {

		// 在子线程中进行网络请求
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 网络请求
				ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance()
						.playControl(uid, devSN, control, mode, type, url,filename,soundId, albumId,offset,limit);
				
				// 获取服务器返回码
				String code = response.code;
				// 请求成功
				if (code.equalsIgnoreCase("0")) {
					
					Log.e(TAG, "playControl success code :" + code + " ,control :" + control+ " ,url :" + url + " ,type :" + type);
					
					if(control.equals("play"))
					{
						ToyApp.playStatus = 1;
						isVoice=true;
					}
					else if(control.equals("stop")){
						ToyApp.playStatus = -1;
						isVoice=false;
					}
					// Handler.sendEmptyMessage may be called from this worker thread, and each
					// message is handled on its handler's own looper.
					mMusicHandler.sendEmptyMessage(3);
					mStoryHandler.sendEmptyMessage(3);
					mRecentHandler.sendEmptyMessage(0);
					
				} else {
					// 其他
					String info = response.info;

					Log.e(TAG, "playControl"+control+" code = " + code + " -- info : " + info);
				}
			}
		}).start();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The handlers are taken again on every resume, before the poller that sends to them
		// starts.
		mMusicHandler=musicFragment.mHandler;
		mStoryHandler=storyFragment.mHandler;
		mRecentHandler=recentFragment.mHandler;
		
		// Must be reset before requestVoiceName so the new poll loop runs after a previous onStop.
		// The new loop takes the place of the last one, which ends on its next check.
		polling = true;
		requestVoiceName(uid, devSN);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The loop sees this after its current round and sleep end, so up to one more request can
		// run after the activity stops.
		polling =false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register() in initView. Unregistering twice, or without registering, would
		// throw.
		unregisterReceiver(receiver);
	}
	
	/**
	 * playControl holds the "mode" extra of the last toy play broadcast. playName and playStatus
	 * are set only by local play broadcasts, with playStatus 1 after play and 0 after stop or
	 * pause.
	 */
	String playControl = "", playName = "";
	int playStatus = -1;
	/**
	 * Captured while the activity object is built on the main thread, so MyHandler handles its
	 * messages there.
	 */
	Looper looper=Looper.myLooper();
	static final int PLAY_PREPARED=1;
	static final int HIDE_LAYOUT = 3;
	static final int PLAY_COMPLETION = 4;
	boolean isUpdataUi = false;
	boolean ishasVoiceName = false;
	
	MyHandler myHandler = new MyHandler(looper);
	
	/**
	 * onReceive runs on the main thread, so it changes views directly, unlike the poller.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action=intent.getAction();
			if("com.irayrobot.toy.play".equals(action))
			{
				OnlineMediaItem item = new OnlineMediaItem();
				item = (OnlineMediaItem) intent.getSerializableExtra("OnlineMediaItem");
				playControl = intent.getStringExtra("mode");
				if(item!=null && !item.equals(""))
				{
					playTitle.setText(item.getTitle());
					// A non-null bitmap returned here is shown at once. Otherwise the default
					// local_icon stays until the callback delivers a bitmap.
					Bitmap bitmap = mApp.getThumbLoader().loadData(item, new ThumbLoader.LoadedCallback() {
						
						@Override
						public void run(OnlineMediaItem item, Bitmap bitmap, int version) {
							if (bitmap!=null) {
								playIcon.setImageBitmap(bitmap);
							}
						}
					}, 1);
					if (bitmap!=null) {
						playIcon.setImageBitmap(bitmap);
					}else{
						playIcon.setImageResource(R.drawable.local_icon);
					}
				
					// Only the mode "play" shows the pause icon; any other mode shows the play
					// icon.
					if(playControl.equals("play"))
					{
						playImg.setImageResource(R.drawable.online_pause);
					}
					else
					{
						playImg.setImageResource(R.drawable.online_play);;
					}

				}
			}
			else if("com.irayrobot.local.play".equals(action)){
				
				// Clearing this makes the poller keep this broadcast's name until the server
				// reports the same name.
				isUpdataUi = false;
				String control = intent.getStringExtra("control");
				playName = intent.getStringExtra("playName");
				// Removes the extension so the name can equal the server's localName, for example
				// "song.mp3" becomes "song".
				playName = playName.replace(".mp3", "").replace(".MP3", "");
				
				// A control other than play, stop or pause leaves the status as it was but still
				// updates the title and notifies the fragments.
				if (control.equals("play")) {
					isVoice = true;
					playImg.setImageResource(R.drawable.online_pause);
					
					playStatus = 1;
					
					ToyApp.playStatus = 1;
					ToyApp.playName = playName;
				} else if (control.equals("stop") || control.equals("pause")){
					isVoice = false;
					playImg.setImageResource(R.drawable.online_play);
					
					playStatus = 0;
					
					ToyApp.playStatus = 0;
					ToyApp.playName = "";
				}
				
				mMusicHandler.sendEmptyMessage(3);
				mStoryHandler.sendEmptyMessage(3);
				mRecentHandler.sendEmptyMessage(0);
				
				Log.e(TAG, "updata ui receiver set"+" playName:"+playName+"  control:"+control);
				playTitle.setText(playName);
			}
			
		}
	};
	
	
	
	/**
	 * Runs on the main looper. PLAY_PREPARED expects message.obj to be a String status and shows
	 * the bar with the pause icon. PLAY_COMPLETION acts only when i%3 is 0. HIDE_LAYOUT hides the
	 * bar.
	 */
	class MyHandler extends Handler{
		
		public MyHandler() {
		}
		public MyHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message message) {
			switch (message.what) {
			case PLAY_PREPARED:
				playLayout.setVisibility(View.VISIBLE);
				String status = (String) message.obj;
				if(!status.equals("1") && status.equals("0"))
				{
					Log.e(TAG, "animation.cancel()");
				}
				playImg.setImageResource(R.drawable.online_pause);
				isVoice=true;
				break;
			case PLAY_COMPLETION:
				if (i%3==0) {
					playLayout.setVisibility(View.VISIBLE);
					// Tells other receivers that playback has completed.
					Intent localintent = new Intent("com.irayrobot.play.completion");
					LocalContentActivity.this.sendBroadcast(localintent);
					playImg.setImageResource(R.drawable.online_play);
					isVoice=false;
				}
				break;
			// Falls through into default, which only breaks.
			case HIDE_LAYOUT:
				playLayout.setVisibility(View.GONE);
			default:
				break;
			}
		}
	}
	
	/**
	 * Toast needs the main thread; the poller reaches this method through runOnUiThread.
	 */
	public void showToast(String content)
	{
		Toast.makeText(this, content,Toast. LENGTH_SHORT).show();
	}
}
