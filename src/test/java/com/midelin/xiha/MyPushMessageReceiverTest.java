package com.midelin.xiha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.android.pushservice.PushManager;
import com.midelin.xiha.login.LoginActivityTest;
import com.midelin.xiha.util.ToyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Gives Settings.Secure a fixed ANDROID_ID, so any id the app reads from it is the same on
		// every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");
	}

	private List<Intent> badgeBroadcasts() {
		// Keeps only BADGE_COUNT_UPDATE broadcasts out of everything the application sent, so
		// other broadcasts do not change the count.
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	@Test
	public void bindIdsReachSetPushAndPushesBadgeOpenHomeAndShowTheMessage() throws Exception {
		XihaServerStandIn server = XihaServerStandIn.get();
		// reset() clears users left by earlier tests, so the phone number can be added afresh.
		server.reset();
		String uid = server.addUser("13800138000");
		// the launcher starts the push service; its bind result comes back through the receiver
		Robolectric.buildActivity(XIHAPreCheckActivity.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ToyApp.pushUid == null || ToyApp.pushUid.isEmpty());
		LoginActivityTest.login(server, "13800138000", null);
		// The push ids reach the server only through login's asynchronous call, so the test waits
		// for them before comparing.
		LoginActivityTest.waitFor(() -> server.user(uid).pushUserId != null);
		assertEquals(ToyApp.pushUid, server.user(uid).pushUserId);
		assertEquals(ToyApp.pushChannelId, server.user(uid).pushChannelId);

		PushManager.deliverNotificationArrived(app, "新消息", "宝贝发来语音", "{\"badge\":5}");
		PushManager.deliverNotificationArrived(app, "新消息", "宝贝发来语音", "{}");
		shadowOf(Looper.getMainLooper()).idle();
		// Only the notification whose custom content has a badge field sends a broadcast, and the
		// one with {} sends none. That leaves exactly one broadcast, carrying badge_count 5.
		assertEquals(1, badgeBroadcasts().size());
		assertEquals(5, badgeBroadcasts().get(0).getIntExtra("badge_count", -1));

		PushManager.deliverNotificationClicked(app, "新消息", "宝贝发来语音", null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

		PushManager.deliverMessage(app, "报警", "{\"alarm\":\"低电量\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"alarm\":\"低电量\"}", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageWithoutCustomContentShowsNothing() {
		// A message with null custom content must not produce any toast.
		PushManager.deliverMessage(app, "今晚八点讲故事", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
