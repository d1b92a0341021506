/*
 * Represents one bookmark kept in cloud storage, backed by a key-value record, a cloud file or
 * both, and maps its type to the local file holding its content. Text content is read on the image
 * manager's disk executor and held only weakly, so reads can miss and start a background load that
 * posts a content-updated event or fills a text view. Images are bound straight to views through
 * the image manager. Pending content can be written to a path, and the metadata plus nested cloud
 * records serialize to JSON.
 */
package com.obnomex.p4p.cloud;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.events.EV;
import com.obnomex.p4p.App;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.util.TextUtils;
import com.obnomex.util.dateorder.DateOrdered;
import com.obnomex.util.download.zip.ZipDir;
import com.obnomex.util.images.Image;
import com.obnomex.util.images.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class CloudBookmark implements DateOrdered {
	
	public static final String TYPE_AV_BOOKMARK = "av_bookmark";
	public static final String TYPE_BOOKMARK = "bookmark";
	public static final String TYPE_CUT_OUT = "cut_out";
	public static final String TYPE_TEXT_CUT = "text_cut";
	public static final String TYPE_TEXT_ARTICLE = "text_article";
	
	/**
	 * Posted by preloadText with this bookmark as the payload once its text has been read.
	 */
	public static final String EV_CLOUD_BOOKMARK_CONTENT_UPDATED = "cloudBookmarkContentUpdated";
	
	protected CloudKV mCloudKV;
	protected CloudFile mCloudFile;
	
	protected PdfDocument mPdf;
	protected String mType;
	protected int mPdfDocumentId;
	protected String mArticleId;
	protected int mPdfGroupId;
	protected int mRawPageNo;
	protected boolean mRequirePdfToShow;
	protected long mTimestamp;
	protected Date mPdfReleaseDate;
	protected String mPlatform;
	
	/**
	 * Pending content, either a Bitmap or an object whose toString gives the text to write.
	 */
	protected Object mFileData;
	/**
	 * Weak references let cached text and images be reclaimed, so every reader must handle a null
	 * result.
	 */
	protected WeakReference<String> mTextRef;
	protected WeakReference<Image> mImageRef;
	
	protected int mYear;
	protected int mMonth;
	protected int mDayOfWeek;
	protected int mDayOfMonth;

	protected CloudBookmark() {
		
	}

	public void delete() {
		CloudBookmarksManager.get().removeBookmark(this);
	}
	
	/**
	 * The file is resolved on the calling thread and read on the executor; any failure is
	 * swallowed, so no event is posted for it.
	 */
	private void preloadText() {
		final File dataFile = getDataFile();
		ImageManager.get().getLoadFromDiskExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String txt = TextUtils.loadTextFile(dataFile);
					mTextRef = new WeakReference<String>(txt);
					if (txt != null)
						EV.post(EV_CLOUD_BOOKMARK_CONTENT_UPDATED, CloudBookmark.this);
				} catch (Throwable e) {
					
				}
			}
		});
	}
	
	public File getDataFile() {
		try {
			// Cut-outs and text types use the downloaded cloud file, while page bookmarks use the
			// cached page thumbnail in the PDF's zip directory.
			if (mType.equals(TYPE_CUT_OUT) || mType.equals(TYPE_TEXT_CUT) || mType.equals(TYPE_TEXT_ARTICLE)) {
				if (mCloudFile != null)
					return mCloudFile.getFile();
			} else if (mType.equals(TYPE_BOOKMARK)) {
				if (mPdf == null)
					return null;
				ZipDir zipDir = App.get().getZipDirForDoc(mPdf);
				// mRawPageNo is 1-based but thumbnails are named by 0-based index, so page 3 maps
				// to "2.thumb".
				return new File(zipDir.getPdfCacheDir(), Integer.toString(mRawPageNo - 1) + ".thumb"); 
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Other types, a missing cloud file or any exception all give null.
		return null;
	}
	
	public String getId() {
		// The key-value key takes precedence over the file name when both exist.
		if (mCloudKV != null)
			return mCloudKV.key();
		if (mCloudFile != null)
			return mCloudFile.getName();
		return null;
	}
	
	public Image getImage() {
		if (mImageRef == null)
			return null;
		return mImageRef.get();
	}
	
	public String getText() {
		if (mTextRef != null && mTextRef.get() != null)
			return mTextRef.get();
		
		// On a miss this returns null and schedules a load, so repeated calls before the event
		// each queue another read.
		preloadText();
		return null;
	}
	
	public long getTime() {
		if (mPdfReleaseDate == null)
			return 0;
		return mPdfReleaseDate.getTime();
	}
	
	public boolean isImageBased() {
		return mType.equals(TYPE_BOOKMARK) || mType.equals(TYPE_CUT_OUT);
	}
	
	public boolean isPdfDownloaded() {
		if (mPdf == null)
			return false;
		
		// Only a zip directory in READY status counts as downloaded.
		return (App.get().getZipDirForDoc(mPdf).getStatus() == ZipDir.READY);
	}
	
	public boolean isScreenCut() {
		return mType.equals(TYPE_CUT_OUT);
	}
	
	public boolean isTextBased() {
		return mType.equals(TYPE_TEXT_CUT) || mType.equals(TYPE_TEXT_ARTICLE);
	}

	public boolean isTextCut() {
		return mType.equals(TYPE_TEXT_CUT);
	}
	
	public void loadImageToView(ImageView view) {
		if (mType.equals(TYPE_BOOKMARK) || mType.equals(TYPE_CUT_OUT)) {
			File dataFile = getDataFile();
			// The weak reference keeps the returned image reachable for getImage while something
			// else holds it.
			Image bkImg = ImageManager.get().fromFile(dataFile, view);
			mImageRef = new WeakReference<Image>(bkImg);
		}
	}

	/**
	 * Loads text for a view off the UI thread, checking the view's tag before reading and again
	 * before setting so a recycled view keeps its newer content.
	 */
	class TextLoader implements Runnable {
		private File dataFile;
		private TextView view;

		TextLoader(File dataFile, TextView view) {
			this.dataFile = dataFile;
			this.view = view;
		}

		@Override
		public void run() {
			try {
				// Reference comparison: the tag must be this exact bookmark instance.
				if (view.getTag() != CloudBookmark.this)
					return;

				final String txt = TextUtils.loadTextFile(dataFile);
				mTextRef = new WeakReference<String>(txt);
				// setText must run on the UI thread, so the result is posted back to the view.
				view.post(new Runnable() {
					@Override
					public void run() {
						if (view.getTag() == CloudBookmark.this)
							view.setText(txt);
					}
				});
			} catch (Throwable ignored) {

			}
		}
	}

	public void loadTextToView(final TextView textView) {
		if (!isTextBased())
			return;
		
		if (mTextRef != null) {
			final String txt = mTextRef.get();
			if (txt != null) {
				// A loader still queued for a recycled view's earlier bookmark then drops its work.
				textView.setTag(this);
				// Posting defers setText even when already on the main thread.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					public void run() {
						textView.setText(txt);
					}
				});
				return;
			}
			
			// The referent was reclaimed, so the reference is dropped and the text reloaded below.
			mTextRef = null;
		}
		File dataFile = getDataFile();
		textView.setTag(this);
		
		ImageManager.get().getLoadFromDiskExecutor().execute(new TextLoader(dataFile, textView));
	}

	public static Comparator<CloudBookmark> getComparatorByLatestTimestamp() {
		return new Comparator<CloudBookmark>() {
			private int compareTimestamps(CloudBookmark obj1, CloudBookmark obj2) {
				// Sorts newest first: with obj1 at 100 and obj2 at 200 the diff is 100, giving 1,
				// so obj1 sorts after obj2; returning the sign avoids truncating a long difference
				// to int.
				long diff = obj2.mTimestamp - obj1.mTimestamp;
				if (diff > 0)
					return 1;
				if (diff < 0)
					return -1;
				return 0;
			}
			@Override
			public int compare(CloudBookmark arg0, CloudBookmark arg1) {
				return compareTimestamps(arg0, arg1);
			}
		};
	}

	/**
	 * Returns false when there is no pending data or on any write error, and true otherwise.
	 */
	public boolean saveDataToPath(String filePath) {
		if (mFileData == null)
			return false;

		FileOutputStream fOut = null;
		try {
			File file = new File(filePath);
			fOut = new FileOutputStream(file);

			if (mFileData instanceof Bitmap) {
				Bitmap bm = (Bitmap)mFileData;
				// PNG is lossless, so the quality value of 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				// A bitmap is released after being saved, while text data stays set.
				mFileData = null;
			} else {
				OutputStreamWriter out = new OutputStreamWriter(fOut, "utf-8");
				out.write(mFileData.toString());
				out.flush();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		} finally {
			try {
				// If the stream was never opened this throws, and the catch absorbs it.
				fOut.close();
			} catch (Throwable ignored) {

			}
		}
		return true;
	}

	/**
	 * Any failure yields an empty object rather than null.
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("cbType", mType);
			json.put("cbPdfId", mPdfDocumentId);
			json.put("cbArticleId", mArticleId);
			json.put("cbPdfGroupId", mPdfGroupId);
			json.put("cbRawPageNo", mRawPageNo);
			json.put("cbRequirePdf", mRequirePdfToShow);
			json.put("cbTimestamp", mTimestamp);
			json.put("cbReleaseDate", getTime());
			json.put("cbPlatform", mPlatform);
			
			if (mCloudKV != null)
				json.put("cbCloudKV", mCloudKV.toJSONObject());
			
			if (mCloudFile != null)
				json.put("cbCloudFile", mCloudFile.toJSONObject());
			
			return json;
		} catch (Throwable t) {
			t.printStackTrace();
			return new JSONObject();
		}
	}

	public String getArticleId() {
		return mArticleId;
	}

	public CloudFile getCloudFile() {
		return mCloudFile;
	}

	public CloudKV getCloudKV() {
		return mCloudKV;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public int getDayOfWeek() {
		return mDayOfWeek;
	}

	public Object getFileData() {
		return mFileData;
	}

	public int getMonth() {
		return mMonth;
	}

	@Override
	public int getOrderIdx() {
		// Bookmarks are ordered by their raw page number.
		return mRawPageNo;
	}

	public PdfDocument getPdfDocument() {
		return mPdf;
	}

	public int getPdfDocumentId() {
		return mPdfDocumentId;
	}

	public int getPdfGroupId() {
		return mPdfGroupId;
	}

	public Date getPdfReleaseDate() {
		return mPdfReleaseDate;
	}

	public int getRawPageIdx() {
		// 0-based page index, e.g. raw page 1 gives 0.
		return mRawPageNo - 1;
	}

	public int getRawPageNo() {
		return mRawPageNo;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public String getType() {
		return mType;
	}

	public int getYear() {
		return mYear;
	}

	public boolean isRequirePdfToShow() {
		return mRequirePdfToShow;
	}

	public void setFileData(Object fileData) {
		this.mFileData = fileData;
	}
}
