/*
 * Lists the past elections already in the local database, one row per state. Nothing is fetched,
 * so the list never changes while shown. onAttach binds the host as listener, onCreate builds the
 * database and adapter, onActivityCreated attaches the adapter, and a tapped row's state_id is
 * handed to the host.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

public class PastElectionsFragment extends ListFragment {
	/**
	 * The host activity, cast in onAttach; it receives the state_id of each tapped row.
	 */
	OnStatePastElectionsSelectedListener mCallback;
	ElectDatabase ed;
	PastElectionsCursorAdapter cAdapter;
	
	public interface OnStatePastElectionsSelectedListener {
		public void onStatePastElectionsSelected(String state_id);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter was built in onCreate, which runs before this call.
		this.setListAdapter(cAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ed = new ElectDatabase(getActivity().getApplicationContext(), false);
		Cursor nameCursor = ed.getPastElections();
		// Nothing is downloaded here, so the list shows only what is already stored.
		cAdapter = new PastElectionsCursorAdapter(getActivity().getApplicationContext(), nameCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Shown only when the stored query returns no rows.
		setEmptyText("No past elections!");
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The adapter returns its cursor moved to the tapped row.
		Cursor cursor = (Cursor) this.getListAdapter().getItem(position);
		this.getListView().setItemChecked(position, true);
		
		// Passes state_id read as text, unlike the news and polls lists, which pass the integer
		// _id.
		mCallback.onStatePastElectionsSelected(cursor.getString(cursor.getColumnIndex("state_id")));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Fails at attach time with the host's name when it lacks the interface.
			mCallback = (OnStatePastElectionsSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStatePastElectionsSelectedListener");
		}
	}
	
	public void onStart() {
		super.onStart();
		getActivity().setTitle("Past Elections");
	}
}
