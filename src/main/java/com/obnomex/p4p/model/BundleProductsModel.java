package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;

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

	// P4PCache.save() and its getters keep it as text: never (de)serialized here
	public void p4pCacheSerialize(DataOutput o) {}

	public void p4pCacheDeserialize(DataInput i) {}
}
