package com.obnomex.p4p.tmgs;

/**
 * Stand-in: the TMGS service is not rebuilt; the manager only keeps the app's callback.
 */
public class TMGSManager {

	private static TMGSAppCallback mCallback;

	public static void init(TMGSAppCallback callback) {
		mCallback = callback;
	}
}
