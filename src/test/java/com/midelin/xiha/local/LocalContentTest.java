package com.midelin.xiha.local;

import static android.os.Looper.getMainLooper;
import static com.midelin.xiha.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.SignedIn;
import com.midelin.xiha.adapter.LocalContentAdapter;
import com.midelin.xiha.bean.localRecentInfo;
import com.midelin.xiha.db.XihaDatabaseHelper;
import com.midelin.xiha.online.OnlineSearchActivity;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalContentTest {

	private XihaServerStandIn s;
	private XihaServerStandIn.Toy toy;
	private ActivityController<LocalContentActivity> c;
	private LocalContentActivity a;

	@Before
	public void setUp() {
		s = XihaServerStandIn.get();
		// The transport's classes load once here, not at once from the screens' three threads.
		XihaServer.getInstance();
		SignedIn.user(s);
		toy = s.toy("SN001");
		// Two songs and one story, so start() waits for the music tab to show 2 rows.
		toy.music.put("小星星.mp3", 1000L);
		toy.music.put("两只老虎.mp3", 1000L);
		toy.story.put("晚安故事.mp3", 1000L);
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("toyStatus", "on");
		// ToyApp's fields are static and outlive each test in the same process, so every test
		// starts with no track name and play status -1.
		ToyApp.playName = "";
		ToyApp.playStatus = -1;
		ToyApp.status = "";
	}

	@After
	public void tearDown() {
		// Destroying the screen here means polls() in a later test counts only that test's own
		// screen.
		if (c != null)
			c.pause().stop().destroy();
	}

	private void start() throws Exception {
		c = Robolectric.buildActivity(LocalContentActivity.class).setup();
		a = c.get();
		waitCount(0, 2);
	}

	/** The fragment views: 0 music, 1 story, 2 recent. */
	private View tab(int i) {
		return ((ViewGroup) a.findViewById(R.id.local_content_content)).getChildAt(i);
	}

	private LocalContentAdapter adapter(int i) {
		ListView l = (ListView) tab(i).findViewById(R.id.local_content_listview);
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
		// LocalContentAdapter. This returns null until the tab has set an adapter.
		return l.getAdapter() == null ? null : (LocalContentAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	private void waitCount(final int i, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(i) != null && adapter(i).getCount() == n;
			}
		});
	}

	/** Threads running the screen's own loops (the poll of the toy's track). */
	private static int polls() {
		int n = 0;
		for (StackTraceElement[] t : Thread.getAllStackTraces().values())
			for (StackTraceElement e : t)
				if (e.getClassName().startsWith(LocalContentActivity.class.getName() + "$") && e.getMethodName().equals("run")) {
					n++;
					break;
				}
		return n;
	}

	private void waitToy(final String status) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.equals(toy.status);
			}
		});
	}

	private void waitStatus(String status) throws Exception {
		waitToy(status);
		// The toy reaches the status before the app has handled the reply, so 300 ms more lets
		// that handling land.
		Thread.sleep(300);
	}

	private void waitBar(final int drawable) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView bar = (ImageView) a.findViewById(R.id.local_content_play);
				// Compares the resource id the bar's icon came from, for example online_pause
				// while the toy plays and online_play once it stops.
				return shadowOf(bar.getDrawable()).getCreatedFromResId() == drawable;
			}
		});
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String name(int i, int pos) {
		return text(adapter(i).getView(pos, null, null), R.id.local_content_item_name);
	}

	/** Expands row pos of tab i and clicks one of its action cells. */
	private void rowAction(int i, int pos, int cell) {
		ListView l = (ListView) tab(i).findViewById(R.id.local_content_listview);
		l.performItemClick(null, pos, pos);
		// The item click expands the row. The action cell is then clicked on a newly built view
		// for that position, not on the list's child.
		adapter(i).getView(pos, null, l).findViewById(cell).performClick();
	}

	@Test
	public void tabsListToyContentAndBarFollowsToyState() throws Exception {
		toy.story.clear();
		toy.music.clear();
		toy.voiceName = "小星星";
		toy.type = "1";
		// A toy already playing 小星星 with type 1 should make the bar show pause and that title once
		// the poll reads it.
		toy.status = "1";
		c = Robolectric.buildActivity(LocalContentActivity.class).setup();
		a = c.get();

		// An empty music list: random play does nothing, tap to retry loads and shows the list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tab(0).findViewById(R.id.local_content_empty_rl).getVisibility() == View.VISIBLE;
			}
		});
		tab(0).findViewById(R.id.local_content_random_play_rl).performClick();
		toy.music.put("小星星.mp3", 1000L);
		toy.music.put("两只老虎.mp3", 1000L);
		tab(0).findViewById(R.id.local_content_empty_rl).performClick();
		waitCount(0, 2);
		assertEquals(View.VISIBLE, tab(0).findViewById(R.id.local_content_listview).getVisibility());
		assertEquals(View.VISIBLE, tab(0).findViewById(R.id.local_content_top_rl).getVisibility());
		assertEquals("小星星", name(0, 0));
		waitBar(R.drawable.online_pause);
		assertEquals("小星星", ((TextView) a.findViewById(R.id.local_content_play_title)).getText().toString());
		// A stop made only on the toy side must still flip the bar to play through the poll.
		toy.status = "0";
		waitBar(R.drawable.online_play);

		// An empty story list shows "tap to retry"; a later load shows the list again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tab(1).findViewById(R.id.local_content_empty_rl).getVisibility() == View.VISIBLE;
			}
		});
		toy.story.put("晚安故事.mp3", 1000L);
		a.findViewById(R.id.local_content_story).performClick();
		tab(1).findViewById(R.id.local_content_empty_rl).performClick();
		waitCount(1, 1);
		assertEquals(View.VISIBLE, tab(1).findViewById(R.id.local_content_listview).getVisibility());
		assertEquals(View.VISIBLE, tab(1).findViewById(R.id.local_content_top_rl).getVisibility());

		// Playing row 1 (两只老虎) makes it the recent tab's only row.
		rowAction(0, 1, R.id.local_content_item_play_rl);
		waitStatus("1");
		a.findViewById(R.id.local_content_recent).performClick();
		waitCount(2, 1);
		assertEquals("两只老虎", name(2, 0));
	}

	@Test
	public void playRandomStopAllAndBarPlayPause() throws Exception {
		start();
		rowAction(0, 0, R.id.local_content_item_play_rl);
		waitStatus("1");
		assertEquals("小星星.mp3", toy.voiceName);
		waitBar(R.drawable.online_pause);

		tab(0).findViewById(R.id.local_content_stop).performClick();
		waitStatus("0");
		waitBar(R.drawable.online_play);
		// A stop also sets ToyApp.playStatus to 0.
		assertEquals(0, ToyApp.playStatus);

		// The bar's button is tapped again as soon as the toy plays, before the reply is handled.
		a.findViewById(R.id.local_content_play).performClick();
		waitBar(R.drawable.online_pause);
		waitToy("1");
		a.findViewById(R.id.local_content_play).performClick();
		waitBar(R.drawable.online_play);
		waitStatus("0");

		tab(0).findViewById(R.id.local_content_random_play_rl).performClick();
		waitStatus("1");
		assertTrue(toy.music.containsKey(toy.voiceName));

		// Random play on the empty recent tab sends nothing.
		toy.status = "0";
		tab(2).findViewById(R.id.local_content_random_play_rl).performClick();
		Thread.sleep(300);
		// toy.status still being 0 shows that no play command was sent.
		assertEquals("0", toy.status);
	}

	@Test
	public void deleteFromToyAndFromRecent() throws Exception {
		start();
		rowAction(0, 1, R.id.local_content_item_play_rl);
		waitStatus("1");
		rowAction(0, 0, R.id.local_content_item_delete_rl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper runs one task at a time, only until the toy has dropped the file.
		for (int k = 0; k < 500 && toy.music.containsKey("小星星.mp3"); k++) {
			// Runs queued main-thread tasks one at a time, for at most 500 rounds of 20 ms, about
			// ten seconds.
			if (!shadowOf(getMainLooper()).isIdle())
				shadowOf(getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// The row leaves the list on the main thread, not on the delete's worker thread.
		assertEquals(2, adapter(0).getCount());
		// Waiting afterwards lets the posted removal run, leaving 1 row.
		waitCount(0, 1);
		assertFalse(toy.music.containsKey("小星星.mp3"));
		assertEquals("del", s.lastParams("playControl").get("control"));

		// A delete from a recent list of more than ten rows keeps the others.
		XihaDatabaseHelper db = new XihaDatabaseHelper(a);
		// Eleven inserted rows plus the track played above make 12 recent rows.
		for (int k = 0; k < 11; k++)
			db.insertLocalRecent(new localRecentInfo(null, "歌" + k + ".mp3", "SN001", "music"));
		a.findViewById(R.id.local_content_recent).performClick();
		waitCount(2, 12);
		rowAction(2, 0, R.id.local_content_item_delete_rl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitCount(2, 11);
		// Deleting a row from the recent tab leaves the toy's own file in place.
		assertTrue(toy.music.containsKey("两只老虎.mp3"));
	}

	@Test
	public void batchOperationFromStoryAndRecent() throws Exception {
		toy.story.put("小红帽.mp3", 1000L);
		toy.story.put("三只小猪.mp3", 1000L);
		start();
		waitCount(1, 3);
		tab(1).findViewById(R.id.local_content_multiple_choice).performClick();
		Intent batch = shadowOf(a).getNextStartedActivity();
		BatchOperationActivity b = Robolectric.buildActivity(BatchOperationActivity.class, batch).setup().get();
		ListView l = (ListView) b.findViewById(R.id.batch_operation_listview);
		assertEquals(3, l.getAdapter().getCount());
		// Row 1 is 小红帽, since the two rows left after the delete are 晚安故事 and 三只小猪.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		b.findViewById(R.id.batch_operation_bottom_delete_rl).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("晚安故事.mp3", text(l.getAdapter().getView(0, null, l), R.id.batch_operation_item_name));
		assertEquals("三只小猪.mp3", text(l.getAdapter().getView(1, null, l), R.id.batch_operation_item_name));

		TextView all = (TextView) b.findViewById(R.id.batch_operation_select_all);
		all.performClick();
		assertEquals("全不选", all.getText().toString());
		all.performClick();
		assertEquals("全选", all.getText().toString());
		// A third tap selects all again, so the following delete empties the list.
		all.performClick();
		b.findViewById(R.id.batch_operation_bottom_delete_rl).performClick();
		assertEquals(0, l.getAdapter().getCount());
		b.findViewById(R.id.batch_operation_bottom_collect_rl).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		rowAction(0, 0, R.id.local_content_item_play_rl);
		waitStatus("1");
		a.findViewById(R.id.local_content_recent).performClick();
		// The story played from row 0 is the recent tab's only row, and the batch screen opened
		// from that tab lists just that one.
		waitCount(2, 1);
		tab(2).findViewById(R.id.local_content_multiple_choice).performClick();
		b = Robolectric.buildActivity(BatchOperationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) b.findViewById(R.id.batch_operation_listview)).getAdapter().getCount());

		// Opened with no data, select all cannot be tapped either.
		b = Robolectric.buildActivity(BatchOperationActivity.class).setup().get();
		assertFalse(b.findViewById(R.id.batch_operation_select_all).isClickable());
	}

	@Test
	public void recreatedOrResumedScreenKeepsOneSetOfTabsAndOnePoll() throws Exception {
		start();
		c.recreate();
		a = c.get();
		waitCount(0, 2);
		// Recreation must not add a second set of tab views: the three children are the restored
		// ones, with only music shown.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.local_content_content)).getChildCount());
		assertEquals(View.GONE, tab(1).getVisibility());
		assertEquals(View.GONE, tab(2).getVisibility());

		c.pause().resume();
		// Waits up to 80 × 100 ms = 8 s until exactly one polling thread is running after the
		// pause and resume.
		for (int k = 0; k < 80 && polls() != 1; k++)
			Thread.sleep(100);
		assertEquals(1, polls());
	}

	@Test
	public void failedLoadAfterLeavingIsHandled() throws Exception {
		// Every getDevContent call fails, and the screen is destroyed at once, before those
		// replies arrive.
		s.fail("getDevContent", "失败");
		c = Robolectric.buildActivity(LocalContentActivity.class).setup();
		c.pause().stop().destroy();
		c = null;
		// The story's reply comes after the screen is gone; handling it must not crash.
		Thread.sleep(1000);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void searchOpensFromHere() throws Exception {
		start();
		a.findViewById(R.id.local_search).performClick();
		// The search button opens the online search screen.
		assertEquals(OnlineSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
