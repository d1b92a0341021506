/*
 * Routes named events to receivers: register and unregister change a shared map under the class
 * lock, and post hands delivery to the main looper.
 */
package com.obnomex.events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event queue by name: posts are delivered to the registered receivers on the main thread.
 */
public class EV {

	private static final Map<String, List<EvReceiver>> mReceivers = new HashMap<String, List<EvReceiver>>();

	public static synchronized void register(String aEvent, EvReceiver aReceiver) {
		List<EvReceiver> list = mReceivers.get(aEvent);
		if (list == null) {
			list = new ArrayList<EvReceiver>();
			mReceivers.put(aEvent, list);
		}
		// A receiver is kept once per event name; repeated registrations are ignored.
		if (!list.contains(aReceiver))
			list.add(aReceiver);
	}

	public static synchronized void unregister(String aEvent, EvReceiver aReceiver) {
		final List<EvReceiver> list = mReceivers.get(aEvent);
		if (list != null)
			list.remove(aReceiver);
	}

	/**
	 * Returns at once from any thread; receivers run later on the main thread, and an event with
	 * no list at that time is dropped.
	 */
	public static void post(final String aEvent, final Object aParam) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final List<EvReceiver> list;
				synchronized (EV.class) {
					final List<EvReceiver> registered = mReceivers.get(aEvent);
					if (registered == null)
						return;
					// A snapshot taken under the lock lets receivers register or unregister while
					// being called without changing this loop.
					list = new ArrayList<EvReceiver>(registered);
				}
				for (EvReceiver r : list)
					r.uiEvent(aEvent, aParam);
			}
		});
	}
}
