package com.zentetix.v2.androidlib;

import android.os.AsyncTask;

/**
 * Calls that exist from API 11 (Honeycomb) on.
 */
public final class SDK11 {

    private SDK11() {
    }

    /** Runs the task on the shared thread pool instead of the one-at-a-time serial executor. */
    @SafeVarargs
    public static <P> void executeOnThreadPool(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
