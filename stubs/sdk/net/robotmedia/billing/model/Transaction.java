/*
 * Stand-in for the in-app billing library's purchase record (see BillingController).
 */
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState {
		PURCHASED, CLAIMED
	}

	public String orderId;
	public String productId;
	public String packageName;
	public PurchaseState purchaseState;
	public String notificationId;
	public long purchaseTime;
	public String developerPayload;

	public Transaction(String orderId, String productId, String packageName, PurchaseState purchaseState,
			String notificationId, long purchaseTime, String developerPayload) {
		this.orderId = orderId;
		this.productId = productId;
		this.packageName = packageName;
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
