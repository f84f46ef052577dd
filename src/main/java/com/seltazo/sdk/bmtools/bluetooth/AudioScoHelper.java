/*
 * Starts and stops Bluetooth SCO audio on an AudioManager, first checking the SDK level and then
 * ScoPolicy; the DeviceInfo.settings modes decide which AudioManager calls are made. Both methods
 * return true once past those checks, even if no call was made.
 */
package com.seltazo.sdk.bmtools.bluetooth;

import android.media.AudioManager;

import com.seltazo.sdk.bmtools.file.ScoPolicy;

public class AudioScoHelper {

    private static final int MIN_SDK_SCO = 8;

    /**
     * 启动sco.
     */
    public static boolean startSco(AudioManager am) {
        // When the running SDK is below MIN_SDK_SCO, both methods return false without touching
        // the AudioManager.
        if (BuildVersion.isSdkBelow(MIN_SDK_SCO)) {
            return false;
        }

        if (!am.isBluetoothScoAvailableOffCall() || ScoPolicy.isScoDisabled()) {
            return false;
        }
        else {
            // A start mode of -1 enables this call, the setBluetoothScoOn call below and the stop
            // call in stopSco, while a mode of 1 enables only this call.
            boolean startScoMode = DeviceInfo.settings.getScoStartMode() == 1
                    || DeviceInfo.settings.getScoStartMode() == -1;
            if (startScoMode) {
                am.startBluetoothSco();
            }

            boolean scoModeOn = DeviceInfo.settings.getScoOnMode() == 1
                    || DeviceInfo.settings.getScoStartMode() == -1;
            if (scoModeOn) {
                am.setBluetoothScoOn(true);
            }

            return true;
        }
    }

    /**
     * 停止sco.
     */
    public static boolean stopSco(AudioManager am) {
        if (BuildVersion.isSdkBelow(MIN_SDK_SCO)) {
            return false;
        }

        if (ScoPolicy.isScoDisabled()) {
            return false;
        }
        else {
            boolean stopSco = DeviceInfo.settings.getStopScoMode() == 1
                    || DeviceInfo.settings.getScoStartMode() == -1;
            if (stopSco) {
                am.stopBluetoothSco();
            }

            return true;
        }
    }
}
