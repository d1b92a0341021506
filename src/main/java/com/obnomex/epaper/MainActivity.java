/*
 * Hosts the kiosk fragment as the whole screen and opens documents, cloud bookmarks and articles.
 * Each open asks App for the document's zip dir: when it is READY the reader or article view
 * starts at once; otherwise BaseApp records what to open and the download starts. Push handling is
 * bound to this activity on resume, disabled on pause and released on destroy.
 */
package com.obnomex.epaper;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obnomex.p4p.App;
import com.obnomex.p4p.P4PActivity;
import com.obnomex.p4p.cloud.CloudBookmark;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.pdf.PdfReader;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.util.download.zip.ZipDir;

/**
 * The launcher: shows the kiosk and opens documents and articles, downloading them first when
 * needed.
 */
public class MainActivity extends P4PActivity {

	private Fragment mCurrentFragment;
	private Fragment mCurrentFullscreenFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the kiosk is fetched: it records this as the current activity, runs the
		// subclass setup and starts the background load of the app state.
		App.get().mainActivityOnCreate(this);

		mCurrentFragment = BaseApp.get().getKioskFragment();
		// Replacing android.R.id.content makes the kiosk fill the window; commit is applied later,
		// not within this call.
		getFragmentManager().beginTransaction().replace(android.R.id.content, mCurrentFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseGCMIntentService.registerActivity(this);
	}

	@Override
	protected void onPause() {
		BaseGCMIntentService.disableActivity(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BaseGCMIntentService.unregisterActivity(this);
		super.onDestroy();
	}

	public Fragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public Fragment getCurrentFullscreenFragment() {
		return mCurrentFullscreenFragment;
	}

	public void hideFullscreenFragment() {
		getFragmentManager().beginTransaction().remove(mCurrentFullscreenFragment).commit();
		mCurrentFullscreenFragment = null;
	}

	public void openPdf(PdfDocument doc, int rawPageIdx, boolean b) {
		final ZipDir zipDir = App.get().getZipDirForDoc(doc);
		// Any status other than READY, such as a download still running, goes to the download
		// branch.
		if (zipDir.getStatus() == ZipDir.READY) {
			startReader(doc, rawPageIdx);
		} else {
			// The document is recorded before the download starts, so it can be opened when the
			// download is handled.
			BaseApp.get().setupAutoOpenDoc(doc);
			zipDir.download(true);
		}
	}

	public void openPdf(CloudBookmark bmk) {
		final ZipDir zipDir = App.get().getZipDirForDoc(bmk.getPdfDocument());
		if (zipDir.getStatus() == ZipDir.READY) {
			// The bookmark supplies both the document and the page index the reader opens at.
			startReader(bmk.getPdfDocument(), bmk.getRawPageIdx());
		} else {
			BaseApp.get().setupAutoOpenCloudBookmark(bmk);
			zipDir.download(true);
		}
	}

	public void openArticle(PdfDocument doc, String articleId, Fragment from) {
		final ZipDir zipDir = App.get().getZipDirForDoc(doc);
		if (zipDir.getStatus() == ZipDir.READY) {
			// Articles open in the article view class, not the reader, and get the article id in
			// place of a page index.
			final Intent intent = new Intent(this, PdfReader.getPdfArticleViewActivityClass());
			intent.putExtra(PdfReaderActivity.EXTRA_DOC_ID, doc.getId());
			intent.putExtra(PdfReaderActivity.EXTRA_ARTICLE_ID, articleId);
			startActivity(intent);
		} else {
			BaseApp.get().setupAutoOpenArticle(doc, articleId);
			zipDir.download(true);
		}
	}

	private void startReader(PdfDocument doc, int rawPageIdx) {
		final Intent intent = new Intent(this, PdfReader.getReaderActivityClass());
		intent.putExtra(PdfReaderActivity.EXTRA_DOC_ID, doc.getId());
		intent.putExtra(PdfReaderActivity.EXTRA_RAW_PAGE_IDX, rawPageIdx);
		startActivity(intent);
	}
}
