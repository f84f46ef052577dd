/*
 * Called from the screen tests' setUp before any activity is built. It resets the server first, so
 * no users or toys from an earlier test remain.
 */
package com.midelin.xiha;

import com.midelin.xiha.util.Preferences;

import org.robolectric.RuntimeEnvironment;

import standin.XihaServerStandIn;

/** What a login leaves: a fresh stand-in server with a user who has bound toy SN001, and the prefs naming both. */
public class SignedIn {

	public static String user(XihaServerStandIn s) {
		s.reset();
		String uid = s.addUser("13800138000");
		s.bind(uid, "SN001", "小熊", "爸爸");
		Preferences p = Preferences.getPrefer(RuntimeEnvironment.getApplication());
		p.putString("uid", uid);
		p.putString("toyId", "SN001");
		return uid;
	}
}
