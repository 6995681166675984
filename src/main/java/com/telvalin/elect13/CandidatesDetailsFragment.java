/*
 * Shows the full profile of one candidate, then refreshes it from a remote candidates collection.
 * onStart opens the database, renders the row named by the arguments or by saved state, and starts
 * a background task that stores the remote profile and renders again. updateResultView fills views
 * looked up through the host activity, so the candidate_details layout must already be attached.
 * The state id and row id travel in the arguments and are saved across recreation.
 */
package com.telvalin.elect13;

import android.content.res.Resources;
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

public class CandidatesDetailsFragment extends Fragment {				
	ElectDatabase ed;
	String state_id;
	/**
	 * Row id of the candidate, not a list index; -1 means nothing has been chosen yet.
	 */
	int mCurrentPosition = -1;
	final static String ARG_POSITION = "position";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// If activity recreated (such as from screen rotate), restore
        // the previous selection set by onSaveInstanceState().
        if (savedInstanceState != null) {
            // Used by onStart only when the fragment has no arguments; otherwise the arguments
            // take over.
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            state_id		 = savedInstanceState.getString("state_id");
        }
		
		final View view = inflater.inflate(R.layout.candidate_details, container, false);
		
		return view;
	}
	
	 @Override
	    public void onStart() {
	        super.onStart();
	        
	        ed = new ElectDatabase(this.getActivity().getApplicationContext(), false);

	        // During startup, check if arguments are passed to the fragment.
	        // onStart is a good place to do this because the layout has already been
	        // applied to the fragment.
	        Bundle args = getArguments();
	        // Arguments take precedence over restored state. With neither, nothing is rendered,
	        // but the download still starts.
	        if (args != null) {
	            // Show the candidate based on the arguments passed in
	        	state_id = args.getString("state_id");
	        	mCurrentPosition = args.getInt("position");
	            updateResultView(state_id, mCurrentPosition, false);
	        } else if (mCurrentPosition != -1) {
	            // Show the candidate based on saved instance state restored during onCreateView
	            updateResultView(state_id, mCurrentPosition, false);
	        }
	        
	        
	        // Runs on every onStart, so each return to this screen fetches the profile again.
	        LongOperation getMongoLabData = new LongOperation();
	        getMongoLabData.execute();
	    }
	 
	 /**
	  * Runs on the background thread. It looks up this candidate's candidate_no, queries the
	  * remote collection by state_id and candidate_no, and hands the JSON array to setProfile. Any
	  * exception there is swallowed, leaving the cached profile in place.
	  */
	 protected void checkMongoLab() {
		String candidate_no = ed.getCandidateNo(mCurrentPosition);
		String url = "https://api.mongolab.com/api/1/databases/elect13/collections/candidates?apiKey=YOUR_API_KEY&q=%7B%22state_id%22:%20%22" + state_id + "%22,%20%22candidate_no%22:%20%22" + candidate_no +"%22%7D";	
		
		JSONArray mongoLabData = JsonGrabber.receiveData(url);
		
		try {
			ed.setProfile(mongoLabData);
		}
		catch(Exception e) {
		}
	 }
	 
	 @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);

	        // Save the current selection in case we need to recreate the fragment
	        outState.putInt(ARG_POSITION, mCurrentPosition);
	        // The state id is saved too, because the restore path needs it to query the detail
	        // row.
	        outState.putString("state_id", state_id);
	    }
	 
	 public void updateResultView(String state_id, int position, boolean isMongoRefresh) {
		// moveToFirst positions the cursor on the detail row. An empty result makes the getString
		// calls below throw, and onPostExecute catches that.
		Cursor cursor = ed.getCandidateDetails(state_id, position);
		cursor.moveToFirst();
			
		TextView txtStateName 			= (TextView)  getActivity().findViewById(R.id.text_state_name);
		TextView txtConstituencyName 	= (TextView)  getActivity().findViewById(R.id.text_constituency_name);
		TextView txtCandidateName		= (TextView)  getActivity().findViewById(R.id.text_candidate_name);
		ImageView imgStateImage 		= (ImageView) getActivity().findViewById(R.id.state_image);
		ImageView imgCandidateImage		= (ImageView) getActivity().findViewById(R.id.candidate_image);
		ImageView imgPartyImage			= (ImageView) getActivity().findViewById(R.id.party_symbol);
		
		TextView txtPartyName			= (TextView) getActivity().findViewById(R.id.text_party_name);
		txtPartyName.setText(cursor.getString(cursor.getColumnIndex("party_name")));
		
		TextView txtAgeLabel			= (TextView) getActivity().findViewById(R.id.text_age_label);
		txtAgeLabel.setText("Age: ");
		
		TextView txtAge					= (TextView) getActivity().findViewById(R.id.text_age);
		// An age stored as "0" is shown blank.
		if(cursor.getString(cursor.getColumnIndex("age")).equalsIgnoreCase("0")) {
			txtAge.setText("");
		}
		else {
			txtAge.setText(cursor.getString(cursor.getColumnIndex("age")));
		}
		
		TextView txtGenderLabel			= (TextView) getActivity().findViewById(R.id.text_gender_label);
		txtGenderLabel.setText("Gender: ");
		
		TextView txtGender				= (TextView) getActivity().findViewById(R.id.text_gender);
		// Codes other than M or F leave the gender view with whatever text it already had.
		if(cursor.getString(cursor.getColumnIndex("candidate_gender")).equalsIgnoreCase("M")) {
			txtGender.setText("Male");
		}
		else if(cursor.getString(cursor.getColumnIndex("candidate_gender")).equalsIgnoreCase("F")) {
			txtGender.setText("Female");
		}
		
		TextView txtProfessionLabel		= (TextView) getActivity().findViewById(R.id.text_profession_label);
		txtProfessionLabel.setText("Profession: ");
		TextView txtProfession			= (TextView) getActivity().findViewById(R.id.text_profession);
		txtProfession.setText(cursor.getString(cursor.getColumnIndex("profession")));
		
		TextView txtEducationLabel		= (TextView) getActivity().findViewById(R.id.text_education_label);
		txtEducationLabel.setText("Education: ");
		TextView txtEducation			= (TextView) getActivity().findViewById(R.id.text_education);
		txtEducation.setText(cursor.getString(cursor.getColumnIndex("education")));
		
		TextView txtAddressLabel		= (TextView) getActivity().findViewById(R.id.text_address_label);
		txtAddressLabel.setText("Address: ");
		TextView txtAddress				= (TextView) getActivity().findViewById(R.id.text_address);
		txtAddress.setText(cursor.getString(cursor.getColumnIndex("address")));

		TextView txtPhoneLabel			= (TextView) getActivity().findViewById(R.id.text_phone_label);
		txtPhoneLabel.setText("Phone: ");
		TextView txtPhone				= (TextView) getActivity().findViewById(R.id.text_phone);
		txtPhone.setText(cursor.getString(cursor.getColumnIndex("phone")));
		
		TextView txtEmailLabel			= (TextView) getActivity().findViewById(R.id.text_email_label);
		txtEmailLabel.setText("Email: ");
		TextView txtEmail				= (TextView) getActivity().findViewById(R.id.text_email);
		txtEmail.setText(cursor.getString(cursor.getColumnIndex("email")));
			
		txtConstituencyName.setText(cursor.getString(cursor.getColumnIndex("constituency_name")));
     	
	   	Resources res = getResources();
	   	
	   	// The state_image column holds a drawable name that is used as is; 0 means there is no
	   	// such drawable.
	   	int resID = res.getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")), "drawable",getActivity().getApplicationContext().getPackageName());
	   	
	   	if(resID > 0) {
	   		imgStateImage.setImageResource(resID);
	   	}
	   	else {
	   		imgStateImage.setImageResource(R.drawable.no_logo);
	   	}
	   	
		txtCandidateName.setText(cursor.getString(cursor.getColumnIndex("candidate_name")));
		txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));
		// The photo file name joins state_id and candidate_no with an underscore: state S05 and
		// number 12 give s05_12.jpg after lowercasing.
		String imageName = cursor.getString(cursor.getColumnIndex("state_id")) + "_" + cursor.getString(cursor.getColumnIndex("candidate_no"));
		String imagePartyName = cursor.getString(cursor.getColumnIndex("party_abbreviation"));
		// Every column value is read before this close; only the saved strings are used below.
		cursor.close();
		
        /******************Image Downloader********/
        if(isMongoRefresh == false) {
	       	// The photo is loaded only on the first render. The refresh render skips it, so the
	       	// image is not fetched twice.
	       	ImageLoader imageLoader = new ImageLoader(this.getActivity().getApplicationContext());
	        String displayImage = "http://images.example/candidateImages/" + imageName.toLowerCase(Locale.US) + ".jpg";
	        imageLoader.DisplayImage(displayImage, imgCandidateImage);	
	        
	        imgCandidateImage.setAdjustViewBounds(true);
	        ViewGroup.LayoutParams lp = imgCandidateImage.getLayoutParams();
	        // Fixed height of 250 pixels; setAdjustViewBounds lets the width follow the photo's
	        // aspect ratio.
	        lp.height = 250;
	        imgCandidateImage.setLayoutParams(lp);
        }
     	
     	// Same mapping as the list adapter: hyphens become underscores and the name is lowercased,
     	// with a fallback to no_logo when getIdentifier returns 0.
     	int partyResID = res.getIdentifier(imagePartyName.replace("-", "_").toLowerCase(Locale.US), "drawable",this.getActivity().getPackageName());
    	
    	if(partyResID > 0) {
    		imgPartyImage.setImageResource(partyResID);
    		imgPartyImage.setAdjustViewBounds(true);
    	}
    	else {
    		imgPartyImage.setImageResource(R.drawable.no_logo);
    		imgPartyImage.setAdjustViewBounds(true);
    	}
	}
	
	/**
	 * The background step writes to the database. onPostExecute then re-renders on the main thread
	 * with isMongoRefresh true and ignores any exception.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			checkMongoLab();
			return "Executed";
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				updateResultView(state_id, mCurrentPosition, true);
			}
			catch(Exception e) {
			}
		}
   }
	
}
