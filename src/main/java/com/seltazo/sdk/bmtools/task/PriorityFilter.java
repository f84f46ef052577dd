/*
 * Holds a priority fixed at construction, and lets subclasses decide in handle whether to accept
 * each task.
 */
package com.seltazo.sdk.bmtools.task;

public abstract class PriorityFilter {
    private final int priority;

    public PriorityFilter(int priority) {
        this.priority = priority;
    }

    public abstract boolean handle(Task task);

    public int getPriority() {
        return priority;
    }
}
