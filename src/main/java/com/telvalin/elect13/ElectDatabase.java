/*
 * Keeps the app's data in SQLite and hands it out as cursors, which callers close. onCreate builds
 * every table, each with an _id primary key, then fills tables from a bundled JSON file through
 * store, the same path that downloaded arrays take: values maps a document's fields onto the
 * table's columns, and each array is inserted in one transaction. Unique keys and the conflict
 * mode each method passes decide what a repeated row does: candidates, news, polls and stats keep
 * the stored row, results replace it, and votes and profiles update candidate rows in place.
 */
package com.telvalin.elect13;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telvalin.elect13.ElectDatabaseSchema.Candidates;
import com.telvalin.elect13.ElectDatabaseSchema.Constituency_Assembly;
import com.telvalin.elect13.ElectDatabaseSchema.CurrentElections;
import com.telvalin.elect13.ElectDatabaseSchema.News;
import com.telvalin.elect13.ElectDatabaseSchema.Party;
import com.telvalin.elect13.ElectDatabaseSchema.PastElections;
import com.telvalin.elect13.ElectDatabaseSchema.Polls;
import com.telvalin.elect13.ElectDatabaseSchema.Results_States;
import com.telvalin.elect13.ElectDatabaseSchema.States;
import com.telvalin.elect13.ElectDatabaseSchema.Stats;

/**
 * The local store behind every list. States, parties, constituencies and elections ship with the
 * app (res/raw/elect_data.json, loaded when the database is created); candidates, votes, results,
 * stats, news and polls are stored as they are downloaded. Downloaded documents are stored field by
 * field under the column of the same name, and a repeated download never duplicates a row.
 */
