/*
 * Shows a chat list of voice messages for the stored user and device, polls the server for new
 * ones, and records, converts and uploads new voice clips. Messages come from listForApp on
 * background threads and are merged into mList on the UI thread, where ChatMsgAdapter shows them;
 * newer pages are appended and older pages are prepended. Three callers of requestNew keep the
 * list fresh: the self-resubmitting task through CommandTask, a 5-second loop thread started in
 * initView, and the reload after each upload. A press on the record area starts an
 * AudioRecorder2Mp3Util and a 60-second countdown in mPollTask; the release either discards the
 * clip or converts it to MP3 and posts it as a multipart request.
 */
package com.midelin.xiha;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.adapter.ChatMsgAdapter;
import com.midelin.xiha.bean.ChatMsgInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.AudioRecorder2Mp3Util;
import com.midelin.xiha.util.CommandTask;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.xListView.XListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.multi.InputStreamPart;
import com.litesuits.http.request.content.multi.StringPart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnCancelListener, XListView.IXListViewListener, DialogInterface.OnKeyListener {
	private static final String TAG = "ChatActivity";

	private XListView mListView;
	private Button mSendButton;
	private TextView mBtnRcd;

	private ChatMsgAdapter msgAdapter;
	/**
	 * Messages in display order; the adapter reads this list directly, and requestList changes it
	 * only on the UI thread, followed by notifyDataSetChanged.
	 */
	private List<ChatMsgInfo> mList = new ArrayList<ChatMsgInfo>();

	/**
	 * The progress dialog currently in use; code that shows a new one first dismisses the old one,
	 * and most dismissing paths also set it back to null so later checks skip it.
	 */
	private ProgressHUD hud = null;
	/**
	 * Exists while a recording runs or is being converted; the paths that end a recording close it
	 * and set it to null.
	 */
	private AudioRecorder2Mp3Util recorder = null;

	/**
	 * Runs the countdown and the delayed hint changes; onCreate swaps in a subclass that also
	 * handles messages 2 (close the dialog) and 3 (redraw the list).
	 */
	private Handler mHandler = new Handler();
	/**
	 * Becomes true once the first recording has started, so every later recording clears the
	 * previous files first.
	 */
	private boolean canClean = false;
	private boolean btn_voice = true;
	/**
	 * Set while the too-short hint is shown, so the delayed switch from the loading hint to the
	 * recording hint does not cover it.
	 */
	private boolean isTooShort = false;
	/**
	 * 1 when idle and 2 while recording; it keeps a second ACTION_DOWN from starting another
	 * recording and an ACTION_UP without a recording from sending.
	 */
	private int flag = 1;

	/**
	 * Page size sent to listForApp; a reply with fewer items than this counts as the last page and
	 * turns pull-to-refresh off.
	 */
	private int pageSize = 10;

	private MediaPlayer mediaPlayer = new MediaPlayer();

	String uid;
	String devSN;

	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout record_re;

	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_tooshort;
	private View rcChat_popup;
	/**
	 * Seconds left in the current recording, counted down from 60 by mPollTask; 60 - time is the
	 * elapsed length used by the too-short check and the uploaded timeLen. Being static, it is
	 * shared by all instances.
	 */
	public static int time = 60;
	private TextView volume;
	private LinearLayout del_re;

	/**
	 * Refresh loop: fetches new messages, then stops CommandTask and resubmits itself with a delay
	 * of 10, so it keeps repeating; onStop stops it and onResume submits it again.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestNew(false);

					CommandTask.getInstance().stop();
					CommandTask.getInstance().runSubmitWithDelay(task, 10);
				}
			});
		}
	};

	/**
	 * Discards the current recording: removes pending countdown steps, stops the recorder, drops
	 * its files and releases it. The too-short and time-out paths call run() directly instead of
	 * posting it.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {

			stop();

			recorder.stop();
			recorder.cleanFile(3);
			recorder.close();
			recorder = null;

		}
	};

	/**
	 * Set when the countdown passes zero; stopAndSend then discards the clip instead of uploading
	 * it, and startRecord clears it.
	 */
	public boolean timeOut = false;
	private static final int POLL_INTERVAL = 1000;

	/**
	 * Countdown step, repeated every POLL_INTERVAL ms on mHandler. Example: after three runs time
	 * is 57 and the label shows 57 seconds left; on the run that takes time from 0 to -1, timeOut
	 * is set and the popup is hidden, but the step keeps reposting itself until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {

			time--;

			if (time < 0) {
				timeOut = true;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (time < 0) {
						del_re.setVisibility(View.GONE);
						record_re.setVisibility(View.GONE);
						del_re.setBackgroundResource(0);
						rcChat_popup.setVisibility(View.GONE);

					} else {
						volume.setText("剩余" + time + "秒");
					}
				}
			});

			// Removing before posting keeps at most one pending copy of this step on mHandler.
			mHandler.removeCallbacks(mPollTask);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Fetches the newest page and merges only unseen messages; last forces a scroll to the bottom
	 * even when nothing new arrived.
	 */
	private void requestNew(boolean last) {
		CommandTask.getInstance().stop();
		if (mList != null) {
			requestList("", true, last);
		}
	}

	/**
	 * Loads the page older than the first message in the list, for pull-to-refresh.
	 */
	private void requestOld() {
		showHud("正在获取数据");
		if (mList != null && mList.size() != 0) {
			// The first entry is the oldest shown, so its id is the cursor for the previous page.
			requestList(mList.get(0).id, false, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_chat);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// These fields feed uploads and list requests; devSN is the "toyId" preference, while
		// requestList reads uid from preferences again on each call.
		uid = Preferences.getPrefer(getApplicationContext())
				.getString("uid", "");
		devSN = Preferences.getPrefer(getApplicationContext()).getString(
				"toyId", "");

		uploadFamilyRole();
		initView();

		// Without a network none of the list loading, refresh task, adapter or message handler is
		// set up, and msgAdapter stays null.
		if (NetworkUtils.isNetworkAvailable(this)) {

			showHud("正在获取数据");

			// Initial load: an empty cursor with isNew false puts the whole first page into the
			// empty list, and last true scrolls to its final row.
			requestList("", false, true);

			CommandTask.getInstance().stop();
			CommandTask.getInstance().runSubmitWithDelay(task, 10);

			// The reply reaches the UI thread through runOnUiThread from another thread, so it
			// runs after onCreate returns and finds the adapter attached.
			msgAdapter = new ChatMsgAdapter(ChatActivity.this, mList);
			mListView.setAdapter(msgAdapter);
			mListView.setXListViewListener(this);
			// Pull-to-refresh starts off; requestList turns it on once a full page arrives.
			mListView.setPullRefreshEnable(false);
			mListView.setPullLoadEnable(false);

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// Sent by requestList when listForApp returns a non-zero code.
					case 2:
						if (hud != null) {
							hud.dismiss();
							hud = null;
						}
						break;

					case 3: // 更新界面
						msgAdapter.notifyDataSetChanged();
						break;
					}
				}
			};
		}

	}

	/**
	 * Sends the stored family role for the user on its own thread, so onCreate does not wait on
	 * the network.
	 */
	private void uploadFamilyRole() {
		new Thread(new Runnable() {
			public void run() {
				String familyRole = Preferences.getPrefer(
						getApplicationContext()).getString("familyRole", "");
				String uid = Preferences.getPrefer(getApplicationContext())
						.getString("uid", "");
				XihaServer.getInstance().setFamilyRole(uid, familyRole);
			}
		}).start();
	}

	private void initView() {
		findViewById(R.id.chat_back).setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.chat_listview);

		mSendButton = (Button) findViewById(R.id.btn_send);
		mSendButton.setOnClickListener(this);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		
		volume = (TextView) findViewById(R.id.volume);
		
		del_re = (LinearLayout) this.findViewById(R.id.del_re);
		record_re = (LinearLayout) this.findViewById(R.id.record);

		voice_rcd_hint_rcding = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_tooshort);

		rcChat_popup = findViewById(R.id.rcChat_popup);

		// Returning false leaves the touch unconsumed, so the gesture can reach the activity's
		// onTouchEvent, which runs the recording logic.
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}
		});

		// 每5秒拉取一次新消息，直到界面关闭
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Ends once the activity is finishing or being recreated for a configuration
					// change; requestNew can be called from here because requestList does its
					// network work on its own thread and posts list changes to the UI thread.
					while (!isFinishing() && !isChangingConfigurations()) {
						Thread.sleep(5000);
						requestNew(false);

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the refresh loop that onStop ended, with a first delay of 5 instead of 10.
		CommandTask.getInstance().stop();
		CommandTask.getInstance().runSubmitWithDelay(task, 5);
	}

	/**
	 * Removes the pending countdown and sleep tasks from mHandler and ends the refresh cycle,
	 * which onResume starts again.
	 */
	@Override
	protected void onStop() {
		stop();
		CommandTask.getInstance().stop();
		super.onStop();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chat_back:
			finish();
			break;
		}

	}

	/**
	 * Fetches one page off the UI thread and merges it into mList on the UI thread. sinceVid is
	 * the cursor (empty for the latest page), isNew chooses appending unseen items over prepending
	 * the page, and last forces a scroll to the bottom.
	 */
	private void requestList(final String sinceVid, final boolean isNew,
			final boolean last) {

		if (NetworkUtils.isNetworkAvailable(this)) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					String uid = Preferences.getPrefer(getApplicationContext())
							.getString("uid", "");
					final ServerResponse.XIHAlistForAppResponse response = XihaServer
							.getInstance().listForApp(uid, devSN, sinceVid,
									pageSize + "");
					// Only the code "0", compared without case, counts as success.
					final String code = response.code;
					if (code.equalsIgnoreCase("0")) {

						new Thread(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ArrayList<ChatMsgInfo> data = response.dataArray;

										Log.e(TAG,
												"requestList listForApp success code = "
														+ code);
										if (hud != null) {
											hud.dismiss();
											hud = null;
										}
										// null data means no messages: a toast is shown and
										// pull-to-refresh is turned off.
										if (data == null) {
											showToast("暂无数据");
											mListView.setPullRefreshEnable(false);
										} else {

											boolean t_last = false;

											if (isNew) {
												// Both branches add the page in reverse order.
												// Example: a page [a, b, c] is appended as c, b, a
												// when isNew, and ends up as c, b, a in front of the
												// old items when each is inserted at index 0.
												for (int i = data.size() - 1; i >= 0; i--) {
													// Messages already present are not added again, but
													// containId copies their readed flag from the
													// server.
													if (!containId(
															data.get(i).id,
															data.get(i).readed)) {
														mList.add(data.get(i));
														// Set when at least one message was added, so the
														// list scrolls to show it.
														t_last = true;
													}
												}
											} else {
												for (int i = 0; i < data.size(); i++) {
													mList.add(0, data.get(i));
												}
											}

											if (!isNew) {
												mListView
														.setPullRefreshEnable(true);
												mListView.stopRefresh();
											}

											// Decides whether older pages may exist, replacing the
											// setting just above. Example: with pageSize 10, a
											// reply of 10 items keeps pull-to-refresh on and one
											// of 7 turns it off.
											if (data.size() < pageSize) {
												mListView
														.setPullRefreshEnable(false);
											} else {
												mListView
														.setPullRefreshEnable(true);
											}

											if (msgAdapter != null) {
												msgAdapter.notifyDataSetChanged();
											}
											// Scrolls to the last row for the initial load, after
											// an upload, or when new messages arrived.
											if (last || t_last) {
												mListView
														.setSelection(mList
																.size() - 1);
											}
										}

									}
								});

							}
						}).start();

					} else {
						Log.e(TAG, "listForApp falure code : " + code);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			}).start();

		} else {
			// Without a network no request is made and the caller's dialog is closed here.
			if (hud != null) {
				hud.dismiss();
				hud = null;
			}
		}
	}

	/**
	 * Returns true at the first id that matches without case and sets that message's readed to
	 * read; later duplicates are left alone.
	 */
	private Boolean containId(String id, Boolean read) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).id.equalsIgnoreCase(id)) {
				mList.get(i).readed = read;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Without external storage no recording is attempted and the event is reported as not
		// handled.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_SHORT).show();
			return false;
		} else {

			if (btn_voice) {
				// Window coordinates of the record button and the cancel area, compared with the
				// event position to tell where the finger is.
				final int[] location = new int[2];
				mBtnRcd.getLocationInWindow(location); // 獲取在當前窗口內的絕對坐標
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				final int[] del_location = new int[2];
				del_re.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_X = del_location[0];
				Boolean isUp = false;
				Boolean isCancel = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& flag == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard", Toast.LENGTH_SHORT)
								.show();
						return false;
					}

					// Only being below and to the right of the button's top-left corner is
					// checked, not the full bounds.
					if (event.getY() > btn_rc_Y
							&& event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
						mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.GONE);
						// After 300 ms the loading hint gives way to the recording hint, unless a
						// too-short hint is being shown.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (!isTooShort) {
									voice_rcd_hint_loading
											.setVisibility(View.GONE);
									voice_rcd_hint_rcding
											.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						del_re.setVisibility(View.GONE);
						record_re.setVisibility(View.VISIBLE);

						startRecord(voiceName);
						// Moving to 2 only after recording starts makes the following ACTION_UP
						// the one that ends it.
						flag = 2;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& flag == 2) {// 松开手势时执行录制完成
					isUp = true;
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
					// The release is a cancel when it lands inside the cancel area's bounds.
					if (event.getY() >= del_Y
							&& event.getY() <= del_re.getHeight() + del_Y
							&& event.getX() >= del_X
							&& event.getX() <= del_re.getWidth() + del_X) {
						rcChat_popup.setVisibility(View.GONE);
						// 当前选中取消
						del_re.setVisibility(View.GONE);
						record_re.setVisibility(View.VISIBLE);
						flag = 1;
						isCancel = true;
					} else {

						voice_rcd_hint_rcding.setVisibility(View.GONE);
						flag = 1;
						// 60 - time counts countdown steps since startRecord. Example: a release
						// after 1.5 s leaves time at 59, so 60 - 59 = 1 is under 2 and the clip is
						// discarded; after 2.3 s time is 58 and the clip goes on to be sent.
						if (60 - time < 2) {
							isTooShort = true;
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
							mHandler.postDelayed(new Runnable() {
								public void run() {
									voice_rcd_hint_tooshort
											.setVisibility(View.GONE);
									rcChat_popup.setVisibility(View.GONE);
									isTooShort = false;
								}
							}, 500);
							// Runs the discard directly and returns, so the sending code below is
							// not reached for this release.
							mSleepTask.run();
							return false;
						}
						rcChat_popup.setVisibility(View.GONE);
					}

				}
				// When the finger is above the button, the cancel area is shown. On a cancelled
				// release, the countdown stops and the recorder files are discarded off the UI
				// thread; a release there outside the cancel area sends the clip.
				if (event.getY() < btn_rc_Y) { // 判断是否在录制按钮上面，上滑取消录制
					if (isCancel && isUp) {
						stop();
						new Thread(new Runnable() {
							public void run() {
								recorder.stop();
								recorder.cleanFile(3);
								recorder.close();
								recorder = null;
							}
						}).start();

					} else if (isUp) {
						stopAndSend();
					}
					AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.cancel_rc);// 透明度动画
					AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.cancel_rc2);// 大小动画
					del_re.setVisibility(View.VISIBLE);
					record_re.setVisibility(View.GONE);
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				} else {
					if (!isCancel && isUp) {
						stopAndSend();
					}
					del_re.setVisibility(View.GONE);
					record_re.setVisibility(View.VISIBLE);
					del_re.setBackgroundResource(0);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Ends the current recording and, unless it ran out of time, converts and uploads it. Does
	 * nothing without a network.
	 */
	private void stopAndSend() {
		if (NetworkUtils.isNetworkAvailable(this)) {

			// A recording that ran past 60 seconds is not uploaded. The countdown and the recorder
			// are stopped, its files dropped, and the flag is cleared.
			if (timeOut) {
				timeOut = false;
				mSleepTask.run();
			} else {
				// The countdown stops before conversion, so time keeps the length that
				// requestUploadMp3 sends as timeLen.
				stop();
				if (hud != null) {
					hud.dismiss();
					hud = null;
				}
				// A fresh sending dialog replaces any current one and stays up until the upload
				// ends or conversion fails.
				hud = ProcessDialogUtils.showProcessDialog(ChatActivity.this,
						"正在加载...", null);
				hud.setMessage("正在发送");
				new Thread(new Runnable() {
					public void run() {
						// Conversion runs off the UI thread. recorder is nulled afterwards, so the
						// next startRecord builds a new recorder.
						final Boolean success = recorder
								.stopRecordingAndConvertFile();
						recorder.cleanFile(1);
						recorder.close();
						recorder = null;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only a converted MP3 is uploaded; on failure the dialog closes
								// and nothing is sent.
								if (success) {
									requestUploadMp3("");
								} else {
									if (hud != null) {
										hud.dismiss();
										hud = null;
									}
									Log.e("ChatActivity", "压缩失败");
								}
							}
						});

					}
				}).start();

			}
		}
	}

	/**
	 * Cancels the pending countdown step and discard task; the recorder itself is left as it is.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);

	}

	private String voiceName;

	/**
	 * Starts a recording and its countdown: time is reset to 60 and timeOut cleared before the
	 * first step is posted one second later, so each recording starts from a full 60 seconds. The
	 * raw and MP3 files have fixed paths, so every recording reuses the same two files.
	 */
	private void startRecord(final String name) {
		time = 60;
		timeOut = false;
		// An earlier recorder still open is stopped and released first.
		if (recorder != null) {
			recorder.stop();
			recorder.close();
			recorder = null;
		}
		volume.setText("剩余" + time + "秒");
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		if (recorder == null) {
			recorder = new AudioRecorder2Mp3Util(null,
					"/sdcard/test_audio_recorder_for_mp3.raw",
					"/sdcard/test_audio_recorder_for_mp3.mp3");

		}
		// Clears files left by the previous recording; skipped for the first recording of this
		// activity.
		if (canClean) {
			recorder.cleanFile(3);
		}
		recorder.startRecording();
		canClean = true;
	}

	/**
	 * Uploads the fixed MP3 file as a multipart POST, then reloads the newest messages. The
	 * request runs inside a Callable on an HttpAsyncExecutor started from a background thread, and
	 * the dialog from stopAndSend is closed on either outcome.
	 */
	private void requestUploadMp3(final String ver) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				public void run() {
					LiteHttpClient client = LiteHttpClient
							.newApacheHttpClient(ChatActivity.this);
					HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor
							.newInstance(client);

					// 上传
					asyncExcutor.execute(new Callable<Object>() {

						@Override
						public Object call() throws Exception {
							FileInputStream fis = null;
							File file = new File(
									"/sdcard/test_audio_recorder_for_mp3.mp3");
							try {
								fis = new FileInputStream(file);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.e("ChatActivity", "上传devSN : " + devSN);
							try {

								String url = XihaServer.url
										+ "/YottoServ/Voice/uploadFromApp";
								Request req = new Request(url);
								MultipartBody body = new MultipartBody();
								body.addPart(new StringPart("uid", uid,
										"utf-8", null));
								body.addPart(new StringPart("devSN", devSN,
										"utf-8", null));
								// fileLen is the byte count the stream reports as available right
								// after opening.
								body.addPart(new StringPart("fileLen", fis
										.available()
										+ "", "utf-8", null));
								// timeLen is the recorded length in seconds from the countdown.
								// Example: if time stopped at 45, 15 is sent.
								body.addPart(new StringPart("timeLen",
										(60 - time) + "", "utf-8", null));
								body.addPart(new InputStreamPart("file", fis,
										"test_audio_recorder_for_mp3.mp3",
										"audio/x-mpeg"));
								req.setMethod(HttpMethod.Post).setHttpBody(body);
								Response res = client.execute(req);

								dismiss();
								String result = res.toString();
								Log.e("ChatActivity", "上传 ： " + result);
								// true scrolls to the bottom so the sent clip is visible once the
								// list reloads.
								requestNew(true);
							} catch (IOException e1) {
								e1.printStackTrace();
								dismiss();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("发送失败，请检查网络");
									}
								});
							}
							return null;
						}
					});
				}
			}).start();

		} else {
			// Without a network the sending dialog is closed and the converted file stays unsent.
			if (hud != null) {
				hud.dismiss();
				hud = null;
			}
		}
	}

	/**
	 * Replaces any current dialog with a new one showing msg, posted through runOnUiThread from a
	 * new thread so any thread can call it. The activity becomes the dialog's key listener so Back
	 * can close it.
	 */
	public void showHud(final String msg) {
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (hud != null) {
							hud.dismiss();
							hud = null;
						}
						hud = ProcessDialogUtils.showProcessDialog(
								ChatActivity.this, "正在加载...", null);
						hud.setMessage(msg);
						hud.setOnKeyListener(ChatActivity.this);
					}
				});
			}
		}).start();
	}

	/**
	 * Closes and clears the current dialog on the UI thread; the upload callable and media
	 * callbacks call it from other threads.
	 */
	public void dismiss() {
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (hud != null) {
							hud.dismiss();
							hud = null;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Plays the file at name from the start, stopping any current playback first. prepare() is
	 * synchronous, so the call blocks until the source is ready; when playback ends the dialog
	 * closes and the list redraws. Any error closes the dialog.
	 */
	public void playMusic(String name) {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset returns the player to its idle state, which setDataSource requires, so it must
			// come first.
			mediaPlayer.reset();// 把各项参数恢复到初始状态
			mediaPlayer.setDataSource(name);
			mediaPlayer.prepare(); // 进行缓冲
			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					dismiss();
					msgAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	/**
	 * Marks every message whose id matches without case as read; the list is not redrawn here,
	 * reloadListView does that.
	 */
	public void readed(String id) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).id.equalsIgnoreCase(id)) {
				mList.get(i).readed = true;
			}
		}
	}

	/**
	 * Redraws the list on the UI thread; callable from any thread.
	 */
	public void reloadListView() {
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						msgAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * On cancel, playback stops, the dialog closes, the list redraws and the hud reference is
	 * cleared.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		msgAdapter.notifyDataSetChanged();
		hud = null;
	}

	/**
	 * Stops playback and discards any recording in progress, including its files.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		if (recorder != null) {
			recorder.stop();
			recorder.cleanFile(3);
			recorder.close();
			recorder = null;
		}
	}

	/**
	 * Pull-down loads older messages; pull-up loading is disabled in onCreate, so onLoadMore stays
	 * empty.
	 */
	@Override
	public void onRefresh() {
		requestOld();
	}

	@Override
	public void onLoadMore() {

	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back closes any open dialog, then normal dispatch goes on, so the key still reaches the
		// activity. This runs for both press and release.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:

			if (hud != null) {
				hud.dismiss();
				hud = null;
			}

			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

		// Acts on Back only for the first press, ignoring auto-repeats; returning false lets the
		// dialog run its own Back handling too.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			hud.dismiss();
		}
		return false;
	}

}
