/*
 * Sets up the app in its main process: settings, the encrypted cache, configuration and payments,
 * then tracks the current activity and how many activities are started. Creation of the main
 * activity starts a load of the app state on a worker thread; the result is applied on the main
 * thread, where it is checked against the stored app id and then passed through the subclass hooks
 * for regions, places, archive and subscription. When the first activity starts again after all
 * had stopped, an invalidated state is reloaded.
 */
package com.obnomex.p4p;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obnomex.events.EV;
import com.obnomex.p4p.model.AboModel;
import com.obnomex.p4p.model.ArchiveModel;
import com.obnomex.p4p.model.MainJSON;
import com.obnomex.p4p.model.P4PCache;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.p4p.model.PdfPlaces;
import com.obnomex.p4p.pdfmedia.PdfMediaManager;
import com.obnomex.paylib.PayLib;
import com.obnomex.util.TextUtils;
import com.obnomex.util.download.zip.ZipDir;
import com.obnomex.util.download.zip.ZipDlManager;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Application base of the p4p framework: settings, cache, app state and the activity lifecycle.
 */
public abstract class App extends Application implements ZipDlManager.Listener {

	public static int DEFAULT_AUTO_DELETE_OLD_PDFS_DAYS = 14;
	/**
	 * Passed to P4PCache.init and used again when the older cache store is opened.
	 */
	public static final byte[] CACHE_PASS = "p4p.cache".getBytes();

	private static App mSingleton;

	private AppState mState;
	private final AboModel mAboModel = new AboModel();
	private P4PActivity mCurrActivity;
	/**
	 * Activities started and not yet stopped; 0 means no activity is visible.
	 */
	private int mStartedActivities = 0;

