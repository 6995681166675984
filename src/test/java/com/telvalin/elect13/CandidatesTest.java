/*
 * Robolectric tests of the screens of CandidatesActivity. Each test starts with the candidate
 * collection published and the activity launched, then drives the lists by clicks or by calling
 * the activity's listener methods directly, and checks titles, row texts, the shown fragment and
 * images. The helpers come from Harness; as the expected strings show, a row's or a screen's texts
 * are compared each followed by a newline.
 */
package com.telvalin.elect13;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The candidate profiles: states, a state's stats, candidates by constituency and by party.
 */
public class CandidatesTest extends Harness {

	/**
	 * A profile spliced into one candidate's document; the expected detail text shows age 0 as an
	 * empty value and gender F as Female.
	 */
	static final String PROFILE = "\"age\": 0, \"candidate_gender\": \"F\", \"profession\": \"Teacher\", \"education\": \"Post Graduate\","
			+ " \"address\": \"Kuppam\", \"phone\": \"0801\", \"email\": \"ar@example.org\"";

	CandidatesActivity activity;

	@Before
	public void start() throws Exception {
		publish("candidates", ElectionsTest.CANDIDATES);
		activity = launch(CandidatesActivity.class);
	}

	@Test
	public void statesListThenAStatesDownloadedStatsThenAStatsText() throws Exception {
		publish("stats", "[{\"stats_id\": 1, \"state_id\": \"S01\", \"headline\": \"Crorepati candidates\", \"stat\": \"112 of 300\"},"
				+ " {\"stats_id\": 2, \"state_id\": \"S02\", \"headline\": \"Other state\", \"stat\": \"-\"}]");
		ListView states = list(activity, R.id.fragment_container_candidate);
		assertEquals("Candidate Profiles", activity.getTitle());
		assertEquals(14, states.getCount());
		assertEquals("Andhra Pradesh\n", row(states, 1));
		click(states, 1);

		ListView stats = list(activity, R.id.fragment_container_candidate);
		assertEquals("Andhra Pradesh '14", activity.getTitle());
		assertEquals(2, stats.getCount()); // the drop-down header and the stat of S01
		assertEquals("Crorepati candidates\nAndhra Pradesh\n", row(stats, 1));
		// no drawable has the shipped state image names
		ImageView image = (ImageView) stats.getAdapter().getView(1, null, stats).findViewById(R.id.state_image);
		// The row falls back to no_logo, checked through the resource id its drawable was created
		// from.
		assertEquals(R.drawable.no_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
		click(stats, 1);
		assertEquals("Crorepati candidates\nAndhra Pradesh\n112 of 300\n", texts(shown(activity, R.id.fragment_container_candidate).getView()));

		// a second state opened on top: Back shows the first one's again
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.onCandidatesStateSelected(3, "S02");
		settle();
		activity.getSupportFragmentManager().popBackStackImmediate();
		settle();
		assertEquals("Andhra Pradesh '14", activity.getTitle());
		assertEquals("Crorepati candidates\nAndhra Pradesh\n", row(list(activity, R.id.fragment_container_candidate), 1));
	}

	@Test
	public void constituencyListsItsDownloadedCandidatesAndTheirProfiles() throws Exception {
		click(list(activity, R.id.fragment_container_candidate), 1);
		// Opens S01's search and picks the fourth constituency in the spinner, which the detail
		// below shows to be Kuppam, before the download carrying the profile is published.
		View search = shown(activity, R.id.fragment_container_candidate).getView();
		((Spinner) search.findViewById(R.id.spin_constituency)).setSelection(3);
		publish("candidates", ElectionsTest.CANDIDATES.replace("\"candidate_name\": \"Asha Rao\",", "\"candidate_name\": \"Asha Rao\", " + PROFILE + ","));
		search.findViewById(R.id.btn_constituency).performClick();
		settle();

		ListView candidates = list(activity, R.id.fragment_container_candidate);
		// Two candidates in that constituency, with Asha Rao first.
		assertEquals(2, candidates.getCount());
		assertEquals("Asha Rao\nTDP\n", row(candidates, 0));
		click(candidates, 0);
		// The detail screen's labels and values in order: state, constituency, name, party name,
		// then each profile field.
		assertEquals("Andhra Pradesh\nKuppam\nAsha Rao\nTelugu Desam Party\nAge: \n\nGender: \nFemale\nProfession: \nTeacher\n"
				+ "Education: \nPost Graduate\nAddress: \nKuppam\nPhone: \n0801\nEmail: \nar@example.org\n",
				texts(shown(activity, R.id.fragment_container_candidate).getView()));
	}

	@Test
	public void constituencyButtonOpensNothingForAStateWithNoConstituencies() throws Exception {
		// Removes every constituency of S01 through a second helper on the same database file, so
		// the constituency search has nothing to open and the search fragment stays shown.
		new ElectDatabase(activity, false).getWritableDatabase().delete("constituency_assembly", "state_id = ?", new String[] { "S01" });
		click(list(activity, R.id.fragment_container_candidate), 1);
		shown(activity, R.id.fragment_container_candidate).getView().findViewById(R.id.btn_constituency).performClick();
		settle();
		assertEquals(CandidatesSearchFragment.class, shown(activity, R.id.fragment_container_candidate).getClass());
	}

	@Test
	public void partyListsItsCandidatesInTheState() throws Exception {
		// Stores the candidates directly instead of downloading them, then searches by party using
		// the party row _id.
		new ElectDatabase(RuntimeEnvironment.getApplication(), false).addCandidates(new JSONArray(ElectionsTest.CANDIDATES));
		activity.onCandidatesSearchClicked(8, "S01", "party"); // the party row of TDP
		settle();
		ListView candidates = list(activity, R.id.fragment_container_candidate);
		// Only one stored candidate of S01 belongs to that party.
		assertEquals(1, candidates.getCount());
		assertEquals("Asha Rao\nTDP\n", row(candidates, 0));
		click(candidates, 0);
		assertEquals(CandidatesDetailsFragment.class, shown(activity, R.id.fragment_container_candidate).getClass());
		assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.text_candidate_name)).getText().toString());
	}
}
