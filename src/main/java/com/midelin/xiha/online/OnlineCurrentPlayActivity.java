/*
 * Shows the now-playing screen for the application's shared player: its title, a play/pause button
 * and a seek bar. A background thread posts a message every 10 ms, and the handler on the main
 * thread maps the player's position onto the seek bar. Releasing the bar maps back and seeks. The
 * activity also registers itself as the player's completion listener so it can reset the bar.
 */
package com.midelin.xiha.online;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

public class OnlineCurrentPlayActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener {

	private XihaApplication mApp;
	private TextView titleText;
	private Button playBtn, previous, next;
	private SeekBar mSeekBar;
	/**
	 * True only after a pause from this screen. The play button resumes only in that case, so a
	 * tap while the player is stopped and was not paused here does nothing.
	 */
	private boolean pausedHere = false;
	String path, title;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update the seek bar.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Sync the seek bar with the current playback position
				int position = mApp.getPlayer().getCurrentPosition();
				int duration = mApp.getPlayer().getDuration();
				int max = mSeekBar.getMax();
				if (duration > 0) {
					// Scales the position into the bar's range: with max 100, position 30000 ms
					// and duration 120000 ms, the progress is 25. The duration check avoids
					// dividing by zero before the player knows its length.
					long pos = max * position / duration;
					mSeekBar.setProgress((int) pos);
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_current_play);
		mApp = (XihaApplication) getApplication();
		mApp.getPlayer().setOnCompletionListener(this);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.online_current_play_back).setOnClickListener(
				this);
		titleText = (TextView) this
				.findViewById(R.id.online_current_play_title);

		playBtn = (Button) this.findViewById(R.id.online_current_play_play);
		playBtn.setOnClickListener(this);

		if (mApp.getPlayer().isPlaying()) {
			playBtn.setText("暂停");
		} else {
			playBtn.setText("播放");
		}

		previous = (Button) this
				.findViewById(R.id.online_current_play_previous);
		next = (Button) this.findViewById(R.id.online_current_play_next);

		previous.setOnClickListener(this);
		next.setOnClickListener(this);

		mSeekBar = (SeekBar) this.findViewById(R.id.online_current_play_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		if (mApp.getPlayer() != null) {
			title = mApp.getPlayer().getDataSource().getTitle();
			path = mApp.getPlayer().getDataSource().getPath();
			titleText.setText(title);
		}

		// Triggers a seek bar refresh every 10 ms until this screen is destroyed
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isDestroyed()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_current_play_back:
			this.finish();
			break;
		case R.id.online_current_play_play:
			if (mApp.getPlayer().isPlaying()) {
				playBtn.setText("播放");
				mApp.getPlayer().pause();
				pausedHere = true;
			} else if (pausedHere) {
				mApp.getPlayer().start();
				playBtn.setText("暂停");
				pausedHere = false;
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int dest = mSeekBar.getProgress();
		int time = mApp.getPlayer().getDuration();
		int max = mSeekBar.getMax();
		// The inverse of the handler's mapping: progress 25 of 100 on a 120000 ms track seeks to
		// 30000 ms.
		mApp.getPlayer().seekTo(time * dest / max);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mSeekBar.setProgress(0);
	}
}
