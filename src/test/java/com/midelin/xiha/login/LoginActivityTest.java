/*
 * Drives LoginActivity under Robolectric against the XihaServerStandIn instance: it types a
 * number, asks for an SMS code, types the code the server recorded, submits, and then checks which
 * screen was started and what Preferences hold. Server replies arrive off the main thread, so
 * every step that depends on one goes through waitFor. waitFor idles the main looper between polls
 * until a toast, a dialog or a started activity appears. setUp resets the server and sets
 * ANDROID_ID before each test. login is public static so other tests can sign in the same way.
 */
package com.midelin.xiha.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.Config;
import com.midelin.xiha.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A well-formed number for the success paths, unlike "12345678901", which the first test
	 * expects to be refused.
	 */
	private static final String MOBILE = "13800138000";
	private XihaServerStandIn server;

	@Before
	public void setUp() {
		// reset runs before every test, so each test builds its own users, codes and versions from
		// the state reset leaves.
		server = XihaServerStandIn.get();
		server.reset();
		// a device has its ANDROID_ID set; the host leaves it unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** Polls, idling the main looper, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 polls with a 20 ms sleep each give the 10 s ceiling. The looper is idled before each
		// check so that callbacks posted by background replies run first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Reached only when the condition never held, which fails the calling test.
		throw new AssertionError("condition not reached");
	}

	/** Asks for a code and logs in on the login screen; returns the screen it opened. */
	public static Intent login(XihaServerStandIn server, String mobile, String code) throws Exception {
		// setup() takes the activity through create, start and resume so its views exist before
		// they are clicked.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.register_et_phoneNumber)).setText(mobile);
		// Clears earlier toasts, so a "验证码已发送" toast left by a previous login call cannot end the
		// next wait at once.
		ShadowToast.reset();
		a.findViewById(R.id.register_btn_identifying_code).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.register_et_identifying_code))
				.setText(code != null ? code : server.smsCode(mobile));
		a.findViewById(R.id.register_sure).performClick();
		// Either a started screen (success) or the failure toast ends the wait. In the failure
		// case getNextStartedActivity returns null, which is what login hands back.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
				|| "登录请求失败".equals(ShadowToast.getTextOfLatestToast()));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void smsCodeIsSentForAGoodNumberAndABadOneGetsTheHint() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.register_et_phoneNumber)).setText("12345678901");
		a.findViewById(R.id.register_btn_identifying_code).performClick();
		// The bad number is refused on the device with a toast, so no getVerifyCode request is
		// ever recorded.
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastParams("getVerifyCode"));

		((EditText) a.findViewById(R.id.register_et_phoneNumber)).setText(MOBILE);
		a.findViewById(R.id.register_btn_identifying_code).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(server.smsCode(MOBILE));
	}

	@Test
	public void loginRoutesByTheNumberOfBoundToys() throws Exception {
		String uid = server.addUser(MOBILE);
		// "000000x" is not the issued code, so no screen starts and no uid is stored.
		assertNull(login(server, MOBILE, "000000x"));
		assertEquals("", Preferences.getPrefer(RuntimeEnvironment.getApplication()).getString("uid", ""));

		// With no toy bound, login routes to ChooseToysActivity. The clientSN stored locally and
		// on the server is the ANDROID_ID written in setUp.
		assertEquals(ChooseToysActivity.class.getName(),
				login(server, MOBILE, null).getComponent().getClassName());
		Preferences prefs = Preferences.getPrefer(RuntimeEnvironment.getApplication());
		assertEquals(uid, prefs.getString("uid", ""));
		assertEquals("9774d56d682e549c", prefs.getString("clientSN", ""));
		assertEquals("9774d56d682e549c", server.user(uid).clientSN);

		// With exactly one bound toy, login goes straight to MainActivity and stores that toy's
		// serial and nickname.
		server.bind(uid, "SN001", "小熊", "爸爸");
		assertEquals(MainActivity.class.getName(),
				login(server, MOBILE, null).getComponent().getClassName());
		assertEquals("SN001", prefs.getString("toyId", ""));
		assertEquals("小熊", prefs.getString("nickName", ""));

		// A second binding sends the same login back to ChooseToysActivity, so only a count of one
		// skips the choice.
		server.bind(uid, "SN002", "小兔", "妈妈");
		assertEquals(ChooseToysActivity.class.getName(),
				login(server, MOBILE, null).getComponent().getClassName());
	}

	@Test
	public void aNetworkLostBeforeTheToyLookupIsTold() throws Exception {
		server.addUser(MOBILE);
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.register_et_phoneNumber)).setText(MOBILE);
		a.findViewById(R.id.register_btn_identifying_code).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.register_et_identifying_code)).setText(server.smsCode(MOBILE));
		a.findViewById(R.id.register_sure).performClick();
		// The network is removed right after submitting. The expected result is the no-network
		// toast, a dismissed dialog and no new screen.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		waitFor(() -> "网络不可用".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void updateIsOfferedDownloadedAndInstalledOnlyWhenTheServerHasANewerVersion()
			throws Exception {
		server.setAppVersion(1, "1.0");
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Server version 1 is not newer, so no dialog may appear. The extra sleep and idle after
		// the request give a dialog time to show before the null check.
		waitFor(() -> server.lastParams("getAppLastVer") != null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Version 2 is newer, so a fresh login screen must offer the update with "v" plus the
		// version name.
		server.setAppVersion(2, "2.0");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本：v2.0", shadowOf(dialog).getMessage().toString());
		// The positive button starts the download. The wait ends when the install intent is
		// started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK must land at Config.PATH_UPGRADE/xihakids.apk, and its length must equal the
		// fileLen the server reports, which proves the whole file was written.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Config.PATH_UPGRADE, "xihakids.apk"), apk);
		String fileLen = XihaServer.getInstance().getAppVersion("android").mVersionInfo.data.fileLen;
		assertEquals(Long.parseLong(fileLen), apk.length());
		// The login screen finishes once it hands the APK to the installer.
		assertTrue(a.isFinishing());
	}
}
