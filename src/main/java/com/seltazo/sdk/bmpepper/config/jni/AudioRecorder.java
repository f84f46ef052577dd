/*
 * Captures 16-bit mono microphone audio at 44100 Hz into a 40960-byte AudioRecord. start creates
 * the recorder and begins recording, recvPcm reads samples into the caller's array, and stop
 * releases the recorder and clears the reference.
 */
package com.seltazo.sdk.bmpepper.config.jni;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.seltazo.sdk.bmtools.Util;

public class AudioRecorder
{
    private static final short BUFFER_SIZE = 20480;
    private static final String TAG = AudioRecorder.class.getName();
    private AudioRecord audioRecord;

    public void start()
    {
        // Proceeds only if the platform minimum fits in 40960 bytes; otherwise no recorder is made
        // and recvPcm keeps returning -1 while the field is still null.
        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) <= 40960)
        {
            Log.d(TAG, "create AudioRecord");
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 40960);
            if (!Util.isNull(this.audioRecord)) {
                this.audioRecord.startRecording();
            }
        }
        else
        {
            Log.e(TAG, "create AudioRecord fail");
        }
    }

    public void stop()
    {
        // Stopping and releasing happen only on an initialized recorder; once the reference is
        // cleared, later reads return -1.
        if ((this.audioRecord != null) && (this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED))
        {
            this.audioRecord.stop();
            this.audioRecord.release();
            this.audioRecord = null;
            Log.d(TAG, "AudioRecord stop");
        }
    }

    /**
     * frames counts shorts. The result is the number read, AudioRecord's negative error code, or
     * -1 when there is no recorder or the read throws.
     */
    public int recvPcm(short[] audiodata, int frames)
    {
        int readSize = -1;
        if (this.audioRecord != null) {
            try
            {
                readSize = this.audioRecord.read(audiodata, 0, frames);
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception: " + e.getMessage());
            }
        }
        return readSize;
    }
}
