package com.obnomex.util.download.zip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the zip dirs below one root folder and runs their downloads one after the other on a
 * background thread.
 */
public class ZipDlManager {

	public interface Listener {
		/**
		 * Called on the main thread once a download ends: READY, or NOT_PRESENT with its last
		 * download error.
		 */
		void onZipDownloadCompleted(ZipDownload zip);
	}

	// the queue: ZipDownloadTask adds itself, removeTask() forgets it
	final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	final List<ZipDownloadTask> mTasks = new ArrayList<ZipDownloadTask>();
	final Listener mListener;
	private File mRoot;

	public ZipDlManager(File root, Listener listener) {
		mRoot = root;
		mListener = listener;
		// ZipDir.writeInfoFile() creates only the dir itself
		mRoot.mkdirs();
	}

	/**
	 * The dir of a queued or running download is returned as it is, so its status and progress
	 * are seen. Otherwise the dir's info file is read; without one the dir is new.
	 */
	public ZipDir getZipDir(String name, String url, String tag, long size) {
		synchronized (mTasks) {
			for (ZipDownloadTask task : mTasks) {
				if (task.getZipDir().getName().equals(name))
					return task.getZipDir();
			}
		}
		try {
			return new ZipDir(this, new File(mRoot, name), url, tag, size);
		} catch (IOException e) {
			return new ZipDir(this, mRoot, name, url, tag, size);
		}
	}

	/**
	 * forgets the task
	 */
	void removeTask(ZipDownloadTask task) {
		synchronized (mTasks) {
			mTasks.remove(task);
		}
	}

	/**
	 * Deletes the dir with all its content. A dir that does not exist counts as deleted.
	 */
	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				deleteDir(f);
		}
		dir.delete();
		return !dir.exists();
	}
}
