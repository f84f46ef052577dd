/*
 * Wraps the system Wi-Fi service for switching Wi-Fi on, starting a scan, reading scan results and
 * the current connection, and joining a network. Joining takes two steps: CreateWifiInfo builds a
 * WifiConfiguration, then addNetwork registers it and asks the system to connect.
 */
package com.midelin.xiha.util;

import java.util.List;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

/**
 * Wraps the system WifiManager for util.WifiManager: open Wi-Fi, scan, and join a network.
 */
public class WifiAdmin {
	private android.net.wifi.WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (android.net.wifi.WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			// Returns what the system reports for the enable request; when Wi-Fi is already on it
			// returns true without asking.
			return mWifiManager.setWifiEnabled(true);
		}
		return true;
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public String getBSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	/** type: 1 open, 2 WEP, 3 WPA/WPA2. */
	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The framework reads a quoted SSID or key as plain text, so each value is wrapped in
		// double quotes.
		config.SSID = "\"" + SSID + "\"";
		// A type other than 1, 2 or 3 gives a configuration with only the SSID set.
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// addNetwork returns -1 when the system refuses the configuration; passing true to
		// enableNetwork also turns the other saved networks off.
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}
}
