/*
 * Stand-in for the in-app billing library's observer base (see BillingController). Whether
 * transactions were restored is kept in the app's preferences, so that it outlasts the activity.
 */
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.preference.PreferenceManager;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {
	private static final String KEY_TRANSACTIONS_RESTORED = "net.robotmedia.billing.transactionsRestored";

	protected Activity activity;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public boolean isTransactionsRestored() {
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_TRANSACTIONS_RESTORED, false);
	}

	public void onTransactionsRestored() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_TRANSACTIONS_RESTORED, true).commit();
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
