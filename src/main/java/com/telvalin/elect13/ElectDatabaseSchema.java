/*
 * Names the tables and columns of the app's local SQLite database as string constants, one nested
 * holder per table, so queries and cursor reads share the same spellings. Each holder implements
 * BaseColumns and therefore also carries _ID and _COUNT, which MyResultsFragment relies on when it
 * reads Constituency_Assembly._ID. The same column names recur across holders, so a cursor over
 * joined tables can be read through any holder with that name, as MyResultsCursorAdapter does by
 * reading CurrentElections columns from a My Results cursor.
 */
package com.telvalin.elect13;

import android.provider.BaseColumns;

public class ElectDatabaseSchema {
	
	//Prevent accidental instantiation
	private ElectDatabaseSchema(){}
	
	/**
	 * Each holder is abstract and holds only static constants, so none of them is meant to be
	 * instantiated; States supplies the state_name and state_image columns that NewsCursorAdapter
	 * reads.
	 */
	public static abstract class States implements BaseColumns {
		
		public static final String TABLE_NAME = "states";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_STATE_NAME = "state_name";
		public static final String COLUMN_NAME_STATE_ABBREVIATION = "state_abbreviation";
		/**
		 * Like the state image columns in the other holders, this holds a drawable resource name
		 * that the adapters resolve with getIdentifier.
		 */
		public static final String COLUMN_NAME_STATE_IMAGE = "state_image";
		public static final String COLUMN_NAME_ISSTATE = "isState";
		public static final String COLUMN_NAME_ENABLED = "enabled";

	}

	
	/**
	 * Party constants, with party_id reused as the link column in Results_States and Candidates.
	 */
	public static abstract class Party implements BaseColumns {
		
		public static final String TABLE_NAME = "party";
		public static final String COLUMN_NAME_PARTY_ID = "party_id";
		public static final String COLUMN_NAME_PARTY_NAME = "party_name";
		public static final String COLUMN_NAME_PARTY_ABBREVIATION = "party_abbreviation";
		public static final String COLUMN_NAME_PARTY_SYMBOL = "party_symbol";
		public static final String COLUMN_NAME_ISNATIONAL = "isNational";
		
	}
	
	/**
	 * election_date and counting_date are spelled the same here as in CurrentElections and
	 * PastElections.
	 */
	public static abstract class Elections_Assembly implements BaseColumns {
		
		public static final String TABLE_NAME = "elections_assembly";
		public static final String COLUMN_NAME_ELECTION_ID = "election_id";
		public static final String COLUMN_NAME_ELECTION_DATE = "election_date";
		public static final String COLUMN_NAME_ELECTION_NAME = "election_name";
		public static final String COLUMN_NAME_COUNTING_DATE = "counting_date";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		
	}

	/**
	 * The _ID inherited from BaseColumns is what MyResultsFragment reports as resultId, and
	 * MyResultsCursorAdapter reads constituency_name from here.
	 */
	public static abstract class Constituency_Assembly implements BaseColumns {
		
		public static final String TABLE_NAME = "constituency_assembly";
		public static final String COLUMN_NAME_CONSTITUENCY_ID = "constituency_id";
		public static final String COLUMN_NAME_CONSTITUENCY_NAME = "constituency_name";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_DISTRICT_ID = "district_id";
		public static final String COLUMN_NAME_GENERAL = "general";
		public static final String COLUMN_NAME_SC = "sc";
		public static final String COLUMN_NAME_ST = "st";
		public static final String COLUMN_NAME_RESULT = "result";
		public static final String COLUMN_NAME_MY_RESULT = "my_result";
		
	}
	
	/**
	 * Districts carries state_id, and Constituency_Assembly refers back to it through district_id.
	 */
	public static abstract class Districts implements BaseColumns {
		
		public static final String TABLE_NAME = "districts";
		public static final String COLUMN_NAME_DISTRICT_ID = "district_id";
		public static final String COLUMN_NAME_DISTRICT_NAME = "district_name";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		
	}
	
	/**
	 * Results_States pairs state_id with party_id and holds the seats_won and seats_leading counts
	 * for that pair.
	 */
	public static abstract class Results_States implements BaseColumns {
		
