/*
 * Exercises the online content screens (home categories, album and track pages, search, history,
 * now playing) with XihaServerStandIn serving catalogue and toy data and ShadowMediaPlayer
 * supplying media durations. setUp signs in a user, marks toy SN001 online, clears the static
 * current row and category, and nulls OnlineContentManager's singleton so each test builds fresh
 * state. Loading runs on background threads, so the helpers poll through LooperWait until an
 * adapter reaches a count or a toast appears. rowAction, scrollToEnd and next drive row actions,
 * paging and moves between screens. Several tests end by waiting until no thread of a class's
 * inner types remains, checking that background loops stop with their screen.
 */
package com.midelin.xiha.online;

import static com.midelin.xiha.LooperWait.idle;
import static com.midelin.xiha.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.SignedIn;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.db.XihaDatabaseHelper;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlineContentTest {

	/**
	 * The shared server; tests change its toy SN001 directly to simulate what the toy reports.
	 */
	private XihaServerStandIn s;
	private XihaServerStandIn.Toy toy;
	/**
	 * The home screen's controller, destroyed in tearDown when a test started it.
	 */
	private ActivityController<OnlineContentActivity> c;
	private OnlineContentActivity home;

	@Before
	public void setUp() throws Exception {
		s = XihaServerStandIn.get();
		XihaServer.getInstance();
		SignedIn.user(s);
		toy = s.toy("SN001");
		// toyStatus "on" lets toy playback proceed; the play test later sets "off" to see the
		// refusal.
		Preferences.getPrefer(RuntimeEnvironment.getApplication()).putString("toyStatus", "on");
		// These static fields outlive a test, so they are reset to mark no row as current.
		ToyApp.currentPlayPosition = -1;
		ToyApp.currentCategoryTitle = "";
		// The manager is a process-wide singleton holding the app of the test that made it.
		Field f = OnlineContentManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		// With the static field null, the next getInstance builds a manager for this test's
		// application.
		f.set(null, null);
		// Every source reports 60000 ms, which the seek test relies on: half the bar is at least
		// 30000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Only the home controller is destroyed; other screens built inside tests are not.
		if (c != null)
			c.pause().stop().destroy();
	}

	private static void waitCount(final AbsListView l, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Demands exactly n, so a count that overshoots n never satisfies the wait.
				return l.getAdapter() != null && l.getAdapter().getCount() == n;
			}
		});
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Live threads running code of an inner class of cls. */
	private static int threads(Class<?> cls) {
		// A thread counts once, at its first frame from cls's inner classes; cls's own frames do
		// not match, since the name must be followed by $.
		int n = 0;
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().startsWith(cls.getName() + "$")) {
					n++;
					break;
				}
		return n;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private ListView startHome() throws Exception {
		c = Robolectric.buildActivity(OnlineContentActivity.class).setup();
		home = c.get();
		ListView recommend = (ListView) home.findViewById(R.id.online_content_listvie);
		// The server's recommended list has two rows, so this also waits out the first load.
		waitCount(recommend, 2);
		return recommend;
	}

	/** The home grid page whose first category is first. */
	private GridView page(final String first) throws Exception {
		// Each pager child holds a grid; the wait ends once some grid's first item carries the
		// given title, which also waits for the grids to fill. A later match overwrites an earlier
		// one.
		final GridView[] found = new GridView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup pager = (ViewGroup) home.findViewById(R.id.online_content_types);
				for (int i = 0; i < pager.getChildCount(); i++) {
					GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.grid);
					if (g.getAdapter().getCount() > 0 && first.equals(((OnlineMediaItem) g.getAdapter().getItem(0)).getTitle()))
						found[0] = g;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Lays every row out and stops scrolling, as a user reaching the end would. */
	private static void scrollToEnd(AbsListView v) {
		// An exact 100000-pixel height lays every row out at once, so the idle scroll event
		// reaches the listener with the last item visible.
		v.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 100000);
		shadowOf(v).getOnScrollListener().onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Expands row pos and clicks one of its action cells. */
	private static View rowAction(ListView l, int pos, int cell) {
		// The item click expands the row in the adapter; a fresh getView then returns a view with
		// its action cells, and clicks on it reach the same handlers, though it is not the view on
		// screen.
		l.performItemClick(null, pos, pos);
		View row = l.getAdapter().getView(pos, null, l);
		row.findViewById(cell).performClick();
		return row;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the queued intent, checks its target and builds that screen from it, so extras
		// carry over.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void categoryPagesAndRecommendList() throws Exception {
		ListView recommend = startHome();
		// Two pager pages, the first holding six categories headed by 儿歌.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.online_content_types)).getAdapter().getCount());
		assertEquals(6, page("儿歌").getAdapter().getCount());
		assertEquals("虫儿飞", text(recommend.getAdapter().getView(0, null, recommend), R.id.local_content_item_name));
	}

	@Test
	public void categoryAlbumsAndTracksPage() throws Exception {
		startHome();
		page("儿歌");
		((ViewPager) home.findViewById(R.id.online_content_types)).setCurrentItem(1);
		page("童话故事").performItemClick(null, 0, 0);
		OnlineMusicClassfiyActivity albums = next(home, OnlineMusicClassfiyActivity.class);
		GridView grid = (GridView) albums.findViewById(R.id.online_content_gridview);
		// Albums come 20 per page: 20 at first, then 22 once scrolling reaches the end.
		waitCount(grid, 20);
		scrollToEnd(grid);
		waitCount(grid, 22);

		// A category with two albums; item 1 opens its tracks.
		page("儿歌").performItemClick(null, 0, 0);
		albums = next(home, OnlineMusicClassfiyActivity.class);
		grid = (GridView) albums.findViewById(R.id.online_content_gridview);
		waitCount(grid, 2);
		grid.performItemClick(null, 1, 1);
		OnlineMusicContentActivity tracks = next(albums, OnlineMusicContentActivity.class);
		ListView list = (ListView) tracks.findViewById(R.id.all_content_listview);
		// Tracks also load 20 at a time: 20, then 23 after one scroll, and a second scroll finds
		// nothing more and shows a toast.
		waitCount(list, 20);
		scrollToEnd(list);
		waitCount(list, 23);
		scrollToEnd(list);
		assertEquals("没有内容了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewOnPhoneAndPlayOnToy() throws Exception {
		// The toy reports itself playing this title, so the home bar shows the pause icon and the
		// title; status 0 flips the icon back as the home screen keeps polling the toy.
		toy.voiceName = "小星星";
		toy.status = "1";
		ListView recommend = startHome();
		final ImageView bar = (ImageView) home.findViewById(R.id.online_content_play);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(bar.getDrawable()).getCreatedFromResId() == R.drawable.online_pause;
			}
		});
		assertEquals("小星星", text(home.getWindow().getDecorView(), R.id.online_content_play_title));
		toy.status = "0";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(bar.getDrawable()).getCreatedFromResId() == R.drawable.online_play;
			}
		});

		// Short 2000 ms tracks, so playback ends inside the 3-second idle below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Row 0 of another category plays; tapping row 0 here opens this row's track.
		XihaPlayer player = ((XihaApplication) home.getApplication()).getPlayer();
		OnlineMediaItem other = new OnlineMediaItem();
		other.setPath(s.url() + "/other.mp3");
		// A track from elsewhere is open while the static fields mark row 0 of 童话故事 as current.
		player.open(other);
		idle(Duration.ofMillis(100));
		ToyApp.currentPlayPosition = 0;
		ToyApp.currentCategoryTitle = "童话故事";
		rowAction(recommend, 0, R.id.local_content_item_play_rl);
		idle(Duration.ofMillis(100));
		assertTrue(player.isPlaying());
		assertEquals("虫儿飞", player.getDataSource().getTitle());
		// The row label shows playing, then switches back once the track has ended.
		assertEquals("暂停", text(recommend.getAdapter().getView(0, null, recommend), R.id.local_content_item_play_text));
		idle(Duration.ofSeconds(3));
		assertFalse(player.isPlaying());
		assertEquals("试听", text(recommend.getAdapter().getView(0, null, recommend), R.id.local_content_item_play_text));

		// Playing row 1 on the toy sends its title and mode "net"; the bar updates once the toy
		// reports status 1.
		rowAction(recommend, 1, R.id.local_content_item_toyPlay_rl);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(toy.status) && "世上只有妈妈好".equals(text(home.getWindow().getDecorView(), R.id.online_content_play_title));
			}
		});
		assertEquals("世上只有妈妈好", toy.voiceName);
		assertEquals("net", toy.mode);
		// With the toy playing, a bar click pauses it, seen as status 0.
		bar.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(toy.status);
			}
		});
		// With toyStatus "off" the bar refuses at once, so the toast is checked without waiting.
		Preferences.getPrefer(home).putString("toyStatus", "off");
		bar.performClick();
		assertEquals("小熊离线，不能播放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadTrackToToy() throws Exception {
		ListView recommend = startHome();
		final ListView list = recommend;
		// The download cell on row 0 pushes the track into the toy's music store, the label
		// changes, and the server's last getDevContent query asked for type music.
		rowAction(recommend, 0, R.id.local_content_item_delete_rl);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已下载".equals(text(list.getAdapter().getView(0, null, list), R.id.local_content_item_delete_text));
			}
		});
		assertTrue(toy.music.containsKey("虫儿飞.mp3"));
		assertEquals("music", s.lastParams("getDevContent").get("type"));
		// With no space on the toy, the second download fails with a storage toast.
		toy.totalSize = 0;
		rowAction(recommend, 1, R.id.local_content_item_delete_rl);
		waitToast("内存不足,请先清理内存");
		// The adapter's download threads must all end after the failure.
		waitFor(() -> threads(com.midelin.xiha.adapter.onlineMusicContentAdapter.class) == 0);
	}

	@Test
	public void searchByTitle() throws Exception {
		OnlineSearchActivity search = Robolectric.buildActivity(OnlineSearchActivity.class).setup().get();
		// An empty field toasts at once, a title with no match toasts once the reply arrives, and
		// a partial title matches one track.
		search.findViewById(R.id.search_cancle).performClick();
		assertEquals("内容为空！", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("没有的歌");
		search.findViewById(R.id.search_cancle).performClick();
		waitToast("没有搜索到内容");
		edit.setText("小星");
		search.findViewById(R.id.search_cancle).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		waitCount(list, 1);
		assertEquals("小星星", text(list.getAdapter().getView(0, null, list), R.id.local_content_item_name));
	}

	@Test
	public void tracksPlayedOnToyInHistoryAndDelete() throws Exception {
		ListView recommend = startHome();
		// Each toy play records its track in history, so two plays give two rows, and the history
		// cell on a row deletes it at once.
		rowAction(recommend, 0, R.id.local_content_item_toyPlay_rl);
		rowAction(recommend, 1, R.id.local_content_item_toyPlay_rl);
		home.findViewById(R.id.recently_rl).performClick();
		PlaybackHistory history = next(home, PlaybackHistory.class);
		ListView list = (ListView) history.findViewById(R.id.online_history);
		assertEquals(2, list.getAdapter().getCount());
		rowAction(list, 0, R.id.local_content_item_history_rl);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void currentPlayShowsTrackWithPlayPauseAndSeek() throws Exception {
		ListView recommend = startHome();
		// A phone preview of row 1 starts the player that the now-playing screen reads.
		rowAction(recommend, 1, R.id.local_content_item_play_rl);
		idle(Duration.ofMillis(100));
		ActivityController<OnlineCurrentPlayActivity> nc = Robolectric.buildActivity(OnlineCurrentPlayActivity.class).setup();
		OnlineCurrentPlayActivity now = nc.get();
		XihaPlayer player = ((XihaApplication) now.getApplication()).getPlayer();
		assertEquals("世上只有妈妈好", text(now.getWindow().getDecorView(), R.id.online_current_play_title));
		TextView play = (TextView) now.findViewById(R.id.online_current_play_play);
		assertEquals("暂停", play.getText().toString());
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals("播放", play.getText().toString());
		play.performClick();
		assertTrue(player.isPlaying());
		SeekBar bar = (SeekBar) now.findViewById(R.id.online_current_play_seekbar);
		// The seek is applied on stop-tracking; with 60000 ms media, half the bar lands at or
		// beyond 30000 ms.
		bar.setProgress(bar.getMax() / 2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(Duration.ofMillis(10));
		assertTrue(player.getCurrentPosition() >= 30000);
		nc.pause().stop().destroy();
		// The screen's update threads must end after destroy.
		waitFor(() -> threads(OnlineCurrentPlayActivity.class) == 0);
	}

	@Test
	public void homePollsOnceAfterAQuickStopAndResume() throws Exception {
		startHome();
		// A quick stop and resume must leave exactly one polling thread from the screen's inner
		// classes, not one per start.
		c.pause().stop().restart().resume();
		waitFor(() -> threads(OnlineContentActivity.class) == 1);
	}

	@Test
	public void categoryPagesSurviveRecreate() throws Exception {
		startHome();
		page("儿歌");
		// recreate builds a new activity, so home is read again before page() searches the new
		// pager.
		c.recreate();
		home = c.get();
		assertEquals(6, page("儿歌").getAdapter().getCount());
	}

	@Test
	public void loadersQueueARequestOnceAndLetItGo() throws Exception {
		ListView recommend = startHome();
		XihaApplication app = (XihaApplication) home.getApplication();
		final ThumbLoader thumbs = app.getThumbLoader();
		// mhandledQueue is private and read by reflection to see a queued thumb request leave the
		// queue once handled.
		final Field f = ThumbLoader.class.getDeclaredField("mhandledQueue");
		f.setAccessible(true);
		recommend.getAdapter().getView(0, null, recommend);
		waitFor(() -> ((List<?>) f.get(thumbs)).isEmpty());

		// A second ContentLoader asked twice for the same root must call back once, and its cached
		// children must match the app's own loader.
		ContentLoader loader = new ContentLoader(app);
		OnlineMediaItem root = OnlineContentManager.getInstance(app).getRootContent();
		final int[] calls = new int[1];
		loader.loadData(root, (d, r, t) -> calls[0]++, 1);
		loader.loadData(root, (d, r, t) -> calls[0]++, 1);
		waitFor(() -> calls[0] > 0);
		// The sleep and idle give a second callback time to arrive before the count is checked.
		Thread.sleep(500);
		idle(Duration.ofMillis(100));
		assertEquals(1, calls[0]);
		assertEquals(app.getContentLoader().get(root).size(), loader.get(root).size());
	}

	@Test
	public void recycledGridCellKeepsItsOwnThumb() throws Exception {
		startHome();
		// The cell is bound to b, then a, then b again, so a's load, finishing late, must not
		// replace b's image in the recycled cell.
		final OnlineMediaItem a = new OnlineMediaItem(), b = new OnlineMediaItem();
		a.setThumb(s.url() + "/img/a.png");
		b.setThumb(s.url() + "/img/b.png");
		GridView grid = new GridView(home);
		final ThumbLoader thumbs = ((XihaApplication) home.getApplication()).getThumbLoader();
		OnlineCategoryGridadapter cells = new OnlineCategoryGridadapter(home);
		cells.updateInfo(new ArrayList<OnlineMediaItem>(Arrays.asList(a, b)));
		View cell = cells.getView(1, null, grid);
		waitFor(() -> thumbs.get(b) != null);
		cells.getView(0, cell, grid);
		cells.getView(1, cell, grid);
		waitFor(() -> thumbs.get(a) != null);
		// Time for a late result for a to land before the image is checked.
		Thread.sleep(200);
		idle(Duration.ofMillis(100));
		ImageView image = (ImageView) cell.findViewById(R.id.online_catefory_grid_item_image);
		assertSame(thumbs.get(b), ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void databaseKeepsCreateTimeAndUpgrades() {
		// A version 1 database named "up"; the created time set on the item must come back
		// unchanged from query.
		XihaDatabaseHelper db = new XihaDatabaseHelper(RuntimeEnvironment.getApplication(), "up", 1);
		OnlineMediaItem m = new OnlineMediaItem();
		m.setPath("a.mp3");
		m.setCategory("儿歌");
		m.setCreatetime("2026-12-15");
		db.insert(m);
		assertEquals("2026-12-15", db.query(m).getCreatetime());
		db.close();
		// Reopening the same name at version 2 runs the upgrade; the test passes if it does not
		// throw.
		new XihaDatabaseHelper(RuntimeEnvironment.getApplication(), "up", 2).getWritableDatabase();
	}
}
