/*
 * First step of network setup. The next button opens setNetworkActivity and leaves this screen on
 * the back stack, and the back control finishes it.
 */
package com.midelin.xiha.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

public class setNetFirstStepActivity extends BaseActivity implements View.OnClickListener {
	private Button nextStep;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and that order
		// is kept here even though the call comes after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_net_first_step);
		initView();
	}

	private void initView() {
		findViewById(R.id.set_net_first_step_back).setOnClickListener(this);
		nextStep = (Button) findViewById(R.id.set_net_first_step_next);
		nextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_net_first_step_back:
			finish();
			break;
		case R.id.set_net_first_step_next:
			// This screen is not finished, so going back from setNetworkActivity returns here.
			Intent i = new Intent(setNetFirstStepActivity.this,setNetworkActivity.class);
			startActivity(i);
			break;
		}
	}
}
