/*
 * Collects the Wi-Fi credentials and pushes them to the device through two channels: the
 * ElianNative smart connection and the BMPepper configuration. onCreate loads the native library
 * and binds the views and WifiManager that onResume needs. onResume fills in the current SSID and
 * any password saved for that SSID. Tapping finish shows a progress dialog and calls setNet.
 * setNet saves the password and starts the smart connection. It then either requests BMPepper
 * auth, whose listener calls setNet again on success, or starts the config and moves to
 * setNetworkingActivity when the smart connection returned 0. onDestroy stops the smart
 * connection, removes the auth listener and hides the dialog.
 */
package com.midelin.xiha.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltazo.sdk.bmiotclient.BMIoTClient;
import com.seltazo.sdk.bmpepper.BMPepperInfo;
import com.seltazo.sdk.bmpepper.IOnConfigResultListener;
import com.seltazo.sdk.bmpepper.IOnPepperAuthStatusListener;
import com.seltazo.sdk.bmtools.BMErrorCode;
import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.mediatek.elian.ElianNative;

/**
 * The dialog's back key is handled in onKey through DialogInterface.OnKeyListener.
 */
public class setNetworkActivity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnKeyListener {
	private static final String TAG = "setNetworkActivity";
	private EditText pwdEdit;
	WifiManager mWifiManager;
	String ssid, password;
	private ElianNative elianNative;
	private TextView ssidText;
	String custom = "android";
	XihaApplication mApp;
	String toyId;
	private ProgressHUD mLoadDialog;

