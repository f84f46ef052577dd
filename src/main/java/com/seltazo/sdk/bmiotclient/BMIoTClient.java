/*
 * Static entry point for the SDK. init validates a BMContext, stores its Android Context in
 * AppContext, and starts credential authentication on the BMPepperConfig singleton.
 * getBMPepperConfig returns that same singleton for status and network-configuration calls.
 */
package com.seltazo.sdk.bmiotclient;

import com.seltazo.sdk.bmpepper.AppCredentials;
import com.seltazo.sdk.bmpepper.BMPepperConfig;
import com.seltazo.sdk.bmtools.AppContext;

/**
 * 提供给IoT开发的接口
 *
 */
public class BMIoTClient
{
    private final static String TAG = BMIoTClient.class.getName();

    private BMIoTClient()
    {
        super();
    }

    /**
     * 获取胡椒配网功能
     *
     * @return
     */
    public static BMPepperConfig getBMPepperConfig()
    {
        return BMPepperConfig.getInstance();
    }

    public static void init(final BMContext bmContext)
    {
        if (bmContext == null)
        {
            throw new IllegalArgumentException("BMContext is null!");
        }

        String appId = bmContext.getAppId();
        if (appId == null || appId.length() <= 0)
        {
            throw new IllegalArgumentException("appId invalid!");
        }

        String appKey = bmContext.getAppKey();
        if (appKey == null || appKey.length() <= 0)
        {
            throw new IllegalArgumentException("appKey invalid!");
        }

        if (bmContext.getContext() == null)
        {
            throw new IllegalArgumentException("Context is null!");
        }

        // The context must be stored before authentication starts, because startAuth opens its
        // shared preferences through AppContext.getContext().
        AppContext.setContext(bmContext.getContext());

        AppCredentials credentials = AppCredentials.create(bmContext.getAppId(), bmContext.getAppKey());

        // iot 认证
        BMPepperConfig.getInstance().init(credentials);
    }
}
