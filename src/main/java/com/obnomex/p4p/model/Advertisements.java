package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adverts: a JSON array, kept as parsed. P4PCache keeps it as JSON text.
 */
public class Advertisements implements P4PCache.P4PCacheable
{
	protected JSONArray mAdverts;

	private Advertisements()
	{
		// empty
	}

	public static Advertisements fromJSON(String pJSON) throws JSONException
	{
		final Advertisements ret = new Advertisements();
		ret.mAdverts = new JSONArray(pJSON);
		return ret;
	}

	public String toJSONString()
	{
		return mAdverts.toString();
	}

	// P4PCache.save() and its getters keep it as text: never (de)serialized here
	public void p4pCacheSerialize(DataOutput o) {}

	public void p4pCacheDeserialize(DataInput i) {}
}
