/*
 * Base activity for the card and summary screens. It names the attributes read from each card
 * element of the deck XML and defines Card, the record each card element becomes.
 */
package com.dratato.japan;

import android.app.Activity;

public class CardActivity extends Activity {
	public static final String DEBUG_TAG = "Travel Card Log";
	
	// XML Definitions
	public static final String XML_TAG_CARD_BLOCK = "cards";
	public static final String XML_TAG_CARD = "card";
	/**
	 * Parsed as an Integer and used as the key of the shared card map.
	 */
	public static final String XML_TAG_CARD_ATTRIBUTE_CARD_ID = "cardid";
	public static final String XML_TAG_CARD_ATTRIBUTE_IMAGE = "image";
	public static final String XML_TAG_CARD_ATTRIBUTE_MAIN_TEXT = "main_text";
	/**
	 * left and right hold the id of the card each choice leads to, and 0 leads to the summary
	 * screen.
	 */
	public static final String XML_TAG_CARD_ATTRIBUTE_LEFT = "left";
	public static final String XML_TAG_CARD_ATTRIBUTE_LEFT_TEXT = "left_text";
	public static final String XML_TAG_CARD_ATTRIBUTE_RIGHT = "right";
	public static final String XML_TAG_CARD_ATTRIBUTE_RIGHT_TEXT = "right_text";
	public static final String XML_TAG_CARD_ATTRIBUTE_SMALL_IMAGE = "small_image";
	public static final String XML_TAG_CARD_ATTRIBUTE_CC_NAME = "cc_name";
	public static final String XML_TAG_CARD_ATTRIBUTE_NAME = "name";
	public static final String XML_TAG_CARD_ATTRIBUTE_CC_LINK = "cc_link";
	
	
	/**
	 * Card is an inner class, so each instance keeps a reference to the activity that created it.
	 */
	class Card {
		int cardid, left, right;
		String image, main_text, left_text, right_text;
		String small_image, cc_name, name, cc_link;
		
		public Card (int mcardid, String mimage, String mmain_text, int mleft, String mleft_text, int mright, String mright_text,
				String msmall_image, String mcc_name, String mname, String mcc_link) {
			cardid = mcardid;			
			image = mimage;
			main_text = mmain_text;
			left = mleft;
			left_text = mleft_text;
			right = mright;
			right_text = mright_text;			
			small_image = msmall_image;			
			cc_name = mcc_name;	
			name = mname;
			cc_link = mcc_link;
		}
	}
}
