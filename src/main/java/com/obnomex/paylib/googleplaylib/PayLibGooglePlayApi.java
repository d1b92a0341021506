package com.obnomex.paylib.googleplaylib;

import android.content.Context;

import com.obnomex.paylib.NoPaymentsPayLib;
import com.obnomex.paylib.SkuItem;
import com.obnomex.paylib.SkuMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: Google Play billing is not rebuilt. This answers unpaid, as NoPaymentsPayLib does:
 * a purchase fails, a restore finds nothing, nothing is consumed. Item data comes from the price
 * feed (feedGooglePrices) instead of the store.
 */
public class PayLibGooglePlayApi extends NoPaymentsPayLib {
    // key = store sku (unversioned), value = displayed price
    protected Map<String, String> mPrices = new HashMap<String, String>();

    /**
     * @param key the licence key; unused by the stand-in
     */
    public PayLibGooglePlayApi(Context ctx, String key) {
        super(ctx);
    }

    /**
     * Replaces the known prices by the given "sku,price" lines. The price may itself contain a
     * comma ("abo,1,99 €"), so a line is split at its first comma. Lines without one are skipped.
     */
    @Override
    protected boolean feedPricesCsv(String prices) {
        Map<String, String> fed = new HashMap<String, String>();
        for (String line : prices.split("\n")) {
            int comma = line.indexOf(',');
            if (comma >= 0) {
                fed.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
            }
        }
        mPrices = fed;
        return true;
    }

    /**
     * Gives one item per store sku, with the fed price ("--" when none was fed). Subscriptions
     * get the versioned store sku, and the platform sku of their base sku as name.
     */
    @Override
    public void loadItemData(PayLibItemDataListener itemDataListener, List<String> itemSkus, String reqTag) {
        List<SkuItem> items = new ArrayList<SkuItem>();
        for (String sku : itemSkus) {
            SkuItem item;
            if (isGoogleSubscription(sku)) {
                item = new SkuItem(getGoogleSubscriptionVersionedSku(sku), SkuItem.SkuItemType.SUBSCRIPTION, true);
                String baseSku = getGoogleSubscriptionBaseSku(item.getStoreSku());
                SkuMapping mapping = getSkuMapping();
                item.setName(mapping != null ? mapping.mapToPlatformSku(baseSku) : baseSku);
            } else {
                item = new SkuItem(sku, SkuItem.SkuItemType.ENTITLED, true);
            }
            item.setTitle(SkuItem.UNKNOWN_TITLE);
            item.setDescription(SkuItem.UNKNOWN_DESC);
            String price = mPrices.get(sku);
            if (price != null) {
                item.setPrice(mReplaceDotToCommaInPrice ? price.replace('.', ',') : price);
            }
            items.add(item);
        }
        itemDataListener.payLibItemDataLoaded(items);
    }
}
