package com.obnomex.util.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads images from disk on one background thread.
 */
public class ImageManager {

	private static ImageManager mInstance;

	private Executor mLoadFromDiskExecutor = Executors.newSingleThreadExecutor();

	public static synchronized ImageManager get() {
		if (mInstance == null)
			mInstance = new ImageManager();
		return mInstance;
	}

	public Executor getLoadFromDiskExecutor() {
		return mLoadFromDiskExecutor;
	}

	/**
	 * Decodes the file off the main thread, then sets the bitmap on the view on the main thread.
	 * The image returned holds the bitmap once it is decoded.
	 */
	public Image fromFile(final File file, final ImageView view) {
		final Image image = new Image();
		mLoadFromDiskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				image.mBitmap = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
		return image;
	}
}
