/*
 * Checks the storage rules of ElectDatabase directly: repeated downloads, replaced results, votes
 * kept to one constituency, and the My Results flag. Each test starts from the shipped data with
 * nothing downloaded, as its first asserts expect.
 */
package com.telvalin.elect13;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the downloads rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectDatabaseTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own helper over the app's
	 * database file.
	 */
	ElectDatabase ed = new ElectDatabase(RuntimeEnvironment.getApplication(), false);

	/**
	 * Closes the cursor after counting, so no test leaves one open.
	 */
	static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void aRepeatedDownloadAddsNothingAndLastIdsFollowWhatIsStored() throws Exception {
		assertEquals("0", ed.getLastNewsId());
		assertEquals("0", ed.getLastCandidatesIdThisConstituency("S01", "4"));
		JSONArray news = new JSONArray("[{\"news_id\": 3, \"state_id\": \"S00\", \"headline\": \"a\"}, {\"news_id\": 7, \"state_id\": \"S01\", \"headline\": \"b\"}]");
		ed.setNews(news);
		// The second identical download must add no rows, because the unique ids make
		// CONFLICT_IGNORE skip them.
		ed.setNews(news);
		ed.addCandidates(new JSONArray(ElectionsTest.CANDIDATES));
		ed.addCandidates(new JSONArray(ElectionsTest.CANDIDATES));
		assertEquals(2, count(ed.getNews()));
		assertEquals("7", ed.getLastNewsId());
		// 9 is the _id of the Kuppam constituency row, which holds two candidates.
		assertEquals(2, count(ed.getConstituencyOverallResult(9))); // the row of Kuppam
		assertEquals("2", ed.getLastCandidatesIdThisConstituency("S01", "4"));
		assertEquals("3", ed.getLastCandidatesIdThisConstituency("S01", "3"));
	}

	@Test
	public void resultsOfAPartyAreReplacedNotAdded() throws Exception {
		ed.updateResults(new JSONArray("[{\"state_id\": \"S01\", \"party_id\": 8, \"seats_won\": 1}, {\"state_id\": \"S01\", \"party_id\": 99, \"seats_won\": 2}]"));
		// Party 8 now has 4 seats won instead of 1, still in one row, and with 4 against party
		// 99's 2 it sorts first.
		ed.updateResults(new JSONArray("[{\"state_id\": \"S01\", \"party_id\": 8, \"seats_won\": 4}]"));
		Cursor results = ed.getStateOverallResult("S01");
		assertEquals(2, results.getCount());
		results.moveToFirst();
		assertEquals("Telugu Desam Party 4", results.getString(results.getColumnIndex("party_name")) + " " + results.getString(results.getColumnIndex("seats_won")));
		results.moveToNext(); // a party that isn't shipped shows under its id
		assertEquals("99 ", results.getString(results.getColumnIndex("party_name")) + " " + results.getString(results.getColumnIndex("party_abbreviation")));
	}

	@Test
	public void votesLandOnTheCandidateOfThatConstituencyOnly() throws Exception {
		// Renumbering 13 to 11 makes the same candidate_no appear again, so the check on
		// constituency row 8 shows that setVotes stays within the constituency it is given.
		ed.addCandidates(new JSONArray(ElectionsTest.CANDIDATES.replace("\"candidate_no\": \"13\"", "\"candidate_no\": \"11\"")));
		ed.setVotes("S01", "4", new JSONArray("[{\"constituency_id\": \"4\", \"candidate_no\": \"11\", \"votes\": 900, \"won\": 1}]"));
		Cursor kuppam = ed.getConstituencyOverallResult(9);
		kuppam.moveToFirst();
		assertEquals("Asha Rao 900 1", kuppam.getString(kuppam.getColumnIndex("candidate_name")) + " " + kuppam.getString(kuppam.getColumnIndex("votes"))
				+ " " + kuppam.getString(kuppam.getColumnIndex("won")));
		Cursor other = ed.getConstituencyOverallResult(8);
		other.moveToFirst();
		assertEquals("0", other.getString(other.getColumnIndex("votes")));
	}

	@Test
	public void myResultsAddAndRemoveAConstituency() {
		ed.addToMyResult("4");
		ed.addToMyResult("9");
		Cursor mine = ed.getMyResults();
		mine.moveToFirst();
		// Kuppam comes first under the ordering by state name and then by constituency name.
		assertEquals("Kuppam", mine.getString(mine.getColumnIndex("constituency_name")));
		assertEquals(2, count(mine));
		ed.removeFromMyResult("9");
		assertEquals(1, count(ed.getMyResults()));
	}
}
