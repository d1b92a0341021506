/*
 * Checks the encrypted P4PCache: filled from the stub backend files, it saves to a file named by
 * the MD5 of name and country, loads every kind of entry back after a new init, and clear resets
 * entries and update dates. Other tests show that undecodable entries read back as null and lose
 * their update timestamps, that an empty MainJSON does not replace a stored one, and that load
 * falls back to a CryptedStorage written under the plain "p4pcache.de" name.
 */
package com.obnomex.p4p.model;

import static org.junit.Assert.*;

import com.obnomex.p4p.App;
import com.obnomex.p4p.Settings;
import com.obnomex.util.CryptedStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P4PCacheTest
{
	static String read(String pName) throws Exception
	{
		// Reads a stub file as UTF-8; P4PHistoricalRestoreTest uses it too.
		return new String(Files.readAllBytes(Paths.get("stubs/backend/" + pName)), "UTF-8");
	}

	@Test
	public void savedCacheLoadsBack() throws Exception
	{
		P4PCache.init("p4pcache", "de", App.CACHE_PASS);
		P4PCache c = P4PCache.get();
		c.put(PdfPlaces.fromJSON(read("pdfplaces.json"), "de"));
		c.put(MainJSON.parse(read("main.json")));
		c.put(PdfBundles.fromJSON("[{\"title\":\"B\"}]"));
		c.put(Advertisements.fromJSON("[{\"ad\":1}]"));
		c.putPdfPlacesUpdate("2026-12-15 04:00:00");
		// A malformed stamp is stored as given but read back as Date(0) by getPdfBundlesUpdate, as
		// asserted below.
		c.setString(P4PCache.BUNDLES_JSON_UPDATE, "bad");
		assertTrue(c.save());
		final File f = new File(App.get().getFilesDir(), Settings.calculateMD5("p4pcache.de"));
		// The saved bytes, read as ISO-8859-1, do not contain a place name from the stub data, so
		// the content is not stored as plain text.
		assertFalse(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("Oberpfalz"));

		// A new init gives a fresh instance, so the following load shows the data comes from the
		// saved file.
		P4PCache.init("p4pcache", "de", App.CACHE_PASS);
		c = P4PCache.get();
		assertTrue(c.load());
		assertEquals("Oberpfalz", c.getPdfPlaces().findDocumentById(101).getGroup().getName());
		assertEquals(3, c.getPdfPlaces().getAllDocs().size());
		assertEquals("1", c.getMainJson().getParameter("newsEnabled"));
		assertEquals("B", c.getBundles().getBundles().get(0).getTitle());
		assertEquals("[{\"ad\":1}]", c.getAdvertisements().toJSONString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-15 04:00:00"), c.getPdfPlacesUpdateDate());
		assertEquals(new Date(0), c.getPdfBundlesUpdate());
		assertTrue(c.isLoaded("de"));

		c.putAvCategoriesUpdate("2026-12-15 04:00:00");
		c.putPdfBundlesUpdate("2026-12-15 04:00:00");
		// clear drops the entries and resets the update dates to Date(0).
		c.clear();
		assertEquals(new Date(0), c.getAvCategoriesUpdateDate());
		assertEquals(new Date(0), c.getPdfBundlesUpdate());
		assertNull(c.getPdfPlaces());
		assertNull(c.getMainJson());

		// isLoaded is false for another country; by now P4PCache.get returns an instance other
		// than c, and that one is false for null.
		assertFalse(c.isLoaded("at"));
		assertNotSame(c, P4PCache.get());
		assertFalse(P4PCache.get().isLoaded(null));
	}

	@Test
	public void brokenEntryDroppedAndUnsavableMainKept() throws Exception
	{
		P4PCache.init("p4pcache", "de", App.CACHE_PASS);
		final P4PCache c = P4PCache.get();
		// Three bytes cannot be decoded as places, so getPdfPlaces and the raw stream give null,
		// and the places update stamp reads null and Date(0).
		c.setBin(P4PCache.PDF_PLACES_JSON_DATA, new byte[] { 1, 2, 3 });
		c.putPdfPlacesUpdate("2026-12-15 04:00:00");
		assertNull(c.getPdfPlaces());
		assertNull(c.getBinAsStream(P4PCache.PDF_PLACES_JSON_DATA));
		assertNull(c.getString(P4PCache.PDF_PLACES_JSON_UPDATE));
		assertEquals(new Date(0), c.getPdfPlacesUpdateDate());
		c.setString(P4PCache.ADVERTS_JSON_DATA, "{");
		c.putAdvertisementsUpdate("2026-12-15 04:00:00");
		assertNull(c.getAdvertisements());
		assertEquals(new Date(0), c.getAdvertisementsUpdate());
		c.setString(P4PCache.BUNDLE_PRODUCTS_JSON_DATA, "{");
		c.putBundleProductsUpdate("2026-12-15 04:00:00");
		assertNull(c.getBundleProducts(null));
		assertEquals(new Date(0), c.getBundleProductsUpdate());

		// The empty MainJSON is not stored over the one holding a.
		c.put(MainJSON.parse("{\"a\":\"1\"}"));
		c.put(MainJSON.parse("{}"));
		assertEquals("1", c.getMainJson().getParameter("a"));
	}

	@Test
	public void loadFallsBackToStoreFromBeforeMigration()
	{
		P4PCache.init("p4pcache", "de", App.CACHE_PASS);
		// With no saved file, load reports false; after CryptedStorage saves under the older name,
		// a fresh init loads that data.
		assertFalse(P4PCache.get().load());
		final CryptedStorage old = new CryptedStorage(App.get(), "p4pcache.de", App.CACHE_PASS);
		old.setString(P4PCache.MAIN_JSON_DATA, "{\"a\":\"1\"}");
		assertTrue(old.save());
		P4PCache.init("p4pcache", "de", App.CACHE_PASS);
		assertTrue(P4PCache.get().load());
		assertEquals("1", P4PCache.get().getMainJson().getParameter("a"));
	}
}
