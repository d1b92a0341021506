package com.obnomex.p4p.model;

import com.obnomex.p4p.C;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One issue of a place, parsed from a "pdfDocuments" entry.
 */
public class PdfDocument
{
	protected int mId;
	protected Date mReleaseDate;
	protected String mCover;
	protected String mCoverModified;
	protected String mZip;
	protected long mZipSize;
	protected String mModified;
	protected PdfGroup mGroup;

	public PdfDocument(JSONObject pObject, PdfGroup pGroup) throws JSONException
	{
		mId = pObject.getInt("id");
		try
		{
			mReleaseDate = new SimpleDateFormat("yyyy-MM-dd").parse(pObject.optString("releaseDate"));
		} catch (Throwable ex)
		{
			// as PdfBundle: an unparsable date falls back to the epoch
			mReleaseDate = new Date(0);
		}
		mCover = pObject.optString("cover");
		mCoverModified = pObject.optString("coverModified");
		mZip = pObject.optString("zip");
		mZipSize = pObject.optLong("zipSize", 0);
		mModified = pObject.optString("modified");
		mGroup = pGroup;
	}

	public String getCoverUrl(boolean pIsRetina)
	{
		return C.get.BASE_URL + "/pdf/" + mCover;
	}

	public String getZipUrl()
	{
		return C.get.BASE_URL + "/pdf/" + mZip;
	}

	// /////////
	// getters
	// /////////
	public int getId()
	{
		return mId;
	}

	public Date getReleaseDate()
	{
		return mReleaseDate;
	}

	public String getCoverVersion()
	{
		return mCoverModified;
	}

	public long getZipSize()
	{
		return mZipSize;
	}

	/**
	 * The tag of the document's ZipDir: a change means the zip must be downloaded again.
	 */
	public String getModified()
	{
		return mModified;
	}

	public PdfGroup getGroup()
	{
		return mGroup;
	}
}
