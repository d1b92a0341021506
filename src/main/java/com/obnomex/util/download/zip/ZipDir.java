/*
 * Tracks one package directory on disk. An info file records the zip name, URL, tag, timestamp and
 * zipped size, and a placeholder zip file inside the directory marks content that is not yet
 * unzipped. The reading constructors compare the stored info with the requested values and stage
 * the new values, which delete() applies after wiping the directory. download() hands out one
 * shared ZipDownloadTask per directory, status and progress are read from it, and writeInfoFile
 * persists the fields in the order readInfoFile expects.
 */
package com.obnomex.util.download.zip;

import com.obnomex.events.EV;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * a zipDir represents a directory containing files.
 * 
 * In this lib it is used in combination with zips. So the zip file itself is
 * written into the zipDir folder and gets unzipped automatically. After the zip
 * file has been unzipped it gets removed.
 * 
 * One can check for the existence of a zip file by the status.
 */
public class ZipDir {

	public static final int NOT_PRESENT = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOAD_QUEUED = 2;
	public static final int READY = 3;
	public static final int STORAGE_UNAVAILABLE = -1;
	public static final String DOWNLOAD_PROBLEM_OPEN_ZIP = "OPEN ZIP FILE";
	public static final String DOWNLOAD_PROBLEM_UNZIP = "UNZIP FILE";
	public static final String DOWNLOAD_PROBLEM_DOWNLOAD_FAILURE = "DOWNLOAD FAILED";
	public static final String EV_ZIPDIR_PREFIX = "pdfZipEvent-";
	private static final String ZIP_FILE_NAME = "_pack_";
	private static final String INFO_FILE_NAME = "_zdlinfo_";
	private long mDownloadedBytes;
	ZipDownloadTask downloadTask;
	File dir;

	/**
	 * Set when the stored info differs from the requested values; delete() then swaps in the
	 * staged modified* values and clears it.
	 */
	private boolean mModified = false;
	private boolean mSecureDownload = false;
	private long mTimestamp;
	private String mFinalDownloadUrl = null;
	private String mLastDownloadError = null;
	private String mTag;
	private String mUrl;
	private String[] mUrls;
	private long mZippedSize;
	private ZipDlManager mZipDlManager;
	private int mStatus;

	private File mZipFile;
	private File mInfoFile;

	ZipDir(ZipDlManager manager, File zipDir, String[] urls, String tag,
			long zippedSize) throws IOException {
		this(manager, zipDir);
		// Marked modified when the tag or the zipped size differs, or when the stored URL is not
		// among the offered ones.
		mModified = !mTag.equals(tag) || mZippedSize != zippedSize;
		boolean urlPresent = false;
		for (int i = 0; i < urls.length; i++) {
			if (mUrl.equals(urls[i])) {
				urlPresent = true;
				break;
			}
		}
		mModified = mModified || !urlPresent;
		modifiedZippedSize = zippedSize;
		modifiedTag = tag;
		// A null URL is staged together with the list, so after delete() the directory holds only
		// alternatives and selectUrl has to pick one.
		modifiedUrl = null;
		modifiedUrls = urls;
		// A stale pending download is discarded: the directory is wiped and the fields are reset
		// to the new values with status NOT_PRESENT.
		if ((mStatus == DOWNLOADING || mStatus == DOWNLOAD_QUEUED) && mModified) {
			delete();
			updateMultiple(zipDir.getParentFile(), zipDir.getName(), urls, tag,
					zippedSize);
		}
	}

	ZipDir(ZipDlManager manager, File zipDir, String url, String tag,
			long zippedSize) throws IOException {
		this(manager, zipDir);
		mModified = !mUrl.equals(url) || !mTag.equals(tag)
				|| mZippedSize != zippedSize;
		modifiedZippedSize = zippedSize;
		modifiedTag = tag;
		modifiedUrl = url;
		if ((mStatus == DOWNLOADING || mStatus == DOWNLOAD_QUEUED) && mModified) {
			delete();
			updateSingle(zipDir.getParentFile(), zipDir.getName(), url, tag,
					zippedSize);
		}

	}

	/**
	 * For a package not yet on disk: nothing is read, and the fields come straight from the
	 * arguments.
	 */
	ZipDir(ZipDlManager manager, File packageDir, String usePdfId,
			String[] packageUrls, String tag, long zipSize) {
		mZipDlManager = manager;
		updateMultiple(packageDir, usePdfId, packageUrls, tag, zipSize);
	}

