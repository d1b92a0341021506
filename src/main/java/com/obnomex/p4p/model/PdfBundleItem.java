/*
 * Holds one bundle element read from JSON, which points at a group, a document or both by id.
 * isValid resolves those ids against a PdfPlaces and stores the found group and document, which
 * the cover and getter methods then read.
 */
package com.obnomex.p4p.model;

import org.json.JSONObject;

public class PdfBundleItem
{
	protected int mLatestSingleIssue;
	protected int mPdfDocumentId;
	protected int mPdfGroupId;
	protected int mSubscriptionPeriod;
	protected double mWebPrice;
	protected String mProductId;


	protected PdfDocument mDoc;
	protected PdfGroup mPdfGroup;

	public PdfBundleItem(JSONObject object)
	{
		mLatestSingleIssue = object.optInt("latestSingleIssue", -1);
		mPdfDocumentId = object.optInt("pdfDocumentId", -1);
		// The group id is read from the "pdfPlaceId" field.
		mPdfGroupId = object.optInt("pdfPlaceId", -1);
		mSubscriptionPeriod = object.optInt("subscriptionPeriod", -1);
		mWebPrice = object.optDouble("webPrice", -1.0);
		// Null, not empty, when productId is absent.
		mProductId = object.optString("productId", null);
	}

	/**
	 * The document's cover is preferred over the group's; both references stay null until isValid
	 * has run.
	 */
	public String getCoverUrl(boolean pIsRetina)
	{
		if (mDoc != null)
		{
			return mDoc.getCoverUrl(pIsRetina);
		}
		if (mPdfGroup != null)
		{
			return mPdfGroup.getCoverUrl(pIsRetina);
		}
		return null;
	}

	public String getCoverVersion()
	{
		if (mDoc != null)
		{
			return mDoc.getCoverVersion();
		}
		if (mPdfGroup != null)
		{
			return mPdfGroup.getCoverVersion();
		}
		return null;
	}

	/**
	 * A group id of zero or more must resolve, and the group's latest document is then bound; a
	 * missing one fails only when latestSingleIssue is positive. A document id of zero or more
	 * must also resolve, and it replaces the group's document. Ids of -1 skip their checks, so an
	 * element with neither id is valid.
	 */
	public boolean isValid(PdfPlaces pPlaces)
	{
		if (mPdfGroupId >= 0)
		{
			mPdfGroup = pPlaces.findGroupById(mPdfGroupId);
			if (mPdfGroup == null)
				return false;
			mDoc = mPdfGroup.getLatestDoc();
			if ((mLatestSingleIssue > 0) && (mDoc == null))
				return false;
		}
		if (mPdfDocumentId >= 0)
		{
			mDoc = pPlaces.findDocumentById(mPdfDocumentId);
			if (mDoc == null)
			{
				return false;
			}
		}
		return true;
	}

	// ////////
	// getter
	// ////////

	public int getLatestSingleIssue()
	{
		return mLatestSingleIssue;
	}

	public PdfDocument getPdfDocument()
	{
		return mDoc;
	}

	public int getPdfDocumentId()
	{
		return mPdfDocumentId;
	}

	public PdfGroup getPdfGroup()
	{
		return mPdfGroup;
	}

	public int getPdfGroupId()
	{
		return mPdfGroupId;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public int getSubscriptionPeriod()
	{
		return mSubscriptionPeriod;
	}

	public long getUniqueId()
	{
		// group id in the high 32 bits, document id in the low 32 bits
		return ((long) mPdfGroupId << 32 | ((long) mPdfDocumentId & 0xFFFFFFFFL));
	}

	public double getWebPrice()
	{
		return mWebPrice;
	}

	public boolean isAbo()
	{
		// Only a period above 1 counts as a subscription; 1 and the missing value -1 do not.
		return (mSubscriptionPeriod > 1);
	}


}
