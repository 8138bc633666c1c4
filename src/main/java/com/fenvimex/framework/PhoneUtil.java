/*
 * Gathers device facts and passes most of them to native setters. These are a device id, a hashed
 * id, the model, the SDK level, a language code, the GMT offset, the telephony id and a
 * screen-size string. Initialize pushes its set in one pass. The screen-size string is filled from
 * GameRenderer's surface-changed callback, and the hashed id is computed once and then cached.
 */
package com.fenvimex.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneUtil
{
	private static String	m_szHashedID	= null;

	private static String 	m_szSize;
	
	public static void SetScreenDimensions(int nWidth, int nHeight)
	{
		// Stored as "WIDTHxHEIGHT", for example "1280x720". It is null until the surface first
		// changes.
		m_szSize = nWidth + "x" + nHeight;
	}
	
	/**
	 * Tries the telephony device id first and falls back to Secure.ANDROID_ID when that is null or
	 * no TelephonyManager exists.
	 */
	public static String GenerateUniqueID(Context cContext)
	{
		String szDeviceID = null;
		
		TelephonyManager cManager = (TelephonyManager)(cContext.getSystemService(Context.TELEPHONY_SERVICE));		

		if (cManager != null)
			szDeviceID = cManager.getDeviceId();
		
		if (szDeviceID == null)
		{
			szDeviceID = Secure.getString(cContext.getContentResolver(),Secure.ANDROID_ID); 
		}
		
		return szDeviceID;
	}
	
	public static String GetHashedUniqueID(Context cContext)
	{
		// The hash is cached. If hashing throws, the field stays null and the next call tries
		// again.
		if (m_szHashedID == null)
		{
			String szUID = GenerateUniqueID(cContext);
			
			try
			{
				MessageDigest cHasher;
				byte[] mdbytes;
				StringBuffer hexString;
				// Store hashed phone ID
			    cHasher = MessageDigest.getInstance("SHA-256");
			    // getBytes uses the default charset, so the same id string gives the same hash
			    // only with the same charset.
			    cHasher.update(szUID.getBytes());
			    mdbytes = cHasher.digest();
	 
			    //convert the byte to hex format
			    hexString = new StringBuffer();
			    
		        for (int i=0;i<mdbytes.length;i++) 
		        {	
		        	// The mask maps a signed byte to 0..255, for example (byte)-1 gives "ff".
		        	// toHexString drops leading zeros, so 0x0A gives "a" and the result can be
		        	// shorter than 64 characters.
		        	hexString.append(Integer.toHexString(0xFF & mdbytes[i]));
		        }
	 
	 
	        	m_szHashedID = hexString.toString();
			}
			catch (Exception e)
			{
				Log.e("Fenvimex", "PhoneUtil unable to hash!");
			}
		}
		
		return m_szHashedID;
	}
	
	public static String GetGMTDiff()
	{
		Calendar cCal = Calendar.getInstance();
		TimeZone cZone = cCal.getTimeZone();
		String szGMT = "";
		
		int offset = cZone.getOffset(cCal.getTimeInMillis());
				
		// Integer division truncates toward zero. For -12600000 ms it gives -3 hours, and abs(-210
		// % 60) = 30 minutes, which produces "GMT-03:30". For 19800000 ms it gives "GMT+05:30".
		int offsetHrs = offset / 1000 / 60 / 60;
		int offsetMins = Math.abs(offset / 1000 / 60 % 60);
				
		if (offsetHrs >= 0)
			szGMT = String.format("GMT+%02d:%02d", offsetHrs, offsetMins);
		else
			szGMT = String.format("GMT-%02d:%02d", -offsetHrs, offsetMins);
		
		return szGMT;
	}
	
	public static String GetLanguage()
	{
		String szLanguage = null;
		
        Locale cLocale = Locale.getDefault();
		String country = cLocale.getCountry();
		Log.i("LANGUAGE", "LANGUAGE : country " + country);

		// Chinese
		if (cLocale.equals(Locale.CHINA) || cLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
			szLanguage = "zh-Hans";
		}
		else if (cLocale.equals(Locale.TAIWAN) || cLocale.equals(Locale.TRADITIONAL_CHINESE) || cLocale.equals(Locale.CHINESE)) {
			szLanguage = "zh-Hant";
		}
		// Japanese
		else if (cLocale.equals(Locale.JAPAN) || cLocale.equals(Locale.JAPANESE)) {
			szLanguage = "ja";
		}
		// French 
		else if ((cLocale.equals(Locale.CANADA_FRENCH) || 
				cLocale.equals(Locale.FRANCE) || 
				cLocale.equals(Locale.FRENCH))){
			szLanguage = "fr";
		}
		
		// Italian
		else if ((cLocale.equals(Locale.ITALIAN) || cLocale.equals(Locale.ITALY))) {
			szLanguage = "it";
		}
		// German
		else if (cLocale.equals(Locale.GERMAN) || cLocale.equals(Locale.GERMANY)) {
			szLanguage = "de";
		}
		// Spanish
		else if (country.compareTo("ES") == 0)
		{
			szLanguage = "es";
		}
		// All other languages
		else{
			szLanguage = "en";
		}
		
		return szLanguage;
	}			
	
	public static String GetModel()
	{
		return Build.MODEL;
	}
	
	public static String GetVersion()
	{
		// The SDK level is returned as a decimal string.
		return "" + android.os.Build.VERSION.SDK_INT;
	}
	
	public static String GetScreenDimensions()
	{
		return m_szSize;
	}
	
	public static void Initialize(Activity cActivity)
	{
		// Set PhoneUtil variables
		PhoneUtil.SetPhoneUniqueID(PhoneUtil.GenerateUniqueID(cActivity));		
		PhoneUtil.SetModel(PhoneUtil.GetModel());
		PhoneUtil.SetLanguage(PhoneUtil.GetLanguage());
		PhoneUtil.SetGMT(PhoneUtil.GetGMTDiff());
		
		PhoneUtil.SetOSVersion(PhoneUtil.GetVersion());
		
		// IMEI; needs the READ_PHONE_STATE permission
		TelephonyManager cTelManager = (TelephonyManager)(cActivity.getSystemService(Context.TELEPHONY_SERVICE));
		
		// The device id is passed as getDeviceId returns it, which can be null.
		if (cTelManager != null)
		{
			String szTelephonyID = cTelManager.getDeviceId();
			PhoneUtil.SetTelephonyID(szTelephonyID);
		}	
	}
	
	public native static void SetPhoneUniqueID(String uniqueId);

	public native static void SetTelephonyID(String telephonyId);
	
	public native static void SetGMT(String GMT);

	public native static void SetOSVersion(String version);

	public native static void SetModel(String model);

	public native static void SetLanguage(String language);
}
