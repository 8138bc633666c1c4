/*
 * Reads a payment info answer: parse() walks on from wherever BasicParser stands, collects the
 * ItemType and Quantity tags, and stores them as a PaymentInfoEntity that getResult returns.
 */
package com.fenvimex.framework.payment.paypal.parser;

import java.io.InputStream;
import java.util.Map;

public class PaymentInfoXmlParser extends FenvimexXmlParser {
	
	private static final String TAG_ITEM_TYPE	= "ItemType";
	private static final String TAG_QUANTITY	= "Quantity";
	
	private PaymentInfoEntity result;
	
	public PaymentInfoXmlParser(InputStream response) {
		super(response);
	}
	
	public void parse() {
		Map<String, String> values = ParseTags(TAG_ITEM_TYPE, TAG_QUANTITY);
		// A tag that never appears is simply absent from the map, so its field is null rather than
		// an error.
		this.result = new PaymentInfoEntity(values.get(TAG_ITEM_TYPE), values.get(TAG_QUANTITY));
	}
	
	public PaymentInfoEntity getResult() {
		return this.result;
	}
}
