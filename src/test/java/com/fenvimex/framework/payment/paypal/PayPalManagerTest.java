/*
 * Tests of the PayPal purchase flow against the local member and payment servers: a launch
 * registers the member once, failed registrations end in an error reported to the engine, a
 * purchase opens the payment page in a browser, and the next launch asks whether that payment was
 * completed. The tests read PayPalManager's stored member id and payment key from the "DAVINCI-SP"
 * preferences. A test may put its own handler on /index.php, which wins over the game server's "/"
 * context as the longer matching path; the @After step takes it off again. PayPal() launches,
 * starts a purchase and joins the manager's worker thread, so its results are in place before the
 * asserts.
 */
package com.fenvimex.framework.payment.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenvimex.davinciquest.GameActivity;
import com.fenvimex.davinciquest.GameTestCase;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import servers.Servers;

public class PayPalManagerTest extends GameTestCase {
	/**
	 * Name of the thread PayPalManager.TryPaypal starts; PayPal() joins it so the payment key,
	 * status and started activity are set before they are checked.
	 */
	private static final String THREAD = "PayPalManager.GetMemberIDThread";

	@After
	public void removeMemberServerOverride() {
		try {
			// HttpServer.removeContext throws IllegalArgumentException when no context has this
			// path, which is the normal case for a test that set no override, so that exception is
			// ignored.
			Servers.https.removeContext("/index.php");
		} catch (IllegalArgumentException noOverride) {
		}
	}

	/**
	 * The preferences where PayPalManager keeps MEMBER_ID_FIELD and PAYMENT_KEY_ID, read here to
	 * see what the flow stored or cleared.
	 */
	private static SharedPreferences Saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DAVINCI-SP", Context.MODE_PRIVATE);
	}

	/** The member server answers each registration with this status and body, and counts them. */
	private static AtomicInteger MemberServerAnswers(int status, String body) {
		AtomicInteger requests = new AtomicInteger();
		Servers.https.createContext("/index.php", exchange -> {
			requests.incrementAndGet();
			// The request body is read to its end before the answer is sent, even though its
			// fields are not looked at.
			exchange.getRequestBody().readAllBytes();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange there is no body, while 0 would mean a chunked
			// body of any length; for example, (500, "") sends a bare 500.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		// The handler runs on the server's executor threads, so the count is atomic for the test
		// thread reading it.
		return requests;
	}

	private static GameActivity PayPal(String productId) throws Exception {
		GameActivity activity = Launch().get();
		PayPalManager.TryPaypal(productId);
		JoinThread(THREAD);
		return activity;
	}

	@Test
	public void launchRegistersTheMemberOnce() throws Exception {
		// The first launch registers with the game server and stores the member id it returns.
		Launch();
		assertNotNull(Saved().getString(PayPalManager.MEMBER_ID_FIELD, null));
		assertEquals(PayPalManager.PURCHASE_STATUS_ID_RETRIVED, PayPalManager.GetPurchaseStatus());

		// From here every registration would fail with a 500, so zero requests shows the second
		// launch reused the stored id and kept the retrieved status.
		AtomicInteger requests = MemberServerAnswers(500, "");
		Launch();
		assertEquals(0, requests.get());
		assertEquals(PayPalManager.PURCHASE_STATUS_ID_RETRIVED, PayPalManager.GetPurchaseStatus());
	}

	@Test
	public void failedRegistrationsEndInErrorAndTellTheEngineTheThirdTime() throws Exception {
		// The item id saved here is what the engine callback names when registration fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.fenvimex.davinciquest.dv3md0O2", Context.MODE_PRIVATE)
				.edit().putString("paypal.itemid", "coins_100").commit();
		// Three kinds of failure: code 0 with no Id tag, error code 7 with a message, and null,
		// which stands for an HTTP 503 with no body.
		String[] answers = { "<response><Code>0</Code><ErrorMessage></ErrorMessage></response>",
				"<response><Code>7</Code><ErrorMessage>refused</ErrorMessage></response>", null };
		for (String answer : answers) {
			// createContext throws if /index.php already has a handler, so the previous answer's
			// handler is removed first.
			removeMemberServerOverride();
			AtomicInteger requests = MemberServerAnswers(answer == null ? 503 : 200, answer == null ? "" : answer);
			Launch();
			// Each failing launch tries the registration three times before it gives up.
			assertEquals(3, requests.get());
			assertEquals(PayPalManager.PURCHASE_STATUS_ERROR, PayPalManager.GetPurchaseStatus());
			assertNull(Saved().getString(PayPalManager.MEMBER_ID_FIELD, null));
		}
		// Only the first AndroidMarket native call is checked: it reports failure (false) for the
		// saved item id.
		assertEquals("AndroidMarketPurchaseResponseCallback(false, coins_100)", Natives().stream()
				.filter(call -> call.startsWith("AndroidMarket")).findFirst().get());
	}

	@Test
	public void payPalPurchaseOpensThePaymentPage() throws Exception {
		GameActivity activity = PayPal("coins_100");
		String paymentKey = Saved().getString(PayPalManager.PAYMENT_KEY_ID, null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser opens the URL the server returned, with the payment key PayPalManager
		// stored.
		assertEquals("https://payment-api.example/pay?payment_key=" + paymentKey, browser.getDataString());
		// FLAG_ACTIVITY_NO_HISTORY keeps the payment page out of the back stack, and the game
		// activity finishes behind it.
		assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		assertTrue(activity.isFinishing());
		assertTrue(Browse(browser.getDataString(), null).contains("Pay for coins_100"));
		assertEquals("coins_100", PayPalManager.getLastPurchaseProductId(false));

		// The game server numbers members from 1001, so 4711 is an id it has not issued;
		// payment_url answers "unknown member" and no browser is started.
		Saved().edit().putString(PayPalManager.MEMBER_ID_FIELD, "4711").commit();
		activity = PayPal("coins_200");
		assertEquals(PayPalManager.PURCHASE_STATUS_ERROR, PayPalManager.GetPurchaseStatus());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theNextLaunchChecksThePayment() throws Exception {
		// A payment started but never paid: on the next launch payment_info answers "the payment
		// is not completed", and the key and product id are cleared.
		PayPal("coins_100");
		Launch();
		assertNull(Saved().getString(PayPalManager.PAYMENT_KEY_ID, null));
		assertNull(PayPalManager.getLastPurchaseProductId(false));
		assertEquals("the payment is not completed", PayPalManager.getLastErrorMessage());

		PayPal("coins_200");
		// Built the same way as the PaymentUrl the game server returns for this key.
		String paymentUrl = "https://payment-api.example/pay?payment_key=" + Saved().getString(PayPalManager.PAYMENT_KEY_ID, null);
		// Only a POST marks the payment paid and returns "Payment completed"; the second argument
		// sends the payment key as the form body.
		assertTrue(Browse(paymentUrl, "payment_key=" + Saved().getString(PayPalManager.PAYMENT_KEY_ID, null)).contains("Payment completed"));
		// This launch finds the payment paid, records one purchase transaction for coins_200 and
		// clears the key, product id and error.
		GameActivity activity = Launch().get();
		List<Transaction> transactions = BillingController.getAllPurchasedTransactions(activity);
		assertEquals(1, transactions.size());
		assertEquals("coins_200", transactions.get(0).productId);
		assertNull(Saved().getString(PayPalManager.PAYMENT_KEY_ID, null));
		assertNull(PayPalManager.getLastPurchaseProductId(false));
		assertNull(PayPalManager.getLastErrorMessage());
	}
}
