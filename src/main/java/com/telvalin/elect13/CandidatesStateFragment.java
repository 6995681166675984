/*
 * Lists the states from ed.getStates and reports the tapped state to the host activity. onCreate
 * builds the adapter before any view exists and onActivityCreated attaches it. onListItemClick
 * reads _id and state_id from the tapped row and passes both to onCandidatesStateSelected.
 * onAttach requires the host to implement OnCandidatesStateSelectedListener and throws otherwise.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

public class CandidatesStateFragment extends ListFragment {
    OnCandidatesStateSelectedListener mCallback;
    ElectDatabase ed;
    CandidatesStateCursorAdapter cAdapter;

	public interface OnCandidatesStateSelectedListener {
		public void onCandidatesStateSelected(int _id, String state_id);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
        setListAdapter(cAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ed = new ElectDatabase(getActivity().getApplicationContext(), false);
    	Cursor nameCursor = ed.getStates();
    	cAdapter = new CandidatesStateCursorAdapter(getActivity().getApplicationContext(), nameCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shown only when getStates returns no rows.
        setEmptyText("No results!");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
        // This list has no header, so position maps straight to the cursor row: position 0 is the
        // first state. getItem returns the adapter's cursor moved to that row.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        getListView().setItemChecked(position, true);
        mCallback.onCandidatesStateSelected(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("state_id")));
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try {
    		mCallback = (OnCandidatesStateSelectedListener) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement OnCandidatesStateSelectedListener");
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
		getActivity().setTitle("Candidate Profiles");
    }

   
}
