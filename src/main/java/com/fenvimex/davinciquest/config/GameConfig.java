/*
 * Endpoints and request parameter names for the game's registration and payment server. Each
 * request type has a production URL and a staging URL. A page_id key carries a fixed value that
 * selects the operation: guest_regist, payment_info or payment_url. Other keys carry the contents
 * id, device details and time-zone offset.
 */
package com.fenvimex.davinciquest.config;

public class GameConfig {
	
	//////////////////////////////////////////////////
	// SERVER
	//////////////////////////////////////////////////

	/** ゲームＩＤ */ 
	public static final String SERVER_CONTENTS_ID          = "13";

	/** ユーザー登録URL */
	public static final String SERVER_USER_REGIST_STAGING  = "https://st-register.example/index.php";
	/**
	 * The production counterpart of the staging registration URL; this class holds both and does
	 * not choose between them.
	 */
	public static final String SERVER_USER_REGIST          = "https://register.example/index.php";
	/** ユーザー登録KEY名 */
	public static final String SERVER_USER_REGIST_KEY      = "key";
	/** ユーザー登録ページID */
	public static final String SERVER_USER_REGIST_PAGE_ID  = "page_id";
	/** ユーザー登録ページID値 */
	public static final String SERVER_USER_REGIST_PAGE_ID_VALUE = "guest_regist";
	/** ユーザー登録キー: コンテンツＩＤ */
	public static final String SERVER_USER_REGIST_CONTENTS_ID = "contents_id";
	/** ユーザー登録キー: デバイス情報キー */
	public static final String SERVER_USER_REGIST_DEV_INFO   = "device_info";
	/** ユーザー登録キー: デバイスＩＤ */
	public static final String SERVER_USER_REGIST_DEV_ID     = "device_id";
	/** ユーザー登録キー: 端末の表示 (px:width x height px の文字列) */
	public static final String SERVER_USER_REGIST_DISPLAY_SIZE = "display_size";
	/** ユーザー登録キー: 端末のタイムゾーン(分) */
	public static final String SERVER_USER_REGIST_GMTDIFF     = "gmtdiff";
	/** ユーザー登録キー: 端末情報 */
	public static final String SERVER_USER_REGIST_SYS_NAME = "systemName";
	/**
	 * systemName, systemVersion and machine complete the device fields of a registration request.
	 */
	public static final String SERVER_USER_REGIST_SYS_VER  = "systemVersion";
	public static final String SERVER_USER_REGIST_MACHINE = "machine";
	
	//サイトコントロールのURL
	public static final String SERVER_PAYMENT_CHECK_URL         = "https://payment.example/";
	public static final String SERVER_PAYMENT_CHECK_URL_STAGING = "https://st-payment.example/";
	/**
	 * The session request uses the same base URL as the payment check, in production and in
	 * staging, and differs from it only by its page_id value.
	 */
	public static final String SERVER_PAYMENT_SESSION_GET_URL         = SERVER_PAYMENT_CHECK_URL;
	public static final String SERVER_PAYMENT_SESSION_GET_URL_STAGING = SERVER_PAYMENT_CHECK_URL_STAGING;
	
	/**
	 * Keys for the payment check request; its page_id value payment_info selects that operation.
	 */
	public static final String SERVER_PAYMENT_CHECK_KEY       = "key";
	public static final String SERVER_PAYMENT_CHECK_PAGE_ID   = "page_id";
	public static final String SERVER_PAYMENT_CHECK_PAGE_ID_VALUE  = "payment_info";
	public static final String SERVER_PAYMENT_CHECK_PAYMENT_KEY    = "payment_key";
	public static final String SERVER_PAYMENT_CHECK_KEY_ID    = "id";
	public static final String SERVER_PAYMENT_CHECK_DEV_INFO  = "device_info";
	public static final String SERVER_PAYMENT_CHECK_GMTDIFF   = "gmtdiff";

	/**
	 * Keys for the payment session request, selected by the page_id value payment_url. Several
	 * names repeat the registration keys, such as contents_id, device_info and gmtdiff.
	 */
	public static final String SERVER_PAYMENT_SESSION_GET_KEY           = "key";
	public static final String SERVER_PAYMENT_SESSION_GET_PAGE_ID       = "page_id";
	public static final String SERVER_PAYMENT_SESSION_GET_PAGE_ID_VALUE = "payment_url";
	public static final String SERVER_PAYMENT_SESSION_GET_CONTENTS_ID   = "contents_id";
	public static final String SERVER_PAYMENT_SESSION_GET_KEY_ID        = "id";
	public static final String SERVER_PAYMENT_SESSION_GET_DEV_INFO      = "device_info";
	public static final String SERVER_PAYMENT_SESSION_GET_GMTDIFF       = "gmtdiff";
	public static final String SERVER_PAYMENT_SESSION_GET_APP_VERSION   = "appVersion";
	public static final String SERVER_PAYMENT_SESSION_GET_OS_DEVICE     = "os_device";
	/**
	 * systemVersion and os_version are separate keys here, and machine matches the registration
	 * key of the same name.
	 */
	public static final String SERVER_PAYMENT_SESSION_GET_SYS_VER       = "systemVersion";
	public static final String SERVER_PAYMENT_SESSION_GET_OS_VER        = "os_version";
	public static final String SERVER_PAYMENT_SESSION_GET_REGIST_MACHINE  = "machine";
	public static final String SERVER_PAYMENT_SESSION_GET_KEY_ITEM_TYPE   = "item_type";
	/**
	 * The last session key: item_type and product_id are sent together with the device fields.
	 */
	public static final String SERVER_PAYMENT_SESSION_GET_KEY_PRODUCT_ID  = "product_id";	
}
