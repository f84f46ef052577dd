/*
 * Creates threads named name-0, name-1 and so on from one shared atomic counter, and applies the
 * given Android priority to each.
 */
package com.midelin.xiha.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    private final int mPriority;

    private final AtomicInteger mNumber = new AtomicInteger();

    private final String mName;

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                // This runs inside run(), so the priority applies to the new thread itself and not
                // to the thread that called newThread.
                android.os.Process.setThreadPriority(mPriority);
                super.run();
            }
        };
    }
}
