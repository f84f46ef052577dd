package com.midelin.xiha.online;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.util.Future;
import com.midelin.xiha.util.FutureListener;
import com.midelin.xiha.util.LruCache;
import com.midelin.xiha.util.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <strong>ThumbLoader</strong> is used to request the decoded thumbnail from
 * the cache or by a background job.
 * <p/>
 * <strong>Tips：</strong>Usage<br>
 * <blockquote>
 * 
 * <pre class="prettyprint">
 * ThumbLoader thumbLoader = new ThumbLoader(myApplication);
 * 
 * // please make sure the tag is UNIQUE.
 * int tag = 0;
 * 
 * // calls this method to load a thumb of an OnlineMediaItem.
 * thumbLoader.loadData(media, callback, tag);
 * 
 * // calls this method with same tag to clear the previously loading job.
 * thumbLoader.clear(tag);
 * 
 * // setup callback will be fired when the data is loaded. 
 * callback = new LoadedCallback() {
 *     &#064;Override
 *     public void run(OnlineMediaItem data, Bitmap bitmap, int tag) {
 *         // implements here.
 *     }
 * }
 * 
 * </pre>
 * 
 * </blockquote>
 * <p/>
 * 
 * 
 */
public class ThumbLoader {
	private static final String TAG = "xiha_ThumbLoader";

	/** The callback interface. */
	public interface LoadedCallback {
		public void run(final OnlineMediaItem item, final Bitmap bitmap, int tag);
	}

	/** The default cache size of ThumbLoader. */
	public static final int DEFAULT_CACHE_SIZE = 200;

	/**
	 * mQueue holds pending work and is also the lock for all queue and current-job state.
	 * mhandledQueue holds the item whose job is running, until that job ends or is cancelled.
	 */
	private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
	private final ArrayList<WorkItem> mhandledQueue = new ArrayList<WorkItem>();
	private final Handler mMainHandler;
	private final LruCache<String, Bitmap> mThumbCache;
	private final ThreadPool mThreadPool;

	private final XihaApplication mapp;
	private Future<Bitmap> mCurrentFuture;
	private WorkItem mCurrentItem;
	private boolean mDone;
	/**
	 * Set to 1 by pause and 0 by resume, so calls do not nest.
	 */
	private int mPauseCount;

	/**
	 * One request; the caller-chosen tag is what clear(int) and clear(int, int) match on.
	 */
	private static class WorkItem {
		final OnlineMediaItem mItem;
		final LoadedCallback mOnLoadedRunnable;
		final int mTag;

		WorkItem(OnlineMediaItem item, LoadedCallback onLoadedRunnable, int tag) {
			mItem = item;
			mOnLoadedRunnable = onLoadedRunnable;
			mTag = tag;
		}
	}

	private class QueuedFutureListener implements FutureListener<Bitmap> {
		private final WorkItem mWorkItem;

		QueuedFutureListener(WorkItem workItem) {
			mWorkItem = workItem;
		}

