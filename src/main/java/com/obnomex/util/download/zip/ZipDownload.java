package com.obnomex.util.download.zip;

/**
 * A download of a zip dir.
 */
public interface ZipDownload {

	ZipDir getZipDir();
}
