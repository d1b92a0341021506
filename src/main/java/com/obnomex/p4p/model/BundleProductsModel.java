package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bundle products: a JSON array, kept as parsed. P4PCache keeps it as JSON text.
 */
public class BundleProductsModel implements P4PCache.P4PCacheable
{
	protected JSONArray mProducts;

	private BundleProductsModel()
	{
		// empty
	}

	/**
	 * pPlaces is not needed by the plain model: the products are kept as they are.
	 */
	public static BundleProductsModel fromJSON(String pJSON, PdfPlaces pPlaces) throws JSONException
	{
		final BundleProductsModel ret = new BundleProductsModel();
		ret.mProducts = new JSONArray(pJSON);
		return ret;
	}

	public String toJSONString()
	{
		return mProducts.toString();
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
		mProducts = new JSONArray(new String(data, StandardCharsets.UTF_8));
	}
}
