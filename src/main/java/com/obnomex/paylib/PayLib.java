package com.obnomex.paylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnomex.p4p.model.PurchaseTag;
import com.obnomex.paylib.amazon.PayLibAmazon;
import com.obnomex.paylib.googleplaylib.PayLibGooglePlayApi;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Base class for the payment library. The active store implementation is held as a singleton,
 * created by one of the init methods and accessed through {@link #get()}.
 */
public abstract class PayLib {
    /**
     * Tag used for this library's log output.
     */
    public static final String TAG = "PayLib";
    public static final boolean DBG = false;
    protected Context mCtx;
    protected boolean mReplaceDotToCommaInPrice = true;


    private static PayLib singleton;

    protected PayLib(Context ctx) {
        mCtx = ctx;
    }

    /**
     * @return the currently used sku mapping of the amazon / google
     */
    public static SkuMapping getSkuMapping() {
        return SkuItem.skuMapping;
    }


    /**
     * init PayLib for Amazon without any sku mapping
     *
     * @param ctx  the context
     * @param test test mode flag passed to the Amazon implementation
     * @return true on success
     */
    public static boolean initAmazon(Context ctx, boolean test) {
        return initAmazon(ctx, test, null);
    }

    /**
     * @param ctx  the context
     * @param lkey the Market key for licensing check
     * @param test unused
     * @return true on success
     */
    public static boolean initGoogle(Context ctx, String lkey, boolean test) {
        return initGoogle(ctx, lkey, test, null);
    }

    /**
     * @param ctx     the context
     * @param license the google play licence key
     * @param test    unused
     * @return true on success
     */
    public static boolean initGoogleApi3(Context ctx, String license, boolean test) {
        return initGoogleApi3(ctx, license, test, null);
    }

    /**
     * init PayLib for Amazon with a mapping
     *
     * @param ctx     the context
     * @param test    test mode flag passed to the Amazon implementation
     * @param mapping the mapping of product keys to be normalized for backend
     * @return true on success
     */
    public static boolean initAmazon(Context ctx, boolean test, SkuMapping mapping) {
        // The mapping is static and shared by every SkuItem. It is set even if creating the store
        // fails below. Passing null clears any mapping set earlier, including one from
        // setDictionarySkuMapping.
        SkuItem.skuMapping = mapping;
        // The previous implementation is shut down before the new one is built. If the constructor
        // then throws, get() returns null rather than the old instance.
        if (singleton != null) {
            singleton.shutdown();
            singleton = null;
        }
        try {
            // The test flag is forwarded only for Amazon. The Google init methods ignore it.
            singleton = new PayLibAmazon(ctx, test);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * init PayLib for GooglePlay store
     *
     * @param ctx     the context
     * @param lkey    the Market key for licencing check
     * @param test    unused
     * @param mapping the mapping of product keys to be normalized for backend. May be null.
     * @return true on success
     */
    public static boolean initGoogle(Context ctx, String lkey, boolean test, SkuMapping mapping) {
        SkuItem.skuMapping = mapping;
        if (singleton != null) {
            singleton.shutdown();
            singleton = null;
        }
        try {
            // initGoogle and initGoogleApi3 build the same implementation. Only the key is passed
            // on.
            singleton = new PayLibGooglePlayApi(ctx, lkey);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * init PayLib for GooglePlay store with Api version 3
     *
     * @param ctx        the context
     * @param base64Lkey the licence key for google licensing check
     * @param test       unused
     * @param mapping    the mapping of product keys to be normalized for backend. May be null.
     * @return true on success
     */
    public static boolean initGoogleApi3(Context ctx, String base64Lkey, boolean test, SkuMapping mapping) {
        SkuItem.skuMapping = mapping;
        if (singleton != null) {
            singleton.shutdown();
            singleton = null;
        }
        try {
            singleton = new PayLibGooglePlayApi(ctx, base64Lkey);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * init PayLib for GooglePlay store with Api version 3.
     * This api will call initGoogleApi3 with test set to false
     *
     * @param ctx        the context
     * @param base64Lkey the licence key for google licensing check
     * @param mapping    the mapping of product keys to be normalized for backend. May be null.
     * @return true on success
     */
    public static boolean initGoogleApi3Extended(Context ctx, String base64Lkey, SkuMapping mapping) {
        return initGoogleApi3(ctx, base64Lkey, false, mapping);
    }

    /**
     * Unlike the store init methods, this keeps the current SkuMapping as it is.
     */
    public static boolean initNoPayments(Context ctx) {

        if (singleton != null) {
            singleton.shutdown();
            singleton = null;
        }
        try {
            singleton = new NoPaymentsPayLib(ctx);
            return true;
        } catch (Throwable t) {
            return false;
        }

    }

    /**
     * set local sku mapping from the given JSON string.
     * On failure the mapping is cleared.
     */
    public static void setDictionarySkuMapping(String json) {
        try {
            // This replaces the mapping for all items. Items that already resolved their name or
            // store sku keep the cached value.
            SkuItem.skuMapping = new DictionarySkuMapping(json);
        } catch (Throwable e) {
            // The log line includes the full JSON input.
            Log.e(TAG, "setDictionarySkuMapping failed on skuMappingJsonStr: " + json, e);
            SkuItem.skuMapping = null;
        }
    }

    /**
     * feed prices in CSV format to the current implementation
     *
     * @param prices price string in CSV format
     * @return false if no implementation is initialized or it does not support price feeds
     */
    public static boolean feedGooglePrices(String prices) {
        // Returns false while no implementation exists. That is the case before init or after an
        // init that threw.
        if (singleton != null) return singleton.feedPricesCsv(prices);
        else return false;
    }

    public static boolean setGoogleSubsConfig(String json) {
        // A null json, or a missing implementation, leaves the current subscription config
        // unchanged.
        if (singleton != null && json != null) {
            return singleton.setSubsConfigJson(json);
        } else {
            return false;
        }
    }


    /**
     * Removes the first ".v" followed by 1 to 3 digits that ends at a word boundary. For example,
     * "abo.v12" becomes "abo". "abo.v1234" has no boundary after three digits, so it stays
     * unchanged.
     */
    protected String mSubsVersionSuffixRegex = "\\.v[0-9]{1,3}\\b";

    //key = base sku, value = version suffix
    protected JSONObject mSubsPriceSuffixDictionary;

    /**
     * Expects a JSON object that maps base sku to version suffix. It may also hold a
     * "suffixesRegEx" entry that replaces the default suffix pattern.
     */
    protected boolean setSubsConfigJson(String json) {
        try {
            // If parsing throws, the previous dictionary and regex are kept. The new dictionary is
            // assigned before the regex entry is read.
            mSubsPriceSuffixDictionary = new JSONObject(json);

            if (mSubsPriceSuffixDictionary.has(SUBS_DICTIONARY_REGEX_ID)) {
                mSubsVersionSuffixRegex = mSubsPriceSuffixDictionary.getString(SUBS_DICTIONARY_REGEX_ID);
                // The regex entry is removed so it is not treated as a sku by isGoogleSubscription
                // or by the versioned-sku lookup.
                mSubsPriceSuffixDictionary.remove(SUBS_DICTIONARY_REGEX_ID);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static final String SUBS_DICTIONARY_REGEX_ID = "suffixesRegEx";


    /**
     * Example: with {"abo":".v2"}, "abo" gives "abo.v2". Skus not in the dictionary, or any sku
     * when no config is set, come back unchanged.
     */
    protected String getGoogleSubscriptionVersionedSku(String sku) {
        if (mSubsPriceSuffixDictionary != null) {
            String val = mSubsPriceSuffixDictionary.optString(sku, null);
            if (val != null) {
                return sku + val;
            } else {
                return sku;
            }
        } else {
            return sku;
        }
    }

    /**
     * This is the reverse of getGoogleSubscriptionVersionedSku, but only when the stored suffix
     * matches the regex. A null sku throws here.
     */
    protected String getGoogleSubscriptionBaseSku(String sku) {
        if (mSubsVersionSuffixRegex != null) {
            return sku.replaceFirst(mSubsVersionSuffixRegex, "");
        } else {
            return sku;
        }
    }

    /**
     * Only skus listed as keys in the subscription config count. Without a config this is always
     * false.
     */
    public boolean isGoogleSubscription(String sku) {
        if (mSubsPriceSuffixDictionary != null) {
            return mSubsPriceSuffixDictionary.has(sku);
        } else {
            return false;
        }
    }

    // overridden by implementations that accept a price feed
    protected boolean feedPricesCsv(String prices) {
        return false;
    }

    /**
     * purchase the sku item
     *
     * @param currentActivity this is required for exclusive payments for example on Google
     * @param listener        the callback called with the result
     * @param skuItem         the sku item to be purchased
     * @param tag             optional tag to be returned in the callback
     * @return the used UID on success or null for failure
     */
    public abstract String purchaseItem(final Activity currentActivity, PayLibPurchaseListener listener, final SkuItem skuItem, final Object tag);

    /**
     * purchase the sku item
     *
     * @param listener the callback called with the result
     * @param skuItem  the sku item to be purchased
     * @param tag      optional tag to be returned in the callback
     * @return the used UID on success or null for failure
     */
    public abstract String purchaseItem(PayLibPurchaseListener listener, final SkuItem skuItem, final Object tag);



    public abstract boolean restoreManagedItems(final PayLibRestoreListener listener, Object reqTag);

    /**
     * Default used when an implementation has no account. Returns a fixed placeholder id.
     */
    public synchronized String getCurrentUserId() {
        return "NULL_ACCOUNT_UID";
    }


    /**
     * Fetch details for any arbitrary product id. Data is relayed to the listener as {@link SkuItem}s
     *
     * @param itemDataListener the listener implementation for the callback
     * @param itemSkus         the list of skus to fetch
     * @param reqTag           the tag that is passed by the request
     */
    public abstract void loadItemData(final PayLibItemDataListener itemDataListener, final List<String> itemSkus, final String reqTag);


    /**
     * Consume a purchase list previously purchased, or reported completed.
     * Note! Pay library clients must do their own safety checks that only "consumables" are processed with this method.
     */
    public abstract boolean consumePurchases(final List<PurchaseTag> purchases);

    /**
     * Consume a purchase list previously purchased, or reported completed.
     * Note! Pay library clients must do their own safety checks that only "consumables" are processed with this method.
     */
    public abstract boolean consumePurchases(Set<String> purchaseTagTransactionIds);

    public void setReplaceDotToCommaInPrice(boolean replaceDotToComma) {
        this.mReplaceDotToCommaInPrice = replaceDotToComma;
    }

    /**
     * shutdown the paylib and all connected resources
     */
    public abstract void shutdown();

    /**
     * Null until an init method succeeds, and after an init whose constructor threw.
     */
    public static PayLib get() {
        return singleton;
    }




    /**
     * Get item details listener interface
     */
    public static interface PayLibItemDataListener {
        void payLibItemDataLoaded(final List<SkuItem> items);
    }

    /**
     * Get item purchase listener interface
     */
    public static interface PayLibPurchaseListener {
        /**
         * @param sku the private SKU style identifier of the product
         * @param item this may be null
         * @param success true in case of success
         */
        public void payLibPurchaseResult(String sku, SkuItem item, boolean success, Object obj);
    }


    public static interface PayLibCancelListener {
        public void payLibCancelResult(String sku, String transactionId, String errorMessage);
    }

    public static interface PayLibRefundListener {
        public void payLibRefundResult(String sku, String transactionId, String errorMessage);
    }

    /**
     * Get restored items listener interface
     */
    public static interface PayLibRestoreListener {
        /**
         * report restore finished
         *
         * @param itemCount      - number of items restored
         */
        public void payLibRestoreFinished(boolean isSynchronized, int itemCount);

        /**
         * report restored item
         */
        public void payLibItemRestored(String productId, String transactionId, Object obj, String localPrice, String currencyCode, String description);

        public void payLibSubscriptionPeriodRestored(String productId, String transactionId, Object obj, String localPrice, Date startDate, Date endDate, String currencyCode, String description);

        public void onRestoreError();
    }


    /**
     * handle onActivityResult() in case the pay library requires this.
     *
     * @param requestCode same as activity result
     * @param resultCode  same as activity result
     * @param data        same as activity result
     * @return true if handled
     */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
