/*
 * Loads and caches lists of child items for online media items, running one background job at a
 * time. Callers queue requests through loadData. startCurrentJob serves a request from the
 * title-keyed LRU cache when enough entries are already held; otherwise it submits the item's own
 * load job to the application's thread pool. When a job finishes, QueuedFutureListener appends its
 * result to the cache, posts the callback to the main looper and starts the next queued request.
 * Queue and in-flight state change only under the mQueue lock, and pause, the clear methods, stop
 * and destroy hold back or drop pending work.
 */
package com.midelin.xiha.online;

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

public class ContentLoader {

    public interface LoadedCallback {
        public void run(OnlineMediaItem data, ArrayList<OnlineMediaItem> result, int tag);
    }

    private static final String TAG = "xiha_ContentLoader";
    /**
     * Used by the one-argument constructor as the size argument of the LruCache.
     */
    public static final int DEFAULT_CACHE_SIZE = 500;

    /**
     * Requests waiting to start, taken in insertion order from index 0.
     */
    private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
    /**
     * Requests whose job has been submitted and has not yet finished or been cancelled; loadData
     * checks it so an in-flight request is not queued twice.
     */
    private final ArrayList<WorkItem> mhandledQueue = new ArrayList<WorkItem>();
    private final Handler mMainHandler;
    private final LruCache<String, ArrayList<OnlineMediaItem>> mDataCache;
    private final XihaApplication mapp;
    private final ThreadPool mThreadPool;

    /**
     * While nonzero, startCurrentJob starts no new job; it is set to 1 rather than incremented, so
     * a single resume undoes any number of pause calls.
     */
    private int mPauseCount;
    private Future<ArrayList<OnlineMediaItem>> mCurrentFuture;
    private WorkItem mCurrentItem;
    /**
     * Set only by destroy; after that no job starts and callbacks already posted return without
     * running.
     */
    private boolean mDone;

    private static class WorkItem {
        final OnlineMediaItem mItem;
        final LoadedCallback mOnLoadedRunnable;
        final int mTag;

        WorkItem(OnlineMediaItem item, LoadedCallback onLoadedRunnable, int tag) {
            mItem = item;
            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
        }

        /**
         * Equality uses the item's identity and the tag and ignores the callback, so a second
         * request for the same item and tag with a different callback counts as a duplicate.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof WorkItem && ((WorkItem) o).mItem == mItem && ((WorkItem) o).mTag == mTag;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(mItem) * 31 + mTag;
        }
    }

    public ContentLoader(XihaApplication app, int cacheSize) {
        mapp = app;
        mThreadPool = mapp.getThreadPool();
        mMainHandler = new Handler(mapp.getApplicationContext().getMainLooper());
        mDataCache = new LruCache<String, ArrayList<OnlineMediaItem>>(cacheSize);
    }

    public ContentLoader(XihaApplication app) {
        this(app, DEFAULT_CACHE_SIZE);
    }

    /**
     * Caller holds the mQueue lock. Nulling mCurrentFuture makes the cancelled job's listener skip
     * its cleanup and chaining, because the listener checks that its future is still current.
     */
    private void cancelCurrentJob() {
        if (mCurrentFuture != null) {
            mCurrentFuture.cancel();
            mhandledQueue.remove(mCurrentItem);
            mCurrentItem = null;
            mCurrentFuture = null;
        }
    }

