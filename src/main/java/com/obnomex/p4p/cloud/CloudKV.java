/*
 * A stored pair read from the cloud store; the fields are set once by the constructor and only
 * read afterwards.
 */
package com.obnomex.p4p.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key and its value in the cloud store.
 */
public class CloudKV {

	private String mKey;
	private String mValue;

	CloudKV(String key, String value) {
		mKey = key;
		mValue = value;
	}

	/**
	 * CloudManager.remove deletes the file with this name in the kv folder.
	 */
	public String key() {
		return mKey;
	}

	public String value() {
		return mValue;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("key", mKey);
		js.put("value", mValue);
		return js;
	}
}
