/*
 * Plays 16-bit mono PCM at 44100 Hz through a streaming AudioTrack on the music stream and manages
 * that stream's volume. The volume found at construction is kept; adjustVolume sets the stream to
 * two fifths of its maximum for transmission, and restoreVolume puts the kept value back and halts
 * playback.
 */
package com.seltazo.sdk.bmpepper.config.jni;

import android.content.Context;
import android.media.AudioFormat;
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
        int bufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A platform minimum below 4096 bytes, or a negative error result, is replaced by 4096.
        if (bufSize < MIN_BUFFER_SIZE) {
            bufSize = MIN_BUFFER_SIZE;
        }
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        this.audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // Captured once per instance, so restoreVolume always returns to the volume seen at
        // construction, not the one in effect when adjustVolume ran.
        this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int writeData(byte[] pcm, int len)
    {
        // Playback starts on the first write. Returns len or -1, not the count actually written.
        if (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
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
        int songVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer arithmetic: a maximum of 15 gives 15 / 5 = 3, then 3 * 2 = 6.
        songVolume = songVolume / 5 * 2;
        // FLAG_REMOVE_SOUND_AND_VIBRATE suppresses any sound or vibration that the volume change
        // would otherwise trigger.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, songVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void restoreVolume()
    {
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        try
        {
            // pause and flush discard queued audio before stop; any exception, such as from a
            // track in the wrong state, is logged rather than thrown.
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
