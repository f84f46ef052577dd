/*
 * Singleton that authenticates app credentials against a remote service and, once authenticated,
 * drives hotspot network configuration. init stores credentials and calls startAuth, which marks
 * the attempt in progress, builds a signed protobuf request using a token kept in shared
 * preferences, and posts it from a background task. The HTTP callback then sets success or failure
 * and stores any new token. Listeners are always called on the main thread through
 * BMHandlerThread. startConfig needs Auth_Success; it runs a HotspotConfig and reports one result
 * through scheduleConfigResult, which shares configTimeoutTask with stopConfig.
 */
package com.seltazo.sdk.bmpepper;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltazo.sdk.bmpepper.config.HotspotConfig;
import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.bluetooth.DeviceInfo;
import com.seltazo.sdk.bmtools.constants.PrefKeys;
import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.net.HttpPoster;
import com.seltazo.sdk.bmtools.net.NetworkUtils;
import com.seltazo.sdk.bmtools.protocol.BMProtocal;
import com.seltazo.sdk.bmtools.thread.BMAsyncTask;
import com.seltazo.sdk.bmtools.thread.BMHandlerThread;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

public class BMPepperConfig
{
    private final static String TAG = BMPepperConfig.class.getName();
    /**
     * PORT and HOST can be overridden through the bmpepper.authPort and bmpepper.authHost system
     * properties, read once when the class is initialized.
     */
    private final static int PORT = Integer.getInteger("bmpepper.authPort", 80);
    private final static String HOST = System.getProperty("bmpepper.authHost", "short.iotvendor.example");
    private final static String AUTH_PATH = "/cgi-bin/vendor-bin/pepper_auth";

    private AppCredentials appCredentials; //< iot授权参数
    /**
     * Written both by startAuth and by the HTTP callback, and it gates startConfig.
     */
    private int authStatus = BMPepperAuthStatus.Auth_None; //< 授权状态，默认为未知
    private IOnPepperAuthStatusListener statusListener; //< 授权结果的监听
    /**
     * Only the delayed timeout runnable is kept here, so that stopConfig and the next
     * scheduleConfigResult can cancel it; immediate results are posted without being stored.
     */
    private Runnable configTimeoutTask; //配网超时

    private HotspotConfig wifiConfigurator; //配网

    /**
     * The instance is created by class initialization on the first getInstance call.
     */
    private static class InstanceHolder
    {
        private static BMPepperConfig instance = new BMPepperConfig();
    }

    private BMPepperConfig()
    {
        super();
    }

    public static BMPepperConfig getInstance()
    {
        return InstanceHolder.instance;
    }

    ///////////////////////////////////////
    //public methods
    ///////////////////////////////////////

    /**
     * 发起对 Pepper 的认证
     *
     */
    public void auth()
    {
        // Reruns startAuth with the stored credentials, and throws a RuntimeException if init was
        // never called.
        startAuth();
    }

    public int getAuthStatus()
    {
        return authStatus;
    }

    /**
     * 初始化 Pepper
     *
     * @param appCredentials
     */
    public void init(AppCredentials appCredentials)
    {
        // 合法性检查
        if (appCredentials == null || Util.isNullOrNil(appCredentials.getAppId())
                || Util.isNullOrNil(appCredentials.getAppKey()))
        {
            throw new IllegalArgumentException("input error!");
        }

        // 保存 Pepper 参数，发起授权
        this.appCredentials = appCredentials;
        // If authentication is already in progress or has succeeded, the new credentials are
        // stored but startAuth only reports the current status and sends no request.
        startAuth();
    }

    /**
     * 移除授权结果的监听器
     */
    public void removePepperAuthStatusListener()
    {
        this.statusListener = null;
    }

    /**
     * 设置授权结果的监听器
     */
    public void setPepperAuthStatusListener(IOnPepperAuthStatusListener listener)
    {
        // A null listener is ignored; use removePepperAuthStatusListener to clear it.
        if (listener != null)
        {
            this.statusListener = listener;
        }
    }

