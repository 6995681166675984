/*
 * Shows one state's overall election results as a list, with a header holding a constituency
 * spinner and a button that opens one constituency's result. onCreate reads state_id from the
 * arguments, builds the list adapter over the locally stored results and starts LongOperation.
 * That task shows a progress dialog and downloads the state's results as JSON on a worker thread
 * into ElectDatabase. It then requeries on the UI thread and swaps the adapter's cursor. The
 * button hands the chosen constituency's _id and the state_id to the host activity; the refresh
 * menu item reruns the download.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.Spinner;

import org.json.JSONArray;

public class StateFragment extends ListFragment implements OnClickListener {
	
	/**
	 * Host activity, cast in onAttach; onClick reports the chosen constituency through it.
	 */
	OnStateButtonClickedListener mCallback;
	
	/**
	 * Assigned in onCreate and again in onActivityCreated; the adapters, the spinner and the
	 * background task all query through it.
	 */
	ElectDatabase ed;
    /**
     * Created once in onCreate and reused by every LongOperation run: shown in onPreExecute,
     * dismissed in onPostExecute.
     */
    ProgressDialog dialog;
	/**
	 * Built in onCreate, attached to the list in onActivityCreated, and its cursor is replaced
	 * after each download.
	 */
	StateCursorAdapter cAdapter;
	
	/**
	 * Set in onCreate; the background task and the click handler read it later.
	 */
	String state_id;
	
	View mHeaderView;
	Spinner spinnerConstituency;
	Button buttonConstituency;

	/**
	 * The host activity must implement this, or onAttach throws.
	 */
	public interface OnStateButtonClickedListener {
	    
		/**
		 * Displays individual result for a constituency within a particular state_id
		 * 
		 * @param 	position
		 * 			_id of the selected constituency
		 * @param 	state_id
		 * 			id of the state the constituency belongs to
		 */
	    public void onResultStateClicked(int position, String state_id);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The refresh item appears only because onCreate calls setHasOptionsMenu(true).
		inflater.inflate(R.menu.state_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An AsyncTask instance can run only once, so each refresh creates a new one; the result
		// of super is still returned.
		if (item.getItemId() == R.id.refresh_state) {
			LongOperation getMongoLabData = new LongOperation();
		    getMongoLabData.execute();
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Downloads the result json objects for this state and updates the local database
     */
	protected void checkMongoLabResults() {
		// The query filters the results collection by state_id, which is concatenated as is into
		// the already encoded query string.
		String url = "https://api.mongolab.com/api/1/databases/elect13/collections/results?apiKey=YOUR_API_KEY&q=%7B%22state_id%22:%20%22" + state_id + "%22%7D";

        // Called only from doInBackground, so this network request runs off the UI thread.
        JSONArray obj = JsonGrabber.receiveData(url);
        
        // Any exception while updating is swallowed, so the earlier local rows stay and
        // onPostExecute still requeries them.
        try {
            ed.updateResults(obj);
        } catch (Exception e) {
            // fail silently
        }
	}
    
	
	/**
	 * Runs after onCreate, so state_id and the adapter are already set when the spinner and list
	 * are filled.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header is inflated without a parent and added to the list before setListAdapter
		// below; older ListView versions throw if a header is added after an adapter.
		mHeaderView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_constituency_dropdown, null);
		spinnerConstituency = (Spinner)mHeaderView.findViewById(R.id.spin_constituency);
		buttonConstituency = (Button)mHeaderView.findViewById(R.id.btn_constituency);
		ed = new ElectDatabase(getActivity().getApplicationContext(),false);
		populateConstituencySpinner();
		getListView().addHeaderView(mHeaderView);
		buttonConstituency.setOnClickListener(this);
		setListAdapter(cAdapter);
	}
	
	/**
	 * Fills the spinner with the current state's constituency names; needs ed, state_id and
	 * spinnerConstituency to be set first.
	 */
	private void populateConstituencySpinner() {
		final String[] FROM = { "constituency_name" };
		final int[] TO = new int[] { android.R.id.text1 };
		Cursor nameCursor = ed.getConstituencyList(state_id);
		// The spinner gets its own adapter over the constituency cursor.
		SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),R.layout.spinner_constituency,nameCursor,FROM,TO,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// Fails at once if the cursor lacks constituency_name, and sets the column used when the
		// adapter converts a row to text.
		spinnerAdapter.setStringConversionColumn(nameCursor.getColumnIndexOrThrow("constituency_name"));
		spinnerConstituency.setAdapter(spinnerAdapter);
	}
	
	/**
	 * getArguments() must carry "state_id"; it is read before the query and the download, since
	 * both use it.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
		ed = new ElectDatabase(getActivity().getApplicationContext(),false);
		state_id = getArguments().getString("state_id");
		Cursor cursor = ed.getStateOverallResult(state_id);
		cAdapter = new StateCursorAdapter(getActivity().getApplicationContext(),cursor,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		cAdapter.notifyDataSetChanged();
        // Built here so every LongOperation run, including a refresh, shows the same dialog.
        dialog = new ProgressDialog(getActivity());
        // Starts a download each time the fragment is created, so opening the screen always shows
        // the progress dialog.
        LongOperation getMongoLabData = new LongOperation();
        getMongoLabData.execute();	
	}
	
	@Override
	public void onDestroyView() {
	    // Drops the list's reference to the adapter when the view goes; cAdapter lives on in the
	    // fragment and is set again in onActivityCreated.
	    setListAdapter(null);
	    super.onDestroyView();
	}
	
   @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The empty text shows only while the adapter has no rows: a few ids get a fixed schedule
		// notice, and every other id gets a download message.
		if (state_id.equalsIgnoreCase("S00")) {
			setEmptyText("Phase I: Notification Date: 14 Mar, 2014\nDate of Poll: 07 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase II: Notification Date: 15 Mar, 2014\nDate of Poll: 09 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase III: Notification Date: 15 Mar, 2014\nDate of Poll: 10 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase IV: Notification Date: 19 Mar, 2014\nDate of Poll: 12 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase V: Notification Date: 19 Mar, 2014\nDate of Poll: 17 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase VI: Notification Date: 29 Mar, 2014\nDate of Poll: 24 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase VII: Notification Date: 02 Apr, 2014\nDate of Poll: 30 Apr, 2014, Date of Counting: 16 May, 2014\n\nPhase VIII: Notification Date: 12 Apr, 2014\nDate of Poll: 07 May, 2014, Date of Counting: 16 May, 2014\n\nPhase IX: Notification Date: 17 Apr, 2014\nDate of Poll: 12 May, 2014, Date of Counting: 16 May, 2014");
		} else if (state_id.equalsIgnoreCase("S01")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.\n\nPhase VII\nNotification Date: 02 Apr, 2014\nLast date for Withdrawal: 12 Apr, 2014\nDate of Poll: 30 Apr, 2014\nDate of Counting: 16 May, 2014\n\nPhase VIII\nNotification Date: 12 Apr, 2014\nLast date for Withdrawal: 23 Apr, 2014\nDate of Poll: 07 May, 2014\nDate of Counting: 16 May, 2014");
		} else if (state_id.equalsIgnoreCase("S02")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.\n\nPhase II\nNotification Date: 15 Mar, 2014\nLast date for Withdrawal: 26 Mar, 2014\nDate of Poll: 09 Apr, 2014\nDate of Counting: 16 May, 2014");
		} else if (state_id.equalsIgnoreCase("S18")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.\n\nPhase III\nNotification Date: 15 Mar, 2014\nLast date for Withdrawal: 26 Mar, 2014\nDate of Poll: 10 Apr, 2014\nDate of Counting: 16 May, 2014\n\nPhase V\nNotification Date: 19 Mar, 2014\nLast date for Withdrawal: 29 Mar, 2014\nDate of Poll: 17 Apr, 2014\nDate of Counting: 16 May, 2014");
		} else if (state_id.equalsIgnoreCase("S21")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.\n\nPhase IV\nNotification Date: 19 Mar, 2014\nLast date for Withdrawal: 29 Mar, 2014\nDate of Poll: 12 Apr, 2014\nDate of Counting: 16 May, 2014");
		} else {
			setEmptyText("Downloading information, should take a few seconds... (need internet access)");
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host without the interface fails here at attach time, not later on the first
            // button click.
            mCallback = (OnStateButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStateButtonClickedListener");
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This is a separate if, so for S00 the else-if chain below matches nothing and this title
		// stands; ids not listed keep the activity's current title.
		if (state_id.equalsIgnoreCase("S00")) { // Lok Sabha'14
			getActivity().setTitle("Lok Sabha '14");
		} 
		if (state_id.equalsIgnoreCase("S01")) {
			getActivity().setTitle("Andhra Pradesh '14");
		} else if (state_id.equalsIgnoreCase("S02")) {
			getActivity().setTitle("Arunachal Pradesh '14");
		} else if (state_id.equalsIgnoreCase("S18")) {
			getActivity().setTitle("Odisha '14");
		} else if (state_id.equalsIgnoreCase("S21")) {
			getActivity().setTitle("Sikkim '14");
		} else if (state_id.equalsIgnoreCase("S26")) { // Chhattisgarh'13
			getActivity().setTitle("Chhattisgarh '13");
		} else if (state_id.equalsIgnoreCase("S12")) { // MP
			getActivity().setTitle("Madhya Pradesh '13");
		} else if (state_id.equalsIgnoreCase("S16")) { // Mizoram
			getActivity().setTitle("Mizoram '13");
		} else if (state_id.equalsIgnoreCase("S20")) { // Rajasthan
			getActivity().setTitle("Rajasthan '13");
		} else if (state_id.equalsIgnoreCase("U05")) { // Delhi
			getActivity().setTitle("Delhi '13");
		} else if (state_id.equalsIgnoreCase("S10")) { // Karnataka
			getActivity().setTitle("Karnataka '13");
		} else if (state_id.equalsIgnoreCase("S15")) { // Meghalaya
			getActivity().setTitle("Meghalaya '13");
		} else if (state_id.equalsIgnoreCase("S17")) { // Nagaland
			getActivity().setTitle("Nagaland '13");
		} else if (state_id.equalsIgnoreCase("S23")) { // Tripura
			getActivity().setTitle("Tripura '13");
		}
	}
	
	@Override
	public void onClick(View v) {
		int selectedPosition = spinnerConstituency.getSelectedItemPosition();
		// An empty spinner has no selection, and nothing is opened.
		if (selectedPosition == Spinner.INVALID_POSITION)
			return;
		Adapter adapter = spinnerConstituency.getAdapter();
		// For a cursor adapter, getItem moves the shared cursor to that row, so the column read
		// below comes from the selected constituency.
		Cursor cursor = (Cursor)adapter.getItem(selectedPosition);
		int indexPK = cursor.getColumnIndex("_id");
		// Passes the row's _id, not the spinner position, as the listener's first argument.
		mCallback.onResultStateClicked(cursor.getInt(indexPK),state_id);
	}	
    
    /**
     * Its parameters and String result carry nothing; doInBackground runs on a worker thread, and
     * the pre and post steps run on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
        	checkMongoLabResults();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        	try {
        		// changeCursor closes the previous cursor; the new query picks up rows written
        		// during the download.
        		cAdapter.changeCursor(ed.getStateOverallResult(state_id));
        		dialog.dismiss();
        	} catch (Exception e) {
        		// fail silently
        	}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Downloading...");
            dialog.setMessage("Please wait...\nNeed internet access to download information.");
            // The user cannot close the dialog while the download runs; only onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            // Indeterminate because the task's progress type is Void and it publishes no progress.
            dialog.setIndeterminate(true);
            dialog.show();
        }
    }
	
}
