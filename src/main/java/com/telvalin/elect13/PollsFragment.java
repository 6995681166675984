/*
 * Shows the stored opinion and exit polls as a list and pulls newer ones from a remote collection
 * whenever the view is created. onAttach binds the host as listener; onCreate opens the database,
 * wraps the polls cursor in an adapter and builds the progress dialog; onActivityCreated attaches
 * the adapter. onViewCreated starts LongOperation, which saves new polls on a worker thread and
 * then swaps a fresh cursor into the adapter. A tapped row's _id goes to the host.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;

public class PollsFragment extends ListFragment {
	/**
	 * Assigned in onAttach; receives the _id of each tapped row.
	 */
	OnPollsSelectedListener mCallback;
	ElectDatabase ed;
	PollsCursorAdapter cAdapter;
	ProgressDialog dialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Safe to use here because onCreate has already built the adapter.
		this.setListAdapter(cAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ed = new ElectDatabase(getActivity().getApplicationContext(), false);
		Cursor nameCursor = ed.getPolls();
		// The adapter takes ownership of this cursor, and changeCursor later closes it.
		cAdapter = new PollsCursorAdapter(getActivity().getApplicationContext(), nameCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
		// Needs the activity because a dialog can only be shown in an activity window.
		dialog = new ProgressDialog(getActivity());
	}
	
	protected void checkMongoLab() {
		// Called from doInBackground on a worker thread, so it touches only the database, never
		// views.
		String polls_id = ed.getLastPollsId();
		// Fetch only the polls newer than the last stored one
		String mongolabUrl = "https://api.mongolab.com/api/1/databases/elect13/collections/polls?apiKey=YOUR_API_KEY&q=%7B%22polls_id%22:%7B$gt:%20" + polls_id + "%7D%7D";
		// Any exception while storing is swallowed, so onPostExecute still runs and closes the
		// dialog.
		JSONArray json = JsonGrabber.receiveData(mongolabUrl);
		try {
			ed.setPolls(json);
		} catch (Exception e) {}
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Visible only while the adapter holds no rows, typically before the first download has
		// stored anything.
		setEmptyText("Downloading polls, should take a few seconds... (need internet access)");
		// A task instance runs once, so each view creation builds and starts a new download.
		LongOperation getMongoLabData = new LongOperation(); 
		getMongoLabData.execute();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		// The adapter hands back its cursor positioned at the tapped row.
		Cursor cursor = (Cursor) this.getListAdapter().getItem(position);
		
		this.getListView().setItemChecked(position, true);
		
		// The _id column is passed, not the list position that the listener's parameter name
		// suggests.
		mCallback.onPollsSelected(cursor.getInt(cursor.getColumnIndex("_id")));

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host without the interface fails here with its name in the message rather than at
			// the first tap.
			mCallback = (OnPollsSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPollsSelectedListener");
		}
	}
	
	public void onStart() {
		super.onStart();
		getActivity().setTitle("Opinion and Exit Polls");
	}
	
	/**
	 * The dialog shows on the UI thread, the download runs on a worker thread, and the list
	 * refreshes back on the UI thread.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setTitle("Loading...");
			dialog.setMessage("Please wait");
			// Cannot be dismissed by the user while the download is running.
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			checkMongoLab();
			return "Executed";
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A fresh query picks up rows stored by setPolls; changeCursor closes the cursor
				// it replaces.
				cAdapter.changeCursor(ed.getPolls());
				dialog.dismiss();
			} catch (Exception e) {}
		}
	}
	
	public interface OnPollsSelectedListener {
		public void onPollsSelected(int position);
	}
}
