package com.obnomex.epaper;

import com.obnomex.p4p.tmgs.TMGSAppCallback;

/**
 * Tells the TMGS manager when an app session starts and ends.
 */
public class BaseTMGSAppCallback implements TMGSAppCallback {

	private boolean mSessionActive = false;

	@Override
	public void appSessionStarted() {
		mSessionActive = true;
	}

	@Override
	public void appSessionEnded() {
		mSessionActive = false;
	}

	public boolean isSessionActive() {
		return mSessionActive;
	}
}
