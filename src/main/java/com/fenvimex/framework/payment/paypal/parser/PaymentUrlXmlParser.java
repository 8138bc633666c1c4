/*
 * Reads a payment URL answer: parse() walks on from wherever BasicParser stands, collects the
 * PaymentKey and PaymentUrl tags, and stores them as a PaymentURLEntity that getResult returns.
 */
package com.fenvimex.framework.payment.paypal.parser;

import java.io.InputStream;
import java.util.Map;

public class PaymentUrlXmlParser extends FenvimexXmlParser {
	
	private static final String TAG_PAYMENT_KEY	= "PaymentKey";
	private static final String TAG_PAYMENT_URL	= "PaymentUrl";
	
	private PaymentURLEntity result;
	
	public PaymentUrlXmlParser(InputStream response) {
		super(response);
	}
	
	public void parse() {
		Map<String, String> values = ParseTags(TAG_PAYMENT_KEY, TAG_PAYMENT_URL);
		// A tag that never appears is simply absent from the map, so its field is null rather than
		// an error.
		this.result = new PaymentURLEntity(values.get(TAG_PAYMENT_KEY), values.get(TAG_PAYMENT_URL));
	}
	
	public PaymentURLEntity getResult() {
		return this.result;
	}
}