	ZipDir(ZipDlManager manager, File packageDir, String usePdfId,
			String packageUrl, String tag, long zipSize) {
		mZipDlManager = manager;
		updateSingle(packageDir, usePdfId, packageUrl, tag, zipSize);
	}

	/**
	 * Unregisters the task and resets the status, so the next download() builds a fresh task.
	 */
	synchronized void releaseTask() {
		mZipDlManager.removeTask(this.downloadTask);
		downloadTask = null;
		mStatus = NOT_PRESENT;
	}

	private long modifiedZippedSize;
	private String modifiedTag;
	private String modifiedUrl;
	private String[] modifiedUrls;

	ZipDir(ZipDlManager manager, File dir) throws IOException {// reads info
																// file
		mZipDlManager = manager;
		this.dir = dir;
		mInfoFile = new File(this.dir, INFO_FILE_NAME);
		readInfoFile();
		// The placeholder zip written by writeInfoFile remains until unzipping removes it, so its
		// presence means the content is not usable.
		if (mZipFile.exists()) {// unzipping did not work
			mStatus = NOT_PRESENT;
		} else {// ready...has been unzipped
			mStatus = READY;
		}
	}

	void readInfoFile() throws IOException {
		DataInputStream stream = new DataInputStream(new FileInputStream(
				mInfoFile));
		try {
			// The field order must match writeInfoFile exactly; a change has to be made in both
			// methods.
			mZipFile = new File(dir, stream.readUTF());
			mUrl = stream.readUTF();
			mTag = stream.readUTF();
			mTimestamp = stream.readLong();
			mZippedSize = stream.readLong();
		} finally {
			stream.close();
		}
	}

	/**
	 * updates with the minimum requirement
	 * 
	 * @param usePdfId
	 *            .. name of dir like "36"
	 */
	void updateSingle(File packageDirectory, String usePdfId, String url,
			String tag, long zipSize) {// a modified non existing package
		mStatus = NOT_PRESENT;
		// With a null packageDirectory the existing paths are kept; for a new instance they stay
		// null, and delete() then returns at once.
		if (packageDirectory != null) {
			dir = new File(packageDirectory, usePdfId);
			mZipFile = new File(dir, ZIP_FILE_NAME);
			mInfoFile = new File(dir, INFO_FILE_NAME);
		}
		mUrl = url;
		mUrls = null;
		mTag = tag;
		mZippedSize = zipSize;
	}

	void updateMultiple(File packageDirectory, String usePdfId, String[] urls,
			String tag, long zipSize) {// a modified non existing package
		mStatus = NOT_PRESENT;
		if (packageDirectory != null) {
			dir = new File(packageDirectory, usePdfId);
			mZipFile = new File(dir, ZIP_FILE_NAME);
			mInfoFile = new File(dir, INFO_FILE_NAME);
		}
		mUrl = null;
		mUrls = urls;
		mTag = tag;
		mZippedSize = zipSize;
	}

	public synchronized boolean delete() {
		if (dir == null)
			return true;
		// The running task is cancelled and unregistered before its directory is removed; the
		// staged values and the evZipDirRemoved event follow even when deletion fails.
		if (downloadTask != null) {
			downloadTask.cancel();
			mZipDlManager.removeTask(downloadTask);
		}
		downloadTask = null;
		boolean res = ZipDlManager.deleteDir(dir);
		if (mModified) {
			mZippedSize = modifiedZippedSize;
			mTag = modifiedTag;
			mUrl = modifiedUrl;
			mUrls = modifiedUrls;
			mModified = false;
		}
		EV.post("evZipDirRemoved", this);
		return res;
	}

	public synchronized ZipDownload download(boolean alsoUnzip) {
		// Created lazily, so repeated calls return the same task.
		if (downloadTask == null) {
			downloadTask = new ZipDownloadTask(mZipDlManager, this, alsoUnzip);
		}
		// A task cancelled with purge is not reused: the directory is wiped and a new task is
		// created, but if wiping fails the old task is returned.
		if (downloadTask.isCancelledWithPurge()) {
			if (dir != null && ZipDlManager.deleteDir(dir)) {
				mStatus = NOT_PRESENT;
				downloadTask = new ZipDownloadTask(mZipDlManager, this,
						alsoUnzip);
			}
		}
		return downloadTask;
	}

	public File getDir() {
		return dir;
	}

	public String getFinalDownloadUrl() {
		return mFinalDownloadUrl;
	}

	public String getLastDownloadError() {
		return mLastDownloadError;
	}

