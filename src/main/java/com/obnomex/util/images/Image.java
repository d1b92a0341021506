package com.obnomex.util.images;

import android.graphics.Bitmap;

/**
 * Holds a bitmap once it has been decoded.
 */
public class Image {

	volatile Bitmap mBitmap;

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
