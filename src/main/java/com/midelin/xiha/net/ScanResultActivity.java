/*
 * Shows the device serial passed in the "result" extra and asks the server, on a background
 * thread, whether this device is already bound. The reply sets isBinded, isBindedByOthers and
 * nickName, and onClick reads these when the bind button is pressed. An already-bound device gets
 * a toast. Otherwise the flow goes to SetNickNameActivity if no nickname is known, or to
 * RoleSetActivity with the nickname. Until the reply arrives, all of these fields keep their
 * defaults.
 */
package com.midelin.xiha.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.login.RoleSetActivity;
import com.midelin.xiha.login.SetNickNameActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.litesuits.android.log.Log;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ScanResultActivity";
	private TextView result;
	private Button bindBtn;
	/**
	 * Filled from the server reply only when another user has already bound the device. It decides
	 * which screen comes next.
	 */
	String nickName;
	/**
	 * uid is read from preferences and is an empty string if it was never stored.
	 */
	String toyId, uid;

	/**
	 * Set when the server's userDeviceStatus is "1"; it blocks a second bind.
	 */
	private boolean isBinded = false;
	private boolean isBindedByOthers = false;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_scan_result);
		findViewById(R.id.scan_result_back).setOnClickListener(this);
		result = (TextView) findViewById(R.id.scan_result);
		bindBtn = (Button) findViewById(R.id.scan_btn_bind);
		bindBtn.setOnClickListener(this);
		toyId = getIntent().getStringExtra("result");
		result.setText("已连接到嘻哈熊：" + toyId);
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
		requestGetSnStatusInScanning(uid, toyId);
	}

	/**
	 * With no network no request is sent, so both flags stay false and nickName stays null.
	 */
	private void requestGetSnStatusInScanning(final String uid, final String devSN) {
		if (NetworkUtils.isNetworkAvailable(ScanResultActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerResponse.XIHAgetSnStatusInScanningResponse response = XihaServer.getInstance().
							getSnStatusInScanning(uid, devSN);
					String code = response.code;
					// Any code other than "0" is only logged and leaves the fields unchanged.
					if (code.equalsIgnoreCase("0")) {
						if (response.userDeviceStatus.equals("1")) {// 1 该设备被绑定 0 该设备没有被绑定
							Log.e(TAG, "this user has been bind the dev");
							isBinded = true;
						}

						// Checked separately from userDeviceStatus, so both flags can end up true.
						if (response.deviceStatus.equals("1")) { // 1:已绑定 0：未绑定
							isBindedByOthers = true;
							nickName = response.nickName;
							Log.e(TAG, "this dev was bind by other user ,"
									+ "nickName :" + nickName);
						}
					} else {
						String info = response.info;
						Log.e(TAG, "requestGetDevInfo falure code : " + code
								+ " -- info : " + info);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_result_back:
			finish();
			break;
		case R.id.scan_btn_bind:
			// If the server has not answered yet, isBinded is still false and the flow goes on as
			// if the device were unbound.
			if (isBinded) {
				showToast("您已绑定过该设备，请不要重复绑定！");
			} else {
				Intent i = new Intent();
				// A null or empty nickname routes to the nickname step. A nickname taken from
				// another user's binding skips that step and is passed on to the role screen.
				if ((nickName == null) || (nickName.equals(""))) {
					i.setClass(this, SetNickNameActivity.class);
					i.putExtra("toyId", toyId);
					startActivity(i);
					finish();
				} else {
					i.setClass(this, RoleSetActivity.class);
					i.putExtra("toyId", toyId);
					i.putExtra("nickName", nickName);
					startActivity(i);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT)
				.show();
	}

}
