package com.obnomex.p4p.tmgs;

/**
 * The app's side of a TMGS session.
 */
public interface TMGSAppCallback {

	void appSessionStarted();

	void appSessionEnded();
}
