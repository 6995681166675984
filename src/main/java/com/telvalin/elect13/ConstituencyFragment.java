/*
 * Shows one constituency: a list of its overall results, and a header ViewFlipper with one page
 * for each candidate. onCreate reads the position and state id from the arguments, resolves the
 * constituency id, and builds the cursor adapter. onActivityCreated adds the header and sets the
 * adapter. Each time the view is created, a background task downloads newer candidates and the
 * vote counts into the database. The task then swaps the adapter's cursor and rebuilds the
 * flipper. The options menu can rerun that task or add the position to My Results. A tap on a list
 * row reports the row's _id and the state id to the host activity.
 */
package com.telvalin.elect13;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Locale;

import org.json.JSONArray;

public class ConstituencyFragment extends ListFragment {

	/**
	 * The same key holds the position in the arguments and in the saved state.
	 */
	final static String ARG_POSITION = "position";
	/**
	 * Set from the arguments in onCreate. The refresh cursor, My Results and the saved state all
	 * read it.
	 */
	int mCurrentPosition = -1;
	ConstituencyCursorAdapter cAdapter;
	/**
	 * Set in onAttach by casting the host activity, so the activity must implement the listener.
	 */
	OnConstituencyDetailSelectedListener mCallback;
	ElectDatabase ed;
	String state_id;
	/**
	 * Resolved once in onCreate from the position, and inserted into both remote queries.
	 */
	String constituency_id;
	/**
	 * One dialog serves every task run: onPreExecute shows it and onPostExecute dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * Inflated in onActivityCreated and added as the list header, above the result rows.
	 */
	View mHeaderView;
	private ViewFlipper vf;

