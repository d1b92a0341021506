/*
 * Holds one value read from string resources; create() must run once App.get() is set, before get
 * is read.
 */
package com.obnomex.epaper;

import com.obnomex.p4p.App;

/**
 * Constants read from the app's resources.
 */
public class Consts {

	public static Consts get;

	public final String WEEKLI_API_SECRET;

	private Consts() {
		WEEKLI_API_SECRET = App.get().getString(R.string.weekli_api_secret);
	}

	public static void create() {
		get = new Consts();
	}
}