	/**
	 * Error dialog whose only button finishes this screen; it is shown when the native library
	 * fails to load.
	 */
	private void showDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("exit",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setNetworkActivity.this.finish();
					}
				});
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_network);
		mApp = XihaApplication.getInstance();
		// initView runs at the end of loadLib and must finish before onResume, which uses pwdEdit
		// and mWifiManager.
		loadLib();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the field on each resume, so a password only reappears when one is saved for the
		// current SSID.
		pwdEdit.setText("");
		if (mWifiManager.isWifiEnabled()) {
			WifiInfo wInfo = mWifiManager.getConnectionInfo();
			// Android may return the SSID wrapped in double quotes.
			ssid = wInfo.getSSID();
			int len = ssid.length();
			if (len != 0) {
				if (ssid.startsWith("\"") && ssid.endsWith("/")) {
					ssid = ssid.substring(1, len - 1);
				}
				// Removes every double quote, so "\"HomeNet\"" becomes HomeNet, the same key used
				// when saving the password in setNet.
				ssid = ssid.replace("\"", "");
				ssidText.setText(ssid);
				// Passwords are stored in Preferences under the SSID itself as the key.
				String ppassw = Preferences.getPrefer(getApplicationContext())
						.getString(ssid, null);
				if (ppassw != null) {
					pwdEdit.setText(ppassw);
				}
			}
		}
	}

	private void loadLib() {
		boolean result = ElianNative.LoadLib();
		if (!result) {
			showDialog(this, "Error", "can't load elianjni lib");
		}
		elianNative = new ElianNative();
		initView();
	}

	private void initView() {
		toyId = Preferences.getPrefer(getApplicationContext()).getString(
				"toyId", "");
		findViewById(R.id.set_network_back).setOnClickListener(this);
		ssidText = (TextView) findViewById(R.id.set_network_ssid);
		pwdEdit = (EditText) findViewById(R.id.set_network_edit);

		findViewById(R.id.set_network_finish).setOnClickListener(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_network_back:
			finish();
			break;
		case R.id.set_network_finish:
			// This overload shows the progress HUD, not the error AlertDialog.
			showDialog("正在配置网络...");
			setNet();
			break;
		}
	}

	private void setNet() {
		// Registered again on every call, including the call that comes from this listener after a
		// successful auth.
		BMIoTClient.getBMPepperConfig().setPepperAuthStatusListener(
				new IOnPepperAuthStatusListener() {
					@Override
					public void onAuthStatus(int status, String detailMessage) {
						// Status 1, 2 and 4 stop the configuration. Status 3 runs setNet again,
						// which then reaches startConfig as a later tap would.
						if (status == 1) {
							Toast.makeText(setNetworkActivity.this, "未鉴权", Toast.LENGTH_SHORT)
									.show();
							stopConfig();
						} else if (status == 2) {
							Toast.makeText(setNetworkActivity.this, "鉴权中，请稍后",
									Toast.LENGTH_SHORT).show();
							stopConfig();
						} else if (status == 4) {
							Toast.makeText(setNetworkActivity.this,
									"鉴权失败(" + detailMessage + ")", Toast.LENGTH_SHORT).show();
							stopConfig();
						} else if (status == 3) {
							Toast.makeText(setNetworkActivity.this, "鉴权成功", Toast.LENGTH_SHORT)
									.show();
							setNet();
						}
					}
				});

		password = pwdEdit.getText().toString().trim();
		// Saved before configuring, so the password is reloaded for this SSID on the next resume.
		Preferences.getPrefer(getApplicationContext()).putString(ssid, password);

		elianNative.InitSmartConnection(null, 0, 1);
		// The start result is only checked in the branch where auth is already complete.
		int result = elianNative.StartSmartConnection(ssid, password, custom);
		// Until auth reports status 3, nothing more happens here; navigation waits for the
		// listener to call setNet again.
		if (BMIoTClient.getBMPepperConfig().getAuthStatus() != 3) {
			BMIoTClient.getBMPepperConfig().auth();
		} else {
			startConfig();

			Log.e(TAG, "ssid:" + ssid);
			Log.e(TAG, "connect result:" + result);
			// 0 opens the waiting screen at once; any other value leaves the HUD up for 5000 ms,
			// then hides it and shows a failure toast.
			if (result == 0) {
				dismissLoadDialog(0);
				startActivity(new Intent(this, setNetworkingActivity.class));
			} else {
				dismissLoadDialog(5000);
				showToast("配置网络失败");
			}
		}

	}

	/**
	 * 显示Toast
	 * 
	 * @param content
	 */
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载框
	 */
	private void showDialog(String content) {
		// The HUD is created once and then reused, so content only sets its text on the first
		// call.
		if (mLoadDialog == null || !mLoadDialog.isShowing()) {
			if (mLoadDialog == null) {
				mLoadDialog = ProcessDialogUtils.showProcessDialog(this,
						content, null);
			}
			mLoadDialog.setOnKeyListener(this);
			mLoadDialog.show();
		}
	}

	/**
	 * Sleeps on its own thread so the caller never waits; a delay of 0 hides the HUD at once.
	 */
	private void dismissLoadDialog(final int delayMs) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(delayMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		elianNative.StopSmartConnection();

		// Removes the listener so auth callbacks stop reaching this destroyed screen.
		BMIoTClient.getBMPepperConfig().removePepperAuthStatusListener();

		dismissLoadDialog(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: // 返回键点击
			dismissLoadDialog(0);
			break;
		default:
			break;
		}

		// After the HUD is hidden, super still handles back, so the screen can close.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dismissLoadDialog(0);
		}
		// Returning false lets the dialog's default back handling run as well.
		return false;
	}

	private void stopConfig() {
		BMIoTClient.getBMPepperConfig().stopConfig();
	}

	/**
	 * 启动配网
	 */
	private void startConfig() {
		BMPepperInfo info = BMPepperInfo.from(ssid, password);
		info.disableMulticast();
		BMIoTClient.getBMPepperConfig().startConfig(info, 0L,
				new IOnConfigResultListener() {
					@Override
					public void onConfigResult(int errCode, String errMsg) {
						// The config stops on success or a response timeout; other error codes
						// leave it running.
						if (errCode == BMErrorCode.Err_None) {
							stopConfig();
						} else if (errCode == BMErrorCode.Err_Net_Response_Timeout) {
							stopConfig();
						}
					}
				});
	}
}
