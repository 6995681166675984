/*
 * Shows the current elections as a selectable list and reports the state id of a tapped row to its
 * host activity. onAttach binds the host as the listener, onCreate queries the database and builds
 * the adapter, onActivityCreated gives that adapter to the list, and onListItemClick reads the
 * state id from the clicked row. The adapter must exist before onActivityCreated runs, which the
 * fragment lifecycle ensures by calling onCreate first.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

public class CurrentElectionsFragment extends ListFragment {
	
	ElectDatabase ed;
	CurrentElectionsCursorAdapter cAdapter;
	
	// The container Activity must implement this interface so the frag can deliver messages
    OnStateCurrentElectionsSelectedListener mCallback;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      setListAdapter(cAdapter);
    }
    
    @Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for both the database helper and the adapter, so neither
		// holds a reference to the activity itself.
		ed = new ElectDatabase(getActivity().getApplicationContext(),false);
    	Cursor nameCursor = ed.getCurrentElections();
    	cAdapter = new CurrentElectionsCursorAdapter(getActivity().getApplicationContext(),nameCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	// Set before super.onViewCreated; the list fragment shows this text whenever the cursor
    	// has no rows.
    	setEmptyText("No Current Elections!");
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
 
        // Get the cursor, positioned to the corresponding row in the result set
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        // Marks the row as checked so a list in a choice mode keeps it highlighted.
        getListView().setItemChecked(position, true);
        
        mCallback.onStateCurrentElectionsSelected(cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_STATE_ID)));
    }
    
 // Container Activity must implement this interface
    public interface OnStateCurrentElectionsSelectedListener {
        public void onStateCurrentElectionsSelected(String stateId);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            // Casting here fails fast when the fragment attaches, with a message naming the host,
            // instead of failing on the first click.
            mCallback = (OnStateCurrentElectionsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStateCurrentElectionsSelectedListener");
        }
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	// Set in onStart so the title is applied each time this fragment starts, not only on first
    	// creation.
    	getActivity().setTitle("Current Elections");
    }
}
