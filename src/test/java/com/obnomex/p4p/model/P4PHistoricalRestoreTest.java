/*
 * Parses a historical restore from the stub places JSON and checks its document count and that
 * place 5's latest document is 101; a country whose only place has no documents counts as empty,
 * and truncated JSON yields null.
 */
package com.obnomex.p4p.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P4PHistoricalRestoreTest
{
	@Test
	public void restoreParsesSettingsCountry() throws Exception
	{
		final P4PHistoricalRestore r = P4PHistoricalRestore.fromJSON(P4PCacheTest.read("pdfplaces.json"));
		assertFalse(r.isEmpty());
		assertEquals(3, r.getPdfPlaces().getAllDocs().size());
		assertEquals(101, r.getPdfPlaces().findGroupById(5).getLatestDoc().getId());
		assertTrue(P4PHistoricalRestore.fromJSON("{\"de\":[{\"id\":7,\"pdfDocuments\":[]}]}").isEmpty());
		assertNull(P4PHistoricalRestore.fromJSON("{\"de\":["));
	}
}
