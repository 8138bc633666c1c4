package com.fenvimex.davinciquest.config;

/**
 * 
 * Game specific constants
 *
 */
public class GameConst {
	/** 登録KEY名 */
	public static final String KEY_PREF_REGIST_GUEST  = "DAVINCI-SP";
	/** 
	 * 認証・セッション ＩＤ取得リトライ回数 認証サーバーにエラーが発生した場合
	 * このリトライ回数で再度リクエストを送信する
	 */
	public static final int HTTP_RETRY_NUM = 3;
	
    /** 認証レスポンスエラーコード */
    public static final int RESPONSE_AUTH_ERROR_CODE = 502;
    /** 応答のタイムアウト時間. 10秒 */
    public static final int TIME_OUT = 10000;
    
}
