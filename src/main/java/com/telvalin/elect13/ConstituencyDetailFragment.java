/*
 * Shows the full profile of one candidate, first from the local ElectDatabase and then again after
 * a remote refresh. onCreateView inflates the layout and restores the state id and position.
 * onStart opens the database, takes the state id and position from the arguments (or from restored
 * state), and fills the views. It then starts a background task that downloads this candidate's
 * profile and stores it with setProfile. Once the task finishes, the task fills the views again on
 * the UI thread with isMongoRefresh true, so the candidate photo is not fetched a second time.
 */
package com.telvalin.elect13;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;

public class ConstituencyDetailFragment extends Fragment {
	/**
	 * The same key stores the position in the fragment arguments and in the saved instance state.
	 */
	final static String ARG_POSITION = "position";
	/**
	 * -1 means no candidate has been chosen yet, and onStart fills the views from this value only
	 * when it is not -1.
	 */
	int mCurrentPosition = -1;
	ElectDatabase ed;
	String state_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If activity recreated (such as from screen rotate), restore
		if (savedInstanceState != null) {
			// These restored values are used only when onStart finds no arguments.
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
			state_id = savedInstanceState.getString("state_id");
		}

		View view = inflater.inflate(R.layout.candidate_details, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new database helper is created on every start, before both updateResultView and the
		// background task use it.
		ed = new ElectDatabase(getActivity().getApplicationContext(), false);

		// During startup, check if arguments are passed to the fragment.
		Bundle args = getArguments();
		// The arguments win over the restored state. They survive recreation, so they are read
		// again on every start.
		if (args != null) {
			state_id = args.getString("state_id");
			mCurrentPosition = args.getInt(ARG_POSITION);
			updateResultView(state_id, mCurrentPosition, false);
		} else if (mCurrentPosition != -1) {
			 // Set article based on saved instance state defined during onCreateView
			updateResultView(state_id, mCurrentPosition, false);
		}
		
		// The task starts on every onStart, even when neither branch above ran. In that case it
		// queries with a position of -1.
		LongOperation getMongoLabData = new LongOperation();
		// can supply multiple parameters like execute("PARAM1","PARAM2","PARAM3")
		getMongoLabData.execute();

	}

