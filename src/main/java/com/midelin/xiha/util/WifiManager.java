/*
 * Lazily created singleton around WifiAdmin and the platform WifiManager. scanWifi switches WiFi
 * on, scans, and caches the list, connection info and BSSID that the getters return; these stay
 * null until a scan succeeds. getMACAddress uses the system service stored by getIPAddress, so
 * getIPAddress must run first.
 */
package com.midelin.xiha.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public class WifiManager {
	private Context mContext;
	private WifiAdmin wifiAdmin;
	static private WifiManager mInstance;
	private List<ScanResult> wifiList;
	private WifiInfo wifiInfo;
	private String wifiBssid;
	private android.net.wifi.WifiManager wifiManager;

	private WifiManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is kept, and later context arguments are ignored.
	 */
	public static WifiManager getWifiManager(Context context) {
		if (mInstance == null) {
			mInstance = new WifiManager(context);
		}
		return mInstance;
	}

	public void scanWifi() {
		wifiAdmin = new WifiAdmin(mContext.getApplicationContext());
		// ---打开wifi
		boolean result = wifiAdmin.openWifi();
		// If WiFi could not be turned on, the previously cached values remain.
		if (result) {
			wifiAdmin.startScan();
			wifiList = wifiAdmin.getWifiList();
			wifiInfo = wifiAdmin.getWifiInfo();
			wifiBssid = wifiAdmin.getBSSID();
		}
	}

	public boolean changeWifi(String SSID, String password, String type) {
		wifiAdmin = new WifiAdmin(mContext.getApplicationContext());
		// Integer.valueOf throws NumberFormatException when type is not a decimal integer string.
		return wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(SSID, password,
				Integer.valueOf(type)));
	}

	public String getIPAddress() {
		wifiManager = (android.net.wifi.WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		return intToIp(wifiinfo.getIpAddress());
	}

	public List<ScanResult> getWifiList() {
		return wifiList;
	}

	public String getMACAddress() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}

	public String getWifiBSSID() {
		return wifiBssid;
	}

	private String intToIp(int address) {
		// Reads the low byte first, and shifts bind tighter than &, so 0x0101A8C0 gives
		// 192.168.1.1.
		return (address & 0xFF) + "." + (0xFF & address >> 8) + "."
				+ (0xFF & address >> 16) + "." + (0xFF & address >> 24);
	}
}
