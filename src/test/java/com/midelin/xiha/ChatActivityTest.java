/*
 * Robolectric tests of ChatActivity against the server object s, with a signed-in user and the
 * family role stored. Toy messages are added on the server, and the paused main looper is driven
 * through LooperWait until the chat list reaches an expected count. The tests cover paging and
 * polling of toy messages, press-to-record with a generated AudioRecord source and MP3 upload,
 * too-short, cancelled and overlong recordings, failed uploads, playing a clip and marking it
 * read, and ending the polling threads on close. Rows are read back by building views through the
 * adapter.
 */
package com.midelin.xiha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.midelin.xiha.LooperWait.idle;
import static com.midelin.xiha.LooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midelin.xiha.adapter.ChatMsgAdapter;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.CommandTask;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.xListView.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private XihaServerStandIn s;
	private String uid;
	private ChatActivity activity;
	private ActivityController<ChatActivity> controller;
	private XListView list;

	@Before
	public void setUp() {
		// Each test starts with the server object from XihaServerStandIn.get() and a user signed
		// in through SignedIn.user. familyRole is stored before any activity is built, so the
		// activity reads it on creation.
		s = XihaServerStandIn.get();
		uid = SignedIn.user(s);
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("familyRole", "爸爸");
	}

	private void open(final int count) throws Exception {
		// setup() takes the activity through create, start and resume. open then runs the looper
		// until the adapter holds count rows, so open(0) waits only for an empty list.
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		activity = controller.get();
		list = (XListView) activity.findViewById(R.id.chat_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/** Messages from the toy, the i-th i+1 seconds long, so a row's tvTime tells which it is. */
	private List<XihaServerStandIn.Msg> toyMessages(int n) {
		for (int i = 0; i < n; i++) {
			s.addToyMessage("SN001", i + 1);
		}
		return s.messages("SN001");
	}

	/**
	 * Builds a fresh view for position i instead of reading an on-screen child, so rows scrolled
	 * out of view can be checked too.
	 */
	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String seconds(int i) {
		return ((TextView) row(i).findViewById(R.id.tvTime)).getText().toString();
	}

	/**
	 * Returns the drawable resource the content bubble's background came from, which is how the
	 * tests tell a read bubble from an unread one.
	 */
	private int bubble(int i) {
		return shadowOf(row(i).findViewById(R.id.tv_chatcontent).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsNewestLastAndPollsForNewOnes() throws Exception {
		List<XihaServerStandIn.Msg> msgs = toyMessages(12);
		// Marking the newest message as sent by the user should make row 9 an outgoing bubble
		// while row 8 stays incoming.
		msgs.get(11).fromUID = uid;
		open(10);
		// Twelve messages exist but only ten are shown: rows 0 to 9 hold messages 3' to 12',
		// oldest first and newest last.
		assertEquals("3'", seconds(0));
		assertEquals("12'", seconds(9));
		assertEquals(ChatMsgAdapter.IMsgViewType.IMVT_TO_MSG, list.getAdapter().getItemViewType(9));
		assertEquals(ChatMsgAdapter.IMsgViewType.IMVT_COM_MSG, list.getAdapter().getItemViewType(8));
		assertEquals(R.drawable.chatfrom_bg, bubble(8));

		// Row 8 holds message index 10 (11'). It is marked read on the server and two new messages
		// are added, so polling must append 13' and 14' as rows 10 and 11 and also refresh row 8
		// to the read background.
		msgs.get(10).readed = true;
		s.addToyMessage("SN001", 13);
		s.addToyMessage("SN001", 14);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		});
		assertEquals("13'", seconds(10));
		assertEquals("14'", seconds(11));
		assertEquals(R.drawable.chatfrom_bg_read, bubble(8));
	}

	@Test
	public void pullLoadsOlderPageUntilShort() throws Exception {
		toyMessages(12);
		open(10);
		pull();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		});
		// The pull brings in the two older messages, so rows 0 to 2 now read 1', 2' and 3'.
		assertEquals("1'", seconds(0));
		assertEquals("3'", seconds(2));
		// The page loaded last held fewer than ten messages. A second pull must then open no new
		// dialog, so the latest dialog must stay the same object.
		Dialog hud = ShadowDialog.getLatestDialog();
		pull();
		// The real sleep gives background threads time to act, since the main looper only moves
		// when idled.
		Thread.sleep(300);
		idle(Duration.ofMillis(100));
		assertSame(hud, ShadowDialog.getLatestDialog());
	}

	private void pull() {
		// Scrolls to the top, then feeds the list a down, a move 140 px lower and an up 290 px
		// below the start, and idles the looper before and after so the list can react.
		list.setSelection(0);
		idle(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		idle(Duration.ofMillis(100));
	}

	@Test
	public void recordsAndSendsAnMp3() throws Exception {
		startRecording();
		// Three seconds of looper time plus a real sleep let the recorder thread take in audio.
		// The server must then hold a 3-second message from the user, uploaded with devSN SN001.
		idle(Duration.ofSeconds(3));
		Thread.sleep(300);
		touch(MotionEvent.ACTION_UP, R.id.btn_rcd);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		XihaServerStandIn.Msg m = s.messages("SN001").get(0);
		assertEquals(uid, m.fromUID);
		assertEquals(3, m.timeLen);
		assertEquals("SN001", s.lastParams("uploadFromApp").get("devSN"));
		assertTrue(m.audio.length > 100);
		// The upload should be MP3 data: it begins either with an ID3 header or with a 0xFF
		// frame-sync byte.
		assertTrue((m.audio[0] & 0xff) == 0xff || new String(m.audio, 0, 3).equals("ID3"));
		assertEquals(ChatMsgAdapter.IMsgViewType.IMVT_TO_MSG, list.getAdapter().getItemViewType(0));
	}

	@Test
	public void shortOrCancelledClipIsNotSent() throws Exception {
		startRecording();
		// A one-second press must be rejected: the too-short hint shows and the recorder field is
		// already null.
		idle(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, R.id.btn_rcd);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		assertNull(ReflectionHelpers.getField(activity, "recorder"));

		touch(MotionEvent.ACTION_DOWN, R.id.btn_rcd);
		idle(Duration.ofSeconds(3));
		// Moving the touch onto the list shows del_re, and releasing on del_re must drop the clip.
		// The real sleep lets the recording thread wind down.
		touch(MotionEvent.ACTION_MOVE, R.id.chat_listview);
		idle(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.del_re).getVisibility());
		touch(MotionEvent.ACTION_UP, R.id.del_re);
		Thread.sleep(1000);
		idle(Duration.ofMillis(100));

		touch(MotionEvent.ACTION_DOWN, R.id.btn_rcd);
		// A 62-second hold must also send nothing, and the recorder must already be null on
		// release.
		idle(Duration.ofSeconds(62));
		touch(MotionEvent.ACTION_UP, R.id.btn_rcd);
		assertNull(ReflectionHelpers.getField(activity, "recorder"));
		// None of the three attempts may reach the server: there is no message and no
		// uploadFromApp call.
		assertEquals(0, s.messages("SN001").size());
		assertEquals(null, s.lastParams("uploadFromApp"));
	}

	@Test
	public void releaseAboveTheButtonSendsAndAFailedUploadIsTold() throws Exception {
		startRecording();
		idle(Duration.ofSeconds(3));
		// Releasing over chat_back, away from the record button but not on del_re, must still send
		// the clip.
		touch(MotionEvent.ACTION_UP, R.id.chat_back);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.messages("SN001").size() == 1;
			}
		});

		String url = XihaServer.url;
		// Points the server URL elsewhere so the second upload fails. finally restores it so later
		// tests reach the server again. The wait needs both the failure toast and the progress
		// dialog closed.
		XihaServer.url = "http://127.0.0.1:1";
		try {
			touch(MotionEvent.ACTION_DOWN, R.id.btn_rcd);
			idle(Duration.ofSeconds(3));
			touch(MotionEvent.ACTION_UP, R.id.btn_rcd);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "发送失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())
							&& !ShadowDialog.getLatestDialog().isShowing();
				}
			});
		} finally {
			XihaServer.url = url;
		}
	}

	/** Live threads now running code of this class. */
	private static Set<Thread> running(String cls) {
		Set<Thread> found = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				// Frames of nested and anonymous classes count through the '$' prefix, and a
				// single matching frame is enough to include a thread.
				if (f.getClassName().equals(cls) || f.getClassName().startsWith(cls + "$")) {
					found.add(e.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void closingStopsThePolling() throws Exception {
		// Threads already in the activity's code before opening are left out, so only the threads
		// this activity starts are checked.
		Set<Thread> before = running(ChatActivity.class.getName());
		open(0);
		// The real sleep lets the polling threads start before they are collected.
		Thread.sleep(300);
		final Set<Thread> polls = running(ChatActivity.class.getName());
		polls.removeAll(before);
		activity.finish();
		controller.pause().stop().destroy();
		// Destroying the activity must leave CommandTask's mFuture null, and every collected
		// polling thread must then end.
		assertNull(ReflectionHelpers.getField(CommandTask.getInstance(), "mFuture"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : polls) {
					if (t.isAlive()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private void startRecording() throws Exception {
		// Both the literal /sdcard and the external storage directory are created, so the
		// recording can be written to either path.
		new File("/sdcard").mkdirs();
		Environment.getExternalStorageDirectory().mkdirs();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				// Fills the buffer with 16-bit sine samples, low byte first. The i + 1 bound keeps
				// an odd last byte from being written past the range.
				for (int i = off; i + 1 < off + size; i += 2) {
					short v = (short) (8000 * Math.sin(i / 10.0));
					b[i] = (byte) v;
					b[i + 1] = (byte) (v >> 8);
				}
				try {
					// The sleep grows with the bytes asked for, so reads take real time and clip
					// length follows elapsed time. An interrupt returns 0 bytes.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		open(0);
		touch(MotionEvent.ACTION_DOWN, R.id.btn_rcd);
		// Pressing the record button must show the recording popup before the test goes on.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rcChat_popup).getVisibility());
	}

	/** Touches the activity at the centre of the view with this id. */
	private void touch(int action, int id) {
		View v = activity.findViewById(id);
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		// getLocationInWindow gives the view's top-left corner, so adding half its width and
		// height hits the centre. The event goes to the whole activity, so whatever view lies at
		// that point receives it.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + v.getWidth() / 2,
				xy[1] + v.getHeight() / 2, 0));
	}

	@Test
	public void tapPlaysTheClipAndMarksItRead() throws Exception {
		final XihaServerStandIn.Msg m = toyMessages(1).get(0);
		Environment.getExternalStorageDirectory().mkdirs();
		final File clip = new File(Environment.getExternalStorageDirectory(), m.id + ".mp3");
		// The player is told the clip lasts 1000 ms with no preparation delay, so two seconds of
		// looper time are enough for playback to complete.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		open(1);
		row(0).findViewById(R.id.tv_chatcontent).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap must both flag the message read on the server and download the full
				// audio to <id>.mp3 in external storage.
				return m.readed && clip.length() == m.audio.length;
			}
		});
		assertEquals("true", s.lastParams("setFlag").get("readed"));
		idle(Duration.ofSeconds(2));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
		// The adapter's own threads must have finished before the bubble is checked, so the read
		// background is seen in its final state.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return running(ChatMsgAdapter.class.getName()).isEmpty();
			}
		});
		assertEquals(R.drawable.chatfrom_bg_read, bubble(0));
	}
}
