/*
 * Reports whether Wi-Fi is switched on, and treats a missing WifiManager service from the
 * application context as off.
 */
package com.seltazo.sdk.bmtools.net;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
