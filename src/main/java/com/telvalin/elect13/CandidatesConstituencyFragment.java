/*
 * Lists the candidates of one constituency from the local ElectDatabase, then refreshes that list
 * from a remote candidates collection in the background. onCreate resolves the constituency from
 * the position argument and builds the cursor adapter, and onActivityCreated attaches it.
 * onViewCreated sets the empty-list text and starts the download task. The task shows a blocking
 * progress dialog, stores any newer candidates in the database, then swaps in a fresh cursor. A
 * tapped row is reported to the host activity through OnCandidatesConstituencySelectedListener.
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

public class CandidatesConstituencyFragment extends ListFragment{
	OnCandidatesConstituencySelectedListener 	mCallback;
	CandidatesConstituencyCursorAdapter 		cAdapter;
	ElectDatabase 					ed;
	String 							state_id;
	String 							constituency_id;
	ProgressDialog 					dialog;
	/**
	 * Position argument this list was built from; onPostExecute re-runs the cursor query with it.
	 */
	int 							mCurrentPosition = -1;
	final static String 			ARG_POSITION = "position";
	
	/**
	 * Runs on the background thread. It asks only for candidates whose candidate_id is greater
	 * than the last one stored for this state and constituency, so repeated visits fetch just the
	 * new rows. Any exception while storing them is ignored, and the list keeps what is cached.
	 */
	protected void checkMongoLabCandidatesThisConstituency() {
		String candidate_id = ed.getLastCandidatesIdThisConstituency(state_id, constituency_id);
		String url = "https://api.mongolab.com/api/1/databases/elect13/collections/candidates?apiKey=YOUR_API_KEY&q=%7B%22candidate_id%22:%7B$gt:%20" + candidate_id + "%7D,%20%22constituency_id%22:%20" + constituency_id +",%20%22state_id%22:%20%22" + state_id + "%22%7D";
		
		JSONArray mongoLabData = JsonGrabber.receiveData(url);
		
		try {
			ed.addCandidates(mongoLabData);
		}
		catch(Exception e) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	   // cAdapter is already built, because onCreate runs before onActivityCreated.
	   setListAdapter(cAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ed  = new ElectDatabase(this.getActivity().getApplicationContext(), false);
		
		Bundle args = getArguments();
		int position = args.getInt("position");
        state_id = args.getString("state_id");
        // The same position value keys both this lookup and the candidate query below.
        constituency_id = ed.getConstituencyId(position);
        
        dialog = new ProgressDialog(this.getActivity());
		
		Cursor constituencyCursor = ed.getCandidatesByConstituencyId(state_id, position);
		cAdapter = new CandidatesConstituencyCursorAdapter(this.getActivity().getApplicationContext(), constituencyCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mCurrentPosition = position;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// For these five state ids the empty list shows a waiting notice instead of the download
		// message.
		if(state_id.equalsIgnoreCase("S00") || state_id.equalsIgnoreCase("S01") || state_id.equalsIgnoreCase("S02") || state_id.equalsIgnoreCase("S18") || state_id.equalsIgnoreCase("S21")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		else {
			setEmptyText("Downloading information.....\n\nPlease wait");
		}
		
		// A new task starts each time the view is created, including on return from the back
		// stack.
		LongOperation getMongoLabData = new LongOperation();
    	getMongoLabData.execute();
		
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
        
        // The activity is then given the row's _id column, not the list position, and forwards it
        // as the position argument of CandidatesDetailsFragment.
        getListView().setItemChecked(position, true);
        
        // Notify the parent activity of selected item
        mCallback.onCandidatesConstituencySelected(cursor.getInt(cursor.getColumnIndex("_id")), state_id);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnCandidatesConstituencySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCandidatesConstituencySelectedListener");
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current selection in case we need to recreate the fragment
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
	
	/**
	 * Implemented by the host activity, which onAttach checks by casting.
	 */
	public interface OnCandidatesConstituencySelectedListener {
	    /** Called when a list item is selected */
	    public void onCandidatesConstituencySelected(int position, String state_id);
	}
		
	/**
	 * Uses the fragment's shared ProgressDialog, which cannot be cancelled, so the screen stays
	 * blocked until onPostExecute dismisses it.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Downloading...");
            dialog.setMessage("Please wait...\nNeed internet access to download information.");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);

            dialog.show();
        }
        
        @Override
        protected String doInBackground(String... params) {
            checkMongoLabCandidatesThisConstituency();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
            	// changeCursor closes the previous cursor. The new one is the same query as in
            	// onCreate, and any exception is ignored.
            	cAdapter.changeCursor(ed.getCandidatesByConstituencyId(state_id, mCurrentPosition));
            	dialog.dismiss();
            }
            catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
