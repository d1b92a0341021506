package com.obnomex.epaper.model;

import android.content.Context;

/**
 * Stand-in: the tracking service is not rebuilt; nothing is sent.
 */
public class IVW {

	public IVW(Context ctx) {
	}
}
