/*
 * Walks the card screen to the trail's end, catches the summary screen this starts, and checks
 * what the summary shows and does with the shared history list: its rows, the start-over button
 * and the back key. Each test starts from history [2, 3, 4], the three cards chosen from.
 */
package com.dratato.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JapanSummaryActivityTest {
	private MyApp app;
	private Activity cards;
	private Activity summary;

	/** Walks Tokyo, Kyoto, Nikko to Mount Fuji (card 0), the trail's end, and opens what it starts. */
	@Before
	public void walkToTheEnd() throws Exception {
		cards = Launch.launch();
		app = (MyApp) cards.getApplication();
		cards.findViewById(R.id.imageButton1).performClick();
		cards.findViewById(R.id.imageButton2).performClick();
		cards.findViewById(R.id.imageButton1).performClick();

		// Choosing card 0 starts the summary screen instead of showing the card.
		Intent next = shadowOf(cards).getNextStartedActivity();
		assertEquals(JapanSummaryActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric does not start the recorded intent itself, so the summary is built from it
		// here.
		summary = Robolectric.buildActivity(JapanSummaryActivity.class, next).setup().get();
	}

	@Test
	public void endOfTrailListsTheCardsChosenFromOldestFirst() {
		ListView list = (ListView) summary.findViewById(R.id.ListView_Menu);
		// One row per history entry, in the order they were pushed.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Arrays.asList("Tokyo", "Kyoto", "Nikko"), Arrays.asList(
				list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
	}

	@Test
	public void startOverClearsHistoryAndShowsCardTwoAgain() {
		summary.findViewById(R.id.startOverButton).performClick();
		// History is cleared before the card screen starts again, so the new one begins at card 2.
		assertTrue(app.history.isEmpty());

		Intent next = shadowOf(summary).getNextStartedActivity();
		assertEquals(JapanCardActivity.class.getName(), next.getComponent().getClassName());
		Activity cards = Robolectric.buildActivity(JapanCardActivity.class, next).setup().get();
		assertEquals("Tokyo: neon streets and quiet shrines. Where next?",
				Launch.shownText(cards, R.id.MainImageTextView).toString());
	}

	@Test
	public void backDropsTheNewestEntryAndCloses() {
		summary.onBackPressed();
		// Only the newest entry, 4, is dropped.
		assertEquals(Arrays.asList(2, 3), app.history);
		assertTrue(summary.isFinishing());
		// The card screen is still on Nikko, the card chosen from, and acts on it.
		assertEquals("Nikko: carved shrines in the cedar forest.", Launch.shownText(cards, R.id.MainImageTextView).toString());
		cards.findViewById(R.id.ShareButton).performClick();
		Intent chooser = shadowOf(cards).getNextStartedActivity();
		assertEquals("Check out this beautiful picture of Japan. https://example.com/photos/4",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		app.history.clear();
		// Built with no intent and an empty history, to check that back on the summary does not
		// depend on having an entry to drop.
		Activity again = Robolectric.buildActivity(JapanSummaryActivity.class).setup().get();
		again.onBackPressed();
		assertTrue(app.history.isEmpty());
		assertTrue(again.isFinishing());
	}
}
