/*
 * Drives AutoDownloadService with intents carrying an autodownload flag and a JSON payload of
 * document and place ids, and checks the notifications it posts and which document zips become
 * READY. Network state is faked through the shadowed ConnectivityManager, where a negative type
 * means no active network. One test starts without any activity, so the service has to load the
 * places itself; the others start the app first.
 */
package com.obnomex.p4p.autodownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obnomex.epaper.R;
import com.obnomex.epaper.TestBackend;
import com.obnomex.p4p.App;
import com.obnomex.p4p.C;
import com.obnomex.p4p.model.P4PCache;
import com.obnomex.p4p.model.PdfPlaces;
import com.obnomex.util.download.zip.ZipDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadServiceTest
{
	/**
	 * Document 12 is requested by id and place 5 by id; a place stands for its latest document,
	 * which is 101 in the stub data.
	 */
	private static final String PAYLOAD = "{\"download\":{\"pdfDocumentIds\":[12],\"pdfPlaceIds\":[5]}}";

	private Application mApp;
	private NotificationManager mNm;

	private void startApp(int networkType) throws Exception
	{
		init(TestBackend.startApp().getApplication(), networkType);
	}

	private void init(Application app, int networkType)
	{
		mApp = app;
		mNm = mApp.getSystemService(NotificationManager.class);
		setNetwork(networkType);
	}

	private void setNetwork(int type)
	{
		shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void push(String autodownload, String payload)
	{
		Intent push = new Intent().putExtra("autodownload", autodownload).putExtra("payload", payload);
		// startCommand runs onStartCommand right away with flags 0 and start id 1, so any
		// notification is already posted when push returns.
		Robolectric.buildService(AutoDownloadService.class, push).create().startCommand(0, 1);
	}

	private Notification notification()
	{
		return shadowOf(mNm).getAllNotifications().get(0);
	}

	private String text(int res)
	{
		return mApp.getString(res);
	}

	/**
	 * NOT_PRESENT until the places are in the cache.
	 */
	private static int status(int docId)
	{
		PdfPlaces places = P4PCache.get().getPdfPlaces();
		// The document lookup needs the cached places; until the service has saved them this
		// reports NOT_PRESENT instead of failing on null places.
		return places == null ? ZipDir.NOT_PRESENT : App.get().getZipDirForDoc(places.findDocumentById(docId)).getStatus();
	}

	@Test
	public void triggerPushDownloadsDocumentsAndLatestOfPlaces() throws Exception
	{
		// the push starts the process: no main activity has loaded the state
		C.get.BASE_URL = TestBackend.url();
		init(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
		// holds the action where it saves the places it loaded
		synchronized (P4PCache.get())
		{
			push("1", PAYLOAD);
			// Read while the cache lock is held, the notification still shows the initializing
			// text; after release, the wait below needs both zips READY and every notification
			// gone.
			Notification n = notification();
			assertEquals("auto_download_channel_01", n.getChannelId());
			assertEquals(NotificationManager.IMPORTANCE_LOW, mNm.getNotificationChannel(n.getChannelId()).getImportance());
			assertEquals(text(R.string.autoDownloadNotifyInitializing), n.extras.getString(Notification.EXTRA_TEXT));
		}
		TestBackend.waitFor(() -> status(12) == ZipDir.READY && status(101) == ZipDir.READY && shadowOf(mNm).size() == 0);
	}

	@Test
	public void noTriggerOrNoProperNetworkDownloadsNothing() throws Exception
	{
		startApp(ConnectivityManager.TYPE_MOBILE);
		// A flag of "0" is not a trigger, so no notification is posted at all.
		push("0", PAYLOAD);
		assertEquals(0, shadowOf(mNm).size());

		push("1", PAYLOAD);
		// On mobile data with the default settings the service stops with the WiFi-only text;
		// after setDefaultSettings(true, true) and with no network at all, the text becomes the
		// plain no-network one.
		assertEquals(text(R.string.autoDownloadNotifyInitFailedNoProperNetworkWiFiOnly), notification().extras.getString(Notification.EXTRA_TEXT));
		AutoDownloadService.setDefaultSettings(true, true);
		setNetwork(-1);
		push("1", PAYLOAD);
		assertEquals(text(R.string.autoDownloadNotifyInitFailedNoProperNetwork), notification().extras.getString(Notification.EXTRA_TEXT));
		// Neither refused push downloads anything.
		assertEquals(ZipDir.NOT_PRESENT, status(12));
		assertEquals(ZipDir.NOT_PRESENT, status(101));
	}

	@Test
	public void missingIdsDownloadNothingForThem() throws Exception
	{
		startApp(ConnectivityManager.TYPE_WIFI);
		// An empty payload requests nothing; a payload with only place 5 still fetches that
		// place's latest document, while 12, never named, stays NOT_PRESENT.
		push("1", "{}");
		push("1", "{\"download\":{\"pdfPlaceIds\":[5]}}");
		TestBackend.waitFor(() -> status(101) == ZipDir.READY);
		assertEquals(ZipDir.NOT_PRESENT, status(12));
	}
}
