/*
 * Keeps per-install device data. getDeviceId creates a random id once, stores it in the SDK's
 * default preferences, and returns the stored value from then on. settings is one shared Settings
 * object holding three SCO mode values that start at -1.
 */
package com.seltazo.sdk.bmtools.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.constants.PrefKeys;

import java.util.UUID;

/**
 * 设备信息: 设备 id 与蓝牙 SCO 兼容设置
 */
public class DeviceInfo {

    private static final String KEY_DEVICE_ID = "default_preference_key_device_id";

    /**
     * SCO 兼容设置, -1 表示未配置, 按默认方式处理
     */
    public static class Settings {
        /**
         * The fields have getters only, so the shown code never changes the -1 defaults.
         */
        private int scoStartMode = -1;
        private int scoOnMode = -1;
        private int stopScoMode = -1;

        public int getScoStartMode() {
            return scoStartMode;
        }

        public int getScoOnMode() {
            return scoOnMode;
        }

        public int getStopScoMode() {
            return stopScoMode;
        }
    }

    public static final Settings settings = new Settings();

    /**
     * 首次调用时生成并保存, 之后每次运行都返回同一个 id
     */
    public static synchronized String getDeviceId() {
        // The method is synchronized, so two threads cannot both find no id and store different
        // ones.
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(PrefKeys.getDefaultPrefsName(), Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            // A random UUID with its hyphens removed: 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning, so a later call reads the same id.
            sp.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
