package com.obnomex.p4p.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The places (groups) of one country with their documents. The JSON is an object keyed by
 * country code, each an array of places. The cache keeps the source JSON and the country code and
 * parses them again.
 */
public class PdfPlaces implements P4PCache.P4PCacheable
{
	protected String mJSON;
	protected String mCountryCode;
	protected List<PdfGroup> mGroups = new ArrayList<PdfGroup>();
	protected List<PdfDocument> mAllDocs = new ArrayList<PdfDocument>();

	public PdfPlaces()
	{
		// empty, filled by fromJSON or p4pCacheDeserialize
	}

	/**
	 * Throws when the JSON is broken or holds no places for pCountryCode.
	 */
	public static PdfPlaces fromJSON(String pJSON, String pCountryCode) throws JSONException
	{
		final PdfPlaces ret = new PdfPlaces();
		ret.parse(pJSON, pCountryCode);
		return ret;
	}

	private void parse(String pJSON, String pCountryCode) throws JSONException
	{
		final JSONArray places = new JSONObject(pJSON).getJSONArray(pCountryCode);
		final List<PdfGroup> groups = new ArrayList<PdfGroup>();
		final List<PdfDocument> docs = new ArrayList<PdfDocument>();
		for (int i = 0; i < places.length(); ++i)
		{
			final PdfGroup group = new PdfGroup(places.getJSONObject(i));
			groups.add(group);
			docs.addAll(group.getDocuments());
		}
		mJSON = pJSON;
		mCountryCode = pCountryCode;
		mGroups = groups;
		mAllDocs = docs;
	}

	public PdfGroup findGroupById(int pId)
	{
		for (PdfGroup group : mGroups)
		{
			if (group.getId() == pId)
				return group;
		}
		return null;
	}

	public PdfDocument findDocumentById(int pId)
	{
		for (PdfDocument doc : mAllDocs)
		{
			if (doc.getId() == pId)
				return doc;
		}
		return null;
	}

	public List<PdfGroup> getGroups()
	{
		return mGroups;
	}

	/**
	 * The documents of all places, place by place.
	 */
	public List<PdfDocument> getAllDocs()
	{
		return mAllDocs;
	}

	// //////////
	// cache
	// //////////
	public void p4pCacheSerialize(DataOutput o) throws IOException
	{
		o.writeUTF(mCountryCode);
		final byte[] json = mJSON.getBytes(StandardCharsets.UTF_8);
		o.writeInt(json.length);
		o.write(json);
	}

	public void p4pCacheDeserialize(DataInput i) throws Throwable
	{
		final String countryCode = i.readUTF();
		final byte[] json = new byte[i.readInt()];
		i.readFully(json);
		parse(new String(json, StandardCharsets.UTF_8), countryCode);
	}
}
