/*
 * Tracks the main region as the first group of the loaded places and tells BaseApp when its id
 * changes.
 */
package com.obnomex.epaper.model;

import com.obnomex.epaper.BaseApp;
import com.obnomex.p4p.AppState;
import com.obnomex.p4p.model.AboModel;
import com.obnomex.p4p.model.DocAccess;
import com.obnomex.p4p.model.PdfGroup;
import com.obnomex.p4p.model.PdfPlaces;

/**
 * The user's region: the first place of the loaded PDF places.
 */
public class BaseRegionModel implements DocAccess {

	private PdfGroup mMainGroup;

	public void setupRegionals(AppState state) {
		final PdfPlaces places = state.getPdfPlaces();
		// No places or no groups give null; ids are compared with -1 standing for none, so going
		// from group 7 to none compares 7 with -1 and counts as a change.
		final PdfGroup main = (places == null || places.getGroups().isEmpty()) ? null : places.getGroups().get(0);
		final int oldId = (mMainGroup == null) ? -1 : mMainGroup.getId();
		final int newId = (main == null) ? -1 : main.getId();
		mMainGroup = main;
		if (oldId != newId) {
			BaseApp.get().onRegionChanged(this, main);
		}
	}

	/**
	 * Registers the region as temporary document access.
	 */
	public void setupProbeAbo(AboModel abo) {
		// The model itself is added, so the subscription model consults it as document access.
		abo.addTmpDocAccess(this);
	}

	public PdfGroup getMainGroup() {
		return mMainGroup;
	}
}
