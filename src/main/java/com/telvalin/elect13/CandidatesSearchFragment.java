/*
 * Shows the stats list for one state, chosen by the state_id argument, under a header that holds a
 * constituency spinner and a button. onCreate opens the database, builds the list adapter over
 * ed.getStats and starts a background task. That task shows a blocking progress dialog, fetches
 * newer stats, stores them and swaps a fresh cursor into the adapter. onActivityCreated then
 * inflates the header, fills the spinner from getConstituencyList and attaches the header and the
 * adapter. Taps on a stats row or on the button go to the host activity with an _id, the state_id
 * and a type of "stats" or "constituency".
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;

public class CandidatesSearchFragment extends ListFragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host activity; every click handler forwards through it.
     */
    OnCandidatesSearchClickedListener mCallback;
    CandidatesSearchCursorAdapter cAdapter;
    ProgressDialog dialog;
    ElectDatabase ed;
    View mHeaderView;
    Spinner spinnerConstituency;
    Button buttonConstituency;

	/**
	 * The type argument tells the host whether _id belongs to a stats row or to a constituency
	 * row.
	 */
	public interface OnCandidatesSearchClickedListener {
		public void onCandidatesSearchClicked(int _id, String state_id, String type);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreate, so state_id and cAdapter are already set when the
        // spinner is filled and the adapter is attached.
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        mHeaderView = inflater.inflate(R.layout.fragment_candidates_dropdown, null);
        spinnerConstituency = (Spinner) mHeaderView.findViewById(R.id.spin_constituency);
        buttonConstituency = (Button) mHeaderView.findViewById(R.id.btn_constituency);
        // Reassigns ed, replacing the instance made in onCreate; later calls, including
        // onPostExecute if the task finishes after this, use the new one.
        ed = new ElectDatabase(getActivity().getApplicationContext(), false);
        populateConstituencySpinner();
        // The header goes in before setListAdapter, because ListView on Android versions before
        // KitKat rejects headers added after an adapter is set.
        getListView().addHeaderView(mHeaderView);
        buttonConstituency.setOnClickListener(this);
        setListAdapter(cAdapter);
    }

    private void populateConstituencySpinner() {
        String[] FROM = {"constituency_name"};
        int[] TO = {android.R.id.text1};
        // Needs state_id from onCreate; the returned cursor must carry an _id column, which
        // SimpleCursorAdapter requires and onClick reads.
        Cursor nameCursor = ed.getConstituencyList(state_id);
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                R.layout.spinner_constituency, nameCursor, FROM, TO, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // convertToString then yields a row's constituency_name instead of the cursor's default
        // text.
        spinnerAdapter.setStringConversionColumn(nameCursor.getColumnIndexOrThrow("constituency_name"));
        spinnerConstituency.setAdapter(spinnerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);

        // Database and cursor (stats)

        ed = new ElectDatabase(getActivity().getApplicationContext(), false);
        // If the argument is missing state_id is null, and onViewCreated and onStart then throw
        // on equalsIgnoreCase.
        state_id = getArguments().getString("state_id");
        // Rows already stored for this state show at once, before the download finishes.
        Cursor stateCursor = ed.getStats(state_id);
        cAdapter = new CandidatesSearchCursorAdapter(getActivity().getApplicationContext(), stateCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Progress dialog
        dialog = new ProgressDialog(getActivity());

        // AsyncTask
        LongOperation getMongoLabData = new LongOperation();
        // execute runs onPreExecute on the main thread first, so the dialog is up before onCreate
        // returns.
        getMongoLabData.execute();
    }


    /**
     * Read by the background task, onStart and both click handlers.
     */
    String state_id;
    // Downloads new stats in the background, then refreshes the list
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so only the network fetch and database write happen here;
            // onPostExecute never reads the returned string.
            checkMongoLabStats();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // changeCursor closes the old stats cursor and shows a fresh query that includes
                // the rows just stored. Both steps share one try, so an exception from
                // changeCursor also skips dismiss.
                cAdapter.changeCursor(ed.getStats(state_id));
                dialog.dismiss(); }
            catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Downloading...");
            dialog.setMessage("Please wait...\nNeed internet access to download information.");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }
    }

    protected void checkMongoLabStats() {
        // Get stats id
        String stats_id = ed.getLastStatsId();

        // stats_id is put unquoted into a greater-than filter on stats_id, so it must be numeric
        // text. For example, 42 asks only for stats whose stats_id is above 42, so repeated runs
        // fetch only newer rows.
        String url = "https://api.mongolab.com/api/1/databases/elect13/collections/stats?apiKey=YOUR_API_KEY&q=%7B%22stats_id%22:%7B$gt:%20" + stats_id + "%7D%7D";

        // receiveData does the network request on this worker thread. Any exception from setStats
        // is discarded, so a failed download still ends the task normally and the list is simply
        // re-queried.
        JSONArray mongoLabData = JsonGrabber.receiveData(url);
        try {
            ed.setStats(mongoLabData);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
 		// Empty text appears only while the adapter has no rows. S00 and the four states below get
 		// fixed schedule text; every other id gets a downloading notice.
 		if ( state_id.equalsIgnoreCase("S00") ) {
 			setEmptyText("Phase I: Notification Date: 14 Mar, 2014\nDate of Poll: 07 Apr, 2014, Date of Counting: "+
    				"16 May, 2014\n\nPhase II: Notification Date: 15 Mar, 2014\nDate of Poll: 09 Apr, 2014, Date of Counting: " + 
    				"16 May, 2014\n\nPhase III: Notification Date: 15 Mar, 2014\nDate of Poll: 10 Apr, 2014, Date of Counting: "+
    				"16 May, 2014\n\nPhase IV: Notification Date: 19 Mar, 2014\nDate of Poll: 12 Apr, 2014, Date of Counting: "+
    				"16 May, 2014\n\nPhase V: Notification Date: 19 Mar, 2014\nDate of Poll: 17 Apr, 2014, Date of Counting: "+ 
    				"16 May, 2014\n\nPhase VI: Notification Date: 29 Mar, 2014\nDate of Poll: 24 Apr, 2014, Date of Counting: "+
    				"16 May, 2014\n\nPhase VII: Notification Date: 02 Apr, 2014\nDate of Poll: 30 Apr, 2014, Date of Counting: "+
    				"16 May, 2014\n\nPhase VIII: Notification Date: 12 Apr, 2014\nDate of Poll: 07 May, 2014, Date of Counting: "+
    				"16 May, 2014\n\nPhase IX: Notification Date: 17 Apr, 2014\nDate of Poll: 12 May, 2014, Date of Counting: "+
    				"16 May, 2014");
 		} else if ( state_id.equalsIgnoreCase("S01") ) {
			setEmptyText("Coming Soon!" + "\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations."+
					"\n\nPhase VII\nNotification Date: 02 Apr, 2014\nLast date for Withdrawal: 12 Apr, 2014\nDate of Poll: 30 Apr, 2014\nDate of Counting: "+
					"16 May, 2014\n\nPhase VIII\nNotification Date: 12 Apr, 2014\nLast date for Withdrawal: 23 Apr, 2014\nDate of Poll: 07 May, 2014\n"+
					"Date of Counting: 16 May, 2014");
		} else if ( state_id.equalsIgnoreCase("S02") ) {
			setEmptyText("Coming Soon!" + "\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations."+
					"\n\nPhase II\nNotification Date: 15 Mar, 2014\nLast date for Withdrawal: 26 Mar, 2014\nDate of Poll: 09 Apr, 2014"+
					"\nDate of Counting: 16 May, 2014");
		} else if ( state_id.equalsIgnoreCase("S18") ) {
			setEmptyText("Coming Soon!" + "\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations."+
					"\n\nPhase III\nNotification Date: 15 Mar, 2014\nLast date for Withdrawal: 26 Mar, 2014\nDate of Poll: 10 Apr, 2014"+
					"\nDate of Counting: 16 May, 2014\n\nPhase V\nNotification Date: 19 Mar, 2014\nLast date for Withdrawal: 29 Mar, 2014\n"+
					"Date of Poll: 17 Apr, 2014\nDate of Counting: 16 May, 2014");
		} else if ( state_id.equalsIgnoreCase("S21") ) {
			setEmptyText("Coming Soon!" + "\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations."+
					"\n\nPhase IV\nNotification Date: 19 Mar, 2014\nLast date for Withdrawal: 29 Mar, 2014\nDate of Poll: 12 Apr, 2014\nDate of Counting: "+
					"16 May, 2014");
		} else {
			setEmptyText("Downloading information, should take a few seconds... (need internet access)");
		}
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	try {
    	// The header takes position 0 and l.getItemAtPosition skips over it, so position 1 is the
    	// first cursor row. The header's item is null, so tapping it throws inside the try and
    	// sends no callback.
    	Cursor cursor = (Cursor) l.getItemAtPosition(position);
        // Marks the row checked so that a list in choice mode highlights it.
        getListView().setItemChecked(position, true);
        mCallback.onCandidatesSearchClicked(cursor.getInt(cursor.getColumnIndex("_id")), state_id, "stats"); } catch (Exception e) {}
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try {
    		// If the host does not implement the listener, attaching fails at once with a message
    		// that names the activity.
    		mCallback = (OnCandidatesSearchClickedListener) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement OnCandidatesSearchClickedListener");
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// S00 has its own if, so the else-if chain below still runs for it, but no later id
    	// matches S00; any id not listed leaves the activity title unchanged.
    	if ( state_id.equalsIgnoreCase("S00") )
    		getActivity().setTitle("Lok Sabha '14");
    	if ( state_id.equalsIgnoreCase("S01") )
    		getActivity().setTitle("Andhra Pradesh '14");
    	else if ( state_id.equalsIgnoreCase("S02") )
    		getActivity().setTitle("Arunachal Pradesh '14");
    	else if ( state_id.equalsIgnoreCase("S18") )
    		getActivity().setTitle("Odisha '14");
    	else if ( state_id.equalsIgnoreCase("S21") )
    		getActivity().setTitle("Sikkim '14");
    	else if ( state_id.equalsIgnoreCase("S26") )
    		getActivity().setTitle("Chhattisgarh '13");
    	else if ( state_id.equalsIgnoreCase("S12") )
    		getActivity().setTitle("Madhya Pradesh '13");
    	else if ( state_id.equalsIgnoreCase("S16") )
    		getActivity().setTitle("Mizoram '13");
    	else if ( state_id.equalsIgnoreCase("S20") )
    		getActivity().setTitle("Rajasthan '13");
    	else if ( state_id.equalsIgnoreCase("U05") )
    		getActivity().setTitle("Delhi '13");
    	else if ( state_id.equalsIgnoreCase("S10") )
    		getActivity().setTitle("Karnataka '13");
    	else if ( state_id.equalsIgnoreCase("S15") )
    		getActivity().setTitle("Meghalaya '13");
    	else if ( state_id.equalsIgnoreCase("S17") )
    		getActivity().setTitle("Nagaland '13");
    	else if ( state_id.equalsIgnoreCase("S23") )
    		getActivity().setTitle("Tripura '13");
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
        
        case R.id.btn_constituency:
            // getItem returns the spinner cursor moved to the selected row. Its _id is sent with
            // type "constituency".
            // An empty spinner has no selection, and nothing is opened.
            if (spinnerConstituency.getSelectedItemPosition() == Spinner.INVALID_POSITION)
                break;
            Cursor cursor = (Cursor) spinnerConstituency.getAdapter().getItem(spinnerConstituency.getSelectedItemPosition());
            mCallback.onCandidatesSearchClicked(cursor.getInt(cursor.getColumnIndex("_id")), state_id, "constituency");
            break;
        }       
    }

    @Override
    public void onDestroyView() {
        // cAdapter and its cursor outlive the view. When the view is recreated, onActivityCreated
        // adds a new header and attaches the same adapter again.
        setListAdapter(null);
        super.onDestroyView();
    }

   
}
