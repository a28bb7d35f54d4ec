/*
 * Robolectric tests of the two-page AFirstRun intro. A fresh activity is built before each test.
 * The tests read the ViewSwitcher's displayed child and the visibility of the Next, Previous and
 * Dismiss buttons after clicks and after a Back key press.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two-page intro: Next / Previous switch pages and buttons, only Dismiss closes it. */
@RunWith(RobolectricTestRunner.class)
public class AFirstRunTest {

	private AFirstRun activity;

	@Before
	public void start() {
		// Rebuilt before every test, so each test starts on page 0.
		activity = Robolectric.buildActivity(AFirstRun.class).setup().get();
	}

	private int page() {
		return ((ViewSwitcher) activity.findViewById(R.id.vsIntro)).getDisplayedChild();
	}

	/**
	 * Each argument is a View visibility constant, such as View.VISIBLE or View.GONE.
	 */
	private void assertButtons(int next, int previous, int dismiss) {
		assertEquals(next, activity.findViewById(R.id.btnIntroNext).getVisibility());
		assertEquals(previous, activity.findViewById(R.id.btnIntroPrevious).getVisibility());
		assertEquals(dismiss, activity.findViewById(R.id.btnIntroDismiss).getVisibility());
	}

	@Test
	public void nextShowsPageTwoWithPreviousAndDismiss() {
		assertEquals(0, page());
		assertButtons(View.VISIBLE, View.GONE, View.GONE);

		activity.findViewById(R.id.btnIntroNext).performClick();

		assertEquals(1, page());
		assertButtons(View.GONE, View.VISIBLE, View.VISIBLE);
	}

	@Test
	public void previousGoesBackToPageOne() {
		activity.findViewById(R.id.btnIntroNext).performClick();
		activity.findViewById(R.id.btnIntroPrevious).performClick();

		assertEquals(0, page());
		assertButtons(View.VISIBLE, View.GONE, View.GONE);
	}

	@Test
	public void backDoesNotCloseButDismissDoes() {
		// A full Back press, down then up, must leave the activity running.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		// Dismiss is shown only on page two, so Next comes first.
		activity.findViewById(R.id.btnIntroNext).performClick();
		activity.findViewById(R.id.btnIntroDismiss).performClick();
		assertTrue(activity.isFinishing());
	}
}
