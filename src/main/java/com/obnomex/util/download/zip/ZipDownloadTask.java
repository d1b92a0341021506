package com.obnomex.util.download.zip;

import android.os.Handler;
import android.os.Looper;

import com.obnomex.events.EV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the zip of a zip dir on the manager's background thread and unzips it into the dir.
 * Progress counts the downloaded bytes, scaled to getProgressMax().
 */
public class ZipDownloadTask implements ZipDownload, Runnable {

	private static final int PROGRESS_MAX = 100;

	private ZipDlManager mZipDlManager;
	private ZipDir mZipDir;
	private boolean mAlsoUnzip;
	private volatile boolean mCancelled = false;
	private volatile int mProgress = 0;

	/**
	 * Queues itself on the manager.
	 */
	ZipDownloadTask(ZipDlManager manager, ZipDir zipDir, boolean alsoUnzip) {
		mZipDlManager = manager;
		mZipDir = zipDir;
		mAlsoUnzip = alsoUnzip;
		zipDir.setStatus(ZipDir.DOWNLOAD_QUEUED);
		synchronized (manager.mTasks) {
			manager.mTasks.add(this);
		}
		manager.mExecutor.execute(this);
	}

	@Override
	public void run() {
		String problem = mCancelled ? null : download();
		// Forgotten before anyone is told, so a later getZipDir reads the info file.
		mZipDlManager.removeTask(this);
		// A cancelled task leaves its dir to whoever cancelled it.
		if (mCancelled)
			return;
		if (problem != null) {
			mZipDir.setLastDownloadError(problem);
			mZipDir.releaseTask();
			// NOT_PRESENT now: the info file gets the zip placeholder, so it reads back NOT_PRESENT
			mZipDir.writeInfoFile();
		} else
			EV.post(mZipDir.getEvQueueZipDirEvent(), mZipDir);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mZipDlManager.mListener.onZipDownloadCompleted(ZipDownloadTask.this);
			}
		});
	}

	/**
	 * @return the problem, or null when the dir is READY
	 */
	private String download() {
		mZipDir.setStatus(ZipDir.DOWNLOADING);
		// the info file needs a url, also in multiple-url mode
		mZipDir.selectUrl(0);
		mZipDir.writeInfoFile();
		String[] urls = mZipDir.getMultipleUrls();
		int count = (urls == null) ? 1 : urls.length;
		boolean loaded = false;
		for (int i = 0; i < count && !loaded && !mCancelled; i++) {
			mZipDir.selectUrl(i);
			loaded = load(mZipDir.getUrl());
		}
		if (!loaded)
			return ZipDir.DOWNLOAD_PROBLEM_DOWNLOAD_FAILURE;
		if (mAlsoUnzip) {
			String problem = unzip();
			if (problem != null)
				return problem;
			mZipDir.getZipFile().delete();
		}
		mZipDir.setStatus(ZipDir.READY);
		mZipDir.writeInfoFile();
		return null;
	}

	private boolean load(String url) {
		mProgress = 0;
		try {
			URLConnection connection = new URL(url).openConnection();
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(mZipDir.getZipFile())) {
				long size = connection.getContentLength();
				copy(in, out, (size > 0) ? size : mZipDir.getZipSize());
			}
			return !mCancelled;
		} catch (IOException e) {
			return false;
		}
	}

	private String unzip() {
		ZipFile zip;
		try {
			zip = new ZipFile(mZipDir.getZipFile());
		} catch (IOException e) {
			return ZipDir.DOWNLOAD_PROBLEM_OPEN_ZIP;
		}
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements() && !mCancelled) {
				ZipEntry entry = entries.nextElement();
				File file = new File(mZipDir.getDir(), entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(file)) {
					copy(in, out, 0);
				}
			}
			return null;
		} catch (IOException e) {
			return ZipDir.DOWNLOAD_PROBLEM_UNZIP;
		} finally {
			try {
				zip.close();
			} catch (IOException ignored) {

			}
		}
	}

	/**
	 * Copies until the end or a cancel; with a size above 0 the progress follows the bytes.
	 */
	private void copy(InputStream in, OutputStream out, long size) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		int n;
		while (!mCancelled && (n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (size > 0)
				mProgress = (int) (Math.min(done, size) * PROGRESS_MAX / size);
		}
	}

	/**
	 * Stops the download; the dir's content is purged before it is downloaded again.
	 */
	public void cancel() {
		mCancelled = true;
	}

	public boolean isCancelledWithPurge() {
		return mCancelled;
	}

	public int getProgress() {
		return mProgress;
	}

	public int getProgressMax() {
		return PROGRESS_MAX;
	}

	@Override
	public ZipDir getZipDir() {
		return mZipDir;
	}
}
