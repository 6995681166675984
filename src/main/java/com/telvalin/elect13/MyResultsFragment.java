/*
 * Lists the constituencies saved to My Results and reports a tapped row to the host activity.
 * onAttach binds the host as listener, onCreate queries saved results and builds the adapter, and
 * onActivityCreated gives it to the list, so the adapter exists before it is attached. A tap sends
 * the row's _id and state id through OnMyResultsSelectedListener; when nothing is saved, the empty
 * text explains how to add a constituency.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

public class MyResultsFragment extends ListFragment {
	
	ElectDatabase ed;
	MyResultsCursorAdapter cAdapter;
	
	// The container Activity must implement this interface so the frag can deliver messages
    OnMyResultsSelectedListener mCallback;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      setListAdapter(cAdapter);
    }
    
    @Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the application context, which the adapter also passes on to each new
		// ElectDatabase it opens when a row is removed.
		ed = new ElectDatabase(getActivity().getApplicationContext(),false);
    	Cursor nameCursor = ed.getMyResults();
    	cAdapter = new MyResultsCursorAdapter(getActivity().getApplicationContext(),nameCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	// Set before super.onViewCreated; ListFragment shows it only while the adapter has no
    	// rows.
    	setEmptyText("No results!\n"+
    	"\nThis page gives you quick access to Consituencies that you are interested in following.\n"+
    	"\n\nTo add a Constituency to My Results:\n"+
    	"\n- Click on Current or Past Elections on Main Screen"+
        "\n-Click on a state"+
        "\n-Select a Constituency from the drop down"+
        "\n-Click on View Results button"+
        "\n-Click on Android Menu button"+
        "\n-Click 'Add to My Results'");
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Get the cursor, positioned to the corresponding row in the result set
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        getListView().setItemChecked(position, true);
        
        // resultId comes from the _id column, the same value the adapter's remove button passes to
        // removeFromMyResult.
        mCallback.onMyResultsSelected(cursor.getInt(cursor.getColumnIndex(ElectDatabaseSchema.Constituency_Assembly._ID)),cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.Constituency_Assembly.COLUMN_NAME_STATE_ID)));
    }
 	
 // Container Activity must implement this interface
    public interface OnMyResultsSelectedListener {
        public void onMyResultsSelected(int resultId, String stateId);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            // The cast fails at attach time, naming the host, if it does not implement the
            // listener.
            mCallback = (OnMyResultsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMyResultsSelectedListener");
        }
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	// Runs on every start, so the title is applied again each time the fragment becomes
    	// visible.
    	getActivity().setTitle("My Results");
    }

}
