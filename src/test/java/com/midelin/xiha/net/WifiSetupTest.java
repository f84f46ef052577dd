/*
 * Drives the Wi-Fi set-up screens under Robolectric against ToyStandIn, PepperAuthStandIn and
 * XihaServerStandIn. The tests check the credentials handed to ElianNative, the search for a toy
 * over UDP port 3456, the 20-second give-up dialog and where the success screen leads. joinWifi
 * fakes a connected network so the screens read an SSID and a loopback address. close and then
 * drain must run for any screen that starts a search, because its receiver and sender threads
 * share static UDPBroadcaster state and must be gone before the next screen binds port 3456.
 * tearDown removes the auth listener, stops the toy, then closes the search screen.
 */
package com.midelin.xiha.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;
import com.midelin.xiha.LooperWait;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.login.SetNickNameActivity;
import com.midelin.xiha.p2p.UDPBroadcaster;
import com.midelin.xiha.p2p.UDPDeviceDiscover;
import com.midelin.xiha.util.Preferences;

import com.seltazo.sdk.bmiotclient.BMIoTClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.PepperAuthStandIn;
import standin.ToyStandIn;
import standin.XihaServerStandIn;

/** The Wi-Fi set-up screens with the stand-in toy, licence server and Xiha server. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

	/**
	 * Set only by tests that start a ToyStandIn; tearDown stops it when it is non-null.
	 */
	private ToyStandIn toy;
	/**
	 * The last search screen a test opened, closed by tearDown through close; a test that closes a
	 * screen itself points this at the next screen so no screen is closed twice.
	 */
	private ActivityController<?> searching;

	/** The phone is on Wi-Fi ssid with address 127.0.0.1, so the toy's replies come back here. */
	public static void joinWifi(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is stored wrapped in double quotes, the form WifiInfo.getSSID reports for a
		// UTF-8 network name, so the screens see it as they would on a device.
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(info);
	}

	/**
	 * Waits until the closed screens' search threads have ended. Each round hands port 3456 a reply
	 * without sn, which every screen ignores, for a receiver still waiting there. A sender started after
	 * its screen's stop turns the shared flag on again, so it is turned off each round too.
	 */
	public static void drain() throws Exception {
		byte[] none = "{\"ip\":\"127.0.0.2\",\"port\":\"0\",\"sn\":\"\",\"mac\":\"\"}".getBytes();
		// One unbound socket sends every round and is closed by try-with-resources whether the
		// wait succeeds or throws.
		try (DatagramSocket s = new DatagramSocket()) {
			LooperWait.waitFor(() -> {
				UDPBroadcaster.stopSendUDP();
				s.send(new DatagramPacket(none, none.length, InetAddress.getLoopbackAddress(), 3456));
				// startsWith also matches UDPBroadcaster's nested and anonymous classes, so an
				// unnamed sender thread keeps the wait going as much as the named listener does.
				return Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().equals("BroadCaster_thread")
						|| Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(UDPBroadcaster.class.getName())));
			});
		}
	}

	/** Closes a search screen by its onDestroy once its receiver runs (a stop before that is lost), then drains. */
	private static void close(ActivityController<?> c) throws Exception {
		// discover is private, so it is read by reflection and polled until isRunning turns true.
		LooperWait.waitFor(() -> ((UDPDeviceDiscover) ReflectionHelpers.getField(c.get(), "discover")).isRunning());
		c.pause().stop().destroy();
		// Destroy only flags the threads to stop; they end after their blocked receive returns,
		// which drain brings about.
		drain();
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts on HomeNet, which the set-network screen shows as its SSID and uses as
		// the preference key for the saved password.
		joinWifi("HomeNet");
		// Clears toasts from earlier tests, which would otherwise satisfy waits on
		// getTextOfLatestToast at once.
		ShadowToast.reset();
	}

	@After
	public void tearDown() throws Exception {
		// screens left finishing but not destroyed still listen to the SDK's auth
		BMIoTClient.getBMPepperConfig().removePepperAuthStatusListener();
		if (toy != null) {
			toy.stop();
		}
		if (searching != null) {
			close(searching);
		}
	}

	@Test
	public void finishSendsTheCredentialsAndTheLicenceRefusalShows() throws Exception {
		// refused is a counter that lives across tests, so the check below compares with its value
		// now rather than with zero.
		PepperAuthStandIn auth = PepperAuthStandIn.start();
		int refusedBefore = auth.refused.get();
		// The password is saved under the SSID as key, and the screen fills its edit field from
		// that entry.
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("HomeNet", "secret");
		setNetworkActivity a = Robolectric.buildActivity(setNetworkActivity.class).setup().get();
		assertEquals("HomeNet", ((TextView) a.findViewById(R.id.set_network_ssid)).getText().toString());
		assertEquals("secret", ((TextView) a.findViewById(R.id.set_network_edit)).getText().toString());

		// The finish click hands SSID, password and the custom string "android" to ElianNative,
		// starts sending, then asks the licence server, which refuses.
		a.findViewById(R.id.set_network_finish).performClick();
		assertEquals("HomeNet", ElianNative.ssid);
		assertEquals("secret", ElianNative.password);
		assertEquals("android", ElianNative.custom);
		assertTrue(ElianNative.sending);
		// The refusal reaches the UI from another thread, so the toast text is polled.
		LooperWait.waitFor(() -> "鉴权失败(Server:Auth fail!)".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(auth.refused.get() > refusedBefore);
	}

	@Test
	public void connectingScreenFindsTheToyAndShowsItsNumber() throws Exception {
		// The toy is started before the screen so it can answer the first search round.
		toy = ToyStandIn.start("SN6001");
		ActivityController<setNetworkingActivity> c = Robolectric.buildActivity(setNetworkingActivity.class).setup();
		// Assigned before the wait so tearDown still closes the screen if the wait fails.
		searching = c;
		// peek leaves the intent queued; getNextStartedActivity below takes it.
		LooperWait.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(setNetSuccessActivity.class.getName(), next.getComponent().getClassName());
		// The success screen is built from that very intent, so the toy's serial number arrives as
		// its extra.
		setNetSuccessActivity s = Robolectric.buildActivity(setNetSuccessActivity.class, next).setup().get();
		assertEquals("小熊编号: SN6001", ((TextView) s.findViewById(R.id.network_success_devSN)).getText().toString());
	}

	@Test
	public void bindConnectedFindsTheToyOrGivesUpAfter20sAndGoesBack() throws Exception {
		// A first screen whose back button finishes it at once; close then ends its search so port
		// 3456 is free for the next screen.
		ActivityController<BindConnected> back = Robolectric.buildActivity(BindConnected.class).setup();
		back.get().findViewById(R.id.set_net_success_back1).performClick();
		assertTrue(back.get().isFinishing());
		close(back);

		ActivityController<BindConnected> c = Robolectric.buildActivity(BindConnected.class).setup();
		searching = c;
		// Advances the looper clock 21 seconds, one past the 20-second limit, with no toy
		// answering, so the no-toy dialog appears.
		LooperWait.idle(Duration.ofSeconds(21));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有搜索到已联网小熊", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A zero idle runs what the positive button posted, after which the screen is finishing.
		LooperWait.idle(Duration.ZERO);
		assertTrue(c.get().isFinishing());
		close(c);

		// A third screen, now with a toy answering; the activity it starts carries the toy's
		// serial as toyId.
		toy = ToyStandIn.start("SN6002");
		// Assigned to searching inline so tearDown closes this last screen.
		BindConnected b = (BindConnected) (searching = Robolectric.buildActivity(BindConnected.class).setup()).get();
		LooperWait.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals("SN6002", shadowOf(b).getNextStartedActivity().getStringExtra("toyId"));
	}

	@Test
	public void continueLeadsToNicknameOrHomeAndAbortClosesSetUp() throws Exception {
		// The server is shared across tests, so reset clears earlier users and bindings before a
		// fresh user is added and signed in through the uid preference.
		XihaServerStandIn server = XihaServerStandIn.get();
		server.reset();
		String uid = server.addUser("13800138000");
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("uid", uid);

		// a new toy: nickname next
		setNetSuccessActivity fresh = success("SN6003");
		// Waits until the success screen's scan-status query has reached the server, so the click
		// acts on its answer.
		LooperWait.waitFor(() -> server.lastParams("getSnStatusInScanning") != null);
		fresh.findViewById(R.id.network_success_finish).performClick();
		assertEquals(SetNickNameActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

		// a toy this user bound before: home, with its prefs restored
		server.bind(uid, "SN6004", "小熊", "爸爸");
		XihaApplication.getInstance().getDBHelper().insertDevInfo(new BindInfo(uid, "d1", "小熊", "SN6004", "爸爸"));
		setNetSuccessActivity bound = success("SN6004");
		bound.findViewById(R.id.network_success_finish).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
		assertEquals("SN6004", Preferences.getPrefer(bound).getString("toyId", ""));
		assertEquals("爸爸", Preferences.getPrefer(bound).getString("familyRole", ""));

		// abort: back closes this screen and the earlier set-up screens
		setNetFirstStepActivity first = Robolectric.buildActivity(setNetFirstStepActivity.class).setup().get();
		setNetworkActivity wifi = Robolectric.buildActivity(setNetworkActivity.class).setup().get();
		setNetSuccessActivity abort = success("SN6005");
		abort.findViewById(R.id.network_success_back).performClick();
		assertTrue(abort.isFinishing() && first.isFinishing() && wifi.isFinishing());
	}

	/**
	 * Builds a success screen for the given serial with a toyId extra, as a connecting screen
	 * would start it.
	 */
	private static setNetSuccessActivity success(String toyId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), setNetSuccessActivity.class).putExtra("toyId", toyId);
		return Robolectric.buildActivity(setNetSuccessActivity.class, i).setup().get();
	}
}
