package com.obnomex.p4p;

import android.os.AsyncTask;

/**
 * Forgets the old app id once it is verified. The backend's unregister call is not rebuilt.
 */
public class AppIdOldIdVerifiedTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * @param state the state the old id was found in; the task only needs Settings
	 */
	public AppIdOldIdVerifiedTask(AppState state) {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Settings.get().setAppId(null);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		App.get().appIdUnregisterCompleted(success);
	}
}
