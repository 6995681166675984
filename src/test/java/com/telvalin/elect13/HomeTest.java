/*
 * Checks the home screen under Robolectric. The first test presses the six buttons in turn:
 * screens that are fragments must appear in the container and are popped off again, while the
 * other two screens are activities, checked through the intent the activity started. The second
 * test launches twice with different published version numbers and expects the update dialog only
 * for the one that differs from the app's.
 */
package com.telvalin.elect13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends Harness {

	/**
	 * BUTTONS and OPENS are parallel: index i pairs a button with the class it opens.
	 */
	static final int[] BUTTONS = { R.id.btn_current_elections, R.id.btn_past_elections, R.id.btn_my_results, R.id.btn_candidates,
			R.id.btn_news, R.id.btn_polls };
	static final Class<?>[] OPENS = { CurrentElectionsFragment.class, PastElectionsFragment.class, MyResultsFragment.class,
			CandidatesActivity.class, NewsFragment.class, PollsActivity.class };

	@Test
	public void homeShowsSixButtonsThatEachOpenTheirScreen() throws Exception {
		MainActivity activity = launch(MainActivity.class);
		assertEquals("Elect '14", activity.getTitle());
		for (int i = 0; i < BUTTONS.length; i++) {
			Button button = (Button) activity.findViewById(BUTTONS[i]);
			assertTrue(button.isShown() && button.getText().length() > 0);
			button.performClick();
			settle();
			if (Fragment.class.isAssignableFrom(OPENS[i])) {
				assertEquals(OPENS[i], shown(activity, R.id.fragment_container).getClass());
				// Pops the fragment so the next button is pressed from home again.
				activity.getSupportFragmentManager().popBackStackImmediate();
				settle();
			} else {
				// An activity is checked by its started intent; the home screen stays shown, so
				// nothing is popped.
				assertEquals(OPENS[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// Ends back on the home fragment once each button has been pressed.
		assertEquals(MainScreenFragment.class, shown(activity, R.id.fragment_container).getClass());
	}

	@Test
	public void anotherPublishedVersionRaisesTheUpdateDialogAndTheSameDoesNot() throws Exception {
		// Expected to equal the app's own version, so no dialog appears.
		publish("appversion", "[{\"version_no\": \"3.1.3\"}]");
		launch(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		publish("appversion", "[{\"version_no\": \"3.2.0\"}]");
		MainActivity activity = launch(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("There is a NEW version of the App!", shadowOf(dialog).getMessage());
		// The positive button starts an activity viewing the app's store page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("https://play.google.com/store/apps/details?id=com.telvalin.elect13",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
