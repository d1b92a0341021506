/*
 * Keeps downloaded catalogue data for one country in an encrypted store, with an in-memory copy of
 * each parsed object. Callers init() the singleton, load() it to read the store and its saved
 * update dates, then read objects through the typed getters, hand new ones to put(), and persist
 * them all with save(). Four types round-trip as JSON strings and the rest through P4PCacheable
 * binary serialization, and most data keys have a matching update key that holds a timestamp
 * string. A stored entry that fails to parse is deleted and its update date falls back to the
 * epoch.
 */
package com.obnomex.p4p.model;

import android.util.Log;
import android.util.SparseArray;

import com.obnomex.p4p.App;
import com.obnomex.p4p.DataMigration20160914;
import com.obnomex.p4p.Settings;
import com.obnomex.util.CryptedStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class P4PCache extends CryptedStorage
{
	protected P4PCache(String pFileName, String pCountryCode, byte[] pPass)
	{
		// The storage name is the MD5 of name + "." + country code, so each country code gets its
		// own store under the same password.
		super(App.get().getApplicationContext(), Settings.calculateMD5(pFileName + "." + pCountryCode), pPass);
		this.mFileNameBase = pFileName;
		// The name base and password are kept so isLoaded can build a replacement instance for
		// another country.
		this.mPass = pPass;
		this.mCountryCode = pCountryCode;
	}

	public static final String TAG = P4PCache.class.getSimpleName();
	public static final boolean DBG = false;

	// ////////
	// static
	// /////////
	private static P4PCache mSingleton = null;

	/**
	 * Replaces any previous instance without saving it, so objects put into the old one and not
	 * yet saved are no longer reachable through get().
	 */
	public static void init(String pFileName, String pCountryCode, byte[] pPass)
	{
		mSingleton = new P4PCache(pFileName, pCountryCode, pPass);
	}

	/**
	 * Null until init() has run.
	 */
	public static P4PCache get()
	{
		return mSingleton;
	}

	// //////////
	// objects
	// //////////
	public interface P4PCacheable
	{
		void p4pCacheSerialize(DataOutput o) throws IOException;

		/**
		 * Must read back what p4pCacheSerialize wrote, in the same order; any Throwable makes the
		 * calling getter delete the binary entry and reset its update date.
		 */
		void p4pCacheDeserialize(DataInput i) throws Throwable;
	}

	/**
	 * One shared instance; a deserializer that throws it takes the same path as any other failure,
	 * so the entry is dropped.
	 */
	public static final Throwable CACHED_OLD_STRUCTURE_EX = new IllegalArgumentException("cached data in older version");

	// //////
	// keys
	// //////
	public static final int PDF_PLACES_JSON_DATA = 2;
	/**
	 * Data and update keys share one int key space in the store, and all values here are distinct.
	 * The data keys double as keys in mCachedObjects, and save() writes binary entries under those
	 * same keys.
	 */
	public static final int PDF_PLACES_JSON_UPDATE = 6;

	public static final int CATEGORIES_JSON_DATA = 4;
	public static final int CATEGORIES_JSON_UPDATE = 8;

	public static final int PDF_CATEGORIES_JSON_DATA = 12;
	public static final int PDF_CATEGORIES_JSON_UPDATE = 13;

	public static final int AV_CATEGORIES_JSON_DATA = 10;
	public static final int AV_CATEGORIES_JSON_UPDATE = 11;

	public static final int ADVERTS_JSON_DATA = 3;
	public static final int ADVERTS_JSON_UPDATE = 7;

	public static final int BUNDLE_PRODUCTS_JSON_DATA = 5;
	public static final int BUNDLE_PRODUCTS_JSON_UPDATE = 9;

	public static final int BUNDLES_JSON_DATA = 15;
	public static final int BUNDLES_JSON_UPDATE = 16;

	/**
	 * Has no update key, so getMainJson's failure path resets no date and clear() resets none for
	 * it.
	 */
	public static final int MAIN_JSON_DATA = 14;


	// //////////////
	// data models
	// //////////////
	private SparseArray<P4PCacheable> mCachedObjects = new SparseArray<P4PCacheable>();
	private String mFileNameBase;
	private byte[] mPass;
	private String mCountryCode;
	/**
	 * Set by load() whether or not anything was read.
	 */
	private boolean mIsLoaded = false;

	/**
	 * A non-null code that differs from this instance's swaps the singleton for a new, unloaded
	 * instance on that country's store and returns false. This instance keeps its state, so
	 * callers must call get() again to reach the new one and load() it. A null code only reports
	 * whether this instance was loaded.
	 */
	public boolean isLoaded(String pIsoCC)
	{
		if ((pIsoCC != null) && !pIsoCC.equals(mCountryCode))
		{
			mSingleton = new P4PCache(mFileNameBase, pIsoCC, mPass);
			return false;
		}
		return mIsLoaded;
	}

	/**
	 * Stored as a JSON string and reparsed on every call. The parsed object replaces the in-memory
	 * entry. On a parse failure the stored string is deleted and its update date reset to the epoch.
	 */
	public Advertisements getAdvertisements()
	{
		final long ts = System.currentTimeMillis();
		try
		{
			final String data = getString(ADVERTS_JSON_DATA);
			if (data == null)
				return null;
			final Advertisements obj = Advertisements.fromJSON(data);
			// A null parse result is returned as is and leaves any earlier in-memory entry in
			// place.
			if (obj != null)
				mCachedObjects.put(ADVERTS_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getAdverts (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetString(ADVERTS_JSON_DATA);
			putAdvertisementsUpdate(null);
			return null;
		}
	}
	
	/**
	 * Memory comes first; otherwise the binary entry is deserialized into a new object, which is
	 * kept in memory so later calls skip the store. A null stream means no entry and is not
	 * treated as an error.
	 */
	public AvCategories getAvCategories()
	{
		{
			final AvCategories cached = (AvCategories) mCachedObjects.get(AV_CATEGORIES_JSON_DATA);
			if (cached != null)
				return cached;
		}
		final long ts = System.currentTimeMillis();
		try
		{
			final DataInputStream dis = getBinAsStream(AV_CATEGORIES_JSON_DATA);
			if (dis == null)
				return null;
			final AvCategories obj = new AvCategories();
			obj.p4pCacheDeserialize(dis);
			mCachedObjects.put(AV_CATEGORIES_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getAvCategories (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			// Removing the undecodable bytes and resetting the date together keeps the stored data
			// and its update date consistent.
			unsetBin(AV_CATEGORIES_JSON_DATA);
			putAvCategoriesUpdate(null);
			return null;
		}

	}

	/**
	 * pPlaces is handed to the parser. The result is not served from memory, so each call parses
	 * again. A failure deletes the string and resets its update date to the epoch.
	 */
	public BundleProductsModel getBundleProducts(PdfPlaces pPlaces)
	{
		final long ts = System.currentTimeMillis();
		try
		{
			final String data = getString(BUNDLE_PRODUCTS_JSON_DATA);
			if (data == null)
				return null;
			final BundleProductsModel obj = BundleProductsModel.fromJSON(data, pPlaces);
			if (obj != null)
				mCachedObjects.put(BUNDLE_PRODUCTS_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getBundleProducts (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetString(BUNDLE_PRODUCTS_JSON_DATA);
			putBundleProductsUpdate(null);
			return null;
		}
	}

	/**
	 * Like getAdvertisements, this ignores the in-memory entry and parses the stored JSON on every
	 * call; a failure removes the string and resets the bundles update date.
	 */
	public PdfBundles getBundles()
	{
		final long ts = System.currentTimeMillis();
		try
		{
			final String data = getString(BUNDLES_JSON_DATA);
			if (data == null)
				return null;
			final PdfBundles obj = PdfBundles.fromJSON(data);
			if (obj != null)
				mCachedObjects.put(BUNDLES_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getPdfBundles (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetString(BUNDLES_JSON_DATA);
			putPdfBundlesUpdate(null);
			return null;
		}
	}

	/**
	 * Same flow as getAvCategories: memory, then binary entry, and on failure the entry is deleted
	 * and its date reset.
	 */
	public Categories getCategories()
	{
		{
			final Categories cached = (Categories) mCachedObjects.get(CATEGORIES_JSON_DATA);
			if (cached != null)
				return cached;
		}
		final long ts = System.currentTimeMillis();
		try
		{
			final DataInputStream dis = getBinAsStream(CATEGORIES_JSON_DATA);
			if (dis == null)
				return null;
			final Categories obj = new Categories();
			obj.p4pCacheDeserialize(dis);
			mCachedObjects.put(CATEGORIES_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getPdfDocCategories (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetBin(CATEGORIES_JSON_DATA);
			putCategoriesUpdate(null);
			return null;
		}

	}

	/**
	 * Unlike the other JSON-backed getters, this checks memory first. The parsed object is cached
	 * only when non-null, and a failure removes the string.
	 */
	public MainJSON getMainJson()
	{
		{
			final MainJSON cached = (MainJSON) mCachedObjects.get(MAIN_JSON_DATA);
			if (cached != null)
				return cached;
		}
		final long ts = System.currentTimeMillis();
		try
		{
			final String data = getString(MAIN_JSON_DATA);
			if (data == null)
				return null;
			final MainJSON obj = MainJSON.parse(data);
			if (obj != null)
				mCachedObjects.put(MAIN_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getMainJson (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetString(MAIN_JSON_DATA);
			return null;
		}

	}

	/**
	 * Same memory-then-binary flow as getCategories, under the PDF category keys.
	 */
	public PdfCategories getPdfCategories()
	{
		{
			final PdfCategories cached = (PdfCategories) mCachedObjects.get(PDF_CATEGORIES_JSON_DATA);
			if (cached != null)
				return cached;
		}

		final long ts = System.currentTimeMillis();
		try
		{
			final DataInputStream dis = getBinAsStream(PDF_CATEGORIES_JSON_DATA);
			if (dis == null)
				return null;
			final PdfCategories obj = new PdfCategories();
			obj.p4pCacheDeserialize(dis);
			mCachedObjects.put(PDF_CATEGORIES_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getPdfCategories (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetBin(PDF_CATEGORIES_JSON_DATA);
			putPdfCategoriesUpdate(null);
			return null;
		}

	}

	/**
	 * Same memory-then-binary flow as getCategories, under the PDF places keys.
	 */
	public PdfPlaces getPdfPlaces()
	{
		{
			final PdfPlaces cached = (PdfPlaces) mCachedObjects.get(PDF_PLACES_JSON_DATA);
			if (cached != null)
				return cached;
		}

		final long ts = System.currentTimeMillis();
		try
		{
			final DataInputStream dis = getBinAsStream(PDF_PLACES_JSON_DATA);
			if (dis == null)
				return null;
			final PdfPlaces obj = new PdfPlaces();
			obj.p4pCacheDeserialize(dis);
			mCachedObjects.put(PDF_PLACES_JSON_DATA, obj);
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "getPdfPlaces (local, first) took " + diff + " ms");
			}
			return obj;
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			unsetBin(PDF_PLACES_JSON_DATA);
			putPdfPlacesUpdate(null);
			return null;
		}

	}

	// ////////////
	// general
	// ////////////

	public void clear()
	{
		// Drops every in-memory object, then resets all seven update dates to the epoch (each null
		// put also removes its stored date string) before the base class clears its own data.
		mCachedObjects.clear();

		putPdfPlacesUpdate(null);
		putCategoriesUpdate(null);
		putPdfCategoriesUpdate(null);
		putAdvertisementsUpdate(null);
		putBundleProductsUpdate(null);
		putAvCategoriesUpdate(null);
		putPdfBundlesUpdate(null);

		super.clear();
	}

	public synchronized boolean load()
	{
		boolean ret = super.load();

		// When the current store cannot be loaded, this country's older store is tried through the
		// migration helper.
		if (!ret)
		{
			// try load older data using older storage
			ret = loadFrom(DataMigration20160914.get().loadOldP4PCacheCryptedStorage(mCountryCode));
		}

		// Whatever was loaded, each update date is parsed again. A missing string makes
		// parse(null) throw, so an absent or malformed date becomes the epoch, just as a bad value
		// does.
		try
		{
			mPdfPlacesUpdate = mDateFormat.parse(getString(PDF_PLACES_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mPdfPlacesUpdate = new Date(0);
		}

		try
		{
			mCategoriesUpdate = mDateFormat.parse(getString(CATEGORIES_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mCategoriesUpdate = new Date(0);
		}

		try
		{
			mPdfCategoriesUpdate = mDateFormat.parse(getString(PDF_CATEGORIES_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mPdfCategoriesUpdate = new Date(0);
		}

		try
		{
			mAvCategoriesUpdate = mDateFormat.parse(getString(AV_CATEGORIES_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mAvCategoriesUpdate = new Date(0);
		}

		try
		{
			mAdvertsUpdate = mDateFormat.parse(getString(ADVERTS_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mAdvertsUpdate = new Date(0);
		}

		try
		{
			mBundleProductsUpdate = mDateFormat.parse(getString(BUNDLE_PRODUCTS_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mBundleProductsUpdate = new Date(0);
		}

		try
		{
			mBundlesUpdate = mDateFormat.parse(getString(BUNDLES_JSON_UPDATE));
		} catch (Throwable ex)
		{
			mBundlesUpdate = new Date(0);
		}

		// Marked loaded even when both loads failed; the return value tells whether either
		// succeeded.
		mIsLoaded = true;

		return ret;
	}

	/**
	 * Writes every in-memory object into the store, then persists the store. Advertisements and
	 * BundleProductsModel are re-encoded with toJSONString, MainJSON and PdfBundles store their
	 * unparsed text, and every other type is binary-serialized. An exception from any object ends
	 * the loop, skips super.save() and returns false.
	 */
	public synchronized boolean save()
	{
		try
		{
			final long ts = System.currentTimeMillis();
			for (int i = 0; i < mCachedObjects.size(); ++i)
			{
				final P4PCacheable o = mCachedObjects.valueAt(i);
				if (o instanceof Advertisements)
				{
					// something special
					final Advertisements adverts = (Advertisements) o;
					setString(ADVERTS_JSON_DATA, adverts.toJSONString());
				}
				else if (o instanceof BundleProductsModel)
				{
					// something special
					final BundleProductsModel products = (BundleProductsModel) o;
					setString(BUNDLE_PRODUCTS_JSON_DATA, products.toJSONString());
				}
				else if (o instanceof MainJSON)
				{
					final MainJSON main = (MainJSON) o;
					setString(MAIN_JSON_DATA, main.getUnparsedData());
				}
				else if (o instanceof PdfBundles)
				{
					final PdfBundles bundles = (PdfBundles) o;
					setString(BUNDLES_JSON_DATA, bundles.getUnparsedJsonData());
				}
				else
				{
					// This key is the data key used by put(), so the bytes land where the binary
					// getters read them.
					final int key = mCachedObjects.keyAt(i);

					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final DataOutputStream dos = new DataOutputStream(baos);
					o.p4pCacheSerialize(dos);
					setBin(key, baos.toByteArray());
				}
			}
			if (DBG)
			{
				final long diff = System.currentTimeMillis() - ts;
				Log.d(TAG, "save data took " + diff + " ms");
			}

			return super.save();
		} catch (Throwable ex)
		{
			if (DBG)
				ex.printStackTrace();
			return false;
		}
	}

	// ////////
	// puts
	// ////////
	public void put(PdfPlaces pPlaces)
	{
		// The put methods replace only the in-memory entry; nothing reaches the store until
		// save().
		mCachedObjects.put(PDF_PLACES_JSON_DATA, pPlaces);
	}

	public void put(Categories pCats)
	{
		mCachedObjects.put(CATEGORIES_JSON_DATA, pCats);
	}

	public void put(PdfCategories pCats)
	{
		mCachedObjects.put(PDF_CATEGORIES_JSON_DATA, pCats);
	}

	public void put(AvCategories pCats)
	{
		mCachedObjects.put(AV_CATEGORIES_JSON_DATA, pCats);
	}

	public void put(Advertisements pAdverts)
	{
		mCachedObjects.put(ADVERTS_JSON_DATA, pAdverts);
	}

	public void put(BundleProductsModel pProducts)
	{
		mCachedObjects.put(BUNDLE_PRODUCTS_JSON_DATA, pProducts);
	}

	public void put(PdfBundles pBundles)
	{
		mCachedObjects.put(BUNDLES_JSON_DATA, pBundles);
	}

	public void put(MainJSON pMain)
	{
		// An object that reports it cannot be cached is dropped, leaving any earlier MainJSON
		// entry in place.
		if (pMain.canBeSavedToCache())
			mCachedObjects.put(MAIN_JSON_DATA, pMain);
	}


	// ////////////
	// misc
	// ////////////
	private Date mPdfPlacesUpdate;
	private Date mCategoriesUpdate;
	private Date mPdfCategoriesUpdate;
	private Date mAvCategoriesUpdate;
	private Date mAdvertsUpdate;
	private Date mBundleProductsUpdate;
	private Date mBundlesUpdate;
	/**
	 * Every stored update string must match this pattern to parse, both here and in load().
	 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The epoch when no valid date is stored; null until load() or a put...Update call has run.
	 */
	public Date getPdfPlacesUpdateDate()
	{
		return mPdfPlacesUpdate;
	}

	/**
	 * The string is stored only if it parses. Null or a malformed value makes parse throw, which
	 * resets the date to the epoch and removes the stored string, so a later load() also yields
	 * the epoch. The getters pass null here to invalidate a failed entry.
	 */
	public void putPdfPlacesUpdate(String pDate)
	{
		try
		{
			mPdfPlacesUpdate = mDateFormat.parse(pDate);
			setString(PDF_PLACES_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mPdfPlacesUpdate = new Date(0);
			unsetString(PDF_PLACES_JSON_UPDATE);
		}
	}

	public Date getPdfCategoriesUpdateDate()
	{
		return mPdfCategoriesUpdate;
	}

	/**
	 * Same parse, store or reset rules as putPdfPlacesUpdate, for the PDF category date.
	 */
	public void putPdfCategoriesUpdate(String pDate)
	{
		try
		{
			mPdfCategoriesUpdate = mDateFormat.parse(pDate);
			setString(PDF_CATEGORIES_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mPdfCategoriesUpdate = new Date(0);
			unsetString(PDF_CATEGORIES_JSON_UPDATE);
		}
	}

	public Date getAvCategoriesUpdateDate()
	{
		return mAvCategoriesUpdate;
	}

	/**
	 * Same parse, store or reset rules as putPdfPlacesUpdate, for the AV category date.
	 */
	public void putAvCategoriesUpdate(String pDate)
	{
		try
		{
			mAvCategoriesUpdate = mDateFormat.parse(pDate);
			setString(AV_CATEGORIES_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mAvCategoriesUpdate = new Date(0);
			unsetString(AV_CATEGORIES_JSON_UPDATE);
		}
	}

	public Date getCategoriesUpdateDate()
	{
		return mCategoriesUpdate;
	}

	/**
	 * Same parse, store or reset rules as putPdfPlacesUpdate, for the category date.
	 */
	public void putCategoriesUpdate(String pDate)
	{
		try
		{
			mCategoriesUpdate = mDateFormat.parse(pDate);
			setString(CATEGORIES_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mCategoriesUpdate = new Date(0);
			unsetString(CATEGORIES_JSON_UPDATE);
		}
	}

	public Date getAdvertisementsUpdate()
	{
		return mAdvertsUpdate;
	}

	/**
	 * Same parse, store or reset rules as putPdfPlacesUpdate, for the advertisements date.
	 */
	public void putAdvertisementsUpdate(String pDate)
	{
		try
		{
			mAdvertsUpdate = mDateFormat.parse(pDate);
			setString(ADVERTS_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mAdvertsUpdate = new Date(0);
			unsetString(ADVERTS_JSON_UPDATE);
		}
	}

	public Date getBundleProductsUpdate()
	{
		return mBundleProductsUpdate;
	}

	/**
	 * Same parse, store or reset rules as putPdfPlacesUpdate, for the bundle products date.
	 */
	public void putBundleProductsUpdate(String pDate)
	{
		try
		{
			mBundleProductsUpdate = mDateFormat.parse(pDate);
			setString(BUNDLE_PRODUCTS_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mBundleProductsUpdate = new Date(0);
			unsetString(BUNDLE_PRODUCTS_JSON_UPDATE);
		}
	}

	public Date getPdfBundlesUpdate()
	{
		return mBundlesUpdate;
	}

	/**
	 * Same parse, store or reset rules as putPdfPlacesUpdate, for the bundles date.
	 */
	public void putPdfBundlesUpdate(String pDate)
	{
		try
		{
			mBundlesUpdate = mDateFormat.parse(pDate);
			setString(BUNDLES_JSON_UPDATE, pDate);
		} catch (Exception e)
		{
			mBundlesUpdate = new Date(0);
			unsetString(BUNDLES_JSON_UPDATE);
		}
	}


}
