/*
 * Shows the main menu of six buttons and checks in the background for a newer published version of
 * the app. onCreate starts LongOperation, whose doInBackground calls checkMongoLab off the main
 * thread; that method sets the shared showAlert field when the versions differ, and onPostExecute,
 * back on the main thread, reads the field and shows an update dialog. Button clicks map to the
 * fixed codes 1 to 6 and go to the host activity, which must implement
 * OnElectionButtonClickedListener.
 */
package com.telvalin.elect13;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainScreenFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Compared without regard to case against the version string in the first record the endpoint
	 * returns.
	 */
	static final String version_no = "3.1.3";
	
	Button btnCurrentElections;
	Button btnPastElections;
	Button btnMyResults;
	Button btnCandidates;
	Button btnNews;
	Button btnPolls;
	
	/**
	 * Starts as null; the check only ever sets it to true, and the dialog code resets it to false.
	 */
	Boolean showAlert;
	String currentDate;
	// The container Activity must implement this interface so the frag can deliver messages
    OnElectionButtonClickedListener mCallback;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            mCallback = (OnElectionButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnElectionButtonClickedListener");
        }
    }

	// The container Activity must implement this interface so the frag can deliver messages
    public interface OnElectionButtonClickedListener {        
        /**
         * buttonId is a code, not a view id: 1 current elections, 2 past elections, 3 my results,
         * 4 candidates, 5 news, 6 polls, as set in onClick.
         */
        public void onButtonClicked(int buttonId);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.main_buttons, container, false);
		
		btnCurrentElections = (Button)view.findViewById(R.id.btn_current_elections);
		btnPastElections    = (Button)view.findViewById(R.id.btn_past_elections);
		btnMyResults      = (Button)view.findViewById(R.id.btn_my_results);
		btnCandidates       = (Button)view.findViewById(R.id.btn_candidates);
		btnNews             = (Button)view.findViewById(R.id.btn_news);
		btnPolls            = (Button)view.findViewById(R.id.btn_polls);
		
		btnCurrentElections.setOnClickListener(this);
		btnPastElections.setOnClickListener(this);
		btnMyResults.setOnClickListener(this);
		btnCandidates.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnPolls.setOnClickListener(this);
		getActivity().setTitle("Elect '14");
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LongOperation getMongoLabData = new LongOperation();
		// Each new instance of this fragment starts its own check, because the task runs from
		// onCreate.
		getMongoLabData.execute();
	}
	
	// Flags the update alert when the published version differs from this one
	protected void checkMongoLab(){
		
		String url = "https://api.mongolab.com/api/1/databases/elect13/collections/appversion?apiKey=YOUR_API_KEY";
		// This network call must stay off the main thread, which holds because it is only reached
		// from doInBackground.
		JSONArray json = JsonGrabber.receiveData(url);
		String published_version_no;
		
		try{
			// A null or empty array or a missing "version_no" key throws here, and the empty catch
			// leaves showAlert as it was.
			JSONObject data = json.getJSONObject(0);
			published_version_no = data.getString("version_no");
			// With "3.1.3" published, nothing changes; with "3.1.4" the strings differ and
			// showAlert becomes true.
			if(!version_no.equalsIgnoreCase(published_version_no)){
				showAlert = true;
			}
		} catch (Exception e){
			
		}
		
	}
	
	private class LongOperation extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			checkMongoLab();
			
			return "Executed";
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			try{
				// If the check never set showAlert it is still null, unboxing throws, and the
				// catch below skips the dialog.
				if(showAlert){
					
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					
					alertDialog.setTitle("Elect '14");
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.setMessage("There is a NEW version of the App!");
					alertDialog.setCancelable(true);
					
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "UPDATE", 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// UPDATE sends an ACTION_VIEW intent for the app's store page,
									// which the system hands to an app that can open it.
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvalin.elect13"));
									startActivity(browserIntent);
									
								}
								
							});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// CANCEL only dismisses; setCancelable(true) also lets the back key
							// close the dialog.
							alertDialog.dismiss();
							
						}
					});
					alertDialog.show();
					
					// Reset after showing so this instance does not show the dialog again.
					showAlert = false;
					
				}
				
			} catch(Exception e){}
		}
		
	}

	@Override
	public void onClick(View v) {
		// View ids not listed fall to default and are ignored.
		switch(v.getId()){
		case R.id.btn_current_elections:
			mCallback.onButtonClicked(1);
			break;
		case R.id.btn_past_elections:
			mCallback.onButtonClicked(2);
			break;
		case R.id.btn_my_results:
			mCallback.onButtonClicked(3);
			break;
		case R.id.btn_candidates:
			mCallback.onButtonClicked(4);
			break;
		case R.id.btn_news:
			mCallback.onButtonClicked(5);
			break;
		case R.id.btn_polls:
			mCallback.onButtonClicked(6);
			break;
		default:
			break;
		}
	}

}
