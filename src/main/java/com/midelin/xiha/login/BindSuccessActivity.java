/*
 * Completes a toy binding: it saves the toy id, nickname and family role from the starting intent
 * to preferences, stores them with the saved uid and did as a BindInfo row in the application
 * database, then asks the server to bind the device on a background thread. A successful bind
 * shows the toy number in text, while a failed bind or a missing network shows a toast. The finish
 * button closes the open MainActivity and ChooseToysActivity through the application and starts a
 * new MainActivity.
 */
package com.midelin.xiha.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;

public class BindSuccessActivity extends BaseActivity{
	
	private static final String TAG = "BindSuccesss";
	/**
	 * Shows the toy number only after the server confirms the bind.
	 */
	TextView text;
	String toyId;
	String nickName;
	String familyRole;
	String uid;
	String did;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_success);
		
		Intent intent = getIntent();
		toyId = intent.getStringExtra("toyId");
		nickName = intent.getStringExtra("nickName");
		familyRole = intent.getStringExtra("familyRole");
		
		// Saved before the server replies, so these values stay even if the bind fails.
		Preferences.getPrefer(getApplicationContext()).putString("toyId", toyId);
		Preferences.getPrefer(getApplicationContext()).putString("nickName", nickName);
		Preferences.getPrefer(getApplicationContext()).putString("familyRole", familyRole);
		
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
		did = Preferences.getPrefer(getApplicationContext()).getString("did", "");
		//保存绑定信息
		BindInfo info = new BindInfo(uid, did, nickName, toyId, familyRole);
		//存储信息
		XihaApplication mApp = (XihaApplication) getApplication();
		// The local row is written before the server bind and regardless of its result; -1 is
		// treated as a failed insert and only logged.
		long i = mApp.getDBHelper().insertDevInfo(info);
		if (i == -1) {
			Log.e(TAG, "insert devInfo falure");
		} else {
			Log.e(TAG, "insert devInfo success i :" + i);
		}
		// The reply updates text through runOnUiThread; because onCreate runs on the UI thread,
		// that update is posted and runs after text is assigned below.
		requestBindDev(uid, toyId, nickName, familyRole);//绑定设备
		
		
		
		text = (TextView)findViewById(R.id.bind_success_text);
		findViewById(R.id.bind_success_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the earlier MainActivity and ChooseToysActivity before a new MainActivity
				// starts and this screen finishes.
				XihaApplication.getInstance().finishActivity(MainActivity.class);
				XihaApplication.getInstance().finishActivity(ChooseToysActivity.class);
				startActivity(new Intent(BindSuccessActivity.this, MainActivity.class));
				finish();
			}
		});
		
	}

	/**
	 * 绑定设备
	 *
	 * @param uid
	 * @param toyId
	 * @param nickName
	 * @param familyRole
	 */
	private void requestBindDev(final String uid, final String toyId, final String nickName, final String familyRole) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().bindDev(uid, toyId, nickName, familyRole);
					String code = response.code;
					// Code "0" means the bind succeeded; both outcomes switch to the UI thread,
					// because this code runs on the worker thread.
					if (code.equalsIgnoreCase("0")) {
						Log.e(TAG, "bindDev success code : " + code);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								text.setText("嘻哈熊编号："+toyId);
							}
						});
						
					}else {
						String info = response.info;
						Log.e(TAG, "bindDev falure code : " + code + " -- info : " + info);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("绑定失败");
							}
						});
					}
				}
			}).start();
		}else {
			showToast("网络不可用");
		}
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
