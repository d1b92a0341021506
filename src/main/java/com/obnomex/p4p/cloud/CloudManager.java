package com.obnomex.p4p.cloud;

import android.content.Context;

import com.obnomex.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the cloud service is not rebuilt. This client keeps the store in the folder "cloud"
 * of the app's files dir: each key/value is a file in "cloud/kv" (the key is its name, the value
 * its UTF-8 text), each file lies in "cloud/files".
 */
public class CloudManager {

	private static CloudManagerFactory mFactory;

	private File mKVDir;
	private File mFilesDir;

	public static void setFactory(CloudManagerFactory factory) {
		mFactory = factory;
	}

	/**
	 * the client made by the factory set
	 */
	public static CloudManager create(Context context) {
		return mFactory.create(context);
	}

	CloudManager(Context context) {
		File root = new File(context.getFilesDir(), "cloud");
		mKVDir = new File(root, "kv");
		mFilesDir = new File(root, "files");
	}

	public List<CloudKV> getKVs() {
		List<CloudKV> kvs = new ArrayList<CloudKV>();
		File[] files = mKVDir.listFiles();
		if (files != null) {
			for (File f : files) {
				try {
					kvs.add(new CloudKV(f.getName(), TextUtils.loadTextFile(f)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return kvs;
	}

	public CloudFile getFile(String name) {
		return new CloudFile(name, new File(mFilesDir, name));
	}

	public void remove(CloudKV kv) {
		new File(mKVDir, kv.key()).delete();
	}

	public void remove(CloudFile file) {
		file.getFile().delete();
	}
}
