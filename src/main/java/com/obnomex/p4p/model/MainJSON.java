package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's main parameters: a flat JSON object. P4PCache keeps it as its source text.
 */
public class MainJSON implements P4PCache.P4PCacheable
{
	protected String mUnparsedData;
	protected JSONObject mParameters;

	private MainJSON()
	{
		// empty
	}

	public static MainJSON parse(String pData) throws JSONException
	{
		final MainJSON ret = new MainJSON();
		ret.mParameters = new JSONObject(pData);
		ret.mUnparsedData = pData;
		return ret;
	}

	/**
	 * Null when the parameter is missing.
	 */
	public String getParameter(String pName)
	{
		return mParameters.optString(pName, null);
	}

	public String getUnparsedData()
	{
		return mUnparsedData;
	}

	/**
	 * An object without parameters is not worth keeping: it must not replace a cached one.
	 */
	public boolean canBeSavedToCache()
	{
		return (mParameters.length() > 0);
	}

	// P4PCache.save() and its getters keep it as text: never (de)serialized here
	public void p4pCacheSerialize(DataOutput o) {}

	public void p4pCacheDeserialize(DataInput i) {}
}
