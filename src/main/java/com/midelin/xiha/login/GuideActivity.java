/*
 * Guide screen shown before login. It registers with the application's screen list, and a click on
 * the start view opens LoginActivity and finishes this screen so Back does not return to it.
 */
package com.midelin.xiha.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

/**
 * 首次启动的引导页，点击“立即体验”进入登录
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
