/*
 * Stores uid, toyId and isFirstLogin from system properties, with empty ids and true as defaults.
 * It then calls XIHAPreCheckActivityTest.launch to drive the launcher and prints the class of the
 * Intent it returns.
 */
package com.midelin.xiha;

import android.content.Intent;

import com.midelin.xiha.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (not part of the test run): creates XihaApplication and the
 * launcher, lets the intro animation end and prints the screen it routed to. The system
 * properties launch.uid, launch.toyId and launch.firstLogin set the stored prefs first.
 * Run: mvn -q test -Dtest=LaunchApp -Dlaunch.uid=u1 -Dlaunch.toyId=SN001
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() {
		Preferences prefs = Preferences.getPrefer(RuntimeEnvironment.getApplication());
		prefs.putString("uid", System.getProperty("launch.uid", ""));
		prefs.putString("toyId", System.getProperty("launch.toyId", ""));
		// parseBoolean gives true only for "true" in any letter case, so any other text stores
		// false.
		prefs.putBoolean("isFirstLogin", Boolean.parseBoolean(System.getProperty("launch.firstLogin", "true")));
		Intent next = XIHAPreCheckActivityTest.launch();
		System.out.println("XIHAPreCheckActivity routed to: " + next.getComponent().getClassName());
	}
}
