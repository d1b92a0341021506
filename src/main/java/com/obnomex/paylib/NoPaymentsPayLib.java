package com.obnomex.paylib;

import android.app.Activity;
import android.content.Context;

import com.obnomex.p4p.model.PurchaseTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * PayLib without a store: nothing can be bought, restored or consumed. Every answer is given
 * synchronously, before the called method returns.
 */
public class NoPaymentsPayLib extends PayLib {

    public NoPaymentsPayLib(Context ctx) {
        super(ctx);
    }

    @Override
    public String purchaseItem(Activity currentActivity, PayLibPurchaseListener listener, SkuItem skuItem, Object tag) {
        return purchaseItem(listener, skuItem, tag);
    }

    /**
     * Reports the purchase as failed.
     */
    @Override
    public String purchaseItem(PayLibPurchaseListener listener, SkuItem skuItem, Object tag) {
        listener.payLibPurchaseResult(skuItem.getName(), skuItem, false, tag);
        return null;
    }

    /**
     * Finishes at once without any restored item.
     */
    @Override
    public boolean restoreManagedItems(PayLibRestoreListener listener, Object reqTag) {
        listener.payLibRestoreFinished(true, 0);
        return true;
    }

    /**
     * Reports no items.
     */
    @Override
    public void loadItemData(PayLibItemDataListener itemDataListener, List<String> itemSkus, String reqTag) {
        itemDataListener.payLibItemDataLoaded(new ArrayList<SkuItem>());
    }

    @Override
    public boolean consumePurchases(List<PurchaseTag> purchases) {
        return false;
    }

    @Override
    public boolean consumePurchases(Set<String> purchaseTagTransactionIds) {
        return false;
    }

    @Override
    public void shutdown() {
    }
}
