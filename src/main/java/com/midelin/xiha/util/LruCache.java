/*
 * Thin subclass that adds containsKey and clear to the platform cache.
 */
package com.midelin.xiha.util;

/**
 * The platform LruCache (entries counted one each) with the two calls the loaders use besides get
 * and put.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}

	public boolean containsKey(K key) {
		// Goes through get, so a hit also marks the entry as recently used; a null key gives false
		// instead of the platform's exception.
		return key != null && get(key) != null;
	}

	public void clear() {
		evictAll();
	}
}
