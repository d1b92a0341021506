package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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

	// //////////
	// cache
	// //////////
	public void p4pCacheSerialize(DataOutput o) throws IOException
	{
		final byte[] data = toJSONString().getBytes(StandardCharsets.UTF_8);
		o.writeInt(data.length);
		o.write(data);
	}

	public void p4pCacheDeserialize(DataInput i) throws Throwable
	{
		final byte[] data = new byte[i.readInt()];
		i.readFully(data);
		mAdverts = new JSONArray(new String(data, StandardCharsets.UTF_8));
	}
}