		@Override
		public void onFutureDone(final Future<Bitmap> future) {
			final OnlineMediaItem item = mWorkItem.mItem;
			final int tag = mWorkItem.mTag;
			final LoadedCallback callback = mWorkItem.mOnLoadedRunnable;

			// Only non-null results are cached under the thumb path, so a failed load is tried
			// again on the next request.
			Bitmap result = future.get();

			if (result != null) {
				// put the result in cache.
				putCache(item, result);
			}

			// mDone is checked here and again on the main thread, because destroy can run between
			// the post and its execution.
			if (!mDone && !future.isCancelled() && callback != null) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null && !mDone) {
							callback.run(item, future.get(), tag);
						}
					}
				});
			}

			// The queue only moves on if this future is still current. A cancelled job that
			// finishes late must not clear or replace the newer job.
			synchronized (mQueue) {
				if (mCurrentFuture == future) {
					mhandledQueue.remove(mWorkItem);
					mCurrentFuture = null;
					mCurrentItem = null;
					startCurrentJob();
				}
			}
		}
	}

	public ThumbLoader(XihaApplication application, int cacheSize) {
		mapp = application;
		mThreadPool = mapp.getThreadPool();
		mMainHandler = new Handler(mapp.getApplicationContext().getMainLooper());
		mThumbCache = new LruCache<String, Bitmap>(cacheSize);
	}

	public ThumbLoader(XihaApplication mapp) {
		this(mapp, DEFAULT_CACHE_SIZE);
	}

	private void cancelCurrentJob() {
		if (mCurrentFuture != null) {
			mCurrentFuture.cancel();
			mhandledQueue.remove(mCurrentItem);
			mCurrentItem = null;
			mCurrentFuture = null;
		}
	}

	/**
	 * Callers hold the mQueue lock. At most one pool job runs at a time. Cache hits are posted to
	 * the main thread and the loop goes on. An item whose loadThumb returns null is dropped with
	 * no callback, and a throwing item is logged and skipped.
	 */
	private void startCurrentJob() {
		if (mCurrentItem != null || mDone || mPauseCount > 0) {
			return;
		}

		while (!mQueue.isEmpty() && mCurrentItem == null) {
			try {
				// The item leaves mQueue before it is handled, so one that throws is not picked
				// again.
				final WorkItem workItem = mQueue.remove(0);

				final OnlineMediaItem data = workItem.mItem;
				Log.d(TAG, "dump thumb of data: " + data.getThumb());

				final ThumbLoader.LoadedCallback callback = workItem.mOnLoadedRunnable;

				// The cache is checked again because an earlier job may have filled it after this
				// item was queued.
				final Bitmap content = get(data);

				if (content != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null && !mDone) {
								callback.run(data, content, workItem.mTag);
							}
						}
					});
					continue;
				}

				QueuedFutureListener listener = new QueuedFutureListener(
						workItem);

				ThreadPool.Job<Bitmap> job = data.loadThumb(mapp);
				if (job != null) {
					mhandledQueue.add(workItem);
					mCurrentItem = workItem;
					mCurrentFuture = mThreadPool.submit(job, listener);
				}
			} catch (Throwable e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Start a new request of loading.
	 *
	 * First, it will check out if the thumbnail is cached by ThumbLoader.
	 * If so, the cached bitmap is returned directly.
	 *
	 * Otherwise, it will start a new job in a worker thread to get the decoded
	 * thumbnail.
	 *
	 * @param object
	 *            The object will be loaded.
	 * @param onLoadedRunnable
	 *            The callback will be fired when object is loaded.
	 * @param tag
	 *            An identity for this job. You can cancel the job by this tag.
	 * @return A decoded bitmap. If is null cause by cache miss, you can wait
	 *         for the callback is fired.
	 */
	public Bitmap loadData(OnlineMediaItem object,
			LoadedCallback onLoadedRunnable, int tag) {
		// Only a cache hit is returned directly. Otherwise this returns null, and the callback
		// later runs on the main thread.
		synchronized (mQueue) {
			// firstly, check out if cache hit.
			if (contain(object)) {
				Bitmap cacheHit = get(object);
				if (cacheHit != null) {
					return cacheHit;
				}
			}

			WorkItem w = new WorkItem(object, onLoadedRunnable, tag);
			if (!mQueue.contains(w) && !mhandledQueue.contains(w)) {
				mQueue.add(w);
				startCurrentJob();
			}
		}

		return null;
	}

	/**
	 * Clear the job with <tt>data</tt>.
	 *
	 * @param item
	 *            The specified object.
	 * @return <tt>true</tt> if exists job.
	 */
	public boolean clear(OnlineMediaItem item) {
		// The item is matched by reference, not by thumb path.
		synchronized (mQueue) {
			int index = findItem(item);

			if (index >= 0) {
				mQueue.remove(index);
			} else if (mCurrentItem != null && mCurrentItem.mItem == item) {
				cancelCurrentJob();
				startCurrentJob();
			} else {
				return false;
			}
			return true;
		}
	}

	/*
	 * return the index of mQueue by given item, otherwise -1.
	 */
	private int findItem(OnlineMediaItem item) {
		for (int i = 0, n = mQueue.size(); i < n; ++i) {
			WorkItem work = mQueue.get(i);
			if (work.mItem == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clear the jobs having tags between <tt>tagStart</tt> (inclusive) and
	 * <tt>tagEnd</tt> (exclusive).
	 *
	 * @param tagStart
	 *            The start tag (inclusive).
	 * @param tagEnd
	 *            The end tag (exclusive).
	 * @return <tt>true</tt> if exists job.
	 */
	public boolean clear(int tagStart, int tagEnd) {
		boolean found = false;

		synchronized (mQueue) {
			Iterator<WorkItem> it = mQueue.iterator();
			while (it.hasNext()) {
				WorkItem item = it.next();
				if (item.mTag >= tagStart && item.mTag < tagEnd) {
					it.remove();
					found = true;
				}
			}

			// Cancelling the current job starts the next pending one at once.
			if (mCurrentItem != null) {
				if (mCurrentItem.mTag >= tagStart && mCurrentItem.mTag < tagEnd) {
					cancelCurrentJob();
					startCurrentJob();
					found = true;
				}
			}
		}

		return found;
	}

	/**
	 * Clear the job with tag equals <tt>tag</tt>
	 *
	 * @param tag
	 *            The specified tag.
	 * @return <tt>true</tt> if exists job.
	 */
	public boolean clear(int tag) {
		// Only the first queued match is removed. If the queue holds a match, the current job is
		// not checked.
		synchronized (mQueue) {
			Iterator<WorkItem> it = mQueue.iterator();
			while (it.hasNext()) {
				WorkItem item = it.next();
				if (item.mTag == tag) {
					it.remove();
					return true;
				}
			}

			if (mCurrentItem != null && mCurrentItem.mTag == tag) {
				cancelCurrentJob();
				startCurrentJob();
				return true;
			}
		}

		return false;
	}

	/**
	 * Clears all the pending requests.
	 *
	 */
	public void clearQueue() {
		synchronized (mQueue) {
			mQueue.clear();
			cancelCurrentJob();
		}
	}

	public void putCache(OnlineMediaItem item, Bitmap result) {
		mThumbCache.put(item.getThumb(), result);
	}

	public Bitmap get(OnlineMediaItem item) {
		return item == null ? null : mThumbCache.get(item.getThumb());
	}

	public boolean contain(OnlineMediaItem item) {
		return item == null ? false : mThumbCache.containsKey(item.getThumb());
	}

	/**
	 * Clear all the previously cache thumbnail.
	 */
	public void clearThumbnail() {
		mThumbCache.clear();
	}

	/**
	 * Pause this thumbLoader.
	 */
	public void pause() {
		synchronized (mQueue) {
			// The running job is not cancelled and its result is still delivered; only the next
			// job is held back.
			mPauseCount = 1;
			// Don't cancel current job.
		}
	}

	/**
	 * Resume this thumbLoader.
	 */
	public void resume() {
		synchronized (mQueue) {
			mPauseCount = 0;
			if (mPauseCount <= 0) {
				startCurrentJob();
			}
		}
	}

	public void destroy() {
		synchronized (mQueue) {
			// mDone is set first so callbacks already posted are dropped. It is never reset, so a
			// destroyed loader cannot be reused.
			mDone = true;
			cancelCurrentJob();
			clearThumbnail();
			clearQueue();
		}
	}

}
