/*
 * Reads an XML response with a pull parser and keeps the text of the last element named Id,
 * matched in any letter case. A caller constructs it, calls parse once and then reads the value
 * with getId.
 */
package com.fenvimex.framework.payment.paypal.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GuestRegistXmlParser extends FenvimexXmlParser {
	
	private static final String TAG_ID						= "Id";
	
	private String id;
	
	public GuestRegistXmlParser(BufferedReader br) throws XmlPullParserException {
		super(br);
	}
	
	public GuestRegistXmlParser(InputStream response) {
		super(response);
	}
	
	public void parse() {
		try {
			int eventType = BasicParser.getEventType();
			// The first event is consumed by next before it is examined. Each matching start tag
			// replaces any earlier value.
			while( (eventType = BasicParser.next()) != XmlPullParser.END_DOCUMENT ) {
				String tagType = BasicParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (TAG_ID.equalsIgnoreCase(tagType)) {
						this.id = BasicParser.nextText();
					}
					break;
				}
			}
		} catch (Exception e) {
			Log.d("GuestRegistXmlParser", "Exception:"+e.getMessage());
			// Parse errors are logged and rethrown unchecked, so callers need not declare the
			// checked parser exceptions.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null when no Id element was seen or parse has not run.
	 */
	public String getId() {
		return this.id;
	}
}
