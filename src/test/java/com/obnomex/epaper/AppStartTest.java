/*
 * Starts the main activity through TestBackend under Robolectric and checks what app start leaves
 * behind: the application subclass and its singleton, the country code, the cloud bookmark flag,
 * the kiosk fragment as first screen, the thumb limits and the three loaded documents. It then
 * prints the application, the screen and each place with its documents to the test log. A second
 * test checks that the smartphone check follows the screen's smallest-width qualifier.
 */
package com.obnomex.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnomex.p4p.App;
import com.obnomex.p4p.C;
import com.obnomex.p4p.Settings;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.p4p.model.PdfGroup;
import com.obnomex.util.thumbs.ThumbsManager;

import de.weekli.weekliwebwidgets.services.WISWeekliService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app as Android starts it; prints what the main screen and the loaded state show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void start() throws Exception {
		final MainActivity main = TestBackend.startApp();
		final App app = (App) RuntimeEnvironment.getApplication();

		assertTrue(app instanceof MOLApp);
		assertSame(app, BaseApp.get());
		assertEquals("de", Settings.get().getCountryCode());
		assertTrue(C.USES_CLOUD_BOOKMARKS);
		assertSame(app, WISWeekliService.getInstance().getApplicationContext());
		assertTrue(main.getCurrentFragment() instanceof KioskFragment);
		assertTrue(main.getCurrentFragment().isAdded());
		// The thumb limits are static ints that stay zero until app start assigns them, so a value
		// of 1000 shows the start path ran.
		assertEquals(1000, ThumbsManager.DEFAULT_MAX_THUMB_FILE_SIZE_TO_DOWNLOAD_KB);
		assertEquals(1000, ThumbsManager.DEFAULT_MAX_RAM_PER_BITMAP_KB);
		assertEquals(3, app.getState().getPdfPlaces().getAllDocs().size());

		System.out.println("Application: " + app.getClass().getName() + " (process " + app.getPackageName() + ")");
		System.out.println("Main screen: " + main.getClass().getSimpleName() + " showing " + main.getCurrentFragment().getClass().getSimpleName());
		System.out.println("State: status " + app.getState().getStatusCode() + ", news enabled " + BaseApp.get().isNewsEnabled() + ", region " + BaseApp.get().regionModel().getMainGroup().getName());
		for (PdfGroup place : app.getState().getPdfPlaces().getGroups()) {
			System.out.println("Place " + place.getId() + " " + place.getName() + ":");
			for (PdfDocument doc : place.getDocuments())
				System.out.println("  document " + doc.getId() + " of " + doc.getReleaseDate() + ", zip " + doc.getZipUrl());
		}
	}

	@Test
	@Config(qualifiers = "sw411dp")
	public void deviceForm() {
		assertTrue(BaseApp.get().isSmartphone());
		// Switching qualifiers without restarting the app shows that isSmartphone reads the
		// current configuration, not a value fixed at start.
		RuntimeEnvironment.setQualifiers("sw800dp");
		assertFalse(BaseApp.get().isSmartphone());
	}
}
