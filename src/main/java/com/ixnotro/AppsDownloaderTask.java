package com.ixnotro;

import android.os.AsyncTask;

import java.util.ArrayList;

/** Fetches the promoted apps off the UI thread, then fills MoreAppsListActivity's list. */
public class AppsDownloaderTask extends AsyncTask<Void, Void, ArrayList> {
	final MoreAppsListActivity activity;

	AppsDownloaderTask(MoreAppsListActivity a) {
		activity = a;
	}

	@Override
	protected ArrayList doInBackground(Void... params) {
		return activity.adManager.getApps();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(ArrayList result) {
		activity.adapter.clear();
		activity.adapter.addAll(result);
		activity.hideLoading();
	}
}
