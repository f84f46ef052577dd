/*
 * Installs a process-wide handler for uncaught exceptions that logs SDK-related crashes and then
 * passes every crash on to the default handler that was set when this enum was first loaded.
 */
package com.seltazo.sdk.bmtools.log;

import android.content.Context;

import com.seltazo.sdk.bmtools.Util;

public enum CrashHandler implements Thread.UncaughtExceptionHandler {
    instance;

    public static final String TAG = CrashHandler.class.getName();

    public static final String PACKAGE_PREFIX = "com.seltazo";

    private boolean handleCrash(final Throwable throwable) {

        final String trace = Util.getUncaughtException(throwable);

        // Traces that never mention the SDK package are ignored; for SDK crashes the trace goes to
        // the log and, once LogFileManager is ready, into a fresh encrypted zip log file.
        if (!trace.contains(SdkPackageNames.SDK_PACKAGE)) {
            return true;
        } else {
            Logger.error(TAG, trace);
        }

        if (LogFileManager.instance.isReady()) {
            LogSafeRunner.runSafely(new Runnable() {

                @Override
                public void run() {
                    LogFileManager.instance.createZipLogFile().writeRecord(trace.getBytes());
                }
            });
        }

        return true;
    }

    private Context mContext;
    private final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Captured once when the enum constant is created, so calling attach more than once does not
     * make the handler forward to itself.
     */
    private CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(final Context context) {
        instance.attach(context);
    }

    public void attach(final Context context) {
        this.mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        handleCrash(ex);
        if (null != previousHandler) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

}
