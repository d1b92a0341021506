/*
 * Builds one place from its JSON object, creating a PdfDocument for each "pdfDocuments" entry that
 * points back to this place; cover URL and cover version come from the document released last.
 */
package com.obnomex.p4p.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place: a named group of documents.
 */
public class PdfGroup
{
	protected int mId;
	protected String mName;
	protected List<PdfDocument> mDocuments = new ArrayList<PdfDocument>();

	public PdfGroup(JSONObject pObject) throws JSONException
	{
		mId = pObject.getInt("id");
		mName = pObject.optString("name");
		// A missing "pdfDocuments" array makes the constructor throw, while a missing name just
		// gives an empty string.
		final JSONArray docs = pObject.getJSONArray("pdfDocuments");
		for (int i = 0; i < docs.length(); ++i)
			mDocuments.add(new PdfDocument(docs.getJSONObject(i), this));
	}

	/**
	 * The document with the newest release date, null without documents.
	 */
	public PdfDocument getLatestDoc()
	{
		PdfDocument ret = null;
		for (PdfDocument doc : mDocuments)
		{
			// Only a strictly later date replaces the pick, so on equal dates the first listed
			// document wins; unparsable dates are the epoch and lose to any later date.
			if ((ret == null) || doc.getReleaseDate().after(ret.getReleaseDate()))
				ret = doc;
		}
		return ret;
	}

	/**
	 * The cover of the latest document, null without documents.
	 */
	public String getCoverUrl(boolean pIsRetina)
	{
		final PdfDocument latest = getLatestDoc();
		return (latest == null) ? null : latest.getCoverUrl(pIsRetina);
	}

	public String getCoverVersion()
	{
		final PdfDocument latest = getLatestDoc();
		return (latest == null) ? null : latest.getCoverVersion();
	}

	// /////////
	// getters
	// /////////
	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public List<PdfDocument> getDocuments()
	{
		return mDocuments;
	}
}
