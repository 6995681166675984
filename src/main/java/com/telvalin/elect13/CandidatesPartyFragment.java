/*
 * Lists a state's candidates for one party from the local ElectDatabase through
 * CandidatesPartyCursorAdapter and reports a tapped row to the host activity. onCreate builds the
 * adapter from the position and state_id arguments, and onActivityCreated attaches it.
 * onViewCreated only sets the empty-list text; unlike the constituency list, this fragment starts
 * no download.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

public class CandidatesPartyFragment extends ListFragment{
	OnCandidatesPartySelectedListener 	mCallback;
	CandidatesPartyCursorAdapter 		cAdapter;
	ElectDatabase 					ed;
	String 							state_id;
	/**
	 * Holds the position argument; onSaveInstanceState saves it under ARG_POSITION.
	 */
	int 							mCurrentPosition = -1;
	final static String 			ARG_POSITION = "position";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	   setListAdapter(cAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ed = new ElectDatabase(this.getActivity().getApplicationContext(), false);
		
		Bundle args = getArguments();
		// getArguments must be non-null. The activity's party branch supplies both position and
		// state_id, and both feed the party query below.
		int position = args.getInt("position");
        state_id 		= args.getString("state_id");
		
		Cursor partyCursor = ed.getCandidatesByPartyId(state_id, position);
		cAdapter = new CandidatesPartyCursorAdapter(this.getActivity().getApplicationContext(), partyCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mCurrentPosition = position;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// For these five state ids the empty list shows a waiting notice. Otherwise it shows a
		// download message, although this fragment itself downloads nothing.
		if(state_id.equalsIgnoreCase("S00") || state_id.equalsIgnoreCase("S01") || state_id.equalsIgnoreCase("S02") || state_id.equalsIgnoreCase("S18") || state_id.equalsIgnoreCase("S21")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		else {
			setEmptyText("Downloading information.....\n\nPlease wait");
		}
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Get the cursor, positioned to the corresponding row in the result set
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        
        // The activity is then given the row's _id column, which it passes on as the position
        // argument of CandidatesDetailsFragment.
        getListView().setItemChecked(position, true);
        
        // Notify the parent activity of selected item
        mCallback.onCandidatesPartySelected(cursor.getInt(cursor.getColumnIndex("_id")), state_id);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast with a descriptive message if the host activity does not implement the
            // listener.
            mCallback = (OnCandidatesPartySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCandidatesPartySelectedListener");
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current selection in case we need to recreate the fragment
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
	
	public interface OnCandidatesPartySelectedListener {
	    /** Called when a list item is selected */
	    public void onCandidatesPartySelected(int position, String state_id);
	}

}