	/**
	 * Runs on the background thread. It turns the current position into a candidate number,
	 * downloads the matching profile rows and passes them to setProfile.
	 */
	protected void checkMongoLab() {

		// Try to get the latest data from mongoLab
		String candidate_no = ed.getCandidateNo(mCurrentPosition);
		// The q parameter is a URL-encoded JSON filter, {"state_id": "<state_id>", "candidate_no":
		// "<candidate_no>"}, with both values inserted as quoted strings and no further escaping.
		String query = "https://api.mongolab.com/api/1/databases/elect13/collections/candidates?apiKey=YOUR_MONGOLAB_API_KEY&q=%7B%22state_id%22:%20%22"+state_id+"%22,%20%22candidate_no%22:%20%22"+candidate_no+"%22%7D";
		JSONArray mongoLabData = JsonGrabber.receiveData(query);
		// A failure while storing is caught here, so the task still reaches onPostExecute and
		// shows whatever the database now holds.
		try {
			ed.setProfile(mongoLabData);
		} catch (Exception e) {

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreateView reads these two values back.
		super.onSaveInstanceState(outState);
		// Save the current article selection in case we need to recreate the
		// fragment
		outState.putInt(ARG_POSITION, mCurrentPosition);
		outState.putString("state_id", state_id);
	}
	
	/**
	 * Copies the first row of getCandidateDetails into views that it finds through the activity,
	 * so it needs the layout to be attached already. The cursor must have at least one row, or
	 * getString throws. With isMongoRefresh true, it skips the photo download and resize.
	 */
	public void updateResultView(String state_id, int position, boolean isMongoRefresh) {
		Cursor cursor = ed.getCandidateDetails(state_id,position);
		cursor.moveToFirst();	
		
		//Find TextViews by ID
		TextView txtStateName = (TextView) getActivity().findViewById(R.id.text_state_name);
		TextView txtConstituencyName = (TextView) getActivity().findViewById(R.id.text_constituency_name);
		TextView txtCandidateName = (TextView) getActivity().findViewById(R.id.text_candidate_name);
		ImageView imgStateImage = (ImageView) getActivity().findViewById(R.id.state_image);
		ImageView imgCandidateImage = (ImageView) getActivity().findViewById(R.id.candidate_image);
		ImageView imgPartyImage = (ImageView) getActivity().findViewById(R.id.party_symbol);
		TextView txtPartyName = (TextView) getActivity().findViewById(R.id.text_party_name);
		txtPartyName.setText(cursor.getString(cursor.getColumnIndex("party_name")));
				
		TextView txtAgeLabel = (TextView) getActivity().findViewById(R.id.text_age_label);
		txtAgeLabel.setText("Age: ");
		TextView txtAge = (TextView) getActivity().findViewById(R.id.text_age);
		// An age stored as "0" shows as blank text, and any other value is shown as it is.
		if (cursor.getString(cursor.getColumnIndex("age")).equalsIgnoreCase("0")) 
		{
			txtAge.setText("");
		}
		else
		{
			txtAge.setText(cursor.getString(cursor.getColumnIndex("age")));
		}
		
		TextView txtGenderLabel = (TextView) getActivity().findViewById(R.id.text_gender_label);
		txtGenderLabel.setText("Gender: ");
		
		TextView txtGender = (TextView) getActivity().findViewById(R.id.text_gender);
		// A code other than M or F leaves the TextView with whatever text it held before.
		if (cursor.getString(cursor.getColumnIndex("candidate_gender")).equalsIgnoreCase("M")) 
		{
			txtGender.setText("Male");
		}
		else if (cursor.getString(cursor.getColumnIndex("candidate_gender")).equalsIgnoreCase("F")) 
		{
			txtGender.setText("Female");
		}
		
		TextView txtProfessionLabel = (TextView) getActivity().findViewById(R.id.text_profession_label);
		txtProfessionLabel.setText("Profession: ");
		
		TextView txtProfession = (TextView) getActivity().findViewById(R.id.text_profession);
		txtProfession.setText(cursor.getString(cursor.getColumnIndex("profession"))); 
		
		TextView txtEducationLabel = (TextView) getActivity().findViewById(R.id.text_education_label);
		txtEducationLabel.setText("Education: ");
		
		TextView txtEducation = (TextView) getActivity().findViewById(R.id.text_education);
		txtEducation.setText(cursor.getString(cursor.getColumnIndex("education")));
		
		TextView txtAddressLabel = (TextView) getActivity().findViewById(R.id.text_address_label);
		txtAddressLabel.setText("Address: ");
		
		TextView txtAddress = (TextView) getActivity().findViewById(R.id.text_address);
		txtAddress.setText(cursor.getString(cursor.getColumnIndex("address")));
		
		TextView txtPhoneLabel = (TextView) getActivity().findViewById(R.id.text_phone_label);
		txtPhoneLabel.setText("Phone: ");
		
		TextView txtPhone = (TextView) getActivity().findViewById(R.id.text_phone);
		txtPhone.setText(cursor.getString(cursor.getColumnIndex("phone")));
		
		TextView txtEmailLabel = (TextView) getActivity().findViewById(R.id.text_email_label);
		txtEmailLabel.setText("Email: ");
		
		TextView txtEmail = (TextView) getActivity().findViewById(R.id.text_email);
		txtEmail.setText(cursor.getString(cursor.getColumnIndex("email")));
		
		txtConstituencyName.setText(cursor.getString(cursor.getColumnIndex("constituency_name")));
		
		// Get the image name and load that image
        int resID = getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")),
                "drawable", getActivity().getApplicationContext().getPackageName());

        // getIdentifier returns 0 when no drawable has the name given in the state_image column,
        // and then the no_logo drawable is used.
        if (resID > 0) {
        	imgStateImage.setImageResource(resID);
        } else {
        	imgStateImage.setImageResource(R.drawable.no_logo);
        }

		txtCandidateName.setText(cursor.getString(cursor.getColumnIndex("candidate_name")));
		txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));
		
        // For example, state_id "S10" and candidate_no "7" give "S10_7", which becomes the photo
        // URL ending "s10_7.jpg".
        String imageName = cursor.getString(cursor.getColumnIndex("state_id")) + "_" + cursor.getString(cursor.getColumnIndex("candidate_no"));

        String imagePartyName = cursor.getString(cursor.getColumnIndex("party_abbreviation"));
        // Every column has been read by this point, and nothing below uses the cursor.
        cursor.close();
        
        if (!isMongoRefresh) {
        	ImageLoader imageLoader=new ImageLoader(getActivity().getApplicationContext());
            String displayImage = "http://candidates.example/candidateImages/" + imageName.toLowerCase(Locale.US) + ".jpg";
        	imageLoader.DisplayImage(displayImage, imgCandidateImage);
        	imgCandidateImage.setAdjustViewBounds(true);
        	
        	ViewGroup.LayoutParams lp = imgCandidateImage.getLayoutParams();
        	// The height is in pixels, and it is set after the image is assigned so the bounds
        	// adjust to 250.
        	lp.height =250;
        	imgCandidateImage.setLayoutParams(lp);
        }
        
        // Android resource names cannot contain hyphens, so "AB-C" is looked up as drawable
        // "ab_c".
        int partyResID = getResources().getIdentifier(imagePartyName.replace("-", "_").toLowerCase(Locale.US), "drawable", getActivity().getPackageName());
        

        if (partyResID > 0) {
        	imgPartyImage.setImageResource(partyResID);
        	imgPartyImage.setAdjustViewBounds(true);
        } else {
        	imgPartyImage.setImageResource(R.drawable.no_logo);
        	imgPartyImage.setAdjustViewBounds(true);
        }
        
        // Update current position
        mCurrentPosition = position;

	}
	
	/**
	 * doInBackground runs off the UI thread, and onPostExecute runs back on it. The views may only
	 * be touched in onPostExecute.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			checkMongoLab();
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			// Switch back to main UI thread to update the user info stuff

			try {

				// If the fragment has been detached meanwhile, getActivity() is null and the
				// exception is caught here.
				updateResultView(state_id, mCurrentPosition, true);

			} catch (Exception e) {

			}

		}
	}

}