	public String[] getMultipleUrls() {
		return mUrls;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getTag() {
		return mTag;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public String getUrl() {
		return mUrl;
	}

	public File getZipFile() {
		return mZipFile;
	}

	public long getZipSize() {
		return mZippedSize;
	}

	public boolean isModified() {
		return mModified;
	}

	public boolean isSecureDownload() {
		return mSecureDownload;
	}

	void writeInfoFile() {
		try {
			if (!dir.exists())
				dir.mkdir();
			// The empty placeholder zip is what the reading constructor takes as not yet unzipped.
			if (mStatus == NOT_PRESENT && !mZipFile.exists())
				mZipFile.createNewFile();
			if (!mInfoFile.exists())
				mInfoFile.createNewFile();
			DataOutputStream str = new DataOutputStream(new FileOutputStream(
					mInfoFile));
			try {
				str.writeUTF(mZipFile.getName());
				// writeUTF needs a non-null mUrl, so a multi-URL directory needs selectUrl to be
				// called first.
				str.writeUTF(mUrl);
				str.writeUTF(mTag);
				str.writeLong(mTimestamp);
				str.writeLong(mZippedSize);
			} finally {
				str.close();
			}
		} catch (Throwable t) {
			// Any failure, including IOException, escapes unchecked through sneakyThrow.
			throw sneakyThrow(t);
		}
	}

	void setStatus(int s) {
		mStatus = s;
	}

	public void setFinalDownloadUrl(String finalUrl) {
		mFinalDownloadUrl = finalUrl;
	}

	public void setLastDownloadError(String error) {
		mLastDownloadError = error;
	}

	public void setSecureDownload(boolean secure) {
		mSecureDownload = secure;
	}

	/**
	 * download progress scaled to the given maximum
	 * 
	 * @param maxProgress
	 *            value returned when the dir is ready
	 */
	public synchronized int getDownloadProgress(int maxProgress) {
		if (mStatus == NOT_PRESENT)
			return 0;
		if (mStatus == READY)
			return maxProgress;
		ZipDownloadTask downloadTask = this.downloadTask;
		if (downloadTask != null) {
			// Multiplies before dividing to keep integer precision: progress 30 of 120 with
			// maxProgress 100 gives 3000 / 120 = 25.
			return downloadTask.getProgress() * maxProgress
					/ downloadTask.getProgressMax();
		}
		return 0;

	}

	public boolean isPreviewZip() {
		return getName().endsWith(".preview.zip");
	}

	public String getEvQueueZipDirEvent() {
		return getEvQueueZipDirEvent(this.getPdfId());
	}

	public String getName() {
		return dir.getName();

	}

	public static String getEvQueueZipDirEvent(int pdfId) {
		// Id 36 gives "pdfZipEvent-36".
		return EV_ZIPDIR_PREFIX + pdfId;
	}

	public File getPdfCacheDir() {
		return new File(dir, "cache");
	}

	public int getPdfId() {
		try {
			return Integer.parseInt(this.getName());
		} catch (Throwable t) {

			try {
				String name = this.getName();
				// Strips the 12-character ".preview.zip" suffix, so "36.preview.zip" yields 36;
				// any other unparsable name gives -1.
				return Integer
						.parseInt(name.substring(0, name.length() - 12));
			} catch (Throwable s) {
				return -1;
			}
		}

	}

	public File[] listFiles() {
		return this.dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Hides only the info file; the placeholder zip, while present, is still listed.
				return !filename.equals(INFO_FILE_NAME);
			}
		});
	}

	public void selectUrl(int indexInArray) {
		if (mUrls != null) {
			// An index past the end leaves mUrl unchanged, as does a directory without a URL list.
			if (indexInArray < mUrls.length)
				mUrl = mUrls[indexInArray];
		}
	}

	public synchronized ZipDownload getDownloadTask() {
		return downloadTask;
	}

	public File[] listFiles(final String prefix, final String postfix) {// list
																		// file
																		// by
																		// pre-
																		// and
																		// postfix
		return this.dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename.equals(INFO_FILE_NAME))
					return false;
				// A null prefix or postfix disables that check.
				if (prefix != null) {
					if (!filename.startsWith(prefix))
						return false;
				}
				if (postfix != null) {
					if (!filename.endsWith(postfix))
						return false;
				}
				return true;
			}
		});
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws E {
		// The cast to E is erased at run time, so t is thrown unchanged; the RuntimeException
		// return type only lets callers write throw sneakyThrow(t), and nothing is ever returned.
		throw (E) t;
	}
}
