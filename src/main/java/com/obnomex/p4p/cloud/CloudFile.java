package com.obnomex.p4p.cloud;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file in the cloud store, known by its name.
 */
public class CloudFile {

	private String mName;
	private File mFile;

	CloudFile(String name, File file) {
		mName = name;
		mFile = file;
	}

	/**
	 * the local copy
	 */
	public File getFile() {
		return mFile;
	}

	public String getName() {
		return mName;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("name", mName);
		return js;
	}
}
