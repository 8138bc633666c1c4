/*
 * Stand-in for the in-app billing library (Android Market billing): a billing service, not rebuilt.
 * Billing is supported unless a test's own call says not, and a purchase request answers unpaid
 * unless a test's own call has set that item paid. Transactions are kept in the app's own
 * preferences, so that they outlast the activity.
 */
package net.robotmedia.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingController {
	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final String TAG = "BillingController";
	private static final String TRANSACTIONS_PREFERENCES = "net.robotmedia.billing.transactions";
	private static final Set<AbstractBillingObserver> sObservers = new CopyOnWriteArraySet<AbstractBillingObserver>();
	private static final Set<String> sPaidItems = new CopyOnWriteArraySet<String>();
	private static boolean sBillingSupported = true;

	/** A test's own call: whether the device supports billing. */
	public static void setBillingSupported(boolean supported) {
		sBillingSupported = supported;
	}

	/** A test's own call: the next purchase request of this item is paid. */
	public static void setItemPaid(String itemId) {
		sPaidItems.add(itemId);
	}

	public static void setDebug(boolean debug) {
	}

	/** No purchase data is signed here, so there is nothing to verify with the key. */
	public static void setConfiguration(IConfiguration configuration) {
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		sObservers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		sObservers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : sObservers)
			observer.onBillingChecked(sBillingSupported);
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm) {
		if (!sPaidItems.remove(itemId)) {
			for (AbstractBillingObserver observer : sObservers)
				observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
			return;
		}
		String orderId = UUID.randomUUID().toString();
		storeTransaction(context, new Transaction(orderId, itemId, context.getPackageName(),
				Transaction.PurchaseState.PURCHASED, orderId, System.currentTimeMillis(), null));
		for (AbstractBillingObserver observer : sObservers) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_OK);
			observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
		}
	}

	/** The transactions already kept here are all there is to restore. */
	public static void restoreTransactions(Context context) {
		Log.i(TAG, "restoreTransactions");
		for (AbstractBillingObserver observer : sObservers)
			observer.onTransactionsRestored();
	}

	public static void storeTransaction(Context context, Transaction transaction) {
		try {
			JSONObject json = new JSONObject()
					.put("productId", transaction.productId)
					.put("packageName", transaction.packageName)
					.put("purchaseState", transaction.purchaseState.name())
					.put("notificationId", transaction.notificationId)
					.put("purchaseTime", transaction.purchaseTime)
					.put("developerPayload", transaction.developerPayload);
			Preferences(context).edit().putString(transaction.orderId, json.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void updateTransaction(Context context, Transaction transaction) {
		storeTransaction(context, transaction);
	}

	public static List<Transaction> getAllPurchasedTransactions(Context context) {
		List<Transaction> transactions = new ArrayList<Transaction>();
		try {
			for (Map.Entry<String, ?> entry : Preferences(context).getAll().entrySet()) {
				JSONObject json = new JSONObject((String) entry.getValue());
				Transaction.PurchaseState state = Transaction.PurchaseState.valueOf(json.getString("purchaseState"));
				if (state == Transaction.PurchaseState.PURCHASED)
					transactions.add(new Transaction(entry.getKey(), json.getString("productId"), json.optString("packageName", null), state,
							json.optString("notificationId", null), json.getLong("purchaseTime"), json.optString("developerPayload", null)));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return transactions;
	}

	private static SharedPreferences Preferences(Context context) {
		return context.getSharedPreferences(TRANSACTIONS_PREFERENCES, Context.MODE_PRIVATE);
	}
}