	public static App get() {
		return mSingleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSingleton = this;
		// Other processes keep only the singleton; settings, cache and lifecycle tracking are
		// skipped there, so Settings.get() stays null in them.
		if (!getAppMainProcessName().equals(Application.getProcessName()))
			return;

		new Settings(this);
		// Runs before the cache is opened, so settings it changes, such as supported languages,
		// choose the country code the cache is keyed by.
		afterInitSettings();
		P4PCache.init("p4pcache", Settings.get().getCountryCode(), CACHE_PASS);
		P4PCache.get().load();

		final C config = setupConfig();
		if (config != null)
			C.get = config;
		PayLib.initNoPayments(this);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof P4PActivity)
					mCurrActivity = (P4PActivity) activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Only the step from 0 to 1 counts as activation, and any invalidated state is
				// reloaded first; with two activities started and then both stopped, deactivation
				// fires once, at 0.
				if (++mStartedActivities == 1) {
					if (mState != null && mState.isInvalidated())
						fireAppInit();
					onAppActivated();
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				if (activity instanceof P4PActivity)
					mCurrActivity = (P4PActivity) activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (--mStartedActivities == 0)
					onAppDeactivated();
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Cleared only when the destroyed activity is the current one, so a reference to a
				// newer activity survives.
				if (activity == mCurrActivity)
					mCurrActivity = null;
			}
		});
	}

	public void mainActivityOnCreate(P4PActivity activity) {
		mCurrActivity = activity;
		// The subclass setup runs before the state load starts.
		initOnMainActivityCreate();
		fireAppInit();
	}

	/**
	 * Builds the app state off the main thread: from the backend, or from the cache when the
	 * backend can't be read. The hooks then run on the main thread.
	 */
	public void fireAppInit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AppState state = loadState();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						appInitLoaded(state);
					}
				});
			}
		}).start();
	}

	/**
	 * The state from the backend, saved to the cache, else from the cache; no hook runs.
	 * Called off the main thread.
	 */
	public AppState loadState() {
		final P4PCache cache = P4PCache.get();
		try {
			// Any Throwable from reading, parsing or saving leads to the cached values, with the
			// restored flag set.
			final MainJSON main = MainJSON.parse(readUrl(C.get.BASE_URL + "/main.json"));
			final PdfPlaces places = PdfPlaces.fromJSON(readUrl(C.get.BASE_URL + "/pdfplaces.json"), Settings.get().getCountryCode());
			cache.put(main);
			cache.put(places);
			// Local time as year-month-day and hours:minutes:seconds on a 24-hour clock.
			cache.putPdfPlacesUpdate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			cache.save();
			return new AppState(main, places, false);
		} catch (Throwable t) {
			// The cache may hold nothing, so places can be null; appInitLoaded then stops early.
			return new AppState(cache.getMainJson(), cache.getPdfPlaces(), true);
		}
	}

	private static String readUrl(String url) throws Exception {
		return TextUtils.loadText(new URL(url).openStream());
	}

	private void appInitLoaded(AppState state) {
		// Stored before the check below, so even a state without places becomes current.
		mState = state;
		if (state.getPdfPlaces() == null)
			return; // nothing from the backend nor from the cache

		final String currentId = (state.getMainJSON() == null) ? null : state.getMainJSON().getParameter("appId");
		final String storedId = Settings.get().getAppId();
		// Only a change between two known ids blocks: with none stored the current id is saved
		// below, and with none sent the stored one is kept.
		if (storedId != null && currentId != null && !storedId.equals(currentId)) {
			state.setStatusCode(AppState.STATUS_OLD_APP_ID);
			// The dialog is shown only if an activity is current; the state stays
			// STATUS_OLD_APP_ID and the region, places, archive and subscription hooks are
			// skipped.
			if (mCurrActivity != null)
				mCurrActivity.showBlockingProgressDialog();
			appIdGetOldIdFromUserOrUnregister(storedId);
			return;
		}
		if (currentId != null)
			Settings.get().setAppId(currentId);

		// Each hook may return a different state, which becomes current; the archive is built from
		// the processed places.
		mState = setupRegionals(state);
		mState = processPdfPlaces(mState);
		onArchivModelLoaded(new ArchiveModel(mState.getPdfPlaces()));
		onAboModelLoaded(abo());
		mState.setStatusCode(AppState.STATUS_READY);
	}

	// ////////
	// hooks
	// ////////
	protected void afterInitSettings() {
	}

	protected abstract String getAppMainProcessName();

	/**
	 * @return a configuration replacing C.get, or null to keep it
	 */
	protected abstract C setupConfig();

	protected abstract void initOnMainActivityCreate();

	public abstract void appIdGetOldIdFromUserOrUnregister(String oldId);

	public abstract void appIdUnregisterCompleted(boolean success);

	public abstract AppState setupRegionals(AppState state);

	public abstract AppState processPdfPlaces(AppState state);

	protected void onArchivModelLoaded(ArchiveModel archivModel) {
	}

	protected abstract void onAboModelLoaded(AboModel aboModel);

	public abstract boolean isLoggedIn();

	protected abstract void onAppActivated();

	protected abstract void onAppDeactivated();

	// ////////
	// access
	// ////////
	public void fireDocAccessUpdated() {
		EV.post("evDocAccessUpdated", null);
	}

	/**
	 * Adds each restored payment to the abo model.
	 *
	 * @return true when any payment was restored
	 */
	public synchronized boolean restoreAbosFromList(List<Platform.PaymentsResult> payments, AppState state, AboModel aboModel, ArchiveModel archiveModel, boolean ignorePaymentType, boolean setupProbeAbo) {
		// Payments are added in list order; an empty list adds nothing and gives false.
		for (Platform.PaymentsResult p : payments)
			aboModel.addRestoredPayment(p);
		return !payments.isEmpty();
	}

	// ////////
	// getters
	// ////////
	public AppState getState() {
		return mState;
	}

	public AboModel abo() {
		return mAboModel;
	}

	public P4PActivity getCurrActivity() {
		return mCurrActivity;
	}

	/**
	 * A random id for this installation, kept in the preferences.
	 */
	public String getUDID() {
		// Made once per install and then reused; the first call generates a UUID and saves it with
		// apply, which writes in the background.
		final SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).apply();
		}
		return udid;
	}

	public ZipDir getZipDirForDoc(PdfDocument doc) {
		// The document id in decimal is the key, so id 42 gives "42"; the zip url, modified time
		// and size go to the manager with it.
		return PdfMediaManager.getZipDlManager().getZipDir(Integer.toString(doc.getId()), doc.getZipUrl(), doc.getModified(), doc.getZipSize());
	}

	public PendingIntent getSimpleAppStartPendingIntent(Bundle extras) {
		final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (extras != null)
			intent.putExtras(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a later call replace the extras of an
		// earlier pending intent for the same launch intent; FLAG_IMMUTABLE stops receivers from
		// changing it.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
