/*
 * Tests StoreManager's purchase flows: the billing check at launch, the purchase choice that
 * routes to Market, PayPal or cancel, the Tapjoy balance kept as pending coins, delivery of
 * leftover purchases to the engine, and teardown on destroy. State shared between launches lives
 * in the billing SharedPreferences, which Billing() reads and writes. Count() and Natives() check
 * what reached the engine.
 */
package com.fenvimex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvimex.davinciquest.GameActivity;
import com.fenvimex.davinciquest.GameTestCase;
import com.fenvimex.davinciquest.R;
import com.fenvimex.davinciquest.config.Consts;
import com.tapjoy.TapjoyConnect;

import java.util.Collection;

import net.robotmedia.billing.BillingController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class StoreManagerTest extends GameTestCase {
	/**
	 * Tests write to these preferences directly, to set up what an earlier session would have left
	 * pending.
	 */
	private static SharedPreferences Billing() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static long Count(String prefix) {
		return Natives().stream().filter(call -> call.startsWith(prefix)).count();
	}

	/** Opens the store's purchase choice for the item and picks one. */
	private static ShadowAlertDialog Choose(String itemId, int choice) {
		// The dialog is shown through the main looper, so it is drained before the latest dialog
		// is fetched; choice is the item index, 0 for Market, 1 for PayPal and 2 for cancel.
		StoreManager.purchaseStoreItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(choice);
		return dialog;
	}

	@Test
	public void billingIsCheckedAtLaunch() throws Exception {
		Launch();
		Launch();
		// Two launches must produce only one BillingController log line, so the second launch does
		// not check billing again.
		assertEquals(1, ShadowLog.getLogsForTag("BillingController").size());

		// With billing reported unsupported, a further launch must show the not-supported dialog;
		// the finally block turns support back on so later tests are not affected.
		BillingController.setBillingSupported(false);
		try {
			GameActivity activity = Launch().get();
			assertEquals(activity.getString(R.string.billing_not_supported_title),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			BillingController.setBillingSupported(true);
		}
	}

	@Test
	public void purchaseChoiceGoesToMarketPayPalOrCancel() throws Exception {
		GameActivity activity = Launch().get();
		ShadowAlertDialog dialog = Choose("coins_100", 0);
		assertEquals(activity.getString(R.string.app_name), dialog.getTitle().toString());
		assertArrayEquals(new CharSequence[] { activity.getString(R.string.store_market), activity.getString(R.string.store_paypal),
				activity.getString(R.string.str_cancel) }, dialog.getItems());
		// Before the item is marked paid, choosing Market must deliver nothing; after setItemPaid,
		// the same choice must lead to a true callback.
		StoreManager.processPurchasedItems();
		assertEquals(0, Count("AndroidMarketPurchaseResponseCallback"));

		BillingController.setItemPaid("coins_100");
		Choose("coins_100", 0);
		StoreManager.processPurchasedItems();
		assertTrue(Natives().contains("AndroidMarketPurchaseResponseCallback(true, coins_100)"));

		// Cancel must report a false callback to the engine at once, without waiting for
		// processPurchasedItems.
		Choose("coins_200", 2);
		assertTrue(Natives().contains("AndroidMarketPurchaseResponseCallback(false, coins_200)"));

		Choose("coins_300", 1);
		// PayPal first runs its member lookup on a named thread; once that thread ends, the
		// activity must open the payment page with ACTION_VIEW.
		JoinThread("PayPalManager.GetMemberIDThread");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void tapjoyBalanceIsSpentIntoPendingCoins() throws Exception {
		// 40 points awarded before launch must have moved into BILLING_PENDING_TAPJOY by the time
		// the launch is done.
		TapjoyConnect.getTapjoyConnectInstance(RuntimeEnvironment.getApplication()).awardTapPoints(40);
		ActivityController<GameActivity> controller = Launch();
		assertEquals(40, Billing().getInt(Consts.BILLING_PENDING_TAPJOY, 0));

		Billing().edit().putInt(Consts.BILLING_PENDING_TAPJOY, 5).commit();
		// With 5 already pending, a resume followed by a 50-point balance report must leave the
		// pending count at 5.
		controller.pause().resume();
		controller.get().getUpdatePoints("Points", 50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, Billing().getInt(Consts.BILLING_PENDING_TAPJOY, 0));
	}

	@Test
	public void purchasesAndTapjoyCoinsAreDeliveredOnce() throws Exception {
		Launch();
		BillingController.setItemPaid("coins_100");
		StoreManager.purchaseViaAndroidMarket("coins_100");
		// Sets up leftovers from an earlier session: 30 pending Tapjoy coins and a PayPal item ID,
		// alongside the paid Market item.
		Billing().edit().putInt(Consts.BILLING_PENDING_TAPJOY, 30).putString(Consts.PAYPAL_ITEM_ID, "coins_200").commit();

		StoreManager.processPurchasedItems();
		assertTrue(Natives().contains("AndroidMarketPurchaseResponseCallback(true, coins_100)"));
		assertTrue(Natives().contains("TapjoyResponseCallback(30)"));
		// Delivery must clear every billing preference, the PayPal item key included.
		assertTrue(Billing().getAll().isEmpty());

		int calls = Natives().size();
		// A second pass must find nothing and make no native call, so nothing is delivered twice.
		StoreManager.processPurchasedItems();
		assertEquals(calls, Natives().size());
	}

	@Test
	public void offersAndShutdown() throws Exception {
		ActivityController<GameActivity> controller = Launch();
		StoreManager.callTapjoy();
		// callTapjoy must log exactly one TapjoyConnect line.
		assertEquals(1, ShadowLog.getLogsForTag("TapjoyConnect").size());

		Object observer = ReflectionHelpers.getStaticField(StoreManager.class, "mBillingObserver");
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance(RuntimeEnvironment.getApplication());
		// Destroying the activity must remove StoreManager's billing observer from
		// BillingController's static list and drop the Tapjoy instance, so the next lookup builds
		// a new one.
		controller.pause().stop().destroy();
		Collection<?> observers = ReflectionHelpers.getStaticField(BillingController.class, "sObservers");
		assertFalse(observers.contains(observer));
		assertNotSame(tapjoy, TapjoyConnect.getTapjoyConnectInstance(RuntimeEnvironment.getApplication()));
	}
}
