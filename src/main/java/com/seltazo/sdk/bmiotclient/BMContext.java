/*
 * Holds an app id, an app key and an Android Context, filled in through a Builder obtained from
 * newBuilder. build copies the builder's current values into a new BMContext, so later setter
 * calls do not change instances already built. Nothing is validated here; BMIoTClient.init rejects
 * empty ids, empty keys and a null context.
 */
package com.seltazo.sdk.bmiotclient;

import android.content.Context;

public class BMContext
{
    private String appId;
    private String appKey;
    private Context mContext;

    private BMContext()
    {
    }

    public static class Builder
    {
        private String appId;
        private String appKey;
        private Context mContext;

        private Builder()
        {
        }

        public BMContext build()
        {
            BMContext config = new BMContext();
            config.appId = appId;
            config.appKey = appKey;
            config.mContext = mContext;

            return config;
        }

        public void setAppId(String appId)
        {
            this.appId = appId;
        }

        public void setAppKey(String appKey)
        {
            this.appKey = appKey;
        }

        public void setContext(Context context)
        {
            this.mContext = context;
        }
    }


    public String getAppId()
    {
        return appId;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public Context getContext()
    {
        return mContext;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }
}
