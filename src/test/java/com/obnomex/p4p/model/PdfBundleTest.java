/*
 * Parses bundle JSON against places loaded from the test backend and checks the kept raw JSON, the
 * price, purchase document and group, the cover URL under BASE_URL's pdf folder, the resolved
 * items and the release-date order.
 */
package com.obnomex.p4p.model;

import static org.junit.Assert.*;

import com.obnomex.epaper.TestBackend;
import com.obnomex.p4p.App;
import com.obnomex.p4p.C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfBundleTest
{
	@Test
	public void bundlesResolveAgainstPlaces() throws Exception
	{
		TestBackend.startApp();
		final String json = "[{\"title\":\"B\",\"release_date_full\":\"01/12/26\",\"cover\":\"b.jpg\",\"webPrice\":4.99,"
			+ "\"elements\":[{\"pdfPlaceId\":5},{\"pdfDocumentId\":201},{\"pdfDocumentId\":999},{\"pdfPlaceId\":9}]},"
			+ "{\"title\":\"A\",\"release_date_full\":\"01/12/26\"},{\"title\":\"C\",\"release_date_full\":\"05/12/26\"},{\"title\":\"0\"}]";
		final PdfBundles bundles = PdfBundles.fromJSON(json);
		assertEquals(json, bundles.getUnparsedJsonData());
		final PdfBundle b = bundles.getBundles().get(0);
		assertEquals(4.99, b.getWebPrice(), 0);
		// The purchase document comes from the first element, place 5, which resolves to its
		// latest document 101.
		assertEquals(101, b.getPurchaseDocument().getId());
		assertEquals(5, b.getPurchaseGroup().getId());
		assertEquals(C.get.BASE_URL + "/pdf/b.jpg", b.getCoverUrl(false));

		final List<PdfBundleItem> items = b.getItems(App.get().getState().getPdfPlaces());
		// Of four elements only place 5 and document 201 resolve; the unknown document 999 and
		// place 9 are left out.
		assertEquals(2, items.size());
		assertEquals(0x5FFFFFFFFL, items.get(0).getUniqueId());
		assertEquals(201, items.get(1).getPdfDocument().getId());

		final List<PdfBundle> sorted = new ArrayList<PdfBundle>(bundles.getBundles());
		Collections.sort(sorted, PdfBundle.RELEASE_DATE_COMPARATOR);
		String titles = "";
		for (PdfBundle s : sorted)
			titles += s.getTitle();
		// C has the latest date and comes first, A precedes B although they share a date, and 0,
		// with no date, comes last.
		assertEquals("CAB0", titles);
	}
}
