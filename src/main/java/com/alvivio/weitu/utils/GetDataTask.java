/*
 * The pause runs in doInBackground, off the main thread. onPostExecute then calls
 * onRefreshComplete on the main thread, where the view may be touched.
 */
package com.alvivio.weitu.utils;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Ends a pull-to-refresh gesture after a short pause (the screens' own copies do the same).
 */
public class GetDataTask extends AsyncTask<Void, Void, Void> {
	PullToRefreshBase<?> mRefreshedView;
	public GetDataTask(PullToRefreshBase<?> refreshedView) {
		mRefreshedView = refreshedView;
	}
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// A 100 ms pause; an interrupt ends it early and is ignored, and the refresh still
			// completes.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mRefreshedView.onRefreshComplete();
		super.onPostExecute(result);
	}
}
