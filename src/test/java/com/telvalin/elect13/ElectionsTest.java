/*
 * Drives MainActivity under Robolectric through the results screens, reading data that each test
 * publishes as JSON files in the folder the harness's local server answers from. publishResults
 * runs before every test: it publishes results, candidates, one state's votes and one candidate
 * photo, then launches the activity. home, openKuppam, menu and select are the navigation steps,
 * and each ends with settle, so downloads and the UI updates they post have finished before the
 * next assertion. Assertions compare the texts of rows and views as Harness.texts joins them, one
 * TextView a line.
 */
package com.telvalin.elect13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/**
 * The results path: current and past elections, a state's results, a constituency's candidates
 * and their details, My Results.
 */
public class ElectionsTest extends Harness {

	/**
	 * Two candidates of constituency 4 in S01, whose candidate numbers match the vote rows
	 * published for that state, and one of constituency 3 that the constituency screen must leave
	 * out. candidateDetailsShowTheDownloadedProfile reuses this text with profile fields spliced
	 * in after one name.
	 */
	static final String CANDIDATES = "[{\"candidate_id\": 1, \"candidate_no\": \"11\", \"candidate_name\": \"Asha Rao\", \"party_id\": 8, \"state_id\": \"S01\", \"constituency_id\": 4},"
			+ " {\"candidate_id\": 2, \"candidate_no\": \"12\", \"candidate_name\": \"Vikram Reddy\", \"party_id\": 9, \"state_id\": \"S01\", \"constituency_id\": 4},"
			+ " {\"candidate_id\": 3, \"candidate_no\": \"13\", \"candidate_name\": \"Other Seat\", \"party_id\": 2, \"state_id\": \"S01\", \"constituency_id\": 3}]";

	/**
	 * Set anew by publishResults before each test; Harness.stop destroys it after.
	 */
	MainActivity activity;

	@Before
	public void publishResults() throws Exception {
		// One row per state: only the S01 row may appear on the Andhra Pradesh screen, while the
		// S02 row shows only when S02 is opened.
		publish("results", "[{\"state_id\": \"S01\", \"party_id\": 8, \"seats_won\": 3, \"seats_leading\": 1},"
				+ " {\"state_id\": \"S02\", \"party_id\": 1, \"seats_won\": 9, \"seats_leading\": 0}]");
		publish("candidates", CANDIDATES);
		// Votes keyed by a string constituency_id and candidate_no; 61000 against 52000 decides
		// which candidate the constituency screen lists first.
		publish("andhrapradesh", "[{\"constituency_id\": \"4\", \"candidate_no\": \"11\", \"votes\": 52000},"
				+ " {\"constituency_id\": \"4\", \"candidate_no\": \"12\", \"votes\": 61000}]");
		// a photo: any image will do
		Files.copy(Paths.get("src/main/res/drawable/no_logo.png"), data.newFolder("candidateImages").toPath().resolve("s01_12.jpg"));
		// Launching after publishing means any request the activity makes while starting already
		// finds the files.
		activity = launch(MainActivity.class);
	}

	/**
	 * Pops every back stack entry (null name with the inclusive flag), so each step starts from
	 * the home screen and history from earlier steps doesn't pile up under Back.
	 */
	void home(int button) throws InterruptedException {
		activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		activity.findViewById(button).performClick();
		settle();
	}

	/** Current elections, Andhra Pradesh, then Kuppam from the constituency drop-down. */
	ListView openKuppam() throws InterruptedException {
		home(R.id.btn_current_elections);
		// Row 1 of the current elections list is Andhra Pradesh, as the first test checks.
		click(list(activity, R.id.fragment_container), 1);
		// The state screen's header holds the constituency drop-down and its button.
		View header = shown(activity, R.id.fragment_container).getView();
		((Spinner) header.findViewById(R.id.spin_constituency)).setSelection(3);
		// The click opens the constituency screen; settle lets its candidate and vote downloads
		// finish before the list is returned.
		header.findViewById(R.id.btn_constituency).performClick();
		settle();
		return list(activity, R.id.fragment_container);
	}

