/*
 * Tests how the app state loads, reloads and restores against a fresh file: backend copy, using
 * three helpers. reload fires app init and waits for a new state that is past loading; download
 * starts a document's zip and waits until it is READY; listen collects the names of fired events.
 * The tests cover the news flag from main.json, a missing main.json, an offline start from the
 * encrypted cache, auto-delete of old downloads, an app id change, login and purchase restore.
 * Several tests set C.get.BASE_URL before reload so that the next init reads a backend copy they
 * have just edited.
 */
package com.obnomex.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.obnomex.events.EV;
import com.obnomex.p4p.App;
import com.obnomex.p4p.AppState;
import com.obnomex.p4p.C;
import com.obnomex.p4p.Platform;
import com.obnomex.p4p.Settings;
import com.obnomex.p4p.model.P4PCache;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.util.download.zip.ZipDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

	private static File file(String url, String name) {
		// File(URI) needs a file: URI; TestBackend.url returns one with its trailing slash
		// removed, so the slash added here is required.
		return new File(URI.create(url + "/" + name));
	}

	private static AppState reload() {
		final AppState old = App.get().getState();
		App.get().fireAppInit();
		// Waiting only for a non-loading status would pass at once on the old ready state;
		// requiring a different state object makes sure the reload itself has finished.
		TestBackend.waitFor(() -> App.get().getState() != old && App.get().getState().getStatusCode() != AppState.STATUS_LOADING);
		return App.get().getState();
	}

	private static ZipDir download(int docId) {
		final PdfDocument doc = App.get().getState().getPdfPlaces().findDocumentById(docId);
		App.get().getZipDirForDoc(doc).download(true);
		TestBackend.waitFor(() -> App.get().getZipDirForDoc(doc).getStatus() == ZipDir.READY);
		return App.get().getZipDirForDoc(doc);
	}

	private static List<String> listen(String event) {
		final List<String> got = new ArrayList<String>();
		EV.register(event, (ev, param) -> got.add(ev));
		return got;
	}

	@Test
	public void stateLoad() throws Exception {
		TestBackend.startApp();
		final AppState state = App.get().getState();
		assertFalse(state.isRestoredState());
		// 5 is the main place in the stub data, the same place id used in the push payload and
		// bundle tests.
		assertEquals(5, BaseApp.get().regionModel().getMainGroup().getId());
		assertTrue(App.get().abo().getTmpDocAccess().contains(BaseApp.get().regionModel()));
		assertEquals("1", state.getMainJSON().getParameter("newsEnabled"));
	}

	@Test
	public void newsFlag() throws Exception {
		assertFalse(BaseApp.get().isNewsEnabled()); // no state
		TestBackend.startApp();
		assertTrue(BaseApp.get().isNewsEnabled());

		final String url = TestBackend.url();
		// startApp pointed BASE_URL at its own fresh copy or at -Dbackend.url, so it is switched
		// to a copy this test can edit before the reload.
		C.get.BASE_URL = url;
		Files.write(file(url, "main.json").toPath(), "{\"newsEnabled\":\"0\"}".getBytes());
		reload();
		assertFalse(BaseApp.get().isNewsEnabled());
		// An empty object also turns news off, so a missing key reads as off instead of keeping
		// the earlier value.
		Files.write(file(url, "main.json").toPath(), "{}".getBytes());
		reload();
		assertFalse(BaseApp.get().isNewsEnabled());
	}

	@Test
	public void stateWithoutMainJson() throws Exception {
		final String url = TestBackend.url();
		// Removing main.json before the first activity leaves the state in STATUS_LOADING without
		// a MainJSON, which is why the wait below only asks for a non-null state and not a ready
		// one.
		file(url, "main.json").delete();
		C.get.BASE_URL = url;
		Robolectric.buildActivity(MainActivity.class).setup();
		TestBackend.waitFor(() -> App.get().getState() != null);
		assertNull(App.get().getState().getMainJSON());
		assertFalse(BaseApp.get().isNewsEnabled());
		assertEquals(AppState.STATUS_LOADING, App.get().getState().getStatusCode());
	}

	@Test
	public void offlineStartRestoresFromCacheWithoutAutoDelete() throws Exception {
		TestBackend.startApp();
		// The document is downloaded before the simulated restart, so its directory must survive
		// the offline restore checked at the end.
		final ZipDir old = download(12);

		// a new process: the cache from disk, the backend unreachable
		P4PCache.init("p4pcache", "de", App.CACHE_PASS);
		P4PCache.get().load();
		C.get.BASE_URL = "file:///nonexistent";
		// With the backend unreachable, reload falls back to the cached places: the state is
		// marked restored, is ready, holds the three cached documents and keeps news on.
		final AppState state = reload();
		assertTrue(state.isRestoredState());
		assertEquals(AppState.STATUS_READY, state.getStatusCode());
		assertEquals(3, state.getPdfPlaces().getAllDocs().size());
		assertTrue(BaseApp.get().isNewsEnabled());
		// The sleep and the main-looper idle give any deletion posted after the restore time to
		// run, so the final check shows the restored state deleted nothing.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(old.getDir().exists());
	}

	@Test
	public void autoDeleteRemovesOnlyOldDocuments() throws Exception {
		final String url = TestBackend.url();
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		final File places = file(url, "pdfplaces.json");
		// Replacing that stub release date with today's makes the document carrying it recent, so
		// download 101 stays while 12 falls past the 30-day limit asserted below.
		Files.write(places.toPath(), new String(Files.readAllBytes(places.toPath())).replace("2026-12-15", today).getBytes());
		TestBackend.startApp();
		// startApp switched BASE_URL to another copy, so it is pointed back at the edited copy
		// before the reload that reads the new dates.
		C.get.BASE_URL = url;
		reload();
		final ZipDir old = download(12);
		final ZipDir recent = download(101);

		assertEquals(30, App.DEFAULT_AUTO_DELETE_OLD_PDFS_DAYS);
		// This second reload is what removes old downloads; the deletion is not immediate, hence
		// waitFor instead of a direct assertion.
		reload();
		TestBackend.waitFor(() -> !old.getDir().exists());
		assertTrue(recent.getDir().exists());
	}

	@Test
	public void appIdChangeUnregistersOldIdAndReloads() throws Exception {
		TestBackend.startApp();
		reload();
		assertNull(ShadowDialog.getLatestDialog()); // app id equal: no dialog

		// A stored id different from the app's own makes the next init unregister it and write the
		// configured id back.
		Settings.get().setAppId("com.obnomex.old");
		final AppState old = App.get().getState();
		App.get().fireAppInit();
		TestBackend.waitFor(() -> App.get().getState() != old && App.get().getState().getStatusCode() == AppState.STATUS_READY);
		// the dialog is shown only while the old id is unregistered
		assertEquals("com.obnomex.mol.op", Settings.get().getAppId());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void appIdUnregisterWithoutActivityKeepsState() throws Exception {
		C.get.BASE_URL = TestBackend.url();
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestBackend.waitFor(() -> App.get().getState() != null && App.get().getState().getStatusCode() == AppState.STATUS_READY);
		// With the activity destroyed there is no current activity, and a completed unregistration
		// must then leave STATUS_OLD_APP_ID as it is.
		main.pause().stop().destroy();
		assertNull(App.get().getCurrActivity());
		App.get().getState().setStatusCode(AppState.STATUS_OLD_APP_ID);
		BaseApp.get().appIdUnregisterCompleted(true);
		assertEquals(AppState.STATUS_OLD_APP_ID, App.get().getState().getStatusCode());
	}

	@Test
	public void loginState() throws Exception {
		TestBackend.startApp();
		assertFalse(BaseApp.get().isLoggedIn());
		// Creating an external abo does not change the login state by itself; the event comes from
		// the doc-access update and is delivered on the main looper, hence the idle before
		// counting.
		BaseApp.get().createExternalAbo("user", "secret");
		assertFalse(BaseApp.get().isLoggedIn());

		final List<String> got = listen("evLoginStateChanged");
		BaseApp.get().fireDocAccessUpdated();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}

	@Test
	public void restorePurchasesFindsNothing() throws Exception {
		TestBackend.startApp();
		final List<String> got = listen("evLoginStateChanged");

		// On the test platform the restore finds no payments but still fires one login-state
		// event, and the temporary region access stays in place.
		Platform.restorePurchases();
		TestBackend.waitFor(() -> got.size() == 1);
		assertTrue(App.get().abo().getRestoredPayments().isEmpty());
		assertTrue(App.get().abo().getTmpDocAccess().contains(BaseApp.get().regionModel()));

		final App app = App.get();
		final List<Platform.PaymentsResult> one = new ArrayList<Platform.PaymentsResult>();
		one.add(new Platform.PaymentsResult("abo", "t1"));
		// Called directly with the same state, abo and flags, one payment result makes it return
		// true and an empty list false.
		assertTrue(app.restoreAbosFromList(one, app.getState(), app.abo(), null, false, true));
		assertFalse(app.restoreAbosFromList(new ArrayList<Platform.PaymentsResult>(), app.getState(), app.abo(), null, false, true));
	}
}
