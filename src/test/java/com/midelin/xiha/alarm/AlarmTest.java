package com.midelin.xiha.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.midelin.xiha.LooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midelin.xiha.R;
import com.midelin.xiha.SignedIn;
import com.midelin.xiha.adapter.AlarmHomeAdapter;
import com.midelin.xiha.bean.AlarmItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.XihaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * 23:30 plus eight hours shows as 07:30 on the list, and day codes 135 show as Monday,
	 * Wednesday and Friday.
	 */
	private static final String ALARM = "23:30:00 135 快起床快起床.mp3";

	private XihaServerStandIn s;
	private XihaServerStandIn.Toy toy;

	@Before
	public void setUp() {
		s = XihaServerStandIn.get();
		SignedIn.user(s);
		toy = s.toy("SN001");
	}

	private ListView openList(final int rows) throws Exception {
		AlarmHomeActivity home = Robolectric.buildActivity(AlarmHomeActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.alarm_home_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the laid-out child count must match, because the
				// tests read rows with getChildAt.
				return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
			}
		});
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheToysAlarmInBeijingTime() throws Exception {
		toy.alarm = ALARM;
		View row = openList(1).getChildAt(0);
		assertEquals("07:30", text(row, R.id.alarm_home_item_time));
		assertEquals("快起床快起床", text(row, R.id.alarm_home_item_music));
		assertEquals("周一  周三  周五  ", text(row, R.id.alarm_home_item_repeat));

		// With no alarm on the toy, the list's empty-state image must become visible.
		toy.alarm = null;
		AlarmHomeActivity empty = Robolectric.buildActivity(AlarmHomeActivity.class).setup().get();
		final View image = empty.findViewById(R.id.alarm_home_image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void newAlarmIsUploadedAndListed() throws Exception {
		AlarmHomeActivity home = Robolectric.buildActivity(AlarmHomeActivity.class).setup().get();
		home.findViewById(R.id.alarm_home_add).performClick();
		Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
		AlarmSetActivity set = Robolectric.buildActivity(AlarmSetActivity.class, add).setup().get();
		set.findViewById(R.id.alarm_save).performClick();
		// Saving before the time picker has been touched is refused with this toast.
		assertEquals("请先设置闹钟时间", ShadowToast.getTextOfLatestToast());

		TimePicker picker = (TimePicker) set.findViewById(R.id.alarm_time_picker);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(31);
		// Going through 31 first means the minute really changes to 30, so a change listener on
		// the picker fires even if the picker already showed 30.
		picker.setCurrentMinute(30);
		set.findViewById(R.id.ll_alarm_date).performClick();
		AlarmSetRepeatActivity repeat = Robolectric.buildActivity(AlarmSetRepeatActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		// Rows 2 and 0 of the repeat list give days 3 and 1, which are uploaded in ascending order
		// as 1,3.
		clickRow(repeat, R.id.alarm_date_listview, 2);
		clickRow(repeat, R.id.alarm_date_listview, 0);
		set.findViewById(R.id.ll_alarm_music).performClick();
		AlarmSetMusicActivity music = Robolectric.buildActivity(AlarmSetMusicActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		clickRow(music, R.id.alarm_music_listview, 1);
		// The chosen music is entry 1 of the alarm_files array. It is shown as the name followed
		// by two spaces and >, and the upload adds .mp3.
		String name = set.getResources().getStringArray(R.array.alarm_files)[1];
		assertEquals(name + "  >", text(set.getWindow().getDecorView(), R.id.ll_alarm_music1));

		set.findViewById(R.id.alarm_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toy.alarm != null;
			}
		});
		// 07:30 picked on screen minus eight hours gives 23:30:00.
		assertEquals("23:30:00 1,3 " + name + ".mp3", toy.alarm);
		final Activity setActivity = set;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return setActivity.isFinishing();
			}
		});
		// The set screen's result is handed to the list by hand, since Robolectric does not pass
		// it between separately built activities here.
		shadowOf(home).receiveResult(add, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		View row = ((ListView) home.findViewById(R.id.alarm_home_listview)).getAdapter().getView(0, null, null);
		assertEquals("07:30", text(row, R.id.alarm_home_item_time));
		assertEquals(name, text(row, R.id.alarm_home_item_music));
		// None on the toy: switching the cached alarm on uploads the same time again.
		toy.alarm = null;
		switchRow(openList(1), "23:30:00 1,3 " + name + ".mp3");
	}

	@Test
	public void startWithoutATimeAsksForIt() throws Exception {
		AlarmSetActivity set = Robolectric.buildActivity(AlarmSetActivity.class).setup().get();
		// The repeat days arrive through the com.irayrobot.date broadcast, and idle() delivers it
		// before the start button is pressed.
		set.sendBroadcast(new Intent("com.irayrobot.date").putExtra("date", "135"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		set.findViewById(R.id.alarm_start_alarm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先设置闹钟时间".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A null lastParams means no uploadAlarmFromApp call reached the server.
		assertNull(s.lastParams("uploadAlarmFromApp"));
	}

	private static void clickRow(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		// Clicks the item by position, then idles the looper so the item handler and anything it
		// posts have run.
		list.performItemClick(null, pos, pos);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void switchOffAndOnUploadsTheSameAlarm() throws Exception {
		toy.alarm = ALARM;
		ListView list = openList(1);
		// Switching off clears the toy's alarm, and switching on uploads the identical string
		// again.
		switchRow(list, null);
		switchRow(list, ALARM);
		switchRow(list, null);
		// None on the toy: the list shows the cached alarm switched off, and on uploads it again.
		switchRow(openList(1), ALARM);
	}

	@Test
	public void reusedRowForAnotherStateUploadsNothing() throws Exception {
		ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();
		for (boolean open : new boolean[] { true, false }) {
			AlarmItem item = new AlarmItem();
			item.setTime("07:30:00");
			item.setRepeat("135");
			item.setMusic("快起床快起床");
			item.setOpen(open);
			items.add(item);
		}
		AlarmHomeAdapter adapter = new AlarmHomeAdapter(RuntimeEnvironment.getApplication(), items);
		// Row 0's view, made for an open alarm, is reused for the closed row 1, and binding it
		// must not count as a switch change. The sleep gives any upload started on a worker thread
		// time to reach the server.
		adapter.getView(1, adapter.getView(0, null, null), null);
		Thread.sleep(1000);
		assertNull(s.lastParams("uploadAlarmFromApp"));
	}

	private void switchRow(ListView list, final String expected) throws Exception {
		list.getChildAt(0).findViewById(R.id.alarm_home_item_switchbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null expected value means the alarm must be gone from the toy; otherwise the
				// toy must hold exactly that string.
				return expected == null ? toy.alarm == null : expected.equals(toy.alarm);
			}
		});
	}

	@Test
	public void editThenDelete() throws Exception {
		toy.alarm = ALARM;
		ListView list = openList(1);
		AlarmHomeActivity home = (AlarmHomeActivity) list.getContext();
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
		AlarmSetActivity set = Robolectric.buildActivity(AlarmSetActivity.class, edit).setup().get();
		// The edit screen opens on the stored time converted for display: 23 + 8 wraps to hour 7.
		assertEquals(7, (int) ((TimePicker) set.findViewById(R.id.alarm_time_picker)).getCurrentHour());
		((TimePicker) set.findViewById(R.id.alarm_time_picker)).setCurrentMinute(45);
		set.findViewById(R.id.alarm_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the minute changes, and the repeat codes go back in their stored form 135,
				// without commas.
				return "23:45:00 135 快起床快起床.mp3".equals(toy.alarm);
			}
		});

		final AlarmSetActivity delete = Robolectric.buildActivity(AlarmSetActivity.class, edit).setup().get();
		delete.findViewById(R.id.alarm_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return delete.isFinishing();
			}
		});
		assertEquals(null, toy.alarm);
		// Deleting sends time -1, clears the toy's alarm and finishes with result code 2. Fed back
		// to the list, that result removes the row and shows the empty-state image.
		assertEquals("-1", s.lastParams("uploadAlarmFromApp").get("time"));
		assertEquals(2, shadowOf(delete).getResultCode());
		shadowOf(home).receiveResult(edit, 2, shadowOf(delete).getResultIntent());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.alarm_home_image).getVisibility());
	}
}
