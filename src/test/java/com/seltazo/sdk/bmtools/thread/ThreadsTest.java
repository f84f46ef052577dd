/*
 * Checks the SDK's threading helpers under Robolectric's paused main looper. Covered are posting
 * to and removing from the main thread, BMAsyncTask's thread hand-off, and TaskScheduler's
 * priority-ordered filters with their callback. Also covered are AlarmHandler's pusher calls and
 * shared next delay, and TimedTask falling back to its default on timeout. Every test pumps the
 * main looper by hand, because nothing posted there runs on its own.
 */
package com.seltazo.sdk.bmtools.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltazo.sdk.bmtools.BMThreads;
import com.seltazo.sdk.bmtools.common.tasks.Activate;
import com.seltazo.sdk.bmtools.task.PriorityFilter;
import com.seltazo.sdk.bmtools.task.Task;
import com.seltazo.sdk.bmtools.task.TaskScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

	private final List<String> ran = new ArrayList<String>();

	private Runnable record(final String name) {
		return new Runnable() {
			@Override
			public void run() {
				ran.add(name);
			}
		};
	}

	/**
	 * Polls at most 500 times with 10 ms sleeps, about 5 s, pumping the main looper each time.
	 */
	private static void idleMainUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void removedMainTaskNeverRuns() {
		Runnable removed = record("removed");
		BMHandlerThread.postToMain(removed);
		BMHandlerThread.postToMain(record("kept"));
		// Removal drops only that runnable; the other one posted beside it still runs.
		BMHandlerThread.removeFromMain(removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("kept"), ran);
	}

	@Test
	public void asyncTaskDeliversResultOnMainThread() throws Exception {
		final Thread[] threads = new Thread[2];
		new BMAsyncTask<Integer, Void, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				threads[0] = Thread.currentThread();
				return params[0] + 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				threads[1] = Thread.currentThread();
				ran.add("result " + result);
			}
		}.execute(41);
		// doInBackground runs on a worker, but onPostExecute waits on the main looper, so the test
		// must keep pumping until the result arrives.
		idleMainUntil(() -> !ran.isEmpty());
		assertEquals(List.of("result 42"), ran);
		assertTrue(threads[0] != Looper.getMainLooper().getThread());
		assertEquals(Looper.getMainLooper().getThread(), threads[1]);
	}

	private PriorityFilter filter(final String name, int priority, final boolean consume) {
		return new PriorityFilter(priority) {
			@Override
			public boolean handle(Task task) {
				ran.add(name);
				return consume;
			}
		};
	}

	@Test
	public void schedulerHandsTaskToFiltersByPriorityThenRunsCallback() {
		TaskScheduler scheduler = BMThreads.getTaskExecutor();
		Activate task = new Activate(record("callback"));
		// addById attaches a filter to every task with Activate's ID, and add attaches one to this
		// task only. All three must run in falling priority order: 9, then 5, then 1.
		scheduler.addById(Activate.ID, filter("low", 1, false));
		scheduler.add(task, filter("high", 9, false));
		scheduler.add(task, filter("mid", 5, true));
		assertTrue(scheduler.isQueued(task));

		scheduler.post(task, Looper.getMainLooper());
		shadowOf(Looper.getMainLooper()).idle();
		// "mid" handles the task, so "low" is never asked
		assertEquals(List.of("high", "mid", "callback"), ran);

		// cancelById returns true because a task was queued under that ID, and afterwards the task
		// is no longer queued.
		assertTrue(scheduler.cancelById(Activate.ID));
		assertTrue(!scheduler.isQueued(task));
	}

	@Test
	public void alarmHandlerPreparesPusherAndDropsOneShotAfterItsTime() {
		final List<String> pusher = new ArrayList<String>();
		AlarmHandler.setPusher(new AlarmHandler.AlarmPusher() {
			@Override
			public void prepare() {
				pusher.add("prepare");
			}

			@Override
			public void cancel() {
				pusher.add("cancel");
			}
		});
		// The boolean picks one-shot (false) or repeating (true), as the second half of the test
		// shows.
		AlarmHandler alarm = new AlarmHandler(() -> true, false);
		alarm.install(1000);
		assertEquals(List.of("prepare"), pusher);
		// Installing an alarm calls the pusher's prepare and sets the shared next delay to at most
		// the 1000 ms requested.
		assertTrue(AlarmHandler.getNextDelay() <= 1000);

		// Just past its time, the one-shot alarm has run, uninstalled itself, cleared the next
		// delay to NO_ALARM and called the pusher's cancel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		assertEquals(AlarmHandler.NO_ALARM, AlarmHandler.getNextDelay());
		assertTrue(alarm.isUninstalled());
		assertEquals(List.of("prepare", "cancel"), pusher);

		// a sooner handler visited before an expired repeating one keeps its delay
		AlarmHandler soon = new AlarmHandler(() -> true, false);
		AlarmHandler repeating = new AlarmHandler(() -> true, true);
		repeating.install(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		soon.install(10);
		assertEquals(10, AlarmHandler.getNextDelay());
		soon.uninstall();
		repeating.uninstall();
	}

	@Test
	public void timedTaskGivesDefaultWhenTimedOut() {
		// exec runs run() on the handler's thread and waits at most the given timeout. The fast
		// task finishes well within 2000 ms, while the slow one exceeds 100 ms and yields the
		// default instead of "late".
		BMHandler handler = new BMHandlerThread("timed").getHandler();
		Object fast = new TimedTask(2000L, "default") {
			@Override
			protected Object run() {
				return "result";
			}
		}.exec(handler);
		Object slow = new TimedTask(100L, "default") {
			@Override
			protected Object run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				return "late";
			}
		}.exec(handler);
		assertEquals("result", fast);
		assertEquals("default", slow);
	}
}
