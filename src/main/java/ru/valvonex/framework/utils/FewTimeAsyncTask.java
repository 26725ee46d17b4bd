/*
 * Runs load() off the main thread up to maxTime times, pausing period milliseconds after each
 * failure, and hands the first result, or null, to onPostExecute.
 */
package ru.valvonex.framework.utils;

import android.os.AsyncTask;

public abstract class FewTimeAsyncTask<T> extends AsyncTask< Void, Void, T> {
	
	private final int period;
	private final int maxTime;
	
	public abstract T load() throws Exception;
	
	@Override
	public abstract void onPostExecute(T result);
	
	public FewTimeAsyncTask(int period, int maxTime) {
		this.period = period;
		this.maxTime = maxTime;
	}

	@Override
	public T doInBackground(Void... params) {
		// A maxTime of zero or less makes no attempt and yields null.
		for(int i=0; i<maxTime; i++) {
			try {
				T result = load();
				return result;
			} catch (Exception e) {
				L.e(e);
			}
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				L.e(e);
			}
		}
		return null;
	}

}