public class ElectDatabase extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "elect13.db";
	/**
	 * onUpgrade does nothing, so raising this number would leave the existing tables unchanged.
	 */
	static final int DATABASE_VERSION = 1;

	/**
	 * Candidates with the names of their party, constituency and state; every candidate cursor
	 * reads from this.
	 */
	private static final String CANDIDATES_QUERY = "SELECT c.*, IFNULL(p." + Party.COLUMN_NAME_PARTY_NAME + ", '') AS " + Party.COLUMN_NAME_PARTY_NAME
			+ ", IFNULL(p." + Party.COLUMN_NAME_PARTY_ABBREVIATION + ", '') AS " + Party.COLUMN_NAME_PARTY_ABBREVIATION
			+ ", k." + Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_NAME + ", s." + States.COLUMN_NAME_STATE_NAME + ", s." + States.COLUMN_NAME_STATE_IMAGE
			+ " FROM " + Candidates.TABLE_NAME + " c JOIN " + States.TABLE_NAME + " s ON s.state_id = c.state_id"
			+ " LEFT JOIN " + Party.TABLE_NAME + " p ON p.party_id = c.party_id"
			+ " LEFT JOIN " + Constituency_Assembly.TABLE_NAME + " k ON k.state_id = c.state_id AND k.constituency_id = c.constituency_id"
			+ " WHERE ";

	private final Context mContext;

	/**
	 * @param inMemory true keeps the store in memory for this helper alone, instead of the app's
	 *                 database file
	 */
	public ElectDatabase(Context context, boolean inMemory) {
		// A null name makes SQLiteOpenHelper open a private in-memory database, created and filled
		// by onCreate for this helper alone and lost when it closes.
		super(context, inMemory ? null : DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, States.TABLE_NAME, States.COLUMN_NAME_STATE_ID + " TEXT UNIQUE", States.COLUMN_NAME_STATE_NAME + " TEXT",
				States.COLUMN_NAME_STATE_ABBREVIATION + " TEXT", States.COLUMN_NAME_STATE_IMAGE + " TEXT NOT NULL DEFAULT ''",
				States.COLUMN_NAME_ISSTATE + " INTEGER", States.COLUMN_NAME_ENABLED + " INTEGER");
		createTable(db, Party.TABLE_NAME, Party.COLUMN_NAME_PARTY_ID + " INTEGER UNIQUE", Party.COLUMN_NAME_PARTY_NAME + " TEXT",
				Party.COLUMN_NAME_PARTY_ABBREVIATION + " TEXT NOT NULL DEFAULT ''", Party.COLUMN_NAME_PARTY_SYMBOL + " TEXT",
				Party.COLUMN_NAME_ISNATIONAL + " INTEGER");
		// The key is the pair, so the same constituency_id may appear in several states; my_result
		// starts at 0, so nothing is in My Results until it is added.
		createTable(db, Constituency_Assembly.TABLE_NAME, Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_ID + " INTEGER",
				Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_NAME + " TEXT", Constituency_Assembly.COLUMN_NAME_STATE_ID + " TEXT",
				Constituency_Assembly.COLUMN_NAME_DISTRICT_ID + " INTEGER", Constituency_Assembly.COLUMN_NAME_GENERAL + " INTEGER",
				Constituency_Assembly.COLUMN_NAME_SC + " INTEGER", Constituency_Assembly.COLUMN_NAME_ST + " INTEGER",
				Constituency_Assembly.COLUMN_NAME_RESULT + " TEXT", Constituency_Assembly.COLUMN_NAME_MY_RESULT + " INTEGER NOT NULL DEFAULT 0",
				"UNIQUE (" + Constituency_Assembly.COLUMN_NAME_STATE_ID + ", " + Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_ID + ")");
		// The (state_id, party_id) pair is what CONFLICT_REPLACE in updateResults collides on; the
		// seat defaults fill any count that a downloaded document leaves out.
		createTable(db, Results_States.TABLE_NAME, Results_States.COLUMN_NAME_RESULTS_STATES_ID + " INTEGER",
				Results_States.COLUMN_NAME_STATE_ID + " TEXT", Results_States.COLUMN_NAME_PARTY_ID + " INTEGER",
				Results_States.COLUMN_NAME_SEATS_WON + " INTEGER NOT NULL DEFAULT 0", Results_States.COLUMN_NAME_SEATS_LEADING + " INTEGER NOT NULL DEFAULT 0",
				"UNIQUE (" + Results_States.COLUMN_NAME_STATE_ID + ", " + Results_States.COLUMN_NAME_PARTY_ID + ")");
		// candidate_id is the key that CONFLICT_IGNORE in addCandidates collides on; votes, won
		// and lead stay 0 until a vote download updates them.
		createTable(db, Candidates.TABLE_NAME, Candidates.COLUMN_NAME_CANDIDATE_ID + " INTEGER UNIQUE", Candidates.COLUMN_NAME_PARTY_ID + " INTEGER",
				Candidates.COLUMN_NAME_CANDIDATE_NO + " TEXT", Candidates.COLUMN_NAME_CANDIDATE_NAME + " TEXT", Candidates.COLUMN_NAME_STATE_ID + " TEXT",
				Candidates.COLUMN_NAME_CONSTITUENCY_ID + " INTEGER", Candidates.COLUMN_NAME_VOTES + " INTEGER NOT NULL DEFAULT 0",
				Candidates.COLUMN_NAME_WON + " INTEGER NOT NULL DEFAULT 0", Candidates.COLUMN_NAME_LEAD + " INTEGER NOT NULL DEFAULT 0",
				Candidates.COLUMN_NAME_PROFESSION + " TEXT", Candidates.COLUMN_NAME_EDUCATION + " TEXT", Candidates.COLUMN_NAME_PHONE + " TEXT",
				Candidates.COLUMN_NAME_EMAIL + " TEXT", Candidates.COLUMN_NAME_ADDRESS + " TEXT",
				Candidates.COLUMN_NAME_CANDIDATE_GENDER + " TEXT NOT NULL DEFAULT ''", Candidates.COLUMN_NAME_AGE + " INTEGER NOT NULL DEFAULT 0");
		// Current and past elections share one column set, named by the CurrentElections constants
		// for both tables.
		for (String table : new String[] { CurrentElections.TABLE_NAME, PastElections.TABLE_NAME }) {
			createTable(db, table, CurrentElections.COLUMN_NAME_STATE_ID + " TEXT", CurrentElections.COLUMN_NAME_STATE_NAME + " TEXT",
					CurrentElections.COLUMN_NAME_STATE_IMAGE + " TEXT NOT NULL DEFAULT ''", CurrentElections.COLUMN_NAME_ELECTION_DATE + " TEXT",
					CurrentElections.COLUMN_NAME_COUNTING_DATE + " TEXT");
		}
		// The unique id on news, and likewise on polls and stats below, is what makes their set
		// methods skip rows already stored.
		createTable(db, News.TABLE_NAME, News.COLUMN_NAME_NEWS_ID + " INTEGER UNIQUE", News.COLUMN_NAME_STATE_ID + " TEXT",
				News.COLUMN_NAME_HEADLINE + " TEXT", News.COLUMN_NAME_REPORT + " TEXT", News.COLUMN_NAME_DATE_OF_REPORT + " TEXT");
		createTable(db, Polls.TABLE_NAME, Polls.COLUMN_NAME_POLLS_ID + " INTEGER UNIQUE", Polls.COLUMN_NAME_STATE_ID + " TEXT",
				Polls.COLUMN_NAME_HEADLINE + " TEXT", Polls.COLUMN_NAME_POLL + " TEXT", Polls.COLUMN_NAME_DATE_OF_POLL + " TEXT");
		createTable(db, Stats.TABLE_NAME, Stats.COLUMN_NAME_STATS_ID + " INTEGER UNIQUE", Stats.COLUMN_NAME_STATE_ID + " TEXT",
				Stats.COLUMN_NAME_HEADLINE + " TEXT", Stats.COLUMN_NAME_STAT + " TEXT");

		// The shipped data: an object whose keys are table names, each holding that table's rows
		try {
			// The \A delimiter makes next() return the whole stream as one token.
			Scanner scanner = new Scanner(mContext.getResources().openRawResource(R.raw.elect_data), "UTF-8").useDelimiter("\\A");
			JSONObject data = new JSONObject(scanner.next());
			scanner.close();
			for (Iterator<String> tables = data.keys(); tables.hasNext();) {
				String table = tables.next();
				// CONFLICT_ABORT makes a duplicate unique value in the shipped data throw rather
				// than pass silently, and store's transaction nests inside the one
				// SQLiteOpenHelper opens around onCreate, so a failure leaves no half-built
				// database.
				store(db, table, data.getJSONArray(table), SQLiteDatabase.CONFLICT_ABORT);
			}
		} catch (JSONException e) {
			// onCreate cannot throw the checked JSONException, so it is rethrown unchecked, which
			// ends the creation.
			throw new IllegalStateException("res/raw/elect_data.json is not readable", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is only the first version
	}

	/**
	 * Every table gets _id INTEGER PRIMARY KEY first, the column CursorAdapter needs; table
	 * constraints such as UNIQUE (...) are passed as trailing entries and joined like columns.
	 */
	private static void createTable(SQLiteDatabase db, String table, String... columns) {
		db.execSQL("CREATE TABLE " + table + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " + TextUtils.join(", ", columns) + ")");
	}

	/**
	 * The fields of a document that are columns of the table, _id and nulls left out.
	 */
	private static ContentValues values(SQLiteDatabase db, String table, JSONObject doc) throws JSONException {
		ContentValues values = new ContentValues();
		// A limit of "0" returns no rows, but the cursor still lists the table's column names, so
		// each call learns the columns without a schema lookup; document keys that are not columns
		// are never read.
		Cursor columns = db.query(table, null, null, null, null, null, null, "0");
		for (String column : columns.getColumnNames()) {
			// isNull is true both for a missing key and for JSON null, so such columns keep their
			// default on insert and their stored value on update; _id is left to SQLite.
			if (!column.equals(BaseColumns._ID) && !doc.isNull(column)) {
				// Every value goes in as text, and the affinity of INTEGER columns turns numeric
				// text back into integers: a votes of 900 becomes "900" here and is stored as 900.
				values.put(column, doc.getString(column));
			}
		}
		columns.close();
		return values;
	}

	/**
	 * All inserts of one array share a transaction: a JSONException part way through, such as an
	 * element that is not an object, ends it without success and rolls back the rows already
	 * inserted. An empty array commits nothing.
	 */
	private static void store(SQLiteDatabase db, String table, JSONArray docs, int conflictAlgorithm) throws JSONException {
		db.beginTransaction();
		try {
			for (int i = 0; i < docs.length(); i++) {
				db.insertWithOnConflict(table, null, values(db, table, docs.getJSONObject(i)), conflictAlgorithm);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private String lastId(String table, String column) {
		// MAX over no rows is NULL, so an empty table gives "0"; table and column are concatenated
		// into the SQL, so only schema constants belong here.
		return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(" + column + "), 0) FROM " + table, null);
	}

	private Cursor candidates(String where, String... selectionArgs) {
		// The where clause lands after the query's trailing WHERE. Ordering by votes descending
		// and then by name lists candidates alphabetically while every count is still 0. The inner
		// join to states drops candidates whose state is not stored, while a missing party shows
		// as ''.
		return getReadableDatabase().rawQuery(CANDIDATES_QUERY + where + " ORDER BY c." + Candidates.COLUMN_NAME_VOTES + " DESC, c."
				+ Candidates.COLUMN_NAME_CANDIDATE_NAME, selectionArgs);
	}

	/**
	 * Rows of news, polls or stats with the name and image of their state, newest first.
	 */
	private Cursor reports(String table, String idColumn, String where, String... selectionArgs) {
		// The inner join to states means a row whose state_id is not stored never appears; rows
		// come highest id first. getNews and getPolls pass "1" as the condition to take every row.
		return getReadableDatabase().rawQuery("SELECT t.*, s." + States.COLUMN_NAME_STATE_NAME + ", s." + States.COLUMN_NAME_STATE_IMAGE
				+ " FROM " + table + " t JOIN " + States.TABLE_NAME + " s ON s.state_id = t.state_id WHERE " + where
				+ " ORDER BY t." + idColumn + " DESC", selectionArgs);
	}

	public Cursor getCurrentElections() {
		// Ordered by _id, which follows the order in which the rows were inserted.
		return getReadableDatabase().query(CurrentElections.TABLE_NAME, null, null, null, null, null, BaseColumns._ID);
	}

	public Cursor getPastElections() {
		return getReadableDatabase().query(PastElections.TABLE_NAME, null, null, null, null, null, BaseColumns._ID);
	}

	public Cursor getStates() {
		return getReadableDatabase().query(States.TABLE_NAME, null, null, null, null, null, BaseColumns._ID);
	}

	public Cursor getConstituencyList(String state_id) {
		// Only _id and name are returned, ordered by constituency_id; that _id is the position the
		// methods below take.
		return getReadableDatabase().query(Constituency_Assembly.TABLE_NAME,
				new String[] { BaseColumns._ID, Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_NAME },
				Constituency_Assembly.COLUMN_NAME_STATE_ID + " = ?", new String[] { state_id }, null, null,
				Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_ID);
	}

	/**
	 * @param position _id of the constituency row
	 */
	public String getConstituencyId(int position) {
		// stringForQuery throws SQLiteDoneException when no row has that _id.
		return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT " + Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_ID + " FROM "
				+ Constituency_Assembly.TABLE_NAME + " WHERE _id = ?", new String[] { Integer.toString(position) });
	}

	public Cursor getStateOverallResult(String state_id) {
		// A party missing from the party table shows its party_id as the name and an empty
		// abbreviation. Rows sort by seats won plus seats leading, so 4 won and 0 leading comes
		// before 2 won and 1 leading.
		return getReadableDatabase().rawQuery("SELECT r._id, IFNULL(p.party_name, r.party_id) AS party_name,"
				+ " IFNULL(p.party_abbreviation, '') AS party_abbreviation, r.seats_won, r.seats_leading FROM " + Results_States.TABLE_NAME
				+ " r LEFT JOIN " + Party.TABLE_NAME + " p ON p.party_id = r.party_id WHERE r.state_id = ?"
				+ " ORDER BY r.seats_won + r.seats_leading DESC", new String[] { state_id });
	}

	/**
	 * A party's stored result in a state is replaced by the one downloaded.
	 */
	public void updateResults(JSONArray results) throws JSONException {
		// REPLACE deletes the conflicting row and inserts the new one, so a field the new document
		// leaves out falls back to its default, not its old value, and the row gets a new _id.
		store(getWritableDatabase(), Results_States.TABLE_NAME, results, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getLastCandidatesIdThisConstituency(String state_id, String constituency_id) {
		// The highest candidate_id within one constituency, "0" when it has none.
		return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(" + Candidates.COLUMN_NAME_CANDIDATE_ID + "), 0) FROM "
				+ Candidates.TABLE_NAME + " WHERE state_id = ? AND constituency_id = ?", new String[] { state_id, constituency_id });
	}

	public void addCandidates(JSONArray candidates) throws JSONException {
		// A candidate whose candidate_id is already stored is skipped whole, so its stored votes
		// and profile survive a repeated download and changes in the new copy are not applied.
		store(getWritableDatabase(), Candidates.TABLE_NAME, candidates, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Each document of the state's collection names the candidate by candidate_no and carries its
	 * votes, won and lead.
	 */
	public void setVotes(String state_id, String constituency_id, JSONArray votes) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		// Each update runs on its own, outside a transaction: a document without candidate_no
		// throws after the earlier ones are saved. A candidate_no with no row in this constituency
		// updates nothing and adds no row.
		for (int i = 0; i < votes.length(); i++) {
			JSONObject doc = votes.getJSONObject(i);
			// Every column the document carries is written, not only votes, won and lead; the
			// constituency filter keeps a candidate with the same candidate_no in another
			// constituency untouched.
			db.update(Candidates.TABLE_NAME, values(db, Candidates.TABLE_NAME, doc), "state_id = ? AND constituency_id = ? AND candidate_no = ?",
					new String[] { state_id, constituency_id, doc.getString(Candidates.COLUMN_NAME_CANDIDATE_NO) });
		}
	}

	/**
	 * Each document is a candidate's profile, named by its state_id and candidate_no.
	 */
	public void setProfile(JSONArray profiles) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < profiles.length(); i++) {
			JSONObject doc = profiles.getJSONObject(i);
			// Matches on state and candidate_no only, so every row in that state with that
			// candidate_no takes the profile, whatever its constituency.
			db.update(Candidates.TABLE_NAME, values(db, Candidates.TABLE_NAME, doc), "state_id = ? AND candidate_no = ?",
					new String[] { doc.getString(Candidates.COLUMN_NAME_STATE_ID), doc.getString(Candidates.COLUMN_NAME_CANDIDATE_NO) });
		}
	}

	/**
	 * @param position _id of the constituency row
	 */
	public Cursor getConstituencyOverallResult(int position) {
		// k._id is the constituency row's _id, matched through the join, so candidates whose
		// constituency is not stored never appear.
		return candidates("k._id = ?", Integer.toString(position));
	}

	public Cursor getConstituencyOverallResult(String state_id, int position) {
		// With a constituency _id from another state, the cursor is empty.
		return candidates("k._id = ? AND c.state_id = ?", Integer.toString(position), state_id);
	}

	public Cursor getCandidatesByConstituencyId(String state_id, int position) {
		return getConstituencyOverallResult(state_id, position);
	}

	/**
	 * @param position _id of the party row
	 */
	public Cursor getCandidatesByPartyId(String state_id, int position) {
		// p._id is the party row's _id, not party_id; candidates without a stored party never
		// match.
		return candidates("p._id = ? AND c.state_id = ?", Integer.toString(position), state_id);
	}

	/**
	 * @param position _id of the candidate row
	 */
	public Cursor getCandidateDetails(String state_id, int position) {
		return candidates("c._id = ? AND c.state_id = ?", Integer.toString(position), state_id);
	}

	public String getCandidateNo(int position) {
		return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT " + Candidates.COLUMN_NAME_CANDIDATE_NO + " FROM "
				+ Candidates.TABLE_NAME + " WHERE _id = ?", new String[] { Integer.toString(position) });
	}

	/**
	 * @param position _id of the constituency row
	 */
	public void addToMyResult(String position) {
		setMyResult(position, 1);
	}

	public void removeFromMyResult(String position) {
		setMyResult(position, 0);
	}

	/**
	 * An _id that matches no row updates nothing and reports no error.
	 */
	private void setMyResult(String position, int myResult) {
		ContentValues values = new ContentValues();
		values.put(Constituency_Assembly.COLUMN_NAME_MY_RESULT, myResult);
		getWritableDatabase().update(Constituency_Assembly.TABLE_NAME, values, "_id = ?", new String[] { position });
	}

	public Cursor getMyResults() {
		// Only flagged constituencies whose state is stored, sorted by state name and then by
		// constituency name.
		return getReadableDatabase().rawQuery("SELECT k._id, k.state_id, s.state_name, s.state_image, k.constituency_name FROM "
				+ Constituency_Assembly.TABLE_NAME + " k JOIN " + States.TABLE_NAME + " s ON s.state_id = k.state_id"
				+ " WHERE k.my_result = 1 ORDER BY s.state_name, k.constituency_name", null);
	}

	public Cursor getStats(String state_id) {
		return reports(Stats.TABLE_NAME, Stats.COLUMN_NAME_STATS_ID, "t.state_id = ?", state_id);
	}

	public Cursor getDetailedStats(String _id) {
		return reports(Stats.TABLE_NAME, Stats.COLUMN_NAME_STATS_ID, "t._id = ?", _id);
	}

	public String getLastStatsId() {
		return lastId(Stats.TABLE_NAME, Stats.COLUMN_NAME_STATS_ID);
	}

	public void setStats(JSONArray stats) throws JSONException {
		store(getWritableDatabase(), Stats.TABLE_NAME, stats, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public Cursor getNews() {
		// "1" is always true, so every news row is returned.
		return reports(News.TABLE_NAME, News.COLUMN_NAME_NEWS_ID, "1");
	}

	public Cursor getDetailedNews(String _id) {
		return reports(News.TABLE_NAME, News.COLUMN_NAME_NEWS_ID, "t._id = ?", _id);
	}

	public String getLastNewsId() {
		return lastId(News.TABLE_NAME, News.COLUMN_NAME_NEWS_ID);
	}

	public void setNews(JSONArray news) throws JSONException {
		store(getWritableDatabase(), News.TABLE_NAME, news, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public Cursor getPolls() {
		return reports(Polls.TABLE_NAME, Polls.COLUMN_NAME_POLLS_ID, "1");
	}

	public Cursor getDetailedPolls(String _id) {
		return reports(Polls.TABLE_NAME, Polls.COLUMN_NAME_POLLS_ID, "t._id = ?", _id);
	}

	public String getLastPollsId() {
		return lastId(Polls.TABLE_NAME, Polls.COLUMN_NAME_POLLS_ID);
	}

	public void setPolls(JSONArray polls) throws JSONException {
		store(getWritableDatabase(), Polls.TABLE_NAME, polls, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
