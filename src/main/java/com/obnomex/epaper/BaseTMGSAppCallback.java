package com.obnomex.epaper;

import com.obnomex.p4p.tmgs.TMGSAppCallback;

/**
 * Tells TMGS when an app session starts and ends. The TMGS service is not rebuilt (see
 * TMGSManager), so there is no one to tell.
 */
public class BaseTMGSAppCallback implements TMGSAppCallback {

	@Override
	public void appSessionStarted() {
	}

	@Override
	public void appSessionEnded() {
	}
}
