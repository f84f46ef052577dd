/*
 * Drives MainActivity under Robolectric against the shared XihaServerStandIn. setUp signs a user
 * in with toy SN001, and each test then shapes that toy, its messages or a failure before start()
 * builds the screen. The tests check the header, the banner pager and the menu grid. Data reaches
 * the screen asynchronously, so checks sit inside waitFor conditions. advance moves the paused
 * main looper's clock so timed refreshes and the banner's page change fire. Small helpers read
 * back text, drawable resource ids and the grid's first cell.
 */
package com.midelin.xiha;

import static com.midelin.xiha.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.xiha.alarm.AlarmHomeActivity;
import com.midelin.xiha.bean.BannerInfo;
import com.midelin.xiha.local.LocalContentActivity;
import com.midelin.xiha.login.ChooseToysActivity;
import com.midelin.xiha.login.PersonalInformationActivity;
import com.midelin.xiha.more.MoreActivity;
import com.midelin.xiha.online.OnlineContentActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.util.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private XihaServerStandIn server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = XihaServerStandIn.get();
		SignedIn.user(server);
		// Stored before start() builds the screen, so MainActivity finds a clientSN in preferences
		// from its first read.
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("clientSN", "9774d56d682e549c");
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so loading has begun before
		// the helpers read its views.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void advance(int seconds) {
		// Moves the paused main looper's clock forward and runs every task posted with a delay up
		// to that point, such as a refresh due after 5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int powerIcon() {
		ImageView power = (ImageView) main.findViewById(R.id.main_power);
		// Returns the resource id the power icon was inflated from, or 0 when no drawable is set,
		// so it can be compared with R.drawable ids.
		return power.getDrawable() == null ? 0 : shadowOf(power.getDrawable()).getCreatedFromResId();
	}

	private View unreadBadge() {
		GridView grid = (GridView) main.findViewById(R.id.main_menu);
		// Builds a fresh view for grid position 0 instead of reading a laid-out child, so the
		// badge reflects the adapter's current data even before layout.
		return grid.getAdapter().getView(0, null, grid).findViewById(R.id.main_gridView_item_unread);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void headerShowsTheToyFromTheServerAndFollowsItsChanges() throws Exception {
		// With battery 60 the header is expected to pick battery_three_quarters, and three unread
		// messages are expected to give the unreadthree badge.
		server.toy("SN001").battery = 60;
		for (int i = 0; i < 3; i++) {
			server.addToyMessage("SN001", 2);
		}
		start();
		waitFor(() -> "小熊".equals(text(R.id.main_title)) && "在线".equals(text(R.id.main_status))
				&& powerIcon() == R.drawable.battery_three_quarters
				&& unreadBadge().getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.unreadthree,
				shadowOf(((ImageView) unreadBadge()).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_power).getVisibility());

		server.toy("SN001").nickName = "大熊";
		server.toy("SN001").online = false;
		for (XihaServerStandIn.Msg m : server.messages("SN001")) {
			m.readed = true;
		}
		// The toy is renamed, taken offline and has every message read. Five seconds of looper
		// time let the next refresh see this, and the refresh must also store toyStatus off and
		// the new nickname in preferences.
		advance(5);
		Preferences prefs = Preferences.getPrefer(main);
		waitFor(() -> "大熊".equals(text(R.id.main_title)) && "离线".equals(text(R.id.main_status))
				&& unreadBadge().getVisibility() == View.GONE && "off".equals(prefs.getString("toyStatus", "")));
		assertEquals(View.GONE, main.findViewById(R.id.main_power).getVisibility());
		assertEquals("大熊", prefs.getString("nickName", ""));
	}

	@Test
	public void headerToastsTheServersReasonWhenTheToyCannotBeRead() throws Exception {
		// The device-info call fails, and the reason text the server returns must become the
		// toast.
		server.fail("getDevInfo", "设备信息获取失败");
		start();
		waitFor(() -> "设备信息获取失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bannerShowsTheServersPagesAdvancesAndOpensTheLinkOnATap() throws Exception {
		start();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.guide_info);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		int first = pager.getCurrentItem();
		advance(5);
		// After five seconds the pager moves on one page and wraps around, for example from 1 to
		// (1 + 1) % 2 = 0.
		assertEquals((first + 1) % 2, pager.getCurrentItem());

		BannerInfo info = ((GuideFragmentAdapter) pager.getAdapter()).getItemByPosition(1);
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
		// which is how page 1's view is found here.
		View page = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.guide_info + ":1").getView();
		page.findViewById(R.id.banner_image).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(info.browser_url, open.getDataString());
		assertTrue(info.browser_url.startsWith(server.url()));

		// Updates page 1 in place with an https image. Only the URI handed to ImageLoader for the
		// page's ImageView is checked, not the download.
		BannerInfo secure = new BannerInfo();
		secure.image_url = "https://127.0.0.1:1/banner.png";
		((GuideFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.guide_info + ":1")).updateInfo(secure);
		assertTrue(ImageLoader.getInstance()
				.getLoadingUriForView((ImageView) page.findViewById(R.id.banner_image)).startsWith(secure.image_url));
	}

	@Test
	public void bannerPagesKeepTheirLinkWhenTheScreenIsRecreated() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.guide_info);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		String link = ((GuideFragmentAdapter) pager.getAdapter()).getItemByPosition(0).browser_url;
		// recreate() destroys and rebuilds the activity, and the pager's fragments come back from
		// saved state. The restored page 0 must still open the link read before.
		main = c.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_info + ":0")
				.getView().findViewById(R.id.banner_image).performClick();
		assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSuccessReplyWithoutDataGivesNoBannersAndNoVoiceName() {
		// A code 0 reply with no data must give an empty banner list and a null voice name rather
		// than throw.
		assertTrue(new ServerResponse.XIHAGetBannerResponse("{\"code\":\"0\"}").bannerInfos.isEmpty());
		assertNull(new ServerResponse.XIHAGetDeviceVoiceNameResponse("{\"code\":\"0\"}").voiceName);
	}

	@Test
	public void eachTileAndTheAccountButtonOpenTheirScreenAndTheFinishBroadcastCloses() {
		start();
		// The order matches the grid positions 0 to 5 that the loop clicks.
		Class<?>[] screens = { ChatActivity.class, LocalContentActivity.class,
				OnlineContentActivity.class, AlarmHomeActivity.class, ChooseToysActivity.class,
				MoreActivity.class };
		GridView grid = (GridView) main.findViewById(R.id.main_menu);
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// resolveActivity returns null for an activity the manifest does not declare, so this
			// catches a tile that points at an undeclared screen.
			assertNotNull(main.getPackageManager().resolveActivity(opened, 0));
		}
		main.findViewById(R.id.main_scan).performClick();
		assertEquals(PersonalInformationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The finish broadcast is delivered through the main looper, so idle() must run before
		// isFinishing is checked.
		main.sendBroadcast(new Intent("com.irayrobot.finish.mainActivity"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
