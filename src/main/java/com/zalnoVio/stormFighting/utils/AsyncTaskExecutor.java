package com.zalnoVio.stormFighting.utils;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on AsyncTask's thread pool instead of its serial executor, so that a long task
 * such as the extraction poll does not hold back the others.
 */
public class AsyncTaskExecutor {

    @SafeVarargs
    public static <Params> void executeConcurrently(AsyncTask<Params, ?, ?> task, Params... params) {
        // The pool runs tasks side by side, so they may finish in any order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
