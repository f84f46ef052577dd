/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.async;

import com.litesuits.http.LiteHttpClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpAsyncExecutor {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
		return new HttpAsyncExecutor();
	}

	/** Runs the job on a background thread. */
	public <T> Future<T> execute(Callable<T> job) {
		return POOL.submit(job);
	}
}
