/*
 * Immutable holder for the item type and quantity that PaymentInfoXmlParser reads from a payment
 * info answer, both kept as text.
 */
package com.fenvimex.framework.payment.paypal.parser;

public class PaymentInfoEntity {
	
	private final String itemType;
	private final String quantity;
	
	public PaymentInfoEntity(String itemType, String quantity) {
		this.itemType = itemType;
		this.quantity = quantity;
	}
	
	public String getItemType() {
		return this.itemType;
	}
	
	public String getQuantity() {
		return this.quantity;
	}
}
