package net.dravafen.papertrell.baselibrary;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks side by side on the thread pool instead of one after another.
 */
public class AsyncTaskExecutor {

	public static void executeConcurrently(AsyncTask<Void, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
