/*
 * Drives the launcher activity in Robolectric and checks the card deck the application holds: the
 * start card and its two choices, moves to either choice, the history list those moves push and
 * back pops, and the credit dialog and share chooser for the shown card. A fresh activity and its
 * application are made before each test. The helpers read the text and the drawable resource id
 * last set on each switcher, so one card check compares three labels and three pictures.
 */
package com.dratato.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JapanCardActivityTest {
	/**
	 * Rebuilt before every test, so a test's taps and deck edits never reach the next one.
	 */
	private Activity activity;
	private MyApp app;

	@Before
	public void launch() throws Exception {
		// The launcher entry is expected to be JapanCardActivity, which the first test asserts.
		activity = Launch.launch();
		app = (MyApp) activity.getApplication();
	}

	/** The picture set last on an ImageSwitcher (child 1, as in Launch.shownText). */
	private Bitmap shownBitmap(int switcherId) {
		ImageView view = (ImageView) ((ImageSwitcher) activity.findViewById(switcherId)).getChildAt(1);
		// At 97 this returns null, so a choice with no card still gets a BitmapDrawable, one
		// holding no bitmap.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The resource that the picture set last on an ImageSwitcher was decoded from. */
	private int shownPicture(int switcherId) {
		// Robolectric's shadow records the resource a bitmap was decoded from, so the result can
		// be compared with R.drawable ids.
		return shadowOf(shownBitmap(switcherId)).getCreatedFromResId();
	}

	private void assertCard(String text, String left, String right, int picture, int leftPicture, int rightPicture) {
		assertEquals(text, Launch.shownText(activity, R.id.MainImageTextView).toString());
		assertEquals(left, Launch.shownText(activity, R.id.ImageChoice1TextView).toString());
		assertEquals(right, Launch.shownText(activity, R.id.ImageChoice2TextView).toString());
		assertEquals(picture, shownPicture(R.id.MainImageView));
		assertEquals(leftPicture, shownPicture(R.id.ImageChoice1));
		assertEquals(rightPicture, shownPicture(R.id.ImageChoice2));
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void startShowsCardTwoAndItsChoices() {
		assertTrue(activity instanceof JapanCardActivity);
		// Card 2 is Tokyo; its left choice is card 3 (Kyoto) and its right choice is card 4
		// (Nikko), and each picture is l_japan_ followed by the card's id.
		assertCard("Tokyo: neon streets and quiet shrines. Where next?", "Kyoto", "Nikko",
				R.drawable.l_japan_2, R.drawable.l_japan_3, R.drawable.l_japan_4);
	}

	@Test
	public void everyChoiceLeadsToACardWithAPicture() {
		for (CardActivity.Card card : app.mCards.values()) {
			// Every left and right id must be a key in the deck, so no tap can lead to a missing
			// card.
			assertTrue(card.name, app.mCards.containsKey(card.left) && app.mCards.containsKey(card.right));
			// getIdentifier returns 0 when no drawable has that name.
			assertTrue(card.name, activity.getResources().getIdentifier(card.image, "drawable", activity.getPackageName()) != 0);
		}
		// Card 2 is where play starts and card 0 is the trail's end.
		assertTrue(app.mCards.containsKey(0) && app.mCards.containsKey(2));
	}

	@Test
	public void chooseLeftThenRightShowsThoseCardsAndPushesHistory() {
		tap(R.id.imageButton1);
		assertCard("Kyoto: temples and gardens of the old capital.", "Nara", "Nikko",
				R.drawable.l_japan_3, R.drawable.l_japan_5, R.drawable.l_japan_4);
		// History holds the cards moved away from, newest last: leaving Tokyo pushes 2.
		assertEquals(Arrays.asList(2), app.history);

		tap(R.id.imageButton2);
		assertCard("Nikko: carved shrines in the cedar forest.", "Mount Fuji", "Nara",
				R.drawable.l_japan_4, R.drawable.l_japan_0, R.drawable.l_japan_5);
		assertEquals(Arrays.asList(2, 3), app.history);
	}

	@Test
	public void aChoiceOfAnIdNotInTheDeckShowsNoPicture() {
		// Removing Mount Fuji (card 0) leaves Nikko's left choice pointing at an id the deck
		// lacks.
		app.mCards.remove(0);
		tap(R.id.imageButton2);
		// The label still reads the name, while the picture stays empty.
		assertEquals("Mount Fuji", Launch.shownText(activity, R.id.ImageChoice1TextView).toString());
		assertEquals(null, shownBitmap(R.id.ImageChoice1));
	}

	@Test
	public void backShowsThePreviousCardAndClosesWithEmptyHistory() {
		tap(R.id.imageButton1);
		// Tokyo, then Kyoto, then Nara, so history is [2, 3] before back is tapped.
		tap(R.id.imageButton1);

		tap(R.id.BackButton);
		assertCard("Kyoto: temples and gardens of the old capital.", "Nara", "Nikko",
				R.drawable.l_japan_3, R.drawable.l_japan_5, R.drawable.l_japan_4);
		assertEquals(Arrays.asList(2), app.history);

		// The system back key pops history just as the on-screen back button does.
		activity.onBackPressed();
		assertEquals("Tokyo: neon streets and quiet shrines. Where next?",
				Launch.shownText(activity, R.id.MainImageTextView).toString());
		assertTrue(app.history.isEmpty());
		assertFalse(activity.isFinishing());

		// With history empty, back closes the activity instead of popping.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void photoCreditLinksTheShownCardsPhotographer() {
		// Moves to Kyoto (card 3), whose photographer and link both carry that number.
		tap(R.id.imageButton1);
		tap(R.id.CCButton);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("CC Photo Credit: Placeholder Photographer 3 on Flickr.", message.getText().toString());
		Spanned text = (Spanned) message.getText();
		// Exactly one link, covering only the photographer's name.
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("https://example.com/photos/3", links[0].getURL());
		assertEquals("Placeholder Photographer 3",
				text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
	}

	@Test
	public void shareOffersAChooserForTheShownCardsLink() {
		tap(R.id.imageButton1);
		tap(R.id.ShareButton);

		// Robolectric records started intents instead of running them; the first is the chooser.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Check out this beautiful picture of Japan. https://example.com/photos/3",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
