package com.obnomex.util.thumbs;

/**
 * Limits for the page thumbs; the app sets them when its main activity is created.
 */
public class ThumbsManager {

	public static int DEFAULT_MAX_THUMB_FILE_SIZE_TO_DOWNLOAD_KB;
	public static int DEFAULT_MAX_RAM_PER_BITMAP_KB;
}
