package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bundles from a JSON array of bundle objects. P4PCache keeps it as its source text.
 */
public class PdfBundles implements P4PCache.P4PCacheable
{
	protected String mUnparsedJsonData;
	protected List<PdfBundle> mBundles;

	private PdfBundles()
	{
		// empty
	}

	public static PdfBundles fromJSON(String pJSON) throws JSONException
	{
		final PdfBundles ret = new PdfBundles();
		final JSONArray array = new JSONArray(pJSON);
		ret.mBundles = new ArrayList<PdfBundle>();
		for (int i = 0; i < array.length(); ++i)
			ret.mBundles.add(new PdfBundle(array.getJSONObject(i)));
		ret.mUnparsedJsonData = pJSON;
		return ret;
	}

	public List<PdfBundle> getBundles()
	{
		return mBundles;
	}

	public String getUnparsedJsonData()
	{
		return mUnparsedJsonData;
	}

	// P4PCache.save() and its getters keep it as text: never (de)serialized here
	public void p4pCacheSerialize(DataOutput o) {}

	public void p4pCacheDeserialize(DataInput i) {}
}
