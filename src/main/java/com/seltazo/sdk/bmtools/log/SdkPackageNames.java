/*
 * Package name prefixes used to pick out SDK code in stack traces, as CrashHandler and
 * StackLocator do.
 */
package com.seltazo.sdk.bmtools.log;

public interface SdkPackageNames {

    /**
     * SDK 最外层的包名
     */
    public static final String SDK_PACKAGE = "com.seltazo.sdk";
    public static final String DEBUG_PACKAGE = "com.seltazo.bm.sdk.debug";
}
