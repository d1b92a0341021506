/*
 * Deletes, on the shared thread pool, the local zip dirs of documents released before a cutoff,
 * and returns how many were removed.
 */
package com.obnomex.epaper.model;

import android.os.AsyncTask;

import com.obnomex.p4p.App;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.util.download.zip.ZipDir;

/**
 * Deletes the downloaded documents released more than App.DEFAULT_AUTO_DELETE_OLD_PDFS_DAYS days
 * ago.
 */
public class BaseAutoDeleteTask extends AsyncTask<Void, Void, Integer> {

	public void executeOnP4PExecutor(Void... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Cutoff in milliseconds: with 14 days, now minus 14 * 24 * 60 * 60 * 1000 = 1,209,600,000
		// ms; the 24L keeps the product in long for larger day counts.
		final long oldest = System.currentTimeMillis() - App.DEFAULT_AUTO_DELETE_OLD_PDFS_DAYS * 24L * 60 * 60 * 1000;
		int deleted = 0;
		for (PdfDocument doc : App.get().getState().getPdfPlaces().getAllDocs()) {
			if (doc.getReleaseDate().getTime() < oldest) {
				final ZipDir zipDir = App.get().getZipDirForDoc(doc);
				// Only dirs that exist and whose delete reports success are counted.
				if (zipDir.getDir().exists() && zipDir.delete())
					++deleted;
			}
		}
		return deleted;
	}
}
