/*
 * Contract for a cancellable pending result that callers can poll or wait on.
 */
package com.midelin.xiha.util;

public interface Future<V> {
    public void cancel();

    public V get();

    public boolean isCancelled();

    public boolean isDone();

    public void waitDone();

}
