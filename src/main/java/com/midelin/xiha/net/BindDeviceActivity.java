/*
 * Menu screen that offers two ways to bind a device: one button opens ScanActivity and the other
 * opens BindConnected. Both close this screen, so going back from either does not return here; the
 * back control just finishes.
 */
package com.midelin.xiha.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener{
	Button bindBT,bindconectBT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_device);
		initView();
	}
	 
	private void initView() {
		bindBT = (Button)findViewById(R.id.binddevice);
		bindBT.setOnClickListener(this);
		bindconectBT = (Button)findViewById(R.id.bindconnected);
		bindconectBT.setOnClickListener(this);
		findViewById(R.id.set_net_success_back).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Ids that are not listed do nothing.
		switch (v.getId()) {
		case R.id.binddevice:
			Intent i = new Intent(BindDeviceActivity.this,ScanActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.bindconnected:
			Intent i1 = new Intent(BindDeviceActivity.this,BindConnected.class);
			startActivity(i1);
			finish();
			break;
		case R.id.set_net_success_back:
			finish();
			break;
		}
	}
}
