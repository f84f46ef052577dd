/*
 * Single-method callback that receives a Future through onFutureDone.
 */
package com.midelin.xiha.util;

public interface FutureListener<V> {
    public void onFutureDone(Future<V> future);
}
