package com.obnomex.epaper.model;

import android.content.Context;

/**
 * Stand-in: the tracking service is not rebuilt; nothing is sent.
 */
public class P4PAnalyticsTrackingManager {

	public P4PAnalyticsTrackingManager(Context ctx) {
	}
}
