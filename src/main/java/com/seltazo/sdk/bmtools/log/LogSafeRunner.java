/*
 * Runs logging work and, when it throws, decides whether to swallow or rethrow the failure from
 * the time of the previous failure, which is kept in its own SharedPreferences file so the window
 * lasts across restarts.
 */
package com.seltazo.sdk.bmtools.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;

public class LogSafeRunner {

    private static final String TAG = "com.seltazo.bm.sdk.debug.LogSafeRunner";

    private static final String LAST_EXCEPTION_TIME_KEY = "log_exception_currenttimemillis";
    private static final String PREFS_NAME = "log_exception_sp_name";

    // 距上次异常不足 3 分钟时吞掉异常, 否则抛出 LogException
    private static final long MIN_INTERVAL_MS = 180000L;

    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (final Exception ex) {
            SharedPreferences sp = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (Util.isNull(sp)) {
                Logger.error(TAG, "sp is null");
            } else {
                // -1 means no failure has been recorded yet, which always leads to a rethrow.
                long lastExceptionTimeMillis = sp.getLong(LAST_EXCEPTION_TIME_KEY, -1);
                long currentTimeMillis = System.currentTimeMillis();
                // The stored time is updated before the check, so each failure restarts the
                // window.
                if (!sp.edit().putLong(LAST_EXCEPTION_TIME_KEY, currentTimeMillis).commit()) {
                    Logger.error(TAG, "reset " + LAST_EXCEPTION_TIME_KEY + " failed!!!");
                }
                // Example: a failure 60000 ms after the last one is swallowed, while one 200000 ms
                // after is rethrown as LogException; when preferences are unavailable it is always
                // rethrown.
                if (lastExceptionTimeMillis != -1 && currentTimeMillis - lastExceptionTimeMillis < MIN_INTERVAL_MS) {
                    return;
                }
            }

            throw new LogException(ex);
        }
    }
}
