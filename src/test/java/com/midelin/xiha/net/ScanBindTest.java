/*
 * Feeds ScanActivity a camera frame holding a QR code, then follows the ScanResultActivity it
 * opens through binding: SetNickNameActivity, RoleSetActivity and BindSuccessActivity. Along the
 * way it checks the server's bindings and the local DB row. It also tests SwitchDevActivity. setUp
 * resets the server, adds a user and uses ToysTest.current to store prefs with no current toy.
 * scan drives the camera by hand: it fires surfaceCreated, sets a SIZE×SIZE preview and pushes one
 * NV21 frame through the preview callback.
 */
package com.midelin.xiha.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midelin.xiha.LooperWait;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.login.BindSuccessActivity;
import com.midelin.xiha.login.RoleSetActivity;
import com.midelin.xiha.login.SetNickNameActivity;
import com.midelin.xiha.login.ToysTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.XihaServerStandIn;

/** Binding a toy by scan, and SwitchDevActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanBindTest {

	/**
	 * One size for both the preview and the encoded QR image, so each QR pixel maps to exactly one
	 * luma byte.
	 */
	private static final int SIZE = 240;
	private XihaServerStandIn server;
	private String uid;

	@Before
	public void setUp() {
		server = XihaServerStandIn.get();
		server.reset();
		uid = server.addUser("13800138000");
		ToysTest.current(uid, "", "", "");
		ShadowToast.reset();
	}

	/** Shows the camera a QR code of text; returns the scan result screen it opened. */
	private ScanResultActivity scan(String text) throws Exception {
		ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
		SurfaceView view = (SurfaceView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Robolectric never creates the surface, so the activity's callbacks are called by hand;
		// that is what sets a.camera.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// Read straight from the activity; it is null if surfaceCreated did not open a camera, and
		// the next line would throw.
		Camera camera = a.camera;
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(SIZE, SIZE);
		camera.setParameters(p);
		// an NV21 frame: the QR code as luminance, then neutral chroma
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		// NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes:
		// 240×240×3/2 = 86400. Filling with 128 makes the chroma neutral.
		byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// A set module becomes black luma (0) and every other pixel white (255).
				nv21[y * SIZE + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		// A decoded frame finishes ScanActivity and starts the result screen, whose intent is used
		// to build it.
		assertTrue(a.isFinishing());
		return Robolectric.buildActivity(ScanResultActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void scanningABoundToyRefusesAndAFreeOneBindsThroughNicknameAndRole() throws Exception {
		server.bind(uid, "SN5101", "小熊", "爸爸");
		ScanResultActivity mine = scan("SN5101");
		assertEquals("已连接到嘻哈熊：SN5101", ((TextView) mine.findViewById(R.id.scan_result)).getText().toString());
		// isBinded is read by reflection. Waiting for it ensures the bound-status reply has
		// arrived before the bind button is pressed.
		LooperWait.waitFor(() -> ReflectionHelpers.getField(mine, "isBinded"));
		mine.findViewById(R.id.scan_btn_bind).performClick();
		assertEquals("您已绑定过该设备，请不要重复绑定！", ShadowToast.getTextOfLatestToast());

		ScanResultActivity free = scan("SN5102");
		// lastParams still holds the SN5101 request from the first scan, so the wait also checks
		// that the request was for SN5102.
		LooperWait.waitFor(() -> server.lastParams("getSnStatusInScanning") != null
				&& "SN5102".equals(server.lastParams("getSnStatusInScanning").get("devSN")));
		free.findViewById(R.id.scan_btn_bind).performClick();
		SetNickNameActivity nick = Robolectric.buildActivity(SetNickNameActivity.class,
				shadowOf(free).getNextStartedActivity()).setup().get();
		((TextView) nick.findViewById(R.id.set_nickName_edittext)).setText("小熊");
		nick.findViewById(R.id.set_nickName_sure).performClick();
		RoleSetActivity role = Robolectric.buildActivity(RoleSetActivity.class,
				shadowOf(nick).getNextStartedActivity()).setup().get();
		((TextView) role.findViewById(R.id.role_set_role)).setText("爸爸");
		role.findViewById(R.id.role_set_sure).performClick();
		// The bind request is sent from the role screen, and BindSuccessActivity starts after it.
		assertEquals(BindSuccessActivity.class.getName(), ToysTest.next(role));
		BindSuccessActivity done = Robolectric.buildActivity(BindSuccessActivity.class,
				shadowOf(role).getNextStartedActivity()).setup().get();
		TextView text = (TextView) done.findViewById(R.id.bind_success_text);
		LooperWait.waitFor(() -> "嘻哈熊编号：SN5102".equals(text.getText().toString()));
		assertEquals("爸爸", server.user(uid).bindings.get("SN5102"));
		assertEquals("小熊", server.toy("SN5102").nickName);
		// Binding also saves a local DB row for the new toy, keyed by serial and holding the
		// user's uid.
		BindInfo row = XihaApplication.getInstance().getDBHelper().query(new BindInfo(null, null, null, "SN5102", null));
		assertNotNull(row);
		assertEquals(uid, row.getUid());
		done.findViewById(R.id.bind_success_finish).performClick();
		assertEquals(MainActivity.class.getName(), ToysTest.next(done));
	}

	@Test
	public void switchDevListsTheToysAndSwitchesTheCurrentOne() throws Exception {
		server.bind(uid, "SN5103", "小熊", "爸爸");
		server.bind(uid, "SN5104", "大熊", "妈妈");
		ToysTest.current(uid, "SN5103", "小熊", "爸爸");
		SwitchDevActivity a = Robolectric.buildActivity(SwitchDevActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.switch_toys_listview);
		LooperWait.waitFor(() -> list.getAdapter().getCount() == 2
				&& ((BindInfo) list.getAdapter().getItem(1)).getStatus() != null);
		assertEquals("on", ((BindInfo) list.getAdapter().getItem(1)).getStatus());

		// Row 0 is SN5103, already current, so clicking it only toasts and asks nothing.
		shadowOf(list).performItemClick(0);
		assertEquals("当前已设置为该设备", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(1);
		// Confirming the switch finishes the screen and writes SN5104's serial, nickname and role
		// to prefs.
		ToysTest.confirm();
		assertTrue(a.isFinishing());
		assertEquals("SN5104", ToysTest.pref("toyId"));
		assertEquals("大熊", ToysTest.pref("nickName"));
		assertEquals("妈妈", ToysTest.pref("familyRole"));
	}
}
