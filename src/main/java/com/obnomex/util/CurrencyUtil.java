package com.obnomex.util;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses displayed prices such as "1,99 €" or "$4.99".
 */
public class CurrencyUtil {

	private static final Pattern NUMBER = Pattern.compile("[0-9]+([.,][0-9]+)*");

	public static class Price {
		public double value;
		public String currencySign;
		public String currencyCode;
	}

	/**
	 * The first number in the string is the value; its last "." or "," is the decimal point, any
	 * other is a grouping separator ("1.234,56" gives 1234.56). The rest of the string, without
	 * spaces, is the sign.
	 *
	 * @return the parsed price, or null when the string holds no number
	 */
	public static Price parsePriceWithSymbol(String price) {
		if (price == null)
			return null;
		Matcher m = NUMBER.matcher(price);
		if (!m.find())
			return null;
		String num = m.group();
		int point = Math.max(num.lastIndexOf('.'), num.lastIndexOf(','));
		if (point >= 0)
			num = num.substring(0, point).replaceAll("[.,]", "") + "." + num.substring(point + 1);

		Price parsed = new Price();
		parsed.value = Double.parseDouble(num);
		parsed.currencySign = (price.substring(0, m.start()) + price.substring(m.end())).replaceAll("[\\s\\p{Z}]", "");
		parsed.currencyCode = currencyCodeForSign(parsed.currencySign);
		return parsed;
	}

	/**
	 * A sign may be used by several currencies ("$"): the one that most locales show with this
	 * sign wins, so the result does not depend on the order of the locales.
	 */
	private static String currencyCodeForSign(String sign) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		// "---" when no currency known to Java uses the sign
		String best = "---";
		int bestCount = 0;
		for (Locale locale : Locale.getAvailableLocales()) {
			Currency currency;
			try {
				currency = Currency.getInstance(locale);
			} catch (IllegalArgumentException e) {
				// no country, or one Java has no currency for
				continue;
			}
			if (currency == null || !sign.equals(currency.getSymbol(locale)))
				continue;
			String code = currency.getCurrencyCode();
			Integer count = counts.get(code);
			count = count == null ? 1 : count + 1;
			counts.put(code, count);
			if (count > bestCount) {
				best = code;
				bestCount = count;
			}
		}
		return best;
	}
}
