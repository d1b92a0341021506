package com.obnomex.paylib.amazon;

import android.content.Context;

import com.obnomex.paylib.NoPaymentsPayLib;

/**
 * Stand-in: the Amazon store is not rebuilt. This answers unpaid, as NoPaymentsPayLib does:
 * a purchase fails, a restore finds nothing, nothing is consumed and no item data is found.
 */
public class PayLibAmazon extends NoPaymentsPayLib {

    /**
     * @param test the store's test mode; unused by the stand-in
     */
    public PayLibAmazon(Context ctx, boolean test) {
        super(ctx);
    }
}
