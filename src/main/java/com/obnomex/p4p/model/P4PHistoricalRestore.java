/*
 * Wraps a PdfPlaces parsed from JSON with the current settings' country code, and reports itself
 * empty when that places object is missing or has no documents.
 */
package com.obnomex.p4p.model;

import com.obnomex.p4p.Settings;

public class P4PHistoricalRestore
{
	private PdfPlaces mPdfPlaces;

	private P4PHistoricalRestore()
	{
		// empty
	}

	/**
	 * Any parse failure yields null rather than an exception.
	 */
	public static P4PHistoricalRestore fromJSON(String pJSON)
	{
		try
		{
			final P4PHistoricalRestore ret = new P4PHistoricalRestore();
			ret.mPdfPlaces = PdfPlaces.fromJSON(pJSON, Settings.get().getCountryCode());
			return ret;
		} catch (Throwable ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public boolean isEmpty()
	{
		return ((mPdfPlaces == null) || mPdfPlaces.getAllDocs().isEmpty());
	}


	public PdfPlaces getPdfPlaces()
	{
		return mPdfPlaces;
	}
}
