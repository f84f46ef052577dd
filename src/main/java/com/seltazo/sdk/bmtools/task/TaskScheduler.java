/*
 * Declares scheduling operations: posting a task to a Looper's thread, and queueing tasks or ids
 * under a PriorityFilter. It also covers checking whether a task is queued, rescheduling, and
 * cancelling by task or id.
 */
package com.seltazo.sdk.bmtools.task;

import android.os.Looper;

/**
 * 任务调度管理器。
 */
public interface TaskScheduler {

    public void post(Task task, Looper looper);

    public boolean cancel(Task task);

    /**
     * 添加指定任务
     */
    public boolean add(Task task, PriorityFilter priority);

    public boolean addById(String id, PriorityFilter priority);

    public boolean isQueued(Task task);

    public boolean addUnique(String id, PriorityFilter priority);

    public boolean reschedule(String id, PriorityFilter priority);

    /**
     * 退出指定任务队列
     */
    public boolean cancelById(String taskId);
}
