package com.seltazo.sdk.bmpepper.config.jni;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.seltazo.sdk.bmtools.log.Logger;

public class AudioPlayer
{
    private static final String TAG = AudioPlayer.class.getName();
    private static final int MIN_BUFFER_SIZE = 4096;
    private AudioTrack audioTrack;
    private AudioManager audioManager;
    private int originalVolume = 0;

    public AudioPlayer(Context context)
    {
        int bufSize = AudioTrack.getMinBufferSize(44100, 4, 2);
        if (bufSize < 4096) {
            bufSize = 4096;
        }
        // STREAM_MUSIC (3), 44100 Hz mono 16-bit, MODE_STREAM (1), buffer at least 4096 bytes.
        this.audioTrack = new AudioTrack(3, 44100, 4, 2, bufSize, 1);
        this.audioManager = ((AudioManager) context.getSystemService("audio"));
        // Read once here; every restoreVolume returns to this value.
        this.originalVolume = this.audioManager.getStreamVolume(3);
    }

    public int writeData(byte[] pcm, int len)
    {
        // 3 is PLAYSTATE_PLAYING, so playback starts on the first write. Returns len or -1, not
        // the count actually written.
        if (this.audioTrack.getPlayState() != 3) {
            this.audioTrack.play();
        }
        int rlt = this.audioTrack.write(pcm, 0, len);
        if (rlt < 0)
        {
            Logger.error(TAG, "audio write error. ret: " + rlt);
            len = -1;
        }
        return len;
    }

    public void adjustVolume()
    {
        int songVolume = this.audioManager.getStreamMaxVolume(3);
        // Integer math: a maximum of 15 gives 15 / 5 * 2 = 6.
        songVolume = songVolume / 5 * 2;
        this.audioManager.setStreamVolume(3, songVolume, 8);
    }

    public void restoreVolume()
    {
        this.audioManager.setStreamVolume(3, this.originalVolume, 8);
        try
        {
            this.audioTrack.pause();
            this.audioTrack.flush();
            this.audioTrack.stop();
        }
        catch (Exception e)
        {
            Logger.error(TAG, "exception: " + e.getMessage());
        }
    }
}
