/*
 * Compares the device's Build.VERSION.SDK_INT with a required level. With 8 required, SDK 8 is at
 * least but not above it, and below holds only for 7 or less.
 */
package com.seltazo.sdk.bmtools.bluetooth;

import android.os.Build;

public class BuildVersion {

    /**
     * 判断当前sdk是不是至少是需要的版本.
     */
    public static boolean isSdkAtLeast(final int sdkRequired) {
        return Build.VERSION.SDK_INT >= sdkRequired;
    }

    /**
     * 判断当前sdk版本是不是小于指定的版本.
     */
    public static boolean isSdkBelow(final int sdkRequired) {
        return Build.VERSION.SDK_INT < sdkRequired;
    }

    /**
     * 判断sdk是不是比指定版本大.
     */
    public static boolean isSdkAbove(final int sdkRequired) {
        return Build.VERSION.SDK_INT > sdkRequired;
    }
}
