/*
 * Wraps one MediaPlayer with a prepared flag. open resets the player, sets the item's path and
 * prepares asynchronously, and onPrepared marks it ready and starts playback. The control methods
 * check mPrepared, so until preparation finishes and after stop they are ignored or return 0.
 * Completion is forwarded to a single outside listener, and saveHistory passes items to
 * OnlineContentManager.
 */
package com.midelin.xiha.online;

import android.media.MediaPlayer;
import android.util.Log;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.MediaItem;
import com.midelin.xiha.bean.OnlineMediaItem;

/**
 * The app's one phone player: streams the opened item's path with a MediaPlayer and keeps the item
 * as its data source.
 */
public class XihaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final String TAG = "XihaPlayer";
	private final XihaApplication mApp;
	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaItem mDataSource;
	/**
	 * True only between onPrepared and the next open or stop; it guards the MediaPlayer calls that
	 * are valid only in prepared states.
	 */
	private boolean mPrepared;
	private MediaPlayer.OnCompletionListener mCompletionListener;

	public XihaPlayer(XihaApplication app) {
		mApp = app;
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
	}

	/** Plays the item from its start, once it is prepared. */
	public void open(MediaItem item) {
		// The item is recorded even if setDataSource then fails, so getDataSource reports the last
		// requested item.
		mDataSource = item;
		mPrepared = false;
		// reset returns the player to its idle state, which is required before a new
		// setDataSource.
		mPlayer.reset();
		try {
			mPlayer.setDataSource(item.getPath());
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// On failure the player stays unprepared, so the controls stay inert.
			Log.e(TAG, "open " + item.getPath(), e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mCompletionListener != null) {
			mCompletionListener.onCompletion(mp);
		}
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null stops forwarding.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() {
		if (mPrepared) {
			mPlayer.stop();
			// A stopped MediaPlayer has to be prepared again before it can start, so the flag is
			// cleared and only open brings playback back.
			mPrepared = false;
		}
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public MediaItem getDataSource() {
		return mDataSource;
	}

	/** Adds the item to the playback history, through the app's shared database helper. */
	public void saveHistory(OnlineMediaItem item) {
		OnlineContentManager.getInstance(mApp).updateHistory(true, item);
	}
}
