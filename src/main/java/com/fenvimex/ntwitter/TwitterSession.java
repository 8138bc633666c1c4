/*
 * Persists OAuth request and access tokens, each as a token and secret string pair, in a private
 * SharedPreferences file. A single editor created at construction is reused for every write, and
 * each save or clear commits immediately. Load methods build a Token only when both strings are
 * present and otherwise return null.
 */
package com.fenvimex.ntwitter;

import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

public class TwitterSession {
	private static final String SHARE_PREF_KEY = "jplife-twitter";
	private static final String REQUEST_KEY_ID = "requestKey";
	private static final String REQUEST_SECRET_ID = "requestSecret";
	private static final String ACCESS_KEY_ID = "accessKey";
	private static final String ACCESS_SECRET_ID = "accessSecret";
	
	private SharedPreferences sharedPref;
	/**
	 * Shared by all save and clear methods, so uncommitted changes from one would be committed by
	 * the next.
	 */
	private SharedPreferences.Editor editor;
	
	public TwitterSession(Context context){
		sharedPref = context.getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}
	
	/**
	 * Overwrites any earlier request token.
	 */
	public void SaveRequestToken(Token request){
		editor.putString(REQUEST_KEY_ID, request.getToken());
		editor.putString(REQUEST_SECRET_ID, request.getSecret());
		editor.commit();
	}
	
	public Token LoadRequestToken(){
		String key = sharedPref.getString(REQUEST_KEY_ID, null);
		String secret = sharedPref.getString(REQUEST_SECRET_ID, null);
		

		// A pair with only one half stored counts as absent.
		if (key == null || secret == null)
			return null;
		else
			return new Token(key, secret);
	}
	
	public void ClearRequestToken(){
		editor.remove(REQUEST_KEY_ID);
		editor.remove(REQUEST_SECRET_ID);
		editor.commit();
	}
	
	public void SaveAccessToken(Token access){
		editor.putString(ACCESS_KEY_ID, access.getToken());
		editor.putString(ACCESS_SECRET_ID, access.getSecret());
		editor.commit();
	}
	
	public Token LoadAccessToken(){
		String key = sharedPref.getString(ACCESS_KEY_ID, null);
		String secret = sharedPref.getString(ACCESS_SECRET_ID, null);

		if (key == null || secret == null)
			return null;
		else
			return new Token(key, secret);
	}
	
	/**
	 * After this, LoadAccessToken returns null until a new token is saved.
	 */
	public void ClearAccessToken(){
		editor.remove(ACCESS_KEY_ID);
		editor.remove(ACCESS_SECRET_ID);
		editor.commit();
	}	
}
