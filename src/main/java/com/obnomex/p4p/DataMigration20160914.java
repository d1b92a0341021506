package com.obnomex.p4p;

import com.obnomex.util.CryptedStorage;

/**
 * Data as it was stored before the migration of 2016-09-14. The cache store was then named
 * "p4pcache.<countryCode>" in plain text (now the MD5 of that name), with the same pass.
 */
public class DataMigration20160914 {

	private static final DataMigration20160914 mSingleton = new DataMigration20160914();

	public static DataMigration20160914 get() {
		return mSingleton;
	}

	/**
	 * The loaded old cache store of that country, or null when there is none.
	 */
	public CryptedStorage loadOldP4PCacheCryptedStorage(String countryCode) {
		final CryptedStorage ret = new CryptedStorage(App.get().getApplicationContext(), "p4pcache." + countryCode, App.CACHE_PASS);
		if (!ret.load())
			return null;
		return ret;
	}
}
