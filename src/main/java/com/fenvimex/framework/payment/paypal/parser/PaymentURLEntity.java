/*
 * Immutable holder for the payment key and payment URL that PaymentUrlXmlParser reads from a
 * server answer, both kept as text.
 */
package com.fenvimex.framework.payment.paypal.parser;

public class PaymentURLEntity {
	
	private final String paymentKey;
	private final String paymentUrl;
	
	public PaymentURLEntity(String paymentKey, String paymentUrl) {
		this.paymentKey = paymentKey;
		this.paymentUrl = paymentUrl;
	}
	
	public String getPaymentKey() {
		return this.paymentKey;
	}
	
	public String getPaymentUrl() {
		return this.paymentUrl;
	}
}
