package co.dorlavel.anonymous.texting.utils;

import android.os.AsyncTask;

/**
 * Starts tasks on the thread pool, as BaseTask.running does.
 */
public class AsyncTaskUtils {

    /**
     * Skips NetworkTask.run's connectivity check, so a SecretTextTask still reaches its listener
     * (statusCode 0) when offline.
     */
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        if (AndroidVersionUtils.isBeforeHoneycomb()) {
            task.execute(params);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
