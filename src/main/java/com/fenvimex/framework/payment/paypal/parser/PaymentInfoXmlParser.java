package com.fenvimex.framework.payment.paypal.parser;

import android.util.Log;

import com.fenvimex.davinciquest.config.Consts;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PaymentInfoXmlParser extends FenvimexXmlParser {
	
	private static final String TAG_ITEM_TYPE				= "ItemType";
	private static final String TAG_QUANTITY				= "Quantity";
	
	private String itemType;
	private String quantity;
	
	public PaymentInfoXmlParser(InputStream response) {
		super(response);
	}
	
	public void parse() {
		try {
			int eventType = BasicParser.getEventType();
			while( (eventType = BasicParser.next()) != XmlPullParser.END_DOCUMENT ) {
				String tagType = BasicParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (TAG_ITEM_TYPE.equalsIgnoreCase(tagType)) {
						this.itemType = BasicParser.nextText();
					} else if (TAG_QUANTITY.equalsIgnoreCase(tagType)) {
						this.quantity = BasicParser.nextText();
					}
					break;
				}
			}
			if (Consts.DEBUG) {
				Log.d(Consts.DEBUG_TAG, "ItemType:" + this.itemType + " Quantity:" + this.quantity);
			}
		} catch (Exception e) {
			Log.d("PaymentInfoXmlParser", "Exception:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	public PaymentInfoEntity getResult() {
		return new PaymentInfoEntity(this.itemType, this.quantity);
	}
}
