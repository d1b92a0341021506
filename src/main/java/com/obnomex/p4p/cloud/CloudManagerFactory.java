package com.obnomex.p4p.cloud;

import android.content.Context;

/**
 * Makes the client of the cloud store.
 */
public class CloudManagerFactory {

	public CloudManager create(Context context) {
		return new CloudManager(context);
	}
}