	// Container activity must implement this interface
	public interface OnConstituencyDetailSelectedListener {
		/**
		 * Receives the _id column of the tapped row, not its list position, together with the
		 * current state id.
		 */
		public void onConstituencyDetailSelected(int position, String state_id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.constituency_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each refresh starts a new task, which shows the blocking progress dialog again.
		if (item.getItemId() == R.id.refresh_constituency) {

			Toast.makeText(getActivity().getApplicationContext(), "Refreshing...", Toast.LENGTH_LONG).show();

			LongOperation getMongoLabData = new LongOperation();
			// can supply multiple parameters like
			// execute("PARAM1","PARAM2","PARAM3")
			getMongoLabData.execute();
		} else if (item.getItemId() == R.id.add_my_result) {

			Toast.makeText(getActivity().getApplicationContext(), "Added to My Results!", Toast.LENGTH_LONG).show();
			// The position is stored as a decimal string, for example 12 becomes "12".
			ed.addToMyResult(Integer.toString(mCurrentPosition));

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the background thread. It asks only for candidates whose candidate_id is above the
	 * last one stored locally, and addCandidates adds them. For example, if the last stored id is
	 * 120, only ids of 121 and up are fetched.
	 */
	protected void checkMongoLabCandidatesThisConstituency() {

		// Try to get the latest candidates information of this constituency from
		// mongoLab

		String candidate_id = ed.getLastCandidatesIdThisConstituency(state_id, constituency_id);

		// In this filter candidate_id and constituency_id are inserted unquoted, so they are
		// compared as numbers, while state_id is quoted as a string.
		String query = "https://api.mongolab.com/api/1/databases/elect13/collections/candidates?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22candidate_id%22:%7B$gt:%20" + candidate_id + "%7D,%20%22constituency_id%22:%20" + constituency_id + ",%20%22state_id%22:%20%22" + state_id + "%22%7D";

		JSONArray mongoLabData = JsonGrabber.receiveData(query);
		try {
			ed.addCandidates(mongoLabData);
		} catch (Exception e) {

		}

	}

	/**
	 * Picks the remote collection from the state code, one branch per code. For any other code,
	 * the query stays empty and is still passed to receiveData.
	 */
	protected void checkMongoLab() {

		// Try to get the latest data from mongoLab
		String query = "";

		// India
		if (state_id.equalsIgnoreCase("S00")) {
			// In this filter constituency_id is quoted, so it is matched as a string, unlike in
			// the candidates query.
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/india?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Andhra Pradesh
		else if (state_id.equalsIgnoreCase("S01")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/andhrapradesh?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Arunachal Pradesh
		else if (state_id.equalsIgnoreCase("S02")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/arunachalpradesh?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Odisha
		else if (state_id.equalsIgnoreCase("S18")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/odisha?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Sikkim
		else if (state_id.equalsIgnoreCase("S21")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/sikkim?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Chattisgarh
		else if (state_id.equalsIgnoreCase("S26")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/chattisgarh?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Madhya Pradesh
		else if (state_id.equalsIgnoreCase("S12")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/madhyapradesh?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Mizoram
		else if (state_id.equalsIgnoreCase("S16")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/mizoram?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Rajasthan
		else if (state_id.equalsIgnoreCase("S20")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/rajasthan?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Delhi
		else if (state_id.equalsIgnoreCase("U05")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/delhi?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Karnataka
		else if (state_id.equalsIgnoreCase("S10")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/karnataka?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Meghalaya
		else if (state_id.equalsIgnoreCase("S15")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/meghalaya?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Nagaland
		else if (state_id.equalsIgnoreCase("S17")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/nagaland?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}
		// Tripura
		else if (state_id.equalsIgnoreCase("S23")) {
			query = "https://api.mongolab.com/api/1/databases/elect13/collections/tripura?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22constituency_id%22:%20%22" + constituency_id + "%22%7D";
		}

		JSONArray mongoLabData = JsonGrabber.receiveData(query);
		try {
			// The votes are stored under this state and constituency. A failure is caught so that
			// onPostExecute still runs.
			ed.setVotes(state_id, constituency_id, mongoLabData);
		} catch (Exception e) {

		}

	}

	/**
	 * Each run first fetches the new candidates and then the votes, both off the UI thread, before
	 * anything on screen changes.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			checkMongoLabCandidatesThisConstituency();
			checkMongoLab();

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			// Switch back to main UI thread to update the user info stuff

			try {

				// changeCursor closes the previous cursor. This refresh uses the one-argument
				// query, while onCreate used the two-argument overload.
				cAdapter.changeCursor(ed.getConstituencyOverallResult(mCurrentPosition));

				// Dismiss the progress dialog
				dialog.dismiss();

				// Passes false, so the candidate photos are loaded again on the rebuilt pages.
				updateResultView(mCurrentPosition, false);

			} catch (Exception e) {

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show a progress dialog during connecting to the MongoLab server
			dialog.setTitle("Downloading...");
			dialog.setMessage("Please wait...\nNeed internet access to download information.");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// It is inflated with no parent, so the ListView supplies its layout params when it is
		// added as a header.
		mHeaderView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_constituency, null);

		ed = new ElectDatabase(getActivity().getApplicationContext(), false);

		// Adding header to the list
		getListView().addHeaderView(mHeaderView);

		setListAdapter(cAdapter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		ed = new ElectDatabase(getActivity().getApplicationContext(), false);

		Bundle args = getArguments();
		// The fragment must be created with arguments that hold a position and a state_id. A null
		// bundle throws here.
		int constituency_position = args.getInt(ARG_POSITION);
		state_id = args.getString("state_id");
		constituency_id = ed.getConstituencyId(constituency_position);

		dialog = new ProgressDialog(getActivity());

		Cursor constituencyCursor = ed.getConstituencyOverallResult(state_id, constituency_position);
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for content-change notifications
		// on its cursor.
		cAdapter = new ConstituencyCursorAdapter(getActivity().getApplicationContext(), constituencyCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		// Saving state
		mCurrentPosition = constituency_position;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// India
		if (state_id.equalsIgnoreCase("S00")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		// Andhra Pradesh
		else if (state_id.equalsIgnoreCase("S01")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		// Arunachal Pradesh
		else if (state_id.equalsIgnoreCase("S02")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		// Odisha
		else if (state_id.equalsIgnoreCase("S18")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		// Sikkim
		else if (state_id.equalsIgnoreCase("S21")) {
			setEmptyText("Coming Soon!\n\n Waiting on Election Commission to publish the final candidate list after withdrawals and disqualifications of nominations.");
		}
		// Other States
		else {
			setEmptyText("Downloading information....\n\nPlease wait");
		}

		// A new download starts each time the fragment's view is created, not only on the first
		// creation.
		LongOperation getMongoLabData = new LongOperation();
		// can supply multiple parameters like execute("PARAM1","PARAM2","PARAM3")
		getMongoLabData.execute();

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Yet another helper replaces the one made in onCreate, before updateResultView reads from
		// it.
		ed = new ElectDatabase(getActivity().getApplicationContext(), false);

		// During startup, check if arguments are passed to the fragment.
		Bundle args = getArguments();
		if (args != null) {
			int constituency_position = args.getInt(ARG_POSITION);
			updateResultView(constituency_position, false); // Set article based on argument passed in
		} else if (mCurrentPosition != -1) { // Set article based on the current position
			updateResultView(mCurrentPosition, false);
		}

	}

	@SuppressLint("DefaultLocale")
	public void updateResultView(int constituency_position, boolean isMongoRefresh) {

		vf = (ViewFlipper) getView().findViewById(R.id.view_flipper);
		// The pages are built again from the cursor, so the old ones go first.
		vf.removeAllViews();
		TextView text_candidate_name, text_party_name;
		ImageView image_candidate, image_party_symbol;

		Cursor cursor = ed.getConstituencyOverallResult(constituency_position);
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// the flipper stays empty.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			text_candidate_name = new TextView(getActivity().getApplicationContext());
			text_party_name = new TextView(getActivity().getApplicationContext());
			image_candidate = new ImageView(getActivity().getApplicationContext());
			image_party_symbol = new ImageView(getActivity().getApplicationContext());

			text_party_name.setText(cursor.getString(cursor.getColumnIndex("party_name")));

			String imageName = cursor.getString(cursor.getColumnIndex("state_id")) + "_" + cursor.getString(cursor.getColumnIndex("candidate_no"));

			String imagePartyName = cursor.getString(cursor.getColumnIndex("party_abbreviation"));
			// The title is set once for each row, so the last row's constituency_name is the one
			// that remains.
			getActivity().setTitle(cursor.getString(cursor.getColumnIndex("constituency_name")));

			// Build one flipper page for this candidate
			LinearLayout ll = new LinearLayout(getActivity().getApplicationContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			// FILL_PARENT has the same value as MATCH_PARENT.
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			ll.setGravity(Gravity.CENTER);

			TableLayout tl = new TableLayout(getActivity().getApplicationContext());
			tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			tl.setGravity(Gravity.CENTER);

			TableRow tr = new TableRow(getActivity().getApplicationContext());
			tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			tr.setGravity(Gravity.CENTER);

			if (!isMongoRefresh) {
				ImageLoader imageLoader = new ImageLoader(getActivity().getApplicationContext());
				// For example, state "S10" and candidate "7" load "s10_7.jpg".
				String displayImage = "http://candidates.example/candidateImages/" + imageName.toLowerCase(Locale.US) + ".jpg";

				imageLoader.DisplayImage(displayImage, image_candidate);
				image_candidate.setAdjustViewBounds(true);

				ll.addView(image_candidate);

				// getLayoutParams is read only after addView, because addView gives the child
				// default params. Before that call it would return null.
				ViewGroup.LayoutParams lp = image_candidate.getLayoutParams();
				lp.height = 250;
				image_candidate.setLayoutParams(lp);

			}

			text_candidate_name.setGravity(Gravity.CENTER);
			text_candidate_name.setTextColor(Color.BLACK);
			text_candidate_name.setText(cursor.getString(cursor.getColumnIndex("candidate_name")));
			ll.addView(text_candidate_name);

			// Hyphens become underscores because resource names cannot contain them. "AB-C" maps
			// to drawable "ab_c".
			int partyResID = getResources().getIdentifier(imagePartyName.replace("-", "_").toLowerCase(Locale.US), "drawable", getActivity().getPackageName());

			if (partyResID > 0) {
				image_party_symbol.setImageResource(partyResID);
				image_party_symbol.setAdjustViewBounds(true);
				tr.addView(image_party_symbol);

				// As with the photo, these params exist only because tr.addView ran first.
				ViewGroup.LayoutParams partyLp = image_party_symbol.getLayoutParams();
				partyLp.height = 100;
				partyLp.width = 100;
			} else {
				image_party_symbol.setImageResource(R.drawable.no_logo);
				image_party_symbol.setAdjustViewBounds(true);
				tr.addView(image_party_symbol);

				ViewGroup.LayoutParams partyLp = image_party_symbol.getLayoutParams();
				partyLp.height = 100;
				partyLp.width = 100;
			}

			text_party_name.setTextColor(Color.BLACK);

			tr.addView(text_party_name);

			tl.addView(tr);
			ll.addView(tl);

			vf.addView(ll);

			// Animation
			Animation animationFlipIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.flipin);
			Animation animationFlipOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.flipout);

			vf.setInAnimation(animationFlipIn);
			vf.setOutAnimation(animationFlipOut);

			cursor.moveToNext();
		}
		// Closed here because the flipper pages hold copied strings, not the cursor.
		cursor.close();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		try {
			// A tap on the header returns no cursor. The resulting exception is caught, so no
			// callback is made.
			Cursor cursor = (Cursor) l.getItemAtPosition(position);
			getListView().setItemChecked(position, true);
			mCallback.onConstituencyDetailSelected(cursor.getInt(cursor.getColumnIndex("_id")), state_id);
		} catch (Exception e) {

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The container activity must implement the callback interface
		try {
			// Throws at attach time, so onListItemClick can rely on the callback being set.
			mCallback = (OnConstituencyDetailSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConstituencyDetailSelectedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current article selection in case we need to recreate the
		// fragment
		outState.putInt(ARG_POSITION, mCurrentPosition);
		// Written next to the position so that both keys from the arguments are kept.
		outState.putString("state_id", state_id);
	}

	@Override
	public void onDestroyView() {
		// Detach the adapter before the list view is destroyed
		setListAdapter(null);
		super.onDestroyView();
	}

}
