/*
 * A process-wide singleton joins the native audiowave library to the Java audio devices, owning
 * one AudioPlayer and one AudioRecorder. start lowers the music volume, opens the microphone and
 * passes this object to the native startLoop; stop undoes these steps in the order volume,
 * microphone, native loop. Through the passed object, native code can reach the private PCM read
 * and write methods and the data handlers, and received data is forwarded to an optional
 * RecvCallback.
 */
package com.seltazo.sdk.bmpepper.config.jni;

import android.content.Context;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;

public class AudioWaveLogic
{
    private static final String TAG = AudioWaveLogic.class.getName();
    private static AudioWaveLogic audiowave = null;
    private AudioPlayer sender;
    private AudioRecorder receiver;
    private boolean mRunning = false;
    private AudioWaveLogic.RecvCallback mRecvCallback;

    static
    {
        // Runs when the class is first used; if the library cannot be loaded, an
        // UnsatisfiedLinkError is raised there.
        System.loadLibrary("audiowave");
    }

    private AudioWaveLogic(Context context)
    {
        this.sender = new AudioPlayer(context);
        this.receiver = new AudioRecorder();
    }

    /**
     * Double-checked creation; only the first caller's context is used, and contexts passed on
     * later calls are ignored.
     */
    public static AudioWaveLogic getInstance(Context context)
    {
        if (audiowave == null) {
            synchronized (AudioWaveLogic.class)
            {
                if (audiowave == null) {
                    audiowave = new AudioWaveLogic(context);
                }
            }
        }
        return audiowave;
    }

    public native int sendData(int cmd, byte[] data, int len);

    private void handleRecvData(byte[] data, int len)
    {
        Logger.debug(TAG, "hhhhhhhhhhhhhhhhhdata len: " + len);
        Logger.debug(TAG, Util.byteArray2HexString(data));
        // With no callback registered, received data is only logged.
        if (this.mRecvCallback != null) {
            this.mRecvCallback.onRecvData(data, len);
        }
    }

    private int recvPcm(short[] data, int len)
    {
        return this.receiver.recvPcm(data, len);
    }

    private int sendPcmData(byte[] data, int len)
    {
        // Returns len on success or -1 on a write error, following AudioPlayer.writeData.
        return this.sender.writeData(data, len);
    }

    private void sendResponse(byte[] data, int len)
    {
        Logger.debug(TAG, "sendResponse. data:" + data + ", len:" + len);
    }

    private native int startLoop(AudioWaveLogic jniObj);

    private native void stopLoop();

    public void setOnRecvCallback(AudioWaveLogic.RecvCallback callback)
    {
        this.mRecvCallback = callback;
    }

    public void start()
    {
        // Starting while already running first stops, so the volume is restored and then lowered
        // again, and the microphone is reopened.
        if (this.mRunning)
        {
            Logger.debug(TAG, "stop before start audiowave");
            stop();
        }
        this.sender.adjustVolume();
        this.receiver.start();
        startLoop(this);
        Logger.debug(TAG, "start audiowave");
        this.mRunning = true;
    }

    public void stop()
    {
        // A repeated stop only logs, so AudioConfig's stop-before-send does nothing harmful on
        // first use.
        if (!this.mRunning)
        {
            Logger.debug(TAG, "no need stop audiowave again");
        }
        else
        {
            this.sender.restoreVolume();
            this.receiver.stop();
            stopLoop();
            Logger.debug(TAG, "stop audiowave");
            this.mRunning = false;
        }
    }

    public static abstract interface RecvCallback
    {
        public abstract void onRecvData(byte[] data, int len);
    }
}
