/*
 * Searches the local network for a device that is already online. On create it starts a 20-second
 * countdown, sends a UDP broadcast carrying the phone's IP address to port 3456, and starts a UDP
 * discoverer that reports replies through onNewDeviceMessage. The first reply with a non-empty
 * serial stops the broadcast, timer and animation, then opens setNetSuccessActivity with that
 * serial as "toyId". If the countdown runs out first, a dialog that cannot be cancelled closes the
 * screen.
 */
package com.midelin.xiha.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.p2p.IDeviceDiscoverCallback;
import com.midelin.xiha.p2p.Server;
import com.midelin.xiha.p2p.UDPBroadcaster;
import com.midelin.xiha.p2p.UDPDeviceDiscover;
import com.midelin.xiha.util.WifiManager;

public class BindConnected extends BaseActivity implements View.OnClickListener,IDeviceDiscoverCallback{
	private ImageView imge;
	/**
	 * Shared by the countdown and the discovery reply handler, which cancels it as soon as a
	 * device answers.
	 */
	TimeCount timeCount;
	AnimationDrawable animation;
	private TextView countDown;
	UDPDeviceDiscover discover;
	private WifiManager mWifiManager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_connected);
		initView();// before the search starts: the reply handler (listener thread) uses the timer and animation
		mWifiManager = WifiManager.getWifiManager(this);
		// The broadcast keeps running until stopSendUDP is called, which happens on the first
		// valid reply and again in onDestroy.
		UDPBroadcaster.sendUDPBroadcast(mWifiManager.getIPAddress(), 3456);
		// Created after the broadcast has started; this activity receives the discoverer's
		// callbacks.
		discover = new UDPDeviceDiscover(this);
		discover.setDeviceDiscoverCallback(this);
		discover.start();
	}

	private void initView() {
		imge = (ImageView) findViewById(R.id.set_net_success_countDownImg1);
		imge.setBackgroundResource(R.anim.progress_round);
		animation = (AnimationDrawable) imge.getBackground();
		countDown = (TextView) findViewById(R.id.set_net_success_countDown1);
		findViewById(R.id.set_net_success_back1).setOnClickListener(this);
		// 20000 ms in total with a 1000 ms tick interval. The label uses integer division, so at
		// 14500 ms left it reads 14s.
		timeCount = new TimeCount(20000, 1000);
		timeCount.start();
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			AlertDialog.Builder builder = new AlertDialog.Builder(BindConnected.this);
			builder.setMessage("没有搜索到已联网小熊").
					setCancelable(false).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.create().show();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDown.setText("正在通过wifi搜索小熊：" + millisUntilFinished / 1000 + "s");
		}
	}
	
	@Override
	public void onNewDeviceMessage(Server server) {
        String toyId = server.sn;
        Log.e("onNewDeviceMessage","sn :"+toyId);
		if (toyId != null && !toyId.equals("")) {
			UDPBroadcaster.stopSendUDP();
			timeCount.cancel();
			animation.stop();
			Intent i = new Intent(this, setNetSuccessActivity.class);
			i.putExtra("toyId", toyId);
			startActivity(i);
			// Finishing triggers onDestroy, which repeats these stops and also stops the
			// discoverer.
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeCount.cancel();
		animation.stop();
		UDPBroadcaster.stopSendUDP();
		// The discoverer is stopped and its reference cleared only when it is not null.
		if (discover != null) {
			discover.stop();
			discover = null;
		}
	}
}
