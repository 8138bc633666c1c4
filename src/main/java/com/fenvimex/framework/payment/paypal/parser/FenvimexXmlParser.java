package com.fenvimex.framework.payment.paypal.parser;

import android.util.Log;
import android.util.Xml;

import com.fenvimex.davinciquest.config.Consts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the server answer parsers. Every answer starts with its result code and error message, in
 * that order. BasicParse reads those two and leaves BasicParser just after them, so that a
 * subclass's parse() walks on from there to its own tags (ParseTags does that walk).
 */
public class FenvimexXmlParser {
	
	private static final String TAG_CODE					= "Code";
	private static final String TAG_ERROR_MESSAGE			= "ErrorMessage";
	
	protected XmlPullParser BasicParser;
	
	private String code;
	private String errorMessage;
	
	public FenvimexXmlParser(BufferedReader br) throws XmlPullParserException {
		BasicParser = Xml.newPullParser();
		BasicParser.setInput(br);
	}
	
	public FenvimexXmlParser(InputStream response) {
		try {
			BasicParser = Xml.newPullParser();
			BasicParser.setInput(response, null);
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void BasicParse() {
		try {
			int eventType = BasicParser.getEventType();
			while( this.errorMessage == null && (eventType = BasicParser.next()) != XmlPullParser.END_DOCUMENT ) {
				String tagType = BasicParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (TAG_CODE.equalsIgnoreCase(tagType)) {
						this.code = BasicParser.nextText();
					} else if (TAG_ERROR_MESSAGE.equalsIgnoreCase(tagType)) {
						this.errorMessage = BasicParser.nextText();
					}
					break;
				}
			}
			if (Consts.DEBUG) {
				Log.d(Consts.DEBUG_TAG, "Code:" + this.code + " ErrorMessage:" + this.errorMessage);
			}
		} catch (Exception e) {
			Log.d("FenvimexXmlParser", "Exception:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Walks on from BasicParser's current event to the end of the answer, and returns the text of
	 * each of the given tags that it meets, under the tag's name as given.
	 */
	protected Map<String, String> ParseTags(String... tags) {
		Map<String, String> values = new HashMap<String, String>();
		try {
			int eventType = BasicParser.getEventType();
			while( (eventType = BasicParser.next()) != XmlPullParser.END_DOCUMENT ) {
				if (eventType == XmlPullParser.START_TAG) {
					for (String tag : tags) {
						if (tag.equalsIgnoreCase(BasicParser.getName())) {
							values.put(tag, BasicParser.nextText());
							break;
						}
					}
				}
			}
			if (Consts.DEBUG) {
				Log.d(Consts.DEBUG_TAG, values.toString());
			}
		} catch (Exception e) {
			Log.d("FenvimexXmlParser", "Exception:"+e.getMessage());
			throw new RuntimeException(e);
		}
		return values;
	}
	
	public String getCODE() {
		return this.code;
	}
	
	public String getERRORMESSAGE() {
		return this.errorMessage;
	}
}
