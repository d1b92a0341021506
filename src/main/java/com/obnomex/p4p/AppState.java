package com.obnomex.p4p;

import com.obnomex.p4p.model.MainJSON;
import com.obnomex.p4p.model.PdfPlaces;

/**
 * What the app has loaded: main JSON and PDF places, from the backend or restored from the cache.
 */
public class AppState {

	public static final int STATUS_LOADING = 1;
	public static final int STATUS_READY = 2;
	public static final int STATUS_OLD_APP_ID = 3;

	private int mStatusCode = STATUS_LOADING;
	private final boolean mRestoredState;
	private final MainJSON mMainJSON;
	private final PdfPlaces mPdfPlaces;
	private boolean mInvalidated = false;

	AppState(MainJSON main, PdfPlaces places, boolean restored) {
		mMainJSON = main;
		mPdfPlaces = places;
		mRestoredState = restored;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	public boolean isRestoredState() {
		return mRestoredState;
	}

	public MainJSON getMainJSON() {
		return mMainJSON;
	}

	public PdfPlaces getPdfPlaces() {
		return mPdfPlaces;
	}

	/**
	 * Marks the state as outdated; it is reloaded when the app is next activated.
	 */
	public void invalidate() {
		mInvalidated = true;
	}

	public boolean isInvalidated() {
		return mInvalidated;
	}
}
