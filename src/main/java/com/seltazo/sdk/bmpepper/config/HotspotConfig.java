/*
 * Runs one provisioning round: a UDP listener is started, a ServerInfo is built from the caller's
 * SSID and password plus this device's IP, timezone offset and the listener's port, and the
 * message is sent by sound, by multicast, or both, according to mode bits. Each UDP packet that
 * reaches the listener is reported as success through ConfigCallback. stopConfig ends the channels
 * chosen by the last mode and then closes the listener.
 */
package com.seltazo.sdk.bmpepper.config;

import android.content.Context;

import com.seltazo.sdk.bmpepper.BMPepperInfo;
import com.seltazo.sdk.bmpepper.connection.ConnectionProto;
import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.net.DeviceInfo;
import com.seltazo.sdk.bmtools.net.UdpListener;

public class HotspotConfig
        implements UdpListener.DataCallback
{
    public static final int MODE_AUDIO = 1;
    public static final int MODE_MULTICAST = 2;
    private static final int UDP_PORT = 8864;
    private static final String TAG = HotspotConfig.class.getName();
    /**
     * Defaults to both bits (value 3), so calling stopConfig before any startConfig stops both
     * channels.
     */
    private int mode = MODE_AUDIO | MODE_MULTICAST;
    private UdpListener udpListener;
    private AudioConfig audioConfig;
    private MulticastConfig multicastConfig;
    private ConfigCallback callback;

    public HotspotConfig(Context context, ConfigCallback callback)
    {
        audioConfig = new AudioConfig(context);
        multicastConfig = new MulticastConfig();
        this.callback = callback;
    }

    private void startUdpListener()
    {
        // Any earlier listener is stopped first, so repeated rounds keep only one listener open on
        // the port.
        stopUdpListener();
        udpListener = new UdpListener(UDP_PORT, this);
        new Thread(udpListener, "wormhold2_UDPListen_Thread").start();
    }

    private void stopUdpListener()
    {
        if (udpListener != null) {
            Logger.debug(TAG, "stopHotspotUDPListener");
            udpListener.stop();
            udpListener = null;
        }
    }

    public void startConfig(BMPepperInfo data)
    {
        if (data != null) {
            // The listener must exist before the message is built, because its port is written
            // into the message below.
            startUdpListener();
            ConnectionProto.ServerInfo.ServerInfoBuilder builder = ConnectionProto.ServerInfo.newBuilder();
            // A null or empty SSID is left unset and only logged; the message is still sent.
            if ((data.getSSID() != null) && (data.getSSID().length() > 0)) {
                builder.setSsid(data.getSSID());
            } else {
                Logger.warn(TAG, "SSID is null!");
            }
            if (data.getPwd() != null) {
                builder.setPassword(data.getPwd());
            } else {
                // A null password is sent as an empty string, so the field is always set.
                builder.setPassword("");
            }
            builder.setHost(DeviceInfo.getIpAddress(AppContext.getContext()));
            builder.setTimezone(Util.getTimeZoneOffsetV());
            builder.setPort(udpListener.getPort());
            ConnectionProto.ServerInfo message = builder.buildChecked();
            // Mode comes from the caller, for example 1 for audio only, 2 for multicast only, 3
            // for both; with 0 nothing is sent but the listener still runs.
            this.mode = data.getMode();
            if ((this.mode & MODE_AUDIO) != 0) {
                audioConfig.sendConfig(message);
            }
            if ((this.mode & MODE_MULTICAST) != 0) {
                multicastConfig.start(message);
            }
        }
    }

    @Override
    public void onData(byte[] info)
    {
        // Packet content is only logged; any received packet counts as success.
        Logger.debug(TAG, "onRecv: " + Util.byteArray2HexString(info));
        if (callback != null) {
            callback.onResult(true);
        }
    }

    public void stopConfig()
    {
        // Uses the mode stored by the last startConfig, so only the channels that were started are
        // stopped.
        if ((mode & MODE_AUDIO) != 0) {
            audioConfig.stopConfig();
        }
        if ((mode & MODE_MULTICAST) != 0) {
            multicastConfig.stopConfig();
        }
        stopUdpListener();
    }

    public static abstract interface ConfigCallback
    {
        public abstract void onResult(boolean success);
    }
}
