package com.obnomex.p4p.model;

/**
 * The archive: the places with their documents.
 */
public class ArchiveModel
{
	protected PdfPlaces mPdfPlaces;

	public ArchiveModel(PdfPlaces pPdfPlaces)
	{
		mPdfPlaces = pPdfPlaces;
	}

	public PdfPlaces getPdfPlaces()
	{
		return mPdfPlaces;
	}
}
