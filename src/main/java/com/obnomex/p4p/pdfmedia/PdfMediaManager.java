package com.obnomex.p4p.pdfmedia;

import com.obnomex.p4p.App;
import com.obnomex.util.download.zip.ZipDlManager;

import java.io.File;

/**
 * Keeps the downloaded documents: one zip dir per document below the root folder.
 */
public class PdfMediaManager {

	private static ZipDlManager mZipDlManager;

	/**
	 * The app hears of each completed download.
	 */
	public static void init(File root) {
		mZipDlManager = new ZipDlManager(root, App.get());
	}

	public static ZipDlManager getZipDlManager() {
		return mZipDlManager;
	}
}
