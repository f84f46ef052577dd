/*
 * Sends a serialized ServerInfo as sound through the shared AudioWaveLogic singleton, restarting
 * the audio loop before each send; stopConfig halts that loop.
 */
package com.seltazo.sdk.bmpepper.config;

import android.content.Context;

import com.seltazo.sdk.bmpepper.config.jni.AudioWaveLogic;
import com.seltazo.sdk.bmpepper.connection.ConnectionProto.ServerInfo;

public class AudioConfig
{
    private AudioWaveLogic audioWave;

    public AudioConfig(Context context)
    {
        audioWave = AudioWaveLogic.getInstance(context);
    }

    public void sendConfig(ServerInfo message)
    {
        if (message != null) {
            stopConfig();
            audioWave.start();
            byte[] data = message.toByteArray();
            // Sends the whole serialized message under command 1.
            audioWave.sendData(1, data, data.length);
        }
    }

    public void stopConfig()
    {
        audioWave.stop();
    }
}