		public static final String TABLE_NAME = "results_states";
		public static final String COLUMN_NAME_RESULTS_STATES_ID = "results_states_id";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_PARTY_ID = "party_id";
		public static final String COLUMN_NAME_SEATS_WON = "seats_won";
		public static final String COLUMN_NAME_SEATS_LEADING = "seats_leading";
		
	}
	
	/**
	 * The widest holder, linking each candidate to a party, a state and a constituency through
	 * their id columns.
	 */
	public static abstract class Candidates implements BaseColumns {
		
		public static final String TABLE_NAME = "candidates";
		public static final String COLUMN_NAME_CANDIDATE_ID = "candidate_id";
		public static final String COLUMN_NAME_PARTY_ID ="party_id";
		public static final String COLUMN_NAME_CANDIDATE_NO = "candidate_no";
		public static final String COLUMN_NAME_CANDIDATE_NAME = "candidate_name";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_CONSTITUENCY_ID = "constituency_id";
		public static final String COLUMN_NAME_VOTES = "votes";
		public static final String COLUMN_NAME_WON = "won";
		public static final String COLUMN_NAME_LEAD = "lead";
		public static final String COLUMN_NAME_PROFESSION = "profession";
		public static final String COLUMN_NAME_EDUCATION = "education";
		public static final String COLUMN_NAME_PHONE = "phone";
		public static final String COLUMN_NAME_EMAIL = "email";
		public static final String COLUMN_NAME_ADDRESS = "address";
		public static final String COLUMN_NAME_CANDIDATE_GENDER = "candidate_gender";
		public static final String COLUMN_NAME_AGE = "age";
		
	}
	
	/**
	 * CurrentElectionsCursorAdapter reads state_name, state_image, election_date and counting_date
	 * from these names, and CurrentElectionsFragment reads state_id when a row is tapped.
	 */
	public static abstract class CurrentElections implements BaseColumns {
		
		public static final String TABLE_NAME = "current_elections";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_STATE_NAME = "state_name";
		public static final String COLUMN_NAME_STATE_IMAGE = "state_image";
		public static final String COLUMN_NAME_ELECTION_DATE = "election_date";
		public static final String COLUMN_NAME_COUNTING_DATE = "counting_date";
		
	}
	
	/**
	 * Uses the same column set as CurrentElections, so rows of either table can be read with the
	 * same names.
	 */
	public static abstract class PastElections implements BaseColumns {
		
		public static final String TABLE_NAME = "past_elections";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_STATE_NAME = "state_name";
		public static final String COLUMN_NAME_STATE_IMAGE = "state_image";
		public static final String COLUMN_NAME_ELECTION_DATE = "election_date";
		public static final String COLUMN_NAME_COUNTING_DATE = "counting_date";
		
	}
	
	/**
	 * NewsCursorAdapter reads dateofreport and headline through this holder and the state name and
	 * image through States, so its cursor must carry columns from both.
	 */
	public static abstract class News implements BaseColumns {
		
		public static final String TABLE_NAME = "news";
		public static final String COLUMN_NAME_NEWS_ID = "news_id";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_HEADLINE = "headline";
		public static final String COLUMN_NAME_REPORT = "report";
		public static final String COLUMN_NAME_DATE_OF_REPORT = "dateofreport";
		
	}
	
	/**
	 * Polls shares the headline and state_id names with News and Stats.
	 */
	public static abstract class Polls implements BaseColumns {
		
		public static final String TABLE_NAME = "polls";
		public static final String COLUMN_NAME_POLLS_ID = "polls_id";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_HEADLINE = "headline";
		public static final String COLUMN_NAME_POLL = "poll";
		public static final String COLUMN_NAME_DATE_OF_POLL = "dateofpoll";
		
	}
	
	/**
	 * Stats also reuses headline and state_id, adding a stat column of its own.
	 */
	public static abstract class Stats implements BaseColumns {
		
		public static final String TABLE_NAME = "stats";
		public static final String COLUMN_NAME_STATS_ID = "stats_id";
		public static final String COLUMN_NAME_STATE_ID = "state_id";
		public static final String COLUMN_NAME_HEADLINE = "headline";
		public static final String COLUMN_NAME_STAT = "stat";
		
	}

}
