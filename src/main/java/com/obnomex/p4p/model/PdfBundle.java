/*
 * Parses one bundle from a JSON object into plain fields and a list of PdfBundleItem elements,
 * then ties those elements to the documents and groups they point at. getItems(places) checks each
 * element against a PdfPlaces, keeps the valid ones and remembers the first valid element that has
 * both a document and a group as the purchase target. The purchase getters run that check on
 * demand against the app state's places. Two comparators order bundles by newest release date or
 * by title.
 */
package com.obnomex.p4p.model;

import com.obnomex.p4p.App;
import com.obnomex.p4p.C;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfBundle
{
	protected final SimpleDateFormat mSdfTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Day/month/two-digit year. When parsing fails the release date falls back to the epoch, so it
	 * is never null and the release-date comparator can always compare it.
	 */
	protected final SimpleDateFormat mSdf = new SimpleDateFormat("dd/MM/yy");

	protected int mAvailable;
	protected int mCategoryId;
	protected String mCategory;

	protected String mSlug;

	protected String mCoverUrlSuffix;
	protected String mCoverModified;
	protected Date mCoverModifiedDate;
	protected String mDescription;
	protected String mFormat;
	protected int mId;
	protected String mInfoText;
	protected String mLanguage;
	protected String mLanguageCode;
	protected int mLanguageId;
	protected String mProductId;
	protected String mPublisher;
	protected String mRedAlertText;
	protected String mReleaseDateStr;
	protected String mReleaseDateFullStr;
	protected Date mReleaseDateFull;
	protected String mTitle;
	protected double mWebPrice;
	protected List<PdfBundleItem> mItems;

	/**
	 * Set by getItems as a side effect; null until a call with non-null places finds a valid
	 * element that has both a document and a group.
	 */
	protected PdfDocument mPurchasePdfDocument;
	protected PdfGroup mPurchasePdfGroup;


	public PdfBundle(JSONObject pBundleObject) throws JSONException
	{
		// Missing numbers default to 0 for available and -1 for ids and price; a missing string
		// comes back from optString as an empty string, not null.
		mAvailable = pBundleObject.optInt("available", 0);
		mCategoryId = pBundleObject.optInt("categoryId", -1);
		mCategory = pBundleObject.optString("category");

		mSlug = pBundleObject.optString("slug", "");

		mCoverUrlSuffix = pBundleObject.optString("cover");
		mCoverModified = pBundleObject.optString("coverModified");
		try
		{
			// On failure, including an empty coverModified, the date stays null.
			mCoverModifiedDate = mSdfTimestamp.parse(mCoverModified);
		} catch (Throwable ex)
		{
			// ignore
		}
		mDescription = pBundleObject.optString("description");
		mFormat = pBundleObject.optString("format");
		mId = pBundleObject.optInt("id", -1);
		mInfoText = pBundleObject.optString("infoText");
		mLanguageCode = pBundleObject.optString("languageCode");
		mLanguage = pBundleObject.optString("language");
		mLanguageId = pBundleObject.optInt("languageId", -1);
		mProductId = pBundleObject.optString("productId");
		mPublisher = pBundleObject.optString("publisher");
		mRedAlertText = pBundleObject.optString("redAlertText");
		mReleaseDateStr = pBundleObject.optString("release_date");
		mReleaseDateFullStr = pBundleObject.optString("release_date_full");
		try
		{
			mReleaseDateFull = mSdf.parse(mReleaseDateFullStr);
		} catch (Throwable ex)
		{
			mReleaseDateFull = new Date(0);
		}
		mTitle = pBundleObject.optString("title");
		mWebPrice = pBundleObject.optDouble("webPrice", -1.0);
		// Without an "elements" array mItems stays null, and isEmpty() is true. getItems with
		// non-null places relies on it being set.
		final JSONArray items = pBundleObject.optJSONArray("elements");
		if (items != null)
		{
			mItems = new ArrayList<PdfBundleItem>();
			for (int i = 0; i < items.length(); ++i)
			{
				final PdfBundleItem currentItem = new PdfBundleItem(items.getJSONObject(i));
				mItems.add(currentItem);
			}
		}
	}


	public String getCoverUrl(boolean pIsRetina)
	{
		// The URL is the base URL, then "/pdf/", then the cover suffix; pIsRetina does not change
		// it.
		return C.get.BASE_URL + "/pdf/" + mCoverUrlSuffix;
	}

	/**
	 * Example: for elements A (invalid), B (valid, document only) and C (valid, document and
	 * group), the result is [B, C] and C becomes the purchase target. Only the document is cleared
	 * first, so the check below stays true until a pair is found, and then both fields are
	 * overwritten together.
	 */
	public List<PdfBundleItem> getItems(PdfPlaces pPlaces)
	{
		if (pPlaces == null)
			return mItems; // without places the items can't be validated
		mPurchasePdfDocument = null;
		final List<PdfBundleItem> ret = new ArrayList<PdfBundleItem>();
		for (int i = 0; i < mItems.size(); ++i)
		{
			final PdfBundleItem pbi = mItems.get(i);
			if (pbi.isValid(pPlaces))
			{
				if ((mPurchasePdfDocument == null) || (mPurchasePdfGroup == null))
				{
					final PdfDocument doc = pbi.getPdfDocument();
					if (doc != null)
					{
						final PdfGroup grp = pbi.getPdfGroup();
						if (grp != null)
						{
							// this is the product
							mPurchasePdfDocument = doc;
							mPurchasePdfGroup = grp;
						}
					}
				}
				ret.add(pbi);
			}
			else
			{
				// this element points to non-existing
				// digital content
			}
		}
		return ret;
	}
	
	

	/**
	 * When unset, getItems runs against the app state's places to fill it, and any exception there
	 * is swallowed. A bundle without a valid element that has both a document and a group keeps
	 * returning null and repeats the check on each call.
	 */
	public PdfDocument getPurchaseDocument()
	{
		if (mPurchasePdfDocument == null)
		{
			try
			{
				// trigger preloading this variable
				getItems(App.get().getState()
					.getPdfPlaces());
			} catch (Throwable ex)
			{
				// ignore
			}
		}
		return mPurchasePdfDocument;
	}

	/**
	 * Same on-demand fill as getPurchaseDocument, returning the group half of the pair.
	 */
	public PdfGroup getPurchaseGroup()
	{
		if (mPurchasePdfGroup == null)
		{
			try
			{
				//trigger preloading this variable
				getItems(App.get().getState().getPdfPlaces());
			} catch (Throwable ex)
			{
				// ignore
			}
		}

		return mPurchasePdfGroup;
	}

	public boolean isEmpty()
	{
		return mItems == null || mItems.isEmpty();
	}

	// /////////
	// getters
	// /////////
	public int getAvailable()
	{
		return mAvailable;
	}

	public String getCategory()
	{
		return mCategory;
	}

	public int getCategoryId()
	{
		return mCategoryId;
	}

	public String getCoverModified()
	{
		return mCoverModified;
	}

	public Date getCoverModifiedDate()
	{
		return mCoverModifiedDate;
	}

	public String getCoverUrlSuffix()
	{
		return mCoverUrlSuffix;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getFormat()
	{
		return mFormat;
	}

	public int getId()
	{
		return mId;
	}

	public String getInfoText()
	{
		return mInfoText;
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	public String getLanguageCode()
	{
		return mLanguageCode;
	}

	public int getLanguageId()
	{
		return mLanguageId;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getPublisher()
	{
		return mPublisher;
	}

	public String getRedAlertText()
	{
		return mRedAlertText;
	}

	public Date getReleaseDateFull()
	{
		return mReleaseDateFull;
	}

	public String getReleaseDateFullStr()
	{
		return mReleaseDateFullStr;
	}

	public String getReleaseDateStr()
	{
		return mReleaseDateStr;
	}

	public String getSlug()
	{
		return mSlug;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public double getWebPrice()
	{
		return mWebPrice;
	}


	// ///////////
	// sorting
	// ///////////
	public static Comparator<PdfBundle> RELEASE_DATE_COMPARATOR = new Comparator<PdfBundle>()
	{
		// Newest release date first, because p2 is compared with p1; equal dates, including two
		// epoch fallbacks, are ordered by title.
		public int compare(PdfBundle p1, PdfBundle p2)
		{
			final int ret = p2.getReleaseDateFull().compareTo(p1.getReleaseDateFull());
			if (ret == 0)
				return NAME_AZ_COMPARATOR.compare(p1, p2);
			return ret;
		}

	};

	public static Comparator<PdfBundle> NAME_AZ_COMPARATOR = new Comparator<PdfBundle>()
	{
		public int compare(PdfBundle p1, PdfBundle p2)
		{
			// Collator.getInstance() uses the default locale, so titles sort by that locale's
			// rules rather than raw char codes.
			return Collator.getInstance().compare(p1.getTitle(), p2.getTitle());
		}
	};
}
