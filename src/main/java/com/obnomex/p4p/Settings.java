/*
 * Keeps settings in a private preferences file: the app id is stored there, while the list of
 * supported languages lives only in memory and decides the country code. The instance App creates
 * registers itself as the singleton.
 */
package com.obnomex.p4p;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * User and device settings, kept in the app's preferences.
 */
public class Settings {

	private static final String K_APP_ID = "appId";

	private static Settings mSingleton;

	private final SharedPreferences mPrefs;
	private String[] mSupportedLanguages;

	Settings(Context ctx) {
		mPrefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The last instance made wins; get() returns null until one is made.
		mSingleton = this;
	}

	public static Settings get() {
		return mSingleton;
	}

	public void setSupportedLanguages(String[] languages) {
		mSupportedLanguages = languages;
	}

	/**
	 * The device language when supported, else the first supported one.
	 */
	public String getCountryCode() {
		final String lang = Locale.getDefault().getLanguage();
		// With no list, the device language is returned as is; with the list de, en and device
		// language fr, the result is de.
		if (mSupportedLanguages == null || mSupportedLanguages.length == 0)
			return lang;
		for (String l : mSupportedLanguages) {
			if (l.equals(lang))
				return l;
		}
		return mSupportedLanguages[0];
	}

	public String getAppId() {
		return mPrefs.getString(K_APP_ID, null);
	}

	public void setAppId(String appId) {
		// apply writes in the background; a null id removes the entry, so getAppId returns null
		// again.
		mPrefs.edit().putString(K_APP_ID, appId).apply();
	}

	public static String calculateMD5(String s) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			final StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// Failures to look up MD5 or UTF-8 are rethrown unchecked; the Java platform requires
			// both.
			throw new IllegalStateException(e);
		}
	}
}
