/*
 * Wraps AsyncTask so callers start work through run, which picks the executor by platform version,
 * and holds the context weakly so a running task does not keep it alive.
 */
package co.dorlavel.anonymous.texting.network;

import android.content.Context;
import android.os.AsyncTask;

import co.dorlavel.anonymous.texting.utils.AndroidVersionUtils;

import java.lang.ref.WeakReference;

public abstract class BaseTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

	protected WeakReference<Context> mContext = new WeakReference<Context>(null);

	public BaseTask() {
		super();
	}

	public BaseTask(Context con) {
		super();
		mContext = new WeakReference<Context>(con);
	}

	/**
	 * executeOnExecutor exists only from Honeycomb on, where plain execute would queue tasks one
	 * after another, so the thread pool is named explicitly to keep tasks concurrent.
	 */
	private void running(Params... params) {
		if (AndroidVersionUtils.isBeforeHoneycomb()) {
			execute(params);
		} else {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void run(Params... params) {
		running(params);
	}

}
