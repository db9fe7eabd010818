/*
 * Checks connectivity before starting the task; when offline, onNoNetworkConnected runs on the
 * calling thread and no background work begins. Subclasses supply processInBackground for the
 * worker thread and onUIUpdate for the result on the main thread, and the final overrides keep
 * that order fixed.
 */
package co.dorlavel.anonymous.texting.network;

import android.content.Context;

public abstract class NetworkTask<Params, Progress, Result> extends
        BaseTask<Params, Progress, Result> {

	public NetworkTask(final Context context) {
		super(context);
	}

	/**
	 * mContext.get() gives null once the context has been collected, and isInternetConnected then
	 * returns false, so the task is treated as offline.
	 */
	protected boolean checkNetwork() {
		return NetworkUtility.isInternetConnected(mContext.get());
	}

	@Override
	protected final Result doInBackground(Params... params) {
		return processInBackground(params);
	}

	protected void onNoNetworkConnected(final Context context,
                                        final Params... params) {
	}

	@Override
	protected final void onPostExecute(final Result result) {
		onUIUpdate(result);
		super.onPostExecute(result);
	}

	@Override
	public final void run(Params... params) {
		if (checkNetwork()) {
			super.run(params);
		} else {
			onNoNetworkConnected(mContext.get(), params);
		}
	}

	public abstract void onUIUpdate(Result result);

	public abstract Result processInBackground(Params... params);

}