	/**
	 * Asks the activity to fill a fresh menu as the framework would, so it holds the items the
	 * activity and its current fragments add, such as Refresh.
	 */
	static Menu menu(FragmentActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/**
	 * The item is looked up in a menu built by menu for the screen now shown; settle then lets a
	 * refresh's download and list update complete.
	 */
	static void select(FragmentActivity activity, Menu menu, int item) throws InterruptedException {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
		settle();
	}

	@Test
	public void currentAndPastElectionsListTheShippedOnesAndOpenTheirState() throws Exception {
		home(R.id.btn_current_elections);
		ListView current = list(activity, R.id.fragment_container);
		// The counts 5 and 9 and the row texts come from lists shipped with the app, not from the
		// published files.
		assertEquals(5, current.getCount());
		assertEquals("Andhra Pradesh\nElection Date: 30 Apr & 07 May, 2014\nCounting Date: 16 May, 2014\n", row(current, 1));
		click(current, 1);
		assertEquals(StateFragment.class, shown(activity, R.id.fragment_container).getClass());
		assertEquals("Andhra Pradesh '14", activity.getTitle());

		home(R.id.btn_past_elections);
		ListView past = list(activity, R.id.fragment_container);
		assertEquals(9, past.getCount());
		assertEquals("Chhattisgarh\nElection Date: 11 Nov & 19 Nov, 2013\nCounting Date: 08 Dec, 2013\n", row(past, 0));
		click(past, 0);
		// Row 0 of the past list opens the state with id S26.
		assertEquals("S26", shown(activity, R.id.fragment_container).getArguments().getString("state_id"));
		assertEquals("Chhattisgarh '13", activity.getTitle());

		// a second state opened on top: Back shows the first one's again
		home(R.id.btn_current_elections);
		click(list(activity, R.id.fragment_container), 1);
		// Opens a second state through the activity's callback, on top of the first; popping it
		// must bring back the first one's title and S01 row.
		activity.onStateCurrentElectionsSelected("S02");
		settle();
		activity.getSupportFragmentManager().popBackStackImmediate();
		settle();
		assertEquals("Andhra Pradesh '14", activity.getTitle());
		assertEquals("Telugu Desam Party\nWon: 3\nLeading: 1\n", row(list(activity, R.id.fragment_container), 1));
	}

	@Test
	public void stateShowsDownloadedSeatsPerPartyAndRefreshReplacesThem() throws Exception {
		home(R.id.btn_current_elections);
		click(list(activity, R.id.fragment_container), 1);
		ListView results = list(activity, R.id.fragment_container);
		// Row 0 is the header, so the first party sits at position 1.
		assertEquals(2, results.getCount()); // the constituency header and one party of S01
		assertEquals("Telugu Desam Party\nWon: 3\nLeading: 1\n", row(results, 1));

		// New numbers for the same party: Refresh must replace the row, so the count stays 2
		// rather than 3.
		publish("results", "[{\"state_id\": \"S01\", \"party_id\": 8, \"seats_won\": 5, \"seats_leading\": 0}]");
		Menu menu = menu(activity);
		assertEquals("Refresh", menu.findItem(R.id.refresh_state).getTitle());
		select(activity, menu, R.id.refresh_state);
		// The same ListView as before, so the update is made in place on the screen already shown.
		assertEquals(2, results.getCount());
		assertEquals("Telugu Desam Party\nWon: 5\nLeading: 0\n", row(results, 1));

		// a state with no constituencies stored: the button opens nothing
		new ElectDatabase(activity, false).getWritableDatabase().delete("constituency_assembly", "state_id = ?", new String[] { "S01" });
		// Reopens the state after its rows were deleted from constituency_assembly.
		home(R.id.btn_current_elections);
		click(list(activity, R.id.fragment_container), 1);
		shown(activity, R.id.fragment_container).getView().findViewById(R.id.btn_constituency).performClick();
		settle();
		// Clicking the button left the state screen in the container.
		assertEquals(StateFragment.class, shown(activity, R.id.fragment_container).getClass());
	}

	@Test
	public void constituencyShowsDownloadedCandidatesWithVotesMostFirst() throws Exception {
		ListView candidates = openKuppam();
		assertEquals("Kuppam", activity.getTitle());
		// Header plus the two candidates of constituency 4; the constituency 3 candidate is left
		// out.
		assertEquals(3, candidates.getCount());
		// The row with 61000 votes comes before the one with 52000.
		assertEquals("Vikram Reddy\nYSRCP\n61000\n", row(candidates, 1));
		assertEquals("Asha Rao\nTDP\n52000\n", row(candidates, 2));
		// The flipper lives in the list's header view.
		ViewFlipper flipper = (ViewFlipper) candidates.findViewById(R.id.view_flipper);
		// Before any refresh the flipper already shows the candidate's full party name.
		assertTrue(texts(flipper).contains("Vikram Reddy\nYSR Congress Party\n"));
		// Refresh rebuilds the pages, one a candidate, with the photo
		select(activity, menu(activity), R.id.refresh_constituency);
		// After Refresh, one page for each of the seat's two candidates.
		assertEquals(2, flipper.getChildCount());
		assertNotNull(((ImageView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(0)).getDrawable());
		// Neither party has a symbol image published, and the row's symbol is expected to come
		// from the no_logo resource.
		ImageView symbol = (ImageView) candidates.getAdapter().getView(1, null, candidates).findViewById(R.id.party_symbol_constituency);
		assertEquals(R.drawable.no_logo, shadowOf(symbol.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addToMyResultsListsTheConstituencyWhichOpensAndRemoves() throws Exception {
		openKuppam();
		Menu menu = menu(activity);
		// Both items are added on the constituency screen.
		assertEquals("Refresh", menu.findItem(R.id.refresh_constituency).getTitle());
		assertEquals("Add to My Results", menu.findItem(R.id.add_my_result).getTitle());
		select(activity, menu, R.id.add_my_result);

		home(R.id.btn_my_results);
		ListView myResults = list(activity, R.id.fragment_container);
		assertEquals(1, myResults.getCount());
		// A My Results row shows the constituency, then its state.
		assertEquals("Kuppam\nAndhra Pradesh\n", row(myResults, 0));
		// Opening the stored entry rebuilds the constituency screen from the server data.
		click(myResults, 0);
		ListView candidates = list(activity, R.id.fragment_container);
		assertEquals("Kuppam", activity.getTitle());
		assertEquals("Vikram Reddy\nYSRCP\n61000\n", row(candidates, 1));
		// stored candidates get their flipper page, with the photo, as the screen starts
		ViewGroup page = (ViewGroup) ((ViewFlipper) candidates.findViewById(R.id.view_flipper)).getChildAt(0);
		// The photo published as s01_12.jpg must load into the first page.
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());

		home(R.id.btn_my_results);
		myResults = list(activity, R.id.fragment_container);
		// The row's remove button acts at once, without settle: the count drops to 0 and the empty
		// view shows.
		myResults.getAdapter().getView(0, null, myResults).findViewById(R.id.btn_remove_myresult).performClick();
		assertEquals(0, myResults.getCount());
		assertEquals(View.VISIBLE, myResults.getEmptyView().getVisibility());
	}

	@Test
	public void candidateDetailsShowTheDownloadedProfile() throws Exception {
		ListView candidates = openKuppam();
		// Published after the constituency screen loaded, so the profile can only reach the
		// details screen by a new download when the row is clicked.
		publish("candidates", CANDIDATES.replace("\"candidate_name\": \"Vikram Reddy\",", "\"candidate_name\": \"Vikram Reddy\", \"age\": 45,"
				+ " \"candidate_gender\": \"M\", \"profession\": \"Farmer\", \"education\": \"Graduate\", \"address\": \"Kuppam\","
				+ " \"phone\": \"0800\", \"email\": \"vr@example.org\","));
		click(candidates, 1);
		assertEquals(ConstituencyDetailFragment.class, shown(activity, R.id.fragment_container).getClass());
		String details = texts(shown(activity, R.id.fragment_container).getView());
		// The stored gender code M is shown as Male.
		assertEquals("Andhra Pradesh\nKuppam\nVikram Reddy\nYSR Congress Party\nAge: \n45\nGender: \nMale\nProfession: \nFarmer\n"
				+ "Education: \nGraduate\nAddress: \nKuppam\nPhone: \n0800\nEmail: \nvr@example.org\n", details);
		ImageView photo = (ImageView) activity.findViewById(R.id.candidate_image);
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void withNoServerListsShowWhatIsStoredAndTheStatesEmptyText() throws Exception {
		// With the server stopped every download fails.
		server.stop(0);
		home(R.id.btn_current_elections);
		// The elections list is shipped with the app, so it still has its five rows.
		assertEquals(5, list(activity, R.id.fragment_container).getCount());
		// Row 2 is a state whose results were never stored here.
		click(list(activity, R.id.fragment_container), 2);
		ListView results = list(activity, R.id.fragment_container);
		assertEquals(1, results.getCount()); // the header alone
		// The empty view's text, shown under the header, begins with Coming Soon!.
		assertTrue(((TextView) results.getEmptyView()).getText().toString().startsWith("Coming Soon!"));
		assertEquals(View.VISIBLE, results.getEmptyView().getVisibility());
	}
}
