/*
 * Constant strings and flags. BILLING_SHARED_PREFERENCES names the private preferences file, and
 * BILLING_PENDING_TAPJOY names the entry where GameActivity stores the credit count from a Tapjoy
 * spend.
 */
package com.fenvimex.davinciquest.config;

/**
 * Constants used across the whole library
 *
 */
public class Consts {
	
	public static final boolean DEBUG = false;
	public static final String DEBUG_TAG = "XmlParser";	
	
	public static final String BILLING_SHARED_PREFERENCES = "com.fenvimex.davinciquest.dv3md0O2";
	public static final String BILLING_PENDING_PURCHASE = "in.app.credit";
	public static final String BILLING_PENDING_TAPJOY = "tapjoy.credit";
	public static final String PAYPAL_ITEM_ID = "paypal.itemid";
	public static final String PAYPAL_LAST_ERROR = "paypal.lasterror";
}
