/*
 * Holds one purchasable or restored product with two identifiers: the platform sku (mSKU) and the
 * store sku (mStoreSku). The constructor fills only one of them, and the getters derive the other
 * on demand through the static skuMapping that PayLib's init methods and setDictionarySkuMapping
 * assign. Price text is parsed by CurrencyUtil into a numeric value, currency sign and code, with
 * a fallback to the store's code and micros when parsing fails.
 */
package com.obnomex.paylib;

import com.obnomex.util.CurrencyUtil;

/**
 * Holds details for a single item that can be purchased or restored
 */
public class SkuItem {

    protected String mSKU;
    /**
     * Store-side identifier. It is left null when the item is built from a platform sku and is
     * filled by getStoreSku().
     */
    protected String mStoreSku;
    protected String mOriginalStoreProductId;
    protected String mTransactionId;

    protected String mTitle;
    protected String mDescription;
    /**
     * Stays "--" until a setPrice variant runs.
     */
    protected String mPrice = UNKNOWN_PRICE;

    protected String mGooglePlayToken;

    protected String mCurrencySign;
    protected String mCurrencyCode;
    /**
     * Stays 0.0 when no price has been parsed successfully.
     */
    protected double mPriceVal;

    protected boolean mPurchased = false;
    protected SkuItemType mItemType;
    protected Object mObject;

    public final static String UNKNOWN_PRICE = "--";
    public final static String UNKNOWN_DESC = "--";
    public final static String UNKNOWN_TITLE = "--";

    /**
     * Shared by every SkuItem. When null, the two sku forms are treated as equal.
     */
    static SkuMapping skuMapping = null;

    public enum SkuItemType {
        CONSUMABLE,
        ENTITLED,
        SUBSCRIPTION
    }

    public SkuItem(String sku, SkuItemType type, boolean isStoreSku) {
        if(isStoreSku) {
            mStoreSku = sku;
        } else {
            mSKU = sku;
        }
        mItemType = type;
    }

    /**
     * With a mapping, the mapped name is cached in mSKU, so later mapping changes do not affect
     * this item. Without a mapping, the store sku is returned uncached, so a mapping set later
     * still applies.
     */
    public String getName() {
        if(mSKU == null) {
            if(skuMapping != null) {
                mSKU = skuMapping.mapToPlatformSku(mStoreSku);
                return mSKU;
            }
            return mStoreSku;
        }
        return mSKU;
    }

    /**
     * Mirror of getName(): the mapped store sku is cached only when a mapping exists; otherwise
     * the platform sku is returned as is.
     */
    public String getStoreSku() {
        if(mStoreSku == null) {
            if(skuMapping != null) {
                mStoreSku = skuMapping.mapToStoreSku(mSKU);
                return mStoreSku;
            }
            return mSKU;
        }
        return mStoreSku;
    }

    /**
     * Only switches between CONSUMABLE and ENTITLED. A SUBSCRIPTION or null type is left
     * unchanged.
     */
    public void setConsumable(boolean isConsumable) {
        if (isConsumable) {
            if (mItemType == SkuItemType.ENTITLED)
                mItemType = SkuItemType.CONSUMABLE;
        } else {
            if (mItemType == SkuItemType.CONSUMABLE)
                mItemType = SkuItemType.ENTITLED;
        }
    }

    public void setPrice(String price) {
        // The display string is always stored. When parsing returns null, the numeric value and
        // currency fields keep their previous values.
        mPrice = price;
        CurrencyUtil.Price parsed = CurrencyUtil.parsePriceWithSymbol(price);
        if (parsed != null) {
            mPriceVal = parsed.value;
            mCurrencySign = parsed.currencySign;
            mCurrencyCode = parsed.currencyCode;
        }
    }

    /**
     * The store sku, original store product id and Google Play token are not copied. The store sku
     * is derived again through skuMapping from the name, which getName() derives first.
     */
    public SkuItem(SkuItem renew) {
        mCurrencyCode = renew.mCurrencyCode;
        mCurrencySign = renew.mCurrencySign;
        mDescription = renew.mDescription;
        mItemType = renew.mItemType;
        mPrice = renew.mPrice;
        mPriceVal = renew.mPriceVal;
        mPurchased = renew.mPurchased;
        // Goes through getName() so the copy gets a platform sku even when the source only had a
        // store sku. With a mapping set, this call also caches the name in the source item.
        mSKU = renew.getName();
        mTitle = renew.mTitle;
        mTransactionId = renew.mTransactionId;
        mObject = renew.mObject;
    }

    /**
     * @param price         the full price as string that is displayed, starting with e.g. "$"
     * @param currencyCode3 the 3-letter code for currency
     * @param priceMicros   the numeric part of the price in so called micro-values, as string
     */
    public void setPrice(String price, String currencyCode3, String priceMicros) {
        mPrice = price;
        CurrencyUtil.Price parsed = CurrencyUtil.parsePriceWithSymbol(price);
        if (parsed != null) {
            mPriceVal = parsed.value;
            mCurrencySign = parsed.currencySign;
            mCurrencyCode = parsed.currencyCode;
        }
        // Fallback used when parsing failed or gave the "---" code. Example: currencyCode3 "EUR"
        // and priceMicros "1990000" give sign and code "EUR" and value 1.99; a non-numeric
        // priceMicros gives 0.
        if (parsed == null || mCurrencyCode.equals("---")) {
            //java cant handle this currency, enforce given standards
            mCurrencySign = mCurrencyCode = currencyCode3;
            try {
                mPriceVal = Double.parseDouble(priceMicros) / 1000000.00;
            } catch (Throwable t) {
                mPriceVal = 0;
            }
        }
    }

    /**
     * @return the currency code
     */
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getCurrencySign() {
        return mCurrencySign;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getGooglePlayToken() {
        return mGooglePlayToken;
    }


    public SkuItemType getItemType() {
        return mItemType;
    }

    public Object getObject() {
        return mObject;
    }


    public String getOriginalStoreProductId() {
        return mOriginalStoreProductId;
    }


    public String getPrice() {
        return mPrice;
    }

    public double getPriceVal() {
        return mPriceVal;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setGooglePlayToken(String googlePlayToken) {
        this.mGooglePlayToken = googlePlayToken;
    }


    public void setItemType(SkuItemType itemType) {
        this.mItemType = itemType;
    }

    public void setName(String name) {
        this.mSKU = name;
    }

    public void setObject(Object object) {
        this.mObject = object;
    }

    public void setOriginalStoreProductId(String originalStoreProductId) {
        this.mOriginalStoreProductId = originalStoreProductId;
    }

    /**
     * Takes already parsed values without calling CurrencyUtil. The 3-letter code is also used as
     * the sign.
     */
    public void setPriceParsed(String price, String currencyCode3, double priceVal) {
        this.mPrice = price;
        this.mCurrencyCode = currencyCode3;
        this.mCurrencySign = currencyCode3;
        this.mPriceVal = priceVal;
    }

    public void setPurchased(boolean isPurchased) {
        this.mPurchased = isPurchased;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }


}
