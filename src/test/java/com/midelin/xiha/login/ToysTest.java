/*
 * Exercises ChooseToysActivity, the account page (PersonalInformationActivity with
 * SetNickNameActivity and RoleSetActivity) and QRCodeActivity against XihaServerStandIn. Each test
 * seeds the server with bound toys and uses current to write the Preferences a finished login
 * would have left. It then builds the screen and waits with LooperWait.waitFor for server replies
 * to reach the views. Results are read from the server's records, the stored prefs, and the next
 * started activity, which next peeks at without consuming. The static helpers are public so
 * ScanBindTest reuses them.
 */
package com.midelin.xiha.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midelin.xiha.LooperWait;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.XihaServerStandIn;

/** Choosing a toy, the account page and QRCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class ToysTest {

	private XihaServerStandIn server;
	/**
	 * Id of the user created in setUp, used for every bind and lookup in the test.
	 */
	private String uid;

	@Before
	public void setUp() {
		server = XihaServerStandIn.get();
		server.reset();
		// Every test starts with this one user and no bound toys.
		uid = server.addUser("13800138000");
		// Clears toasts so one left by an earlier test cannot satisfy a getTextOfLatestToast
		// check.
		ShadowToast.reset();
	}

	/** The prefs LoginActivity and ChooseToysActivity leave for a user on toy sn. */
	public static void current(String uid, String sn, String nickName, String role) {
		Preferences p = Preferences.getPrefer(RuntimeEnvironment.getApplication());
		p.putString("uid", uid);
		p.putString("moblie", "13800138000");
		p.putString("toyId", sn);
		p.putString("nickName", nickName);
		p.putString("familyRole", role);
	}

	public static String pref(String key) {
		// Returns null for a key never written, which keeps it distinct from the empty string that
		// unbind and logout leave behind (the tests assert "").
		return Preferences.getPrefer(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	public static String decodeQr(ImageView view) throws Exception {
		// Assumes the ImageView holds a BitmapDrawable, and throws ClassCastException otherwise.
		// The pixels are copied as ARGB ints row by row, with the width as stride, into the array
		// RGBLuminanceSource expects.
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		// HybridBinarizer thresholds the luminance to black and white. decode throws if no QR code
		// is found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
	}

	public static void confirm() {
		// Presses the positive button of the latest alert dialog, then idles the main looper so
		// the work that click posts runs. A NullPointerException results if no dialog was shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen a opens (waited for; left for getNextStartedActivity). */
	public static String next(Activity a) throws Exception {
		// peek leaves the intent in place so a caller can still take it with
		// getNextStartedActivity and build that screen.
		LooperWait.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void chooseToyListsTheBoundToysWithTheirStateAndOpensHome() throws Exception {
		server.bind(uid, "SN5001", "小熊", "爸爸");
		server.bind(uid, "SN5002", "大熊", "妈妈");
		// SN5002 is marked offline, so the second row must report "off" and hide its online
		// indicator.
		server.toy("SN5002").online = false;
		current(uid, "", "", "");
		ChooseToysActivity a = Robolectric.buildActivity(ChooseToysActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.choose_toys_listview);
		// Statuses arrive in a later reply after the list is filled, so the wait lasts until both
		// rows have one.
		LooperWait.waitFor(() -> list.getAdapter() != null && ((BindInfo) list.getAdapter().getItem(0)).getStatus() != null
				&& ((BindInfo) list.getAdapter().getItem(1)).getStatus() != null);
		assertEquals("on", ((BindInfo) list.getAdapter().getItem(0)).getStatus());
		assertEquals("off", ((BindInfo) list.getAdapter().getItem(1)).getStatus());
		View online = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, online.findViewById(R.id.choose_toys_item_inNet).getVisibility());
		// Passing the online row as convertView checks that a recycled row hides the indicator
		// again, not just that a fresh row starts hidden.
		View offline = list.getAdapter().getView(1, online, list);
		assertEquals(View.GONE, offline.findViewById(R.id.choose_toys_item_inNet).getVisibility());

		// Choosing row 1 and confirming makes SN5002 current, so its serial, nickname and role
		// replace the empty prefs.
		shadowOf(list).performItemClick(1);
		confirm();
		assertEquals(MainActivity.class.getName(), next(a));
		assertEquals("SN5002", pref("toyId"));
		assertEquals("大熊", pref("nickName"));
		assertEquals("妈妈", pref("familyRole"));
	}

	@Test
	public void chooseToyWithNoToyShowsTheHint() throws Exception {
		current(uid, "", "", "");
		ChooseToysActivity a = Robolectric.buildActivity(ChooseToysActivity.class).setup().get();
		TextView hint = (TextView) a.findViewById(R.id.choose_toys_text);
		// With no bindings the hint text is shown; the wait throws after 10 s if it never appears.
		LooperWait.waitFor(() -> "您还未绑定嘻哈熊,您可以通过扫一扫绑定设备。".equals(hint.getText().toString()));
	}

	@Test
	public void nicknameAndRoleAreEditedFromTheAccountPage() throws Exception {
		server.bind(uid, "SN5003", "小熊", "爸爸");
		current(uid, "SN5003", "小熊", "爸爸");
		PersonalInformationActivity page = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();

		page.findViewById(R.id.information_rl_nickName).performClick();
		SetNickNameActivity nick = Robolectric.buildActivity(SetNickNameActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		TextView name = (TextView) nick.findViewById(R.id.set_nickName_edittext);
		// Each pair is an input and the toast expected for it: empty text, one character (below
		// the 2 to 8 range), and an underscore, which is not Chinese, English or a digit.
		String[][] refused = { { "", "昵称不能为空" }, { "熊", "昵称长度应为2到8位" }, { "熊_大", "昵称只能使用中文、英文或数字" } };
		for (String[] r : refused) {
			name.setText(r[0]);
			nick.findViewById(R.id.set_nickName_sure).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// Three characters of allowed kinds pass all three checks, so the name is sent to the
		// server.
		name.setText("熊大2");
		nick.findViewById(R.id.set_nickName_sure).performClick();
		// The nickname screen finishes after the update is sent; the server record and the pref
		// are checked only after that.
		LooperWait.waitFor(nick::isFinishing);
		assertEquals("熊大2", server.toy("SN5003").nickName);
		assertEquals("熊大2", pref("nickName"));

		page.findViewById(R.id.information_rl_role).performClick();
		RoleSetActivity role = Robolectric.buildActivity(RoleSetActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		TextView roleText = (TextView) role.findViewById(R.id.role_set_role);
		// A lone space gets the empty-role toast, so blank text counts as empty.
		roleText.setText(" ");
		role.findViewById(R.id.role_set_sure).performClick();
		assertEquals("家庭角色不能为空", ShadowToast.getTextOfLatestToast());
		roleText.setText("妈妈");
		role.findViewById(R.id.role_set_sure).performClick();
		LooperWait.waitFor(role::isFinishing);
		assertEquals("妈妈", server.user(uid).bindings.get("SN5003"));
		assertEquals("妈妈", pref("familyRole"));
	}

	@Test
	public void accountPageShowsTheToyAndUnbindsAndLogsOut() throws Exception {
		server.bind(uid, "SN5004", "小熊", "爸爸");
		current(uid, "SN5004", "小熊", "爸爸");
		// A local DB row for SN5004 is inserted so that the unbind can be shown to delete it.
		XihaApplication.getInstance().getDBHelper().insertDevInfo(new BindInfo(uid, "d1", "小熊", "SN5004", "爸爸"));
		PersonalInformationActivity page = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
		assertEquals("13800138000", ((TextView) page.findViewById(R.id.information_phoneNumber)).getText().toString());
		assertEquals("小熊", ((TextView) page.findViewById(R.id.information_nickName)).getText().toString());
		assertEquals("SN5004", ((TextView) page.findViewById(R.id.information_bearNumber)).getText().toString());
		assertEquals("爸爸", ((TextView) page.findViewById(R.id.information_role)).getText().toString());
		// The QR image on the account page encodes the toy's serial.
		assertEquals("SN5004", decodeQr((ImageView) page.findViewById(R.id.information_qr_image)));

		page.findViewById(R.id.information_unbindDev).performClick();
		confirm();
		assertEquals(ChooseToysActivity.class.getName(), next(page));
		assertFalse(server.user(uid).bindings.containsKey("SN5004"));
		assertEquals("", pref("toyId"));
		// After unbinding, a query keyed only by the serial finds no row.
		assertNull(XihaApplication.getInstance().getDBHelper().query(new BindInfo(null, null, null, "SN5004", null)));

		// Prefs are written again because the unbind cleared toyId, and a fresh page is built for
		// the logout path.
		current(uid, "SN5004", "小熊", "爸爸");
		PersonalInformationActivity again = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
		again.findViewById(R.id.information_log_out).performClick();
		confirm();
		assertEquals(LoginActivity.class.getName(), next(again));
		// Logging out returns to LoginActivity and empties the stored uid.
		assertEquals("", pref("uid"));
	}

	@Test
	public void qrCodeScreenShowsTheToyAndUnbindsIt() throws Exception {
		server.bind(uid, "SN5005", "小熊", "爸爸");
		current(uid, "SN5005", "小熊", "爸爸");
		QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		assertEquals("SN5005", ((TextView) a.findViewById(R.id.qr_code_bearNumber)).getText().toString());
		assertEquals("SN5005", decodeQr((ImageView) a.findViewById(R.id.qr_code_image)));

		a.findViewById(R.id.qr_code_unbindDev).performClick();
		confirm();
		assertEquals(ChooseToysActivity.class.getName(), next(a));
		// SN5005 was the user's only toy, so the bindings map becomes empty.
		assertTrue(server.user(uid).bindings.isEmpty());
		assertEquals("", pref("toyId"));
	}
}
