/*
 * Shows one poll in full, chosen by its database id. The id comes from the fragment arguments set
 * by the activity, or from saved state when recreated without arguments. updateResultView queries
 * the poll and fills views found through the activity, and mCurrentPosition remembers the shown id
 * for saving across recreation.
 */
package com.telvalin.elect13;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class PollsPollFragment extends Fragment {
	final static String ARG_POSITION = "position";
	/**
	 * Stays -1 until a poll is shown; onStart loads nothing in that case.
	 */
	int mCurrentPosition = -1;
	ElectDatabase ed;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		if(savedInstanceState != null) {
			// Reads back the id stored by onSaveInstanceState.
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}
		return inflater.inflate(R.layout.polls_poll, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Created here, so updateResultView can be called only after this first onStart.
		ed = new ElectDatabase(getActivity().getApplicationContext(), false);
		Bundle args = getArguments();
		// Arguments win over the saved id and persist across recreation, so the poll they name is
		// reloaded.
		if(args != null) {
			updateResultView(args.getInt(ARG_POSITION));
		} else if(mCurrentPosition != -1) {
			updateResultView(mCurrentPosition);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_POSITION, mCurrentPosition);
	}
	
	public void updateResultView(int position) {
		// Looked up through the activity, so these ids must be present in the activity's current
		// views, not only in this fragment's layout.
		TextView txtStateName = (TextView) getActivity().findViewById(R.id.text_state_name);
		TextView txtPollsDate = (TextView) getActivity().findViewById(R.id.text_polls_date);
		TextView txtHeadline = (TextView) getActivity().findViewById(R.id.text_headline);
		TextView txtPoll = (TextView) getActivity().findViewById(R.id.text_poll);
		ImageView imgStateImage = (ImageView) getActivity().findViewById(R.id.state_image);
		
		Cursor cursor = ed.getDetailedPolls(Integer.toString(position));
		
		// Reads the first row only, expecting the id to match a single poll.
		cursor.moveToFirst();		
		
		txtPollsDate.setText(cursor.getString(cursor.getColumnIndex("dateofpoll")));
		// A drawable name with no matching resource yields 0 and falls back to no_logo.
		int resID = getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")), "drawable", getActivity().getApplicationContext().getPackageName());
		if (resID>0) 
			imgStateImage.setImageResource(resID);
		else 
			imgStateImage.setImageResource(R.drawable.no_logo);
		txtHeadline.setText(cursor.getString(cursor.getColumnIndex("headline")));
		txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));
		txtPoll.setText(cursor.getString(cursor.getColumnIndex("poll")));
		// This cursor belongs to no adapter, so it is closed here.
		cursor.close();
		// Saved by onSaveInstanceState so the same poll returns after recreation.
		mCurrentPosition = position;
	}
}
