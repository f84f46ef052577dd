/*
 * Stand-in for MediaTek's Elian smart-connect (com.mediatek.elian.ElianNative over the
 * proprietary libelianjni), which is not served anywhere. The radio side cannot be rebuilt: this
 * plain stand-in loads nothing and keeps the last credentials it was sent (ssid, password, custom
 * string) and whether it is sending, where a stand-in toy can read them.
 */
package com.mediatek.elian;

public class ElianNative {
	public static volatile String ssid;
	public static volatile String password;
	public static volatile String custom;
	public static volatile boolean sending;

	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String target, int authMode, int encryptType) {
		sending = false;
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom) {
		ElianNative.ssid = ssid;
		ElianNative.password = password;
		ElianNative.custom = custom;
		sending = true;
		return 0;
	}

	public int StopSmartConnection() {
		sending = false;
		return 0;
	}
}
