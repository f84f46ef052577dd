/*
 * Base for schedulable work identified by an id, with a finished flag subclasses set and an
 * optional callback.
 */
package com.seltazo.sdk.bmtools.task;

public abstract class Task {
    public Runnable callback = null;
    protected String id;
    protected boolean finished;

    /**
     * 任务是否已经执行完。
     */
    public boolean isFinished() {
        return finished;
    }

    public String getId() {
        return id;
    }
}
