/*
 * Checks that parsePriceWithSymbol reads the amount, the currency sign and an ISO code from a
 * display price, in either number format, and returns null when there is no number.
 */
package com.obnomex.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CurrencyUtilTest {

	@Test
	public void parsesValueSignAndCode() {
		// The sign may follow the number after a non-breaking space.
		CurrencyUtil.Price p = CurrencyUtil.parsePriceWithSymbol("1,99\u00a0€");
		assertEquals(1.99, p.value, 1e-9);
		assertEquals("€", p.currencySign);
		assertEquals("EUR", p.currencyCode);
		p = CurrencyUtil.parsePriceWithSymbol("$4.99");
		assertEquals(4.99, p.value, 1e-9);
		assertEquals("$", p.currencySign);
		assertEquals("USD", p.currencyCode);
		// Dot as grouping and comma as decimal: "1.234,56" gives 1234.56.
		assertEquals(1234.56, CurrencyUtil.parsePriceWithSymbol("1.234,56 €").value, 1e-9);
		// A sign the parser does not know gives the code "---".
		assertEquals("---", CurrencyUtil.parsePriceWithSymbol("3 Xq").currencyCode);
		assertNull(CurrencyUtil.parsePriceWithSymbol("free"));
	}
}