    /**
     * Every caller holds the mQueue lock. Does nothing while a job is running, after destroy, or
     * while paused.
     */
    private void startCurrentJob() {
        if (mCurrentItem != null || mDone || mPauseCount > 0)
            return;
        // Keeps taking requests until one starts a job; cache hits, requests whose item returns no
        // job, and requests that throw are consumed without setting mCurrentItem.
        while (!mQueue.isEmpty() && mCurrentItem == null) {
            try {
                final WorkItem workItem = mQueue.remove(0);
                final OnlineMediaItem data = workItem.mItem;
                Log.d(TAG, "dump thumb of data: " + data.getPath());

                final LoadedCallback callback = workItem.mOnLoadedRunnable;
                final ArrayList<OnlineMediaItem> content = get(data);
                // Served from cache only when more than 20 cached entries lie beyond the tag: with
                // tag 10, a cached list of 40 qualifies (30 < 40), but one of 25 does not and is
                // loaded again.
                if (content != null && content.size() > 0
                        && (workItem.mTag + 20) < content.size()) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null && !mDone)
                                callback.run(data, content, workItem.mTag);
                        }
                    });
                } else {
                    FutureListener<ArrayList<OnlineMediaItem>> listener = new QueuedFutureListener(
                            workItem);

                    // The same tag that sets the cache threshold is also passed to the item's
                    // loader.
                    ThreadPool.Job<ArrayList<OnlineMediaItem>> job = data.loadSubContent(mapp, workItem.mTag);
                    if (job != null) {
                        mhandledQueue.add(workItem);
                        mCurrentItem = workItem;
                        mCurrentFuture = mThreadPool.submit(job, listener);
                    }
                }
            } catch (Throwable t) {
                // A failing request is logged and dropped, and the loop moves on to the next one.
                Log.d(TAG, t.toString());
            }
        }
    }

    private class QueuedFutureListener implements FutureListener<ArrayList<OnlineMediaItem>> {
        private final WorkItem mWorkItem;

        QueuedFutureListener(WorkItem workItem) {
            mWorkItem = workItem;
        }

        public void onFutureDone(Future<ArrayList<OnlineMediaItem>> future) {
            final OnlineMediaItem item = mWorkItem.mItem;
            final int tag = mWorkItem.mTag;
            final LoadedCallback callback = mWorkItem.mOnLoadedRunnable;
            // A null result leaves the cache untouched, but the callback is still posted with
            // whatever the cache already holds.
            ArrayList<OnlineMediaItem> result = future.get();
            if (result != null)
                putCache(item, result);

            // A cancelled job posts nothing. The callback receives the whole cached list, which
            // may include earlier pages appended by putCache, not only this job's result.
            if (!mDone && !future.isCancelled() && callback != null) {
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null && !mDone)
                            callback.run(item, get(item), tag);
                    }
                });
            }

            synchronized (mQueue) {
                // Only the job still recorded as current clears the state and starts the next one;
                // a job that was cancelled and replaced leaves the newer job alone.
                if (mCurrentFuture == future) {
                    mhandledQueue.remove(mWorkItem);
                    mCurrentFuture = null;
                    mCurrentItem = null;
                    startCurrentJob();
                }
            }
        }
    }

    /**
     * Returns the cached list at once when it holds more than tag entries, for example 11 or more
     * for tag 10. Otherwise it queues the request and returns null, and the result arrives later
     * through the callback.
     */
    public ArrayList<OnlineMediaItem> loadData(OnlineMediaItem data, LoadedCallback onLoadedCallback, int tag) {
        synchronized (mQueue) {
            if (contain(data)) {
                ArrayList<OnlineMediaItem> ret = get(data);
                if (ret != null && ret.size() > 0 && ret.size() > tag)
                    return ret;
            }

            WorkItem w = new WorkItem(data, onLoadedCallback, tag);
            // Skipped when an equal request is already waiting or in flight; in that case only the
            // earlier request's callback runs.
            if (!mQueue.contains(w) && !mhandledQueue.contains(w)) {
                mQueue.add(w);
                startCurrentJob();
            }

            return null;
        }
    }

    /**
     * Removes only the first queued request for this item. If none is queued but the item is the
     * running job, it cancels that job and starts the next one. Returns whether anything was
     * dropped.
     */
    public boolean clear(OnlineMediaItem data) {
        synchronized (mQueue) {
            int index = findItem(data);
            if (index >= 0) {
                mQueue.remove(index);
            } else if (mCurrentItem != null && mCurrentItem.mItem == data) {
                cancelCurrentJob();
                startCurrentJob();
            } else {
                return false;
            }
            return true;
        }
    }

    private int findItem(OnlineMediaItem data) {
        for (int i = 0; i < mQueue.size(); ++i) {
            if (mQueue.get(i).mItem == data)
                return i;
        }
        return -1;
    }

    /**
     * The tag range is half-open: tagStart is included and tagEnd is excluded.
     */
    public boolean clear(int tagStart, int tagEnd) {
        synchronized (mQueue) {
            boolean ret = false;
            for (Iterator<WorkItem> it = mQueue.iterator(); it.hasNext();) {
                WorkItem w = it.next();
                if (w.mTag >= tagStart && w.mTag < tagEnd) {
                    it.remove();
                    ret = true;
                }
            }

            if (mCurrentItem != null && mCurrentItem.mTag >= tagStart
                    && mCurrentItem.mTag < tagEnd) {
                cancelCurrentJob();
                startCurrentJob();
                ret = true;
            }

            return ret;
        }
    }

    /**
     * Removes at most one queued request, the first with this tag, and returns before checking the
     * running job.
     */
    public boolean clear(int tag) {
        synchronized (mQueue) {
            for (Iterator<WorkItem> it = mQueue.iterator(); it.hasNext();) {
                WorkItem w = it.next();
                if (w.mTag == tag) {
                    it.remove();
                    return true;
                }
            }

            if (mCurrentItem != null && mCurrentItem.mTag == tag) {
                cancelCurrentJob();
                startCurrentJob();
                return true;
            }
            return false;
        }
    }

    public void clearQueue() {
        synchronized (mQueue) {
            mQueue.clear();
            cancelCurrentJob();
        }
    }

    /**
     * Keyed by title, so items that share a title share one entry. An existing entry is extended
     * in place by appending the new items, not replaced.
     */
    public void putCache(OnlineMediaItem data, ArrayList<OnlineMediaItem> result) {
        if (!contain(data))
            mDataCache.put(data.getTitle(), result);
        else {
            ArrayList<OnlineMediaItem> _result = mDataCache.get((data.getTitle()));
            for (int i = 0; i < result.size(); i++) {
                _result.add(result.get(i));
            }
        }
    }

    public ArrayList<OnlineMediaItem> get(OnlineMediaItem data) {
        return (data == null) ? null : mDataCache.get(data.getTitle());
    }

    public boolean contain(OnlineMediaItem data) {
        return data == null ? false : mDataCache.containsKey(data.getTitle());
    }

    public void clearCache() {
        mDataCache.clear();
    }

    /**
     * Does not cancel a running job; when that job finishes, its listener starts nothing new while
     * the loader is paused.
     */
    public void pause() {
        synchronized (mQueue) {
            mPauseCount = 1;
        }
    }

    public void resume() {
        synchronized (mQueue) {
            mPauseCount = 0;
            if (mPauseCount > 0)
                return;
            startCurrentJob();
        }
    }

    public void stop() {
        synchronized (mQueue) {
            cancelCurrentJob();
            clearCache();
            clearQueue();
        }
    }

    /**
     * Unlike stop, sets mDone first, so the loader stays inert for good and callbacks already
     * posted are dropped.
     */
    public void destroy() {
        synchronized (mQueue) {
            mDone = true;
            cancelCurrentJob();
            clearCache();
            clearQueue();
        }
    }
}
