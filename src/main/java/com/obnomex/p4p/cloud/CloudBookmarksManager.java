package com.obnomex.p4p.cloud;

import android.content.Context;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppState;
import com.obnomex.p4p.model.PdfPlaces;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bookmarks kept in the cloud store: each key/value holds the JSON that
 * CloudBookmark.toJSONObject() writes; a cut names its file in it.
 */
public class CloudBookmarksManager {

	private static CloudBookmarksManager mInstance;

	private CloudManager mCloudManager;
	private List<CloudBookmark> mBookmarks = new ArrayList<CloudBookmark>();

	public static void init(Context context) {
		mInstance = new CloudBookmarksManager(CloudManager.create(context));
	}

	public static CloudBookmarksManager get() {
		return mInstance;
	}

	/**
	 * A value that is not a bookmark's JSON is skipped.
	 */
	private CloudBookmarksManager(CloudManager cloudManager) {
		mCloudManager = cloudManager;
		for (CloudKV kv : cloudManager.getKVs()) {
			try {
				mBookmarks.add(fromJSON(kv, new JSONObject(kv.value())));
			} catch (JSONException e) {
				// not a bookmark
			}
		}
	}

	private CloudBookmark fromJSON(CloudKV kv, JSONObject js) throws JSONException {
		CloudBookmark bmk = new CloudBookmark();
		bmk.mCloudKV = kv;
		bmk.mType = js.getString("cbType");
		bmk.mPdfDocumentId = js.getInt("cbPdfId");
		bmk.mArticleId = js.optString("cbArticleId", null);
		bmk.mPdfGroupId = js.getInt("cbPdfGroupId");
		bmk.mRawPageNo = js.getInt("cbRawPageNo");
		bmk.mRequirePdfToShow = js.getBoolean("cbRequirePdf");
		bmk.mTimestamp = js.getLong("cbTimestamp");
		bmk.mPdfReleaseDate = new Date(js.getLong("cbReleaseDate"));
		bmk.mPlatform = js.optString("cbPlatform", null);
		JSONObject file = js.optJSONObject("cbCloudFile");
		if (file != null)
			bmk.mCloudFile = mCloudManager.getFile(file.getString("name"));

		Calendar c = Calendar.getInstance();
		c.setTime(bmk.mPdfReleaseDate);
		bmk.mYear = c.get(Calendar.YEAR);
		bmk.mMonth = c.get(Calendar.MONTH);
		bmk.mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		bmk.mDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		return bmk;
	}

	/**
	 * The bookmarks are read before the app state exists, so each gets its document from the
	 * places once they are loaded.
	 */
	public List<CloudBookmark> getBookmarks() {
		AppState state = App.get().getState();
		PdfPlaces places = (state != null) ? state.getPdfPlaces() : null;
		if (places != null) {
			for (CloudBookmark bmk : mBookmarks) {
				if (bmk.mPdf == null)
					bmk.mPdf = places.findDocumentById(bmk.mPdfDocumentId);
			}
		}
		return mBookmarks;
	}

	/**
	 * Removes the bookmark from the list and from the store, with its file.
	 */
	public void removeBookmark(CloudBookmark bmk) {
		mBookmarks.remove(bmk);
		if (bmk.mCloudKV != null)
			mCloudManager.remove(bmk.mCloudKV);
		if (bmk.mCloudFile != null)
			mCloudManager.remove(bmk.mCloudFile);
	}
}
