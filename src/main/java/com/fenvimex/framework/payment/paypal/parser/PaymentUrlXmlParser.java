package com.fenvimex.framework.payment.paypal.parser;

import android.util.Log;

import com.fenvimex.davinciquest.config.Consts;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PaymentUrlXmlParser extends FenvimexXmlParser {
	
	private static final String TAG_PAYMENT_KEY				= "PaymentKey";
	private static final String TAG_PAYMENT_URL				= "PaymentUrl";
	
	private String paymentKey;
	private String paymentUrl;
	
	public PaymentUrlXmlParser(InputStream response) {
		super(response);
	}
	
	public void parse() {
		try {
			int eventType = BasicParser.getEventType();
			while( (eventType = BasicParser.next()) != XmlPullParser.END_DOCUMENT ) {
				String tagType = BasicParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (TAG_PAYMENT_KEY.equalsIgnoreCase(tagType)) {
						this.paymentKey = BasicParser.nextText();
					} else if (TAG_PAYMENT_URL.equalsIgnoreCase(tagType)) {
						this.paymentUrl = BasicParser.nextText();
					}
					break;
				}
			}
			if (Consts.DEBUG) {
				Log.d(Consts.DEBUG_TAG, "PaymentKey:" + this.paymentKey + " PaymentUrl:" + this.paymentUrl);
			}
		} catch (Exception e) {
			Log.d("PaymentUrlXmlParser", "Exception:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	public PaymentURLEntity getResult() {
		return new PaymentURLEntity(this.paymentKey, this.paymentUrl);
	}
}
