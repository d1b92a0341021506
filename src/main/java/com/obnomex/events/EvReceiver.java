package com.obnomex.events;

/**
 * Receives the events posted through {@link EV}, on the main thread.
 */
public interface EvReceiver {

	/**
	 * @return true when the event was handled
	 */
	boolean uiEvent(String aEvent, Object aParam);
}
