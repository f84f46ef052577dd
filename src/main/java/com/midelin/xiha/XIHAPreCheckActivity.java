/*
 * Splash screen that starts the push service binding, plays a zoom-in animation on an image and
 * chooses the next screen when the animation ends. A stored uid means logged in: the user goes to
 * ChooseToysActivity if no toyId is stored, else to MainActivity. Without a uid, the first launch
 * shows GuideActivity and later launches show LoginActivity.
 */
package com.midelin.xiha;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.midelin.xiha.login.ChooseToysActivity;
import com.midelin.xiha.login.GuideActivity;
import com.midelin.xiha.login.LoginActivity;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.PushUtils;

public class XIHAPreCheckActivity extends BaseActivity {

	/**
	 * Overwritten from preferences in onAnimationEnd, and true there when the key was never
	 * written.
	 */
	boolean isFirstLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.precheck_layout);
		// login type 0: bind with the api_key from the manifest meta-data
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(this, "api_key"));
		PushSettings.enableDebugMode(this, true);
		Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		ImageView iv = (ImageView) findViewById(R.id.precheck_image);
		zoomin.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (checkLogin()) {
					String devSN = Preferences.getPrefer(
							getApplicationContext()).getString("toyId", "");
					if (devSN == null || devSN.equalsIgnoreCase("")) {
						Intent intent = new Intent(XIHAPreCheckActivity.this,
								ChooseToysActivity.class);
						intent.putExtra("showback", "yes");
						startActivity(intent);
					} else {
						startMainActivity();
					}

				} else {
					isFirstLogin = Preferences.getPrefer(getApplicationContext()).getBoolean(
							"isFirstLogin", true);
					if (isFirstLogin) {
						startGuideActivity();
						// Cleared after the guide is started, so the next launch without a uid
						// goes to LoginActivity.
						Preferences.getPrefer(getApplicationContext()).putBoolean(
								"isFirstLogin", false);
					} else {
						startLoginActivity();
					}
				}
				// Runs in every branch, so the splash leaves the back stack and Back does not
				// return to it.
				finish();
			}
		});
		iv.startAnimation(zoomin);
	}

	private boolean checkLogin() {
		String uid = Preferences.getPrefer(getApplicationContext()).getString(
				"uid", "");
		// An empty stored uid, which is also the default when the key is absent, counts as logged
		// out.
		return (uid == null || uid.equalsIgnoreCase("")) ? false
				: true;
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void startGuideActivity() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
	}
}
