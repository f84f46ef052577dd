/*
 * Tests the launcher's routing. launch() builds XIHAPreCheckActivity, runs its intro animation to
 * the end and returns the intent it started, and which screen that is depends on stored
 * preferences. Preferences persist across launches within one test, so each launch sees what
 * earlier launches and puts left behind.
 */
package com.midelin.xiha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.midelin.xiha.login.ChooseToysActivity;
import com.midelin.xiha.login.GuideActivity;
import com.midelin.xiha.login.LoginActivity;
import com.midelin.xiha.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XIHAPreCheckActivityTest {

	/** Starts the launcher, lets its intro animation end and returns the screen it opened. */
	static Intent launch() {
		XIHAPreCheckActivity activity = Robolectric.buildActivity(XIHAPreCheckActivity.class).setup().get();
		ImageView image = (ImageView) activity.findViewById(R.id.precheck_image);
		// Asks for a frame at a time far past the animation's length, so it reaches its end
		// without real waiting. idle() then runs whatever the end posts.
		image.getAnimation().getTransformation(Long.MAX_VALUE / 2, new Transformation());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Preferences prefs() {
		return Preferences.getPrefer(RuntimeEnvironment.getApplication());
	}

	@Test
	public void routesByStoredLogin() {
		Intent first = launch();
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
		// The first launch shows the guide and clears isFirstLogin, so the next launch with no uid
		// goes to login.
		assertFalse(prefs().getBoolean("isFirstLogin", true));
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		prefs().putString("uid", "u1");
		// A uid without a toyId leads to choosing a toy, and with both set the launcher goes
		// straight to MainActivity.
		assertEquals(ChooseToysActivity.class.getName(), launch().getComponent().getClassName());
		prefs().putString("toyId", "SN001");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void guideLeadsToLogin() {
		Intent guide = launch();
		// The guide is built from the exact intent the launcher produced, so any extras it carries
		// are kept.
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		activity.findViewById(R.id.guide_start).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
