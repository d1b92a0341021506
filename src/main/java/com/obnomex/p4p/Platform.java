/*
 * Restores store purchases through PayLib. Each restored item or subscription period is collected
 * as a product and transaction id, and when the restore finishes the list goes to
 * App.restoreAbosFromList together with an archive built from the current state's places.
 */
package com.obnomex.p4p;

import com.obnomex.p4p.model.ArchiveModel;
import com.obnomex.paylib.PayLib;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Store purchases as the app sees them.
 */
public class Platform {

	/**
	 * One restored purchase as a fixed pair of product id and transaction id.
	 */
	public static class PaymentsResult {
		private final String mProductId;
		private final String mTransactionId;

		public PaymentsResult(String productId, String transactionId) {
			mProductId = productId;
			mTransactionId = transactionId;
		}

		public String getProductId() {
			return mProductId;
		}

		public String getTransactionId() {
			return mTransactionId;
		}
	}

	/**
	 * Asks the store for the purchases made, then hands them to the app.
	 */
	public static boolean restorePurchases() {
		// Filled by the item and period callbacks and read by the finish callback; only the
		// listener holds it.
		final List<PaymentsResult> results = new ArrayList<PaymentsResult>();
		return PayLib.get().restoreManagedItems(new PayLib.PayLibRestoreListener() {
			@Override
			public void payLibRestoreFinished(boolean isSynchronized, int itemCount) {
				final App app = App.get();
				// The state current when the restore finishes is used, not the one at the start.
				final AppState state = app.getState();
				app.restoreAbosFromList(results, state, app.abo(), new ArchiveModel(state.getPdfPlaces()), false, true);
			}

			@Override
			public void payLibItemRestored(String productId, String transactionId, Object obj, String localPrice, String currencyCode, String description) {
				results.add(new PaymentsResult(productId, transactionId));
			}

			@Override
			public void payLibSubscriptionPeriodRestored(String productId, String transactionId, Object obj, String localPrice, Date startDate, Date endDate, String currencyCode, String description) {
				results.add(new PaymentsResult(productId, transactionId));
			}

			@Override
			public void onRestoreError() {
			}
		}, null);
	}
}
