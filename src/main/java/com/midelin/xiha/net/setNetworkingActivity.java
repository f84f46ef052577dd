/*
 * Waits for the configured device to announce itself on the local network. onCreate binds the
 * views and starts the countdown and animation first. It then broadcasts the phone's IP over UDP
 * to port 3456 and starts a UDPDeviceDiscover that reports replies to onNewDeviceMessage. The
 * first reply carrying a non-empty serial stops the broadcast, the BMPepper config, the timer and
 * the animation, then opens setNetSuccessActivity with that serial. The success button moves on to
 * BindConnected without waiting for a reply. onDestroy stops every activity started here.
 */
package com.midelin.xiha.net;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltazo.sdk.bmiotclient.BMIoTClient;
import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.p2p.IDeviceDiscoverCallback;
import com.midelin.xiha.p2p.Server;
import com.midelin.xiha.p2p.UDPBroadcaster;
import com.midelin.xiha.p2p.UDPDeviceDiscover;
import com.midelin.xiha.util.WifiManager;

public class setNetworkingActivity extends BaseActivity implements
		View.OnClickListener, IDeviceDiscoverCallback {

	TimeCount timeCount;
	private TextView countDown;
	private Button returnBt;
	private ImageView imge;
	AnimationDrawable animation;// 存放动画帧

	/**
	 * android wifi
	 */
	private WifiManager mWifiManager;
	UDPDeviceDiscover discover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XihaApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_set_networking);
		initView();// before the search starts: the reply handler (listener thread) uses the timer and animation

		mWifiManager = WifiManager.getWifiManager(this);

		UDPBroadcaster.sendUDPBroadcast(mWifiManager.getIPAddress(), 3456);

		discover = new UDPDeviceDiscover(this);
		discover.setDeviceDiscoverCallback(this);
		discover.start();
	}

	private void initView() {
		// 动画
		imge = (ImageView) findViewById(R.id.set_net_success_countDownImg);
		imge.setBackgroundResource(R.anim.progress_round);
		animation = (AnimationDrawable) imge.getBackground();

		countDown = (TextView) findViewById(R.id.set_net_success_countDown);
		findViewById(R.id.set_net_success_back).setOnClickListener(this);
		returnBt = (Button) findViewById(R.id.return_button);
		returnBt.setOnClickListener(this);
		findViewById(R.id.success_button).setOnClickListener(this);

		// 120000 ms total with a tick every 1000 ms.
		timeCount = new TimeCount(120000, 1000);
		timeCount.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The frame animation restarts on every resume.
		animation.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_net_success_back:
			finish();
			break;
		case R.id.return_button:
			finish();
			break;
		case R.id.success_button:
			timeCount.cancel();// 取消计时器
			animation.stop();
			Intent intent = new Intent(this, BindConnected.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 第一个参数是总时间，第二个参数是倒计时的间隔时间
		}

		@Override
		// 计时完毕时触发
		public void onFinish() {
			// Restarting on finish makes the countdown loop every 120 s until it is cancelled.
			timeCount.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 每倒数一秒时触发
			// Integer division truncates, so 119400 ms shows as 119 s.
			countDown.setText("正在连接网络：" + millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeCount.cancel();
		animation.stop();

		BMIoTClient.getBMPepperConfig().stopConfig();

		UDPBroadcaster.stopSendUDP();
		// discover is set to null after stopping, so a second call does not stop it again.
		if (discover != null) {
			discover.stop();
			discover = null;
		}
	}

	@Override
	public void onNewDeviceMessage(Server server) {
		String toyId = server.sn;
		Log.e("onNewDeviceMessage", "sn :" + toyId);
		// Replies with a null or empty serial are ignored and the search keeps running.
		if (toyId != null && !toyId.equals("")) {
			UDPBroadcaster.stopSendUDP();
			BMIoTClient.getBMPepperConfig().stopConfig();

			timeCount.cancel();// 取消计时器
			animation.stop();

			Intent intent = new Intent(this, setNetSuccessActivity.class);
			// The serial is passed as "toyId", the extra that setNetSuccessActivity reads in
			// onCreate.
			intent.putExtra("toyId", toyId);
			startActivity(intent);
			finish();

		}
	}
}
