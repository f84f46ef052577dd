/*
 * Holds an app id and app key, created through create; BMPepperConfig.init rejects null or empty
 * values, and both values feed request signing and the preference-file name.
 */
package com.seltazo.sdk.bmpepper;

public class AppCredentials
{
    private String appId;
    private String appKey;

    private AppCredentials(String appId, String appKey)
    {
        super();

        this.appId = appId;
        this.appKey = appKey;
    }

    public static AppCredentials create(String appId, String appKey)
    {
        return new AppCredentials(appId, appKey);
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAppKey()
    {
        return appKey;
    }
}
