/*
 * Gives the activity one reusable progress dialog that can't be cancelled, for blocking the
 * screen.
 */
package com.obnomex.p4p;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the app's activities.
 */
public class P4PActivity extends Activity {

	private ProgressDialog mBlockingProgressDialog;

	public void showBlockingProgressDialog() {
		// Made on the first show and reused by later ones.
		if (mBlockingProgressDialog == null) {
			mBlockingProgressDialog = new ProgressDialog(this);
			mBlockingProgressDialog.setCancelable(false);
		}
		mBlockingProgressDialog.show();
	}

	public void hideBlockingProgressDialog() {
		// Hiding before any show does nothing.
		if (mBlockingProgressDialog != null)
			mBlockingProgressDialog.dismiss();
	}
}
