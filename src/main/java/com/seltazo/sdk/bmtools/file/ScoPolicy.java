/*
 * Reports SCO as not disabled on every device, so isScoDisabled always returns false.
 */
package com.seltazo.sdk.bmtools.file;

/**
 * 蓝牙 SCO 使用策略: 目前没有禁用 SCO 的设备
 */
public class ScoPolicy {

    public static boolean isScoDisabled() {
        return false;
    }
}
