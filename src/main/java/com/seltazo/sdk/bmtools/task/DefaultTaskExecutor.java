/*
 * Keeps a list of filters per task id, ordered from high to low priority, with one lock on the map
 * guarding every list. add, reschedule and cancel change the lists. post snapshots the list on the
 * target looper, runs the filters outside the lock, then runs the task's callback. A list is
 * created on the first add for an id and is dropped only by cancel or cancelById.
 */
package com.seltazo.sdk.bmtools.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * TaskScheduler 的默认实现: 每个任务 id 对应一个按优先级从高到低排列的 PriorityFilter 队列。
 * post 时依次交给队列中的 filter 处理, 某个 filter 返回 true 即停止, 最后在该 looper 上执行任务的 callback。
 */
public class DefaultTaskExecutor implements TaskScheduler {

    /**
     * Keys are never null, because addById rejects a null id before touching the map.
     */
    private final Map<String, List<PriorityFilter>> queues = new HashMap<String, List<PriorityFilter>>();

    @Override
    public void post(final Task task, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                List<PriorityFilter> filters;
                synchronized (queues) {
                    List<PriorityFilter> queue = queues.get(task.getId());
                    // The copy is taken when the handler runs, not when post is called, so filters
                    // added or cancelled in between are counted. Filters may also add or cancel
                    // during the loop without disturbing the iteration.
                    filters = queue == null ? new LinkedList<PriorityFilter>() : new LinkedList<PriorityFilter>(queue);
                }
                for (PriorityFilter filter : filters) {
                    if (filter.handle(task)) {
                        break;
                    }
                }
                // The callback runs whether or not a filter returned true; a true only stops the
                // filters after it.
                if (task.callback != null) {
                    task.callback.run();
                }
            }
        });
    }

    @Override
    public boolean cancel(Task task) {
        return cancelById(task.getId());
    }

    @Override
    public boolean add(Task task, PriorityFilter priority) {
        return addById(task.getId(), priority);
    }

    @Override
    public boolean addById(String id, PriorityFilter priority) {
        if (id == null || priority == null) {
            return false;
        }
        synchronized (queues) {
            List<PriorityFilter> queue = queues.get(id);
            if (queue == null) {
                queue = new LinkedList<PriorityFilter>();
                queues.put(id, queue);
            }
            int i = 0;
            // A new filter goes after every filter of equal or higher priority, so equal
            // priorities keep arrival order. Example: adding a 3 to [5, 3, 1] stops at index 2 and
            // gives [5, 3, 3new, 1].
            while (i < queue.size() && queue.get(i).getPriority() >= priority.getPriority()) {
                i++;
            }
            queue.add(i, priority);
            return true;
        }
    }

    @Override
    public boolean isQueued(Task task) {
        synchronized (queues) {
            List<PriorityFilter> queue = queues.get(task.getId());
            return queue != null && !queue.isEmpty();
        }
    }

    @Override
    public boolean addUnique(String id, PriorityFilter priority) {
        synchronized (queues) {
            List<PriorityFilter> queue = queues.get(id);
            // contains compares with equals. A null id falls through to addById, which returns
            // false. The nested addById takes the same monitor again, which Java allows for the
            // thread that already holds it.
            if (queue != null && queue.contains(priority)) {
                return false;
            }
            return addById(id, priority);
        }
    }

    /**
     * 将已在队列中的 filter 按其优先级重新排入队列; 不在队列中时返回 false
     */
    @Override
    public boolean reschedule(String id, PriorityFilter priority) {
        synchronized (queues) {
            List<PriorityFilter> queue = queues.get(id);
            // The filter is found with equals and removed. Re-adding it places it after the others
            // of equal priority, so rescheduling with an unchanged priority moves it behind its
            // peers.
            if (queue == null || !queue.remove(priority)) {
                return false;
            }
            return addById(id, priority);
        }
    }

    @Override
    public boolean cancelById(String taskId) {
        synchronized (queues) {
            // Removes every filter for the id at once. The result tells whether a list existed for
            // it.
            return queues.remove(taskId) != null;
        }
    }
}
