/*
 * Stand-in for the game's member and payment servers (https://member-api.example/index.php and
 * https://payment-api.example/): a game's server, not rebuilt. It answers in the XML that the app's
 * parsers read (Code and ErrorMessage first, then the page's own tags), from what each request
 * carries. As a billing stand-in it answers unpaid: only a buyer pressing Pay on the payment page
 * (a test playing the browser) marks a payment paid.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer implements HttpHandler {
	private static final String PAY_PATH = "/pay";

	private static class Payment {
		final String memberId;
		final String productId;
		final String itemType;
		volatile boolean paid = false;

		Payment(String memberId, String productId, String itemType) {
			this.memberId = memberId;
			this.productId = productId;
			this.itemType = itemType;
		}
	}

	private final Map<String, String> mMembers = new ConcurrentHashMap<String, String>();
	private final Map<String, Payment> mPayments = new ConcurrentHashMap<String, Payment>();
	private final AtomicInteger mLastMemberId = new AtomicInteger(1000);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Servers.Params(exchange);
		if (PAY_PATH.equals(exchange.getRequestURI().getPath())) {
			PayPage(exchange, params.get("payment_key"));
			return;
		}
		String page = String.valueOf(params.get("page_id"));
		if (page.equals("guest_regist")) {
			String deviceId = params.get("device_id");
			if (Empty(deviceId))
				Answer(exchange, 1, "device_id is missing");
			else
				Answer(exchange, 0, "", "Id", mMembers.computeIfAbsent(deviceId, id -> String.valueOf(mLastMemberId.incrementAndGet())));
		} else if (page.equals("payment_url")) {
			String memberId = params.get("id");
			if (memberId == null || !mMembers.containsValue(memberId))
				Answer(exchange, 2, "unknown member");
			else if (Empty(params.get("product_id")))
				Answer(exchange, 3, "product_id is missing");
			else {
				String paymentKey = UUID.randomUUID().toString();
				mPayments.put(paymentKey, new Payment(memberId, params.get("product_id"), params.get("item_type")));
				Answer(exchange, 0, "", "PaymentKey", paymentKey, "PaymentUrl", "https://payment-api.example" + PAY_PATH + "?payment_key=" + paymentKey);
			}
		} else if (page.equals("payment_info")) {
			Payment payment = mPayments.get(String.valueOf(params.get("payment_key")));
			if (payment == null || !payment.memberId.equals(params.get("id")))
				Answer(exchange, 4, "unknown payment");
			else if (!payment.paid)
				Answer(exchange, 5, "the payment is not completed");
			else
				Answer(exchange, 0, "", "ItemType", payment.itemType, "Quantity", "1");
		} else {
			Answer(exchange, 9, "unknown page_id");
		}
	}

	/** The page that the app's browser opens: a GET shows the payment, a POST (Pay) completes it. */
	private void PayPage(HttpExchange exchange, String paymentKey) throws IOException {
		Payment payment = paymentKey == null ? null : mPayments.get(paymentKey);
		if (payment == null) {
			Servers.Answer(exchange, 404, "text/html", "<html><body>Unknown payment</body></html>");
		} else if (exchange.getRequestMethod().equals("POST")) {
			payment.paid = true;
			Servers.Answer(exchange, 200, "text/html", "<html><body>Payment completed. Return to the game.</body></html>");
		} else {
			Servers.Answer(exchange, 200, "text/html", "<html><body>Pay for " + Servers.Escape(payment.productId)
					+ "<form method=\"post\" action=\"" + PAY_PATH + "\">"
					+ "<input type=\"hidden\" name=\"payment_key\" value=\"" + Servers.Escape(paymentKey) + "\"/>"
					+ "<input type=\"submit\" value=\"Pay\"/></form></body></html>");
		}
	}

	private static void Answer(HttpExchange exchange, int code, String message, String... tagsAndValues) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		xml.append("<Code>").append(code).append("</Code><ErrorMessage>").append(Servers.Escape(message)).append("</ErrorMessage>");
		for (int i = 0; i + 1 < tagsAndValues.length; i += 2)
			xml.append('<').append(tagsAndValues[i]).append('>').append(Servers.Escape(tagsAndValues[i + 1])).append("</").append(tagsAndValues[i]).append('>');
		Servers.Answer(exchange, 200, "text/xml", xml.append("</response>").toString());
	}

	private static boolean Empty(String value) {
		return value == null || value.isEmpty();
	}
}