    ///////////////////////////////////////
    //private methods
    ///////////////////////////////////////

    //开始授权
    private synchronized void startAuth()
    {
        // Only Auth_None and Auth_Fail go on to send a request, so repeated calls during a running
        // or successful authentication just repeat the current status to the listener.
        if ((BMPepperAuthStatus.Auth_Ing == authStatus) || (BMPepperAuthStatus.Auth_Success == authStatus))
        {
            notifyAuthStatus(authStatus, "");
            return;
        }

        if (this.appCredentials == null)
        {
            throw new RuntimeException("init should be call first!");
        }

        Logger.debug(TAG, "start pepper auth ing");
        // The status is set before the request is built, so that another synchronized call returns
        // at the guard above instead of sending a second request.
        authStatus = BMPepperAuthStatus.Auth_Ing;

        notifyAuthStatus(authStatus, "");

        // 获取 randomSequence
        final String key = PrefKeys.buildPepperKey(this.appCredentials.getAppId(),
                this.appCredentials.getAppKey());

        final SharedPreferences sp = AppContext.getContext()
                .getSharedPreferences(key, Context.MODE_PRIVATE);
        if (sp == null)
        {
            Logger.error(TAG, "SharedPreferences not found!");
            authStatus = BMPepperAuthStatus.Auth_Fail;
            notifyAuthStatus(authStatus, "Local:SharedPreferences not found!");
            throw new RuntimeException("SharedPreferences not found!");
        }
        // The token saved by a previous successful authentication; it is empty on the first run,
        // and then no auth token is sent.
        String randomSequence = sp.getString("key_random_sequence", "");

        //构建请求消息
        BMProtocal.PepperAuthRequest.Builder reqBuilder = BMProtocal.PepperAuthRequest
                .newBuilder();

        reqBuilder.setBaseRequest(buildBaseRequest());
        reqBuilder.setAppId(appCredentials.getAppId());

        //填充成当前时间戳
        int authType = Util.longToUInt32(System.currentTimeMillis() / 1000);
        reqBuilder.setAuthType(authType);

        // The signed text is the app id, then the token if there is one, then the seconds in
        // decimal; for example app id "a1", token "t9" and seconds 1000 give "a1t91000".
        StringBuilder builderOrigin = new StringBuilder();
        builderOrigin.append(appCredentials.getAppId());
        if (!Util.isNullOrNil(randomSequence))
        {
            reqBuilder.setAuthToken(randomSequence);
            builderOrigin.append(randomSequence);
        }

        // 构建 sha1 签名的明文数据
        builderOrigin.append("" + Util.uInt32ToLong(authType));

        // 使用 HMAC-SHA1 对明文数据作签名
        byte[] payload = null;
        try
        {
            payload = Util.HmacSHA1Encrypt(builderOrigin.toString(), this.appCredentials.getAppKey());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // If signing threw, payload is still null and the request is built without a payload
        // field.
        if (!Util.isNull(payload))
        {
            reqBuilder.setPayload(ByteString.copyFrom(payload));
        }

        // 生成 aeskey
        final byte[] aesKey = Util.geneAESKey();
        reqBuilder.setSignature(ByteString.copyFrom(aesKey));

        BMAsyncTask<BMProtocal.PepperAuthRequest, Integer, Object> bmAsyncTask = new BMAsyncTask<BMProtocal.PepperAuthRequest, Integer, Object>()
        {
            @Override
            protected Object doInBackground(BMProtocal.PepperAuthRequest... protos)
            {
                // The callback runs when HttpPoster finishes; only retcode 1 goes on to unpack,
                // and any other value is reported as a socket error.
                HttpPoster.HttpCallback callback = new HttpPoster.HttpCallback()
                {
                    @Override
                    public void onResponse(int retcode, byte[] data)
                    {
                        String errMsg = "";

                        Logger.debug(TAG, "recv data:" + Util.byteArray2HexString(data));
                        if (retcode == 1)
                        {
                            // The one-pass loop lets each failed check break to the shared failure
                            // code at the end, while success returns early and skips it.
                            do
                            {
                                // 解包
                                PacketCodec.UnpackResult result = PacketCodec.unpack(data, aesKey);
                                try
                                {
                                    BMProtocal.PepperAuthResponse pepperAuthResp = null;

                                    // 检查解包结果
                                    if (result == null || result.header == null || result.body == null
                                            || result.header.getErrorCode() != 0)
                                    {
                                        Logger.error(TAG, "unpack error");
                                        errMsg = "Server:Unpack error!";
                                        break;
                                    }
                                    pepperAuthResp = BMProtocal.PepperAuthResponse.parseFrom(result.body);
                                    if (pepperAuthResp == null
                                            || pepperAuthResp.getBaseResponse().getRet() != 0)
                                    {
                                        Logger.error(TAG,
                                                "resp base error. errCode = "+ pepperAuthResp.getBaseResponse().getRet());
                                        errMsg = "Server:Auth fail!";
                                        break;
                                    }

                                    // 授权成功，更新 authToken2
                                    if (pepperAuthResp.hasAuthToken2())
                                    {
                                        String randomSequence = pepperAuthResp.getAuthToken2();
                                        storeRandomSequence(appCredentials, randomSequence);
                                    }

                                    //后置处理,通知授权结果成功
                                    authStatus = BMPepperAuthStatus.Auth_Success;
                                    notifyAuthStatus(authStatus, "");
                                    Logger.debug(TAG, "pepper auth success");
                                    return;
                                } catch (InvalidProtocolBufferException e)
                                {
                                    Logger.error(TAG, "PepperAuthResponse parse error");
                                    errMsg = "Server:Response error!";
                                    e.printStackTrace();
                                }
                            } while (false);
                        } else
                        {
                            Logger.error(TAG, "pepper auth resp retcode = " + retcode);
                            errMsg = "Server:Socket error!";
                        }

                        //授权失败，通知错误信息
                        authStatus = BMPepperAuthStatus.Auth_Fail;
                        notifyAuthStatus(authStatus, errMsg);
                    }
                };

                //打包
                byte[] reqData = PacketCodec.pack(protos[0].toByteArray());
                //发起请求
                Logger.debug(TAG, "send data:" + Util.byteArray2HexString(reqData));
                HttpPoster.post(HOST, PORT, AUTH_PATH, reqData, callback);

                return null;
            }
        };

        // An IllegalStateException from building the request or starting the task ends the attempt
        // with Auth_Fail, so a later call can try again.
        try
        {
            bmAsyncTask.execute(reqBuilder.buildChecked());
        } catch (IllegalStateException e)
        {
            Logger.error(TAG, "IllegalStateException:" + e.getMessage());
            authStatus = BMPepperAuthStatus.Auth_Fail;
            notifyAuthStatus(authStatus, "Local:Auth task error!");
        }
    }

    //通知授权结果
    private void notifyAuthStatus(final int status, final String errMsg)
    {
        // The listener is checked here to avoid posting at all, and again on the main thread
        // because it may be removed before the runnable runs; status and message are captured as
        // final values.
        if (this.statusListener != null)
        {
            BMHandlerThread.postToMain(new Runnable()
            {
                @Override
                public void run()
                {
                    if (statusListener != null)
                    {
                        statusListener.onAuthStatus(status, errMsg);
                    }
                }
            });

        }
    }

    /**
     * Any pending timeout is removed first, so a new result replaces it. With a positive delay, a
     * new timeout runnable is stored and posted delayed; otherwise the result is posted at once.
     * Both paths call stopConfig before notifying the listener, which stops the configurator and
     * cancels the stored timeout.
     */
    private void scheduleConfigResult(final int errCode, final String errMsg, final IOnConfigResultListener listener, long delay)
    {
        BMHandlerThread.removeFromMain(configTimeoutTask);

        if (delay > 0)
        {
            configTimeoutTask = new Runnable()
            {
                @Override
                public void run()
                {
                    stopConfig();

                    if (listener != null)
                    {
                        listener.onConfigResult(errCode, errMsg);
                    }
                }
            };

            BMHandlerThread.postToMainDelayed(configTimeoutTask, delay);
        } else
        {
            BMHandlerThread.postToMain(new Runnable()
            {
                @Override
                public void run()
                {
                    stopConfig();

                    if (listener != null)
                    {
                        listener.onConfigResult(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Writes to the same preference file that startAuth reads, keyed by app id and app key; commit
     * writes synchronously on the callback thread.
     */
    private void storeRandomSequence(AppCredentials appCredentials, String randomSequence)
    {
        if (!Util.isNullOrNil(randomSequence))
        {
            final String key = PrefKeys.buildPepperKey(appCredentials.getAppId(),
                    appCredentials.getAppKey());

            SharedPreferences sp = AppContext.getContext()
                    .getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null)
            {
                sp.edit().putString("key_random_sequence", randomSequence).commit();
            }
        }
    }

    /**
     * The device id is the payload, with a fixed token "1" and sequence 0; buildChecked rejects
     * the message if required fields are unset.
     */
    private static BMProtocal.BaseRequest buildBaseRequest()
    {
        BMProtocal.BaseRequest.Builder baseReqBuilder = BMProtocal.BaseRequest.newBuilder();
        baseReqBuilder.setTimeout(268439552);
        baseReqBuilder.setPayload(ByteString.copyFromUtf8(DeviceInfo.getDeviceId()));
        baseReqBuilder.setToken(ByteString.copyFromUtf8("1"));
        baseReqBuilder.setSequence(0);
        return baseReqBuilder.buildChecked();
    }

    /**
     * 胡椒配网
     *
     * @param pepperInfo
     * @param timeout
     * @param listener
     */
    public synchronized void startConfig(BMPepperInfo pepperInfo, long timeout,
                                         final IOnConfigResultListener listener)
    {
        // Stops any earlier configurator and pending timeout first, so only one configuration
        // session runs at a time.
        stopConfig();

        // Result codes reported here: 4001 not authenticated, 2001 missing SSID, 3003 Wi-Fi off,
        // 3002 timeout or failure, and 0 success; each is delivered on the main thread.
        if (this.authStatus != BMPepperAuthStatus.Auth_Success)
        {
            scheduleConfigResult(4001, "not auth", listener, 0);
            return;
        }

        if (pepperInfo == null || Util.isNullOrNil(pepperInfo.getSSID()))
        {
            scheduleConfigResult(2001, "invalid ssid", listener, 0);
            return;
        }

        // 组播模式需要打开 WIFI
        if ((pepperInfo.getMode() & 2) != 0
            && !NetworkUtils.isWifiEnabled(AppContext.getContext()))
        {
            scheduleConfigResult(3003, "WIFI closed", listener, 0);
            return;
        }
        // The configurator's success or failure is posted at once, and that cancels the pending
        // timeout scheduled below.
        wifiConfigurator = new HotspotConfig(AppContext.getContext(), new HotspotConfig.ConfigCallback()
        {
            @Override
            public void onResult(boolean isSuccess)
            {
                if (isSuccess)
                {
                    scheduleConfigResult(0, "success", listener, 0);
                } else
                {
                    scheduleConfigResult(3002, "timeout", listener, 0);
                }
            }
        });
        wifiConfigurator.startConfig(pepperInfo);

        // With a timeout of zero or less, no timeout is scheduled and the only result comes from
        // the configurator callback.
        if (0 < timeout)
        {
            scheduleConfigResult(3002, "timeout", listener, timeout);
        }
    }

    /**
     * 停止配网
     */
    public synchronized void stopConfig()
    {
        // Cancels the pending timeout and stops the configurator without calling the listener.
        BMHandlerThread.removeFromMain(configTimeoutTask);
        if (wifiConfigurator != null)
        {
            wifiConfigurator.stopConfig();
            wifiConfigurator = null;
        }
    }
}
