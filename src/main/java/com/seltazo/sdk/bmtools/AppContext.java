/*
 * A static holder for the application Context, which setContext must supply first; getContext,
 * getPackageName and getKeyPrefix throw IllegalArgumentException while it is null. getProcessName
 * returns the cached value when there is one; otherwise it starts a background polling task that
 * fills the cache with the package name, and that call itself returns null.
 */
package com.seltazo.sdk.bmtools;

import android.content.Context;
import android.os.HandlerThread;

import com.seltazo.sdk.bmtools.thread.BMHandler;
import com.seltazo.sdk.bmtools.thread.TimedTask;

public class AppContext
{
    private static Context mContext;
    private static String processName;

    public static String getProcessName()
    {
        if (processName != null) {
            return processName;
        }
        // Checked before any thread is started, so a missing context throws without creating the
        // HandlerThread.
        if (mContext == null) {
            throw new IllegalArgumentException("Application Context hasn't set! Call BMApplicationContext.setCotext(Context) first");
        }
        HandlerThread ht = new HandlerThread("startup");
        ht.start();
        new TimedTask(2000L, Integer.valueOf(0))
        {
            @Override
            protected Object run()
            {
                return doInBackground();
            }

            protected Integer doInBackground()
            {
                // Polls every 100 ms until getPackageName gives a non-null value and stores that
                // value in processName; an interrupt is printed and polling continues.
                while ((AppContext.processName = AppContext.mContext.getPackageName()) == null)
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                return null;
            }
        }.exec(new BMHandler(ht.getLooper()));
        ht.getLooper().quit();
        // This path always returns null; only a later call can see the cached name.
        return null;
    }

    public static Context getContext()
    {
        if (mContext == null) {
            throw new IllegalArgumentException("Application Context hasn't set! this should be set when sdk init");
        }
        return mContext;
    }

    public static String getPackageName()
    {
        if (mContext == null) {
            throw new IllegalArgumentException("Application Context hasn't set! Call BMApplicationContext.setCotext(Context) first");
        }
        return mContext.getPackageName();
    }

    /**
     * 存储 key 的前缀: 包名
     */
    public static String getKeyPrefix()
    {
        return getPackageName();
    }

    public static void setContext(Context context)
    {
        // No null check, so passing null makes the getters throw again.
        mContext = context;
    }
}
