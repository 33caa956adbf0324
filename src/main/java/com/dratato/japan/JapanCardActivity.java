/*
 * Shows one card of a branching picture deck: a main image and caption plus two choice images.
 * Each choice image is taken from the card that choice leads to. onCreate reloads the deck from
 * the deck XML resource into the application-wide map, wires the buttons, then renders
 * currentCardNumber. A choice pushes the current id onto the shared history stack and renders the
 * target card; Back pops the stack and renders that card again; reaching id 0 opens the summary,
 * which lists the history. Every image is decoded downsampled through fetchRescaledDrawable.
 */
package com.dratato.japan;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JapanCardActivity extends CardActivity {
	/**
	 * Target size in pixels for the larger side of a decoded image.
	 */
	private static final int IMAGE_MAX_SIZE = 512;
	/**
	 * Both point at MyApp's shared objects once onCreate runs, so the summary screen sees the same
	 * deck and visit history.
	 */
	Hashtable<Integer, Card> mCards;
	Stack<Integer> history;
	
	/**
	 * The card rendered first by every new instance, including one started by the summary's Start
	 * Over.
	 */
	int currentCardNumber = 2;
	
	/**
	 * Back moves to the previous card without pushing, so repeated presses walk the history back
	 * to the start. A popped id is never 0, since 0 is never made current. With an empty stack the
	 * default Back behaviour runs.
	 */
	public void onBackPressed() {
        	if (!history.empty()) {        		
        		handleAnswerAndShowNextCard(history.pop());
        	} else {
        		super.onBackPressed();
        	}    		    		
    }      
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card);
        
        // The cast requires the application object to be MyApp.
        MyApp appState = ((MyApp)getApplicationContext());
        mCards = appState.mCards;
        history = appState.history;
        
        ImageButton imageChoice1 = (ImageButton) findViewById(R.id.imageButton1);
        imageChoice1.setOnClickListener(new View.OnClickListener() {            
		@Override
        public void onClick(View v) {
            	// Pushing before moving lets Back return here, and gives the summary its list.
            	// This happens on the move to id 0 too, so the summary's Back pops this entry
            	// again.
            	history.push(currentCardNumber);
            	handleAnswerAndShowNextCard(getLeft(currentCardNumber));
        }
        });
        
        ImageButton imageChoice2 = (ImageButton) findViewById(R.id.imageButton2);
        imageChoice2.setOnClickListener(new View.OnClickListener() {            
            @Override
			public void onClick(View v) {
            	history.push(currentCardNumber);
            	handleAnswerAndShowNextCard(getRight(currentCardNumber));
            }
        });
        
        ImageButton ccButton = (ImageButton) findViewById(R.id.CCButton);
        ccButton.setOnClickListener(new View.OnClickListener() {            
            @Override
			public void onClick(View v) {            	
            	showCCDialog(currentCardNumber);
            }	 
                
        });
        
        Button shareButton = (Button) findViewById(R.id.ShareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {            
        	@Override
			public void onClick(View v) {
            	String shareBody = "Check out this beautiful picture of Japan. " + getCCLink(currentCardNumber);
            	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            	sharingIntent.setType("text/plain");
            	sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            	startActivity(Intent.createChooser(sharingIntent, "Share this picture with your friends"));        
            }
        });
        
    	Button backButton = (Button) findViewById(R.id.BackButton);
    	backButton.setOnClickListener(new View.OnClickListener() {            
            @Override
			public void onClick(View v) {
            	// Same path as the hardware Back key.
            	onBackPressed();
            }	 
        });
    	
        
        // Parse cards from XML   
        try {        	
			// Clears and refills the shared map on every create. Any exception is swallowed and
			// leaves only the cards read before it. The containsKey check below then skips the
			// first render if the current card is missing.
			loadCardBatch();
			
        } catch (Exception e) {
			// Don't need to handle
		}
          				
		// Get the text switchers...
		TextSwitcher mainImageTextSwitcher = (TextSwitcher) findViewById(R.id.MainImageTextView);
		// Each switcher needs its factory before setText or setImageDrawable, which draw on the
		// views it creates.
		mainImageTextSwitcher.setFactory(new MyTextSwitcherFactory());
		
		TextSwitcher leftImageTextSwitcher = (TextSwitcher) findViewById(R.id.ImageChoice1TextView);
		leftImageTextSwitcher.setFactory(new MyTextSwitcherFactory());

		TextSwitcher rightImageTextSwitcher = (TextSwitcher) findViewById(R.id.ImageChoice2TextView);
		rightImageTextSwitcher.setFactory(new MyTextSwitcherFactory());
		
		// Get the image switcher...
		ImageSwitcher mainImageSwitcher = (ImageSwitcher) findViewById(R.id.MainImageView);
		mainImageSwitcher.setFactory(new MyImageSwitcherFactory());

		ImageSwitcher leftImageSwitcher = (ImageSwitcher) findViewById(R.id.ImageChoice1);
		leftImageSwitcher.setFactory(new MyImageSwitcherFactory());
		
		ImageSwitcher rightImageSwitcher = (ImageSwitcher) findViewById(R.id.ImageChoice2);
		rightImageSwitcher.setFactory(new MyImageSwitcherFactory());
		
		// Initial loading of first card
		if (mCards.containsKey(currentCardNumber)) {
			mainImageTextSwitcher.setText(getMainImageText(currentCardNumber));
			mainImageSwitcher.setImageDrawable(fetchRescaledDrawable(getQuestionImageRID(currentCardNumber)));

			leftImageTextSwitcher.setText(getLeftImageText(currentCardNumber));
			leftImageSwitcher.setImageDrawable(fetchRescaledDrawable(getQuestionImageRID(getLeft(currentCardNumber))));
			
			rightImageTextSwitcher.setText(getRightImageText(currentCardNumber));
			rightImageSwitcher.setImageDrawable(fetchRescaledDrawable(getQuestionImageRID(getRight(currentCardNumber))));
		}
    }
    
    protected void showCCDialog(int currentCardNumber) {
    	// Html.fromHtml turns the anchor markup into a clickable span; the dialog shows the photo
    	// credit name linked to cc_link.
    	SpannableString credit = new SpannableString("CC Photo Credit: <a href=\"" + getCCLink(currentCardNumber) + "\">" + getCCName(currentCardNumber) + "</a> on Flickr.");		
        Linkify.addLinks(credit, Linkify.ALL);
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setPositiveButton(android.R.string.ok, null)
		.setIcon(R.drawable.ic_launcher)
        .setMessage(Html.fromHtml(credit.toString())).create();
		// The message TextView is only reachable after show(), so the links can only be made
		// clickable after this call.
		dialog.show();

		((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

    /**
     * Id 0 opens the summary screen and leaves this card current, as the summary's Back expects.
     * Otherwise currentCardNumber is set first so the buttons act on the new card; an id not in
     * the deck leaves the views showing the previous card.
     */
    private void handleAnswerAndShowNextCard(Integer nextCardNumber) {	
    	// Go to the summary screen
    	if (nextCardNumber == 0) {
    		Intent intent = new Intent(JapanCardActivity.this, JapanSummaryActivity.class);
		    startActivity(intent);
		    return;
    	}
    	
    	currentCardNumber = nextCardNumber;
		
		if (mCards.containsKey(nextCardNumber)) {
			// Set new text
			TextSwitcher mainImageTextSwitcher = (TextSwitcher) findViewById(R.id.MainImageTextView);
			mainImageTextSwitcher.setText(getMainImageText(nextCardNumber));
			// Set new image		
			ImageSwitcher mainImageSwitcher = (ImageSwitcher) findViewById(R.id.MainImageView);
			mainImageSwitcher.setImageDrawable(fetchRescaledDrawable(getQuestionImageRID(currentCardNumber)));
			
			// Left image
			TextSwitcher leftImageTextSwitcher = (TextSwitcher) findViewById(R.id.ImageChoice1TextView);
			
			// As in onCreate, the choice captions come from this card, while the choice images are
			// looked up through getLeft and getRight.
			ImageSwitcher leftImageSwitcher = (ImageSwitcher) findViewById(R.id.ImageChoice1);
			
			TextSwitcher rightImageTextSwitcher = (TextSwitcher) findViewById(R.id.ImageChoice2TextView);
			
			ImageSwitcher rightImageSwitcher = (ImageSwitcher) findViewById(R.id.ImageChoice2);
			

			leftImageTextSwitcher.setText(getLeftImageText(nextCardNumber));
			rightImageTextSwitcher.setText(getRightImageText(nextCardNumber));

			leftImageSwitcher.setImageDrawable(fetchRescaledDrawable(getQuestionImageRID(getLeft(nextCardNumber))));
			rightImageSwitcher.setImageDrawable(fetchRescaledDrawable(getQuestionImageRID(getRight(nextCardNumber))));

			
		}
	}
    
    /**
     * This getter and those below return null when the id is not in the deck.
     */
    private String getMainImageText(Integer cardNumber) {
    	String text = null;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	text = curCard.main_text;
	    }
	    return text;
    }
    
   
    
    private String getLeftImageText(Integer cardNumber) {
    	String text = null;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	text = curCard.left_text;
	    }
	    return text;
    }

	private String getRightImageText(Integer cardNumber) {
    	String text = null;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	text = curCard.right_text;
	    }
	    return text;
    }
	
	private String getCCName(Integer cardNumber) {
    	String text = null;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	text = curCard.cc_name;
	    }
	    return text;
    }

	private String getCCLink(Integer cardNumber) {
    	String text = null;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	text = curCard.cc_link;
	    }
	    return text;
    }
	
	/**
	 * Resolves the card's image attribute as a drawable name in this package; returns 0 when the
	 * deck has no such card or no such resource exists.
	 */
	private Integer getQuestionImageRID(int cardNumber) {
		String drawableName = null;
		Card curCard = mCards.get(cardNumber);
		    
		if (curCard != null) {
			drawableName = curCard.image;		    
		}
		return drawableName == null ? 0 : getResources().getIdentifier(drawableName, "drawable", getPackageName());
	}
	
	
   
    /**
     * A missing card yields 0, which handleAnswerAndShowNextCard treats as the summary screen.
     */
    private Integer getLeft(Integer cardNumber) {
    	Integer left = 0;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	left = curCard.left;
	    }
	    return left;
    }
    
    private Integer getRight(Integer cardNumber) {
    	Integer right = 0;
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	right = curCard.right;
	    }
	    return right;
    }
       
	
    /**
     * Walks the parser events once. Only card start tags are read; the cards block and any other
     * tag are passed over. Missing or non-numeric cardid, left or right values throw
     * NumberFormatException from new Integer, which reaches onCreate's catch.
     */
    private void loadCardBatch() throws XmlPullParserException, IOException {    	
		XmlResourceParser xpp;
	    
		// Clear the cards hash table
    	mCards.clear();
    	
    	// Request parser for the deck.xml resource
		xpp = getResources().getXml(R.xml.deck);

		try {
			// Expect start document event
			int eventType = xpp.getEventType();
				
			// The first event is START_DOCUMENT, and next() advances one event per pass until
			// END_DOCUMENT.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:					
						String strName = xpp.getName();
						if (strName.equals(XML_TAG_CARD)) {						
							// Read the card's attributes
							String idNumber = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_CARD_ID);
							// For example cardid="7" gives the map key 7.
							Integer cardid = new Integer(idNumber);
							String image = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_IMAGE);
							String main_text = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_MAIN_TEXT);
						
							String leftNumber = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_LEFT);
							Integer left = new Integer(leftNumber);
							String left_text = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_LEFT_TEXT);
						
							String rightNumber = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_RIGHT);
							Integer right = new Integer(rightNumber);
							String right_text = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_RIGHT_TEXT);
						
							String small_image = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_SMALL_IMAGE);
						
							String cc_name = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_CC_NAME);
							String name = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_NAME);
							String cc_link = xpp.getAttributeValue(null, XML_TAG_CARD_ATTRIBUTE_CC_LINK);
						
							// A repeated cardid replaces the earlier card.
							mCards.put(cardid, new Card(cardid, image, main_text, left, left_text, right, right_text,
									small_image, cc_name, name, cc_link));
						}
						break;
				}
				eventType = xpp.next();
			}
		} finally {
			// Releases the parser, whether the deck was read whole or not.
			xpp.close();
		}
    }
    
    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels using
     * the chosen sample size.
     */
    private Drawable fetchRescaledDrawable(Integer resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeResource(getResources(), resId, options);
			
		
		// Calculate inSampleSize
		int inSampleSize = 1;
				
		// Power of two that brings the larger side closest to IMAGE_MAX_SIZE
		if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {			
			// The log ratio counts the halvings that bring the larger side to the target. For 2048
			// px: 512/2048 = 0.25, which is 2 halvings, so the sample size is 4 and the result is
			// 512 px. For 1500 px: the ratio is about 0.341, about 1.55 halvings, which rounds to
			// 2, so the sample size is 4 and the result is 375 px, smaller than the target.
			inSampleSize = (int)Math.pow(2d, (int)Math.round(Math.log(IMAGE_MAX_SIZE / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d)));						
		}
		
		// A fresh Options object resets inJustDecodeBounds; left set, the second decode would
		// return no bitmap.
		options = new BitmapFactory.Options();		
		options.inSampleSize = inSampleSize;
		// Lets the system reclaim the decoded pixel memory on Android versions that honour this
		// flag.
		options.inPurgeable = true;

		// Load the image
		Bitmap newImage = BitmapFactory.decodeResource(getResources(), resId, options);
			
		return new BitmapDrawable(getResources(), newImage);
    }
    
    /**
     * The factory that creates the image view for the ImageSwitcher.
     */
    private class MyImageSwitcherFactory implements ViewSwitcher.ViewFactory {
        @Override
		public View makeView() {
            ImageView imageView = new ImageView(JapanCardActivity.this);
    	    // Fills the view and crops any overflow, keeping the aspect ratio.
    	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    	    return imageView;
        }
    }
    
    private class MyTextSwitcherFactory implements ViewSwitcher.ViewFactory {
        @Override
		public View makeView() {
    		TextView textView = new TextView(JapanCardActivity.this);
    		
    		// Read each time the switcher asks its factory for a view.
    		int text_color = getResources().getColor(R.color.text_color);    		
    		textView.setTextColor(text_color);
    		return textView;
        }
    }
}
