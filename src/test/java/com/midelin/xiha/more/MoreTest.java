/*
 * Covers MoreActivity and the screens it opens: the storage, power, voice and app-update rows, the
 * voice picker, feedback, help, about and related settings. setUp gets a signed-in uid from
 * SignedIn.user, and the tests then configure toy SN001 on that server. Unlike the other test
 * classes, setUp does not call reset itself. The small helpers read a TextView's text or a
 * ColorDrawable background colour, and wait through LooperWait.waitFor until a server reply
 * updates the view. The upgrade tests also check the static ToyApp.isUpdating, which must be false
 * after a failed download so that another upgrade can start.
 */
package com.midelin.xiha.more;

import static com.midelin.xiha.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.SignedIn;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private XihaServerStandIn s;
	private String uid;

	@Before
	public void setUp() {
		s = XihaServerStandIn.get();
		uid = SignedIn.user(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity a, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	private static int color(Activity a, int id) {
		// Assumes the view's background is a ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	private static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void moreShowsStoragePowerVoiceAndUpdate() throws Exception {
		// With totalSize 100 and a single file of 95 × 1048576 bytes, the page must read 95%.
		// Storage is therefore compared in units of 1048576 bytes, and 95% is expected in red.
		s.toy("SN001").totalSize = 100;
		s.toy("SN001").music.put("大歌.mp3", 95L * 1048576);
		// Power is read from the stored pref, not from the server. The value 15 must show as "15%"
		// in red.
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("power", "15");
		// 9.9 is newer than the installed v1.0 shown on the about page, so the update marker is
		// visible and the row offers a dialog.
		s.setAppVersion(99, "9.9");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitText(more, R.id.more_ram_text, "95%");
		waitText(more, R.id.more_app_version, "v9.9");
		waitText(more, R.id.dev_setting_voice_name, "小燕");
		int red = more.getResources().getColor(R.color.red);
		assertEquals(red, color(more, R.id.more_ram_used));
		assertEquals("15%", text(more, R.id.more_power_text));
		assertEquals(red, color(more, R.id.more_power_remain));
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_app_update_weidu_img).getVisibility());
		more.findViewById(R.id.more_rl_app_update).performClick();
		assertEquals("发现新版本：v9.9，是否升级？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		s.setAppVersion(1, "1.0");
		// A totalSize of 0 gives the error text instead of a percentage.
		s.toy("SN001").totalSize = 0;
		final MoreActivity latest = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitText(latest, R.id.more_app_version, "v1.0");
		waitText(latest, R.id.more_ram_text, "内存获取错误");
		// When the server version is not newer, the click only toasts and the marker stays hidden.
		latest.findViewById(R.id.more_rl_app_update).performClick();
		assertEquals(View.GONE, latest.findViewById(R.id.more_app_update_weidu_img).getVisibility());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// The v9.9 download fails (the file is gone): the upgrade can be started again.
		s.reset();
		// The latest alert dialog is still the v9.9 offer from the first screen, because the
		// second screen only toasted. Pressing it after reset makes the download fail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "升级失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ToyApp.isUpdating);
	}

	@Test
	public void leavingDuringAnUpgradeDownloadEndsIt() throws Exception {
		s.setAppVersion(99, "9.9");
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class).setup();
		waitText(c.get(), R.id.more_app_version, "v9.9");
		c.get().findViewById(R.id.more_rl_app_update).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Finishing and destroying the screen mid-download must still end with the failure toast
		// and clear isUpdating.
		c.get().finish();
		c.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "升级失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ToyApp.isUpdating);
		// No progress dialog for the screen that was left.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void choosingAVoiceNameSetsItOnTheToy() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_rl_dev_setting).performClick();
		// Started for a result, so the chosen name can be handed back to the more screen.
		Intent pick = shadowOf(more).getNextStartedActivityForResult().intent;
		VoiceNameActivity voice = Robolectric.buildActivity(VoiceNameActivity.class, pick).setup().get();
		final ListView list = (ListView) voice.findViewById(R.id.voice_name_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// Position 1 is stored on the toy as "xiaofeng" and shown as "小峰".
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinishing(voice);
		assertEquals("xiaofeng", s.toy("SN001").voice);
		// Robolectric does not deliver activity results by itself, so the picker's result is
		// passed into more by hand.
		shadowOf(more).receiveResult(pick, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		assertEquals("小峰", text(more, R.id.dev_setting_voice_name));
		// A fresh MoreActivity must read the new name back from the toy, not just from the
		// returned result.
		waitText(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.dev_setting_voice_name, "小峰");
	}

	@Test
	public void feedbackIsSentOrItsFailureShown() throws Exception {
		OpinionBackActivity send = Robolectric.buildActivity(OpinionBackActivity.class).setup().get();
		EditText edit = (EditText) send.findViewById(R.id.opinion_edit_content);
		// Fills the field with 100 characters. Appending a 101st is cut back to 100 with the limit
		// toast.
		edit.setText(new String(new char[100]).replace('\0', '好'));
		edit.setSelection(100);
		edit.getText().append("多");
		assertEquals(100, edit.length());
		assertEquals("字数超过最大限制", ShadowToast.getTextOfLatestToast());
		edit.getText().clear();
		edit.getText().append("很好用");
		// The counter shows the number of characters typed, so "很好用" gives 3.
		assertEquals("3", text(send, R.id.opinion_number));
		send.findViewById(R.id.opinion_send).performClick();
		waitFinishing(send);
		// Index 2 of a recorded feedback entry holds the text that was sent.
		assertEquals("很好用", s.feedback().get(0)[2]);

		// The server now answers getFeedBackAdvice with this error message. The screen must show
		// it, stay open and close its progress dialog.
		s.fail("getFeedBackAdvice", "服务器错误");
		OpinionBackActivity failing = Robolectric.buildActivity(OpinionBackActivity.class).setup().get();
		((EditText) failing.findViewById(R.id.opinion_edit_content)).setText("再试");
		failing.findViewById(R.id.opinion_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "服务器错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(failing.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no network the send is stopped before any request, so only the first feedback is
		// recorded and no dialog is left showing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		failing.findViewById(R.id.opinion_send).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, s.feedback().size());
	}

	@Test
	public void helpAboutAndOfficialSite() throws Exception {
		UseHelpActivity help = Robolectric.buildActivity(UseHelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.use_help_listview);
		String[] q = help.getResources().getStringArray(R.array.use_help_question);
		String[] a = help.getResources().getStringArray(R.array.use_help_answer);
		assertEquals(q.length, list.getAdapter().getCount());
		// The last row is checked against the last entries of both string arrays, which also
		// confirms the two arrays line up by index.
		View row = list.getAdapter().getView(q.length - 1, null, list);
		assertEquals(q[q.length - 1], ((TextView) row.findViewById(R.id.use_help_item_question)).getText());
		assertEquals(a[q.length - 1], ((TextView) row.findViewById(R.id.use_help_item_answer)).getText());

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("v1.0", text(about, R.id.about_us_version_num));

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_rl_official_website).performClick();
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Only the scheme is checked; the site opens in an ACTION_VIEW intent.
		assertTrue(web.getData().toString().startsWith("http"));
	}

	@Test
	public void relatedSettingsAndToyUpdateScreens() throws Exception {
		// The toy's voice code "nannan" must show as "楠楠" and go to the picker as the extra
		// "nameOfPronunciation".
		s.toy("SN001").voice = "nannan";
		RelatedSettingsActivity related = Robolectric.buildActivity(RelatedSettingsActivity.class).setup().get();
		waitText(related, R.id.related_settings_voice_name, "楠楠");
		related.findViewById(R.id.related_settings_voice_name_rl).performClick();
		Intent pick = shadowOf(related).getNextStartedActivityForResult().intent;
		assertEquals(VoiceNameActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("楠楠", pick.getStringExtra("nameOfPronunciation"));

		ToyUpdateActivity update = Robolectric.buildActivity(ToyUpdateActivity.class).setup().get();
		assertEquals(View.VISIBLE, update.findViewById(R.id.toy_update_btn).getVisibility());
		update.findViewById(R.id.toy_update_back).performClick();
		assertTrue(update.isFinishing());
	}
}
