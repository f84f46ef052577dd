/*
 * Recording happens in two stages. startRecording opens the raw file and starts a thread that
 * copies AudioRecord buffers into it until isRecording goes false. stop clears the flag, waits for
 * that thread so the file is closed, then stops the recorder. stopRecordingAndConvertFile calls
 * stop and then feeds the raw file through LameEncoder into the MP3 file. The AudioRecord is kept
 * across recordings and freed only by close.
 */
package com.midelin.xiha.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音并转成 MP3：records the microphone (8 kHz, mono, 16-bit PCM) to the raw file, then encodes
 * it to the MP3 file with jump3r (LAME). cleanFile(1) deletes the raw file, 2 the MP3, 3 both.
 */
public class AudioRecorder2Mp3Util {

	/**
	 * 8000 samples per second; at 16-bit mono that is 16000 bytes of raw PCM per second of
	 * recording.
	 */
	private static final int SAMPLE_RATE = 8000;

	private final String rawPath;
	private final String mp3Path;
	private AudioRecord mRecord;
	private Thread mThread;
	/**
	 * volatile so the writer thread sees the false set by stop.
	 */
	private volatile boolean isRecording = false;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/** Starts writing the microphone's samples to the raw file on a background thread. */
	public void startRecording() {
		// Smallest buffer the device accepts for this format. The recorder gets twice that so
		// reads can lag a little, and each read takes one minimum-sized chunk.
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Created only once; later calls reuse the same recorder.
		if (mRecord == null) {
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		}
		final FileOutputStream out;
		try {
			// The file is opened before the recorder starts, so a failure here returns with the
			// microphone untouched and isRecording still false.
			out = new FileOutputStream(rawPath);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mRecord.startRecording();
		isRecording = true;
		final byte[] buffer = new byte[size];
		mThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (isRecording) {
						// Blocks until samples are available; negative results are error codes and
						// are not written.
						int read = mRecord.read(buffer, 0, buffer.length);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// The writer thread closes the stream in every case, and that close is
						// what stop's join waits for.
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mThread.start();
	}

	/** Stops the recording; the raw file is complete when this returns. */
	public void stop() {
		// Does nothing when not recording, so it can be called more than once.
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			// Waits for the loop to see the cleared flag and finish its last write.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mRecord.stop();
	}

	/** Stops the recording and encodes the raw file to the MP3 file. */
	public boolean stopRecordingAndConvertFile() {
		stop();
		// The input format matches what AudioRecord wrote: 8000 Hz, 16-bit, one channel, signed,
		// little-endian.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16,
				1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(rawPath);
			out = new FileOutputStream(mp3Path);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int read;
			// Each chunk of raw PCM is encoded into the mp3 buffer, and only the returned byte
			// count is written.
			while ((read = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
			// encodeFinish flushes the frames the encoder still holds; without it the end of the
			// audio would be lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The encoder and both streams are closed whether encoding succeeded or not.
			encoder.close();
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 1 deletes the raw file, 2 the MP3 file, 3 both. */
	public void cleanFile(int which) {
		// Bit tests: 3 has both bits set, so both files are deleted; the delete results are
		// ignored.
		if ((which & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((which & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** Frees the microphone. */
	public void close() {
		// Null afterwards, so a later startRecording builds a new recorder.
		if (mRecord != null) {
			mRecord.release();
			mRecord = null;
		}
	}
}
