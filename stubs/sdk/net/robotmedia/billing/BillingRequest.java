/*
 * Stand-in for the in-app billing library's request answers (see BillingController).
 */
package net.robotmedia.billing;

public class BillingRequest {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
