/*
 * Shows one stats record in detail: image, headline, state name and stat text. The record id comes
 * from the position argument if present, otherwise from the saved position, and onStart loads it
 * through updateResultView. updateResultView looks up its views through the activity, so the
 * stats_stat views must be in the activity's hierarchy when it runs. It records the id so that
 * onSaveInstanceState can keep it across recreation.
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

public class CandidatesStatsFragment extends Fragment {
	final static String ARG_POSITION = "position";
	/**
	 * -1 means no record has been shown yet; with no arguments, onStart then loads nothing.
	 */
	int mCurrentPosition = -1;
	ElectDatabase ed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}     
		
		View view = inflater.inflate(R.layout.stats_stat, container, false);
        return view;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		ed = new ElectDatabase(getActivity().getApplicationContext(), false);
		Bundle args = getArguments();
		if (args != null) {
			updateResultView(args.getInt(ARG_POSITION));
		} else if (mCurrentPosition != -1) {
			updateResultView(mCurrentPosition);
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_POSITION, mCurrentPosition);
	}
	
    public void updateResultView(int position) {
    	TextView txtStateName = (TextView) getActivity().findViewById(R.id.text_state_name);
        TextView txtHeadline = (TextView) getActivity().findViewById(R.id.text_headline);
    	TextView txtStat = (TextView) getActivity().findViewById(R.id.text_stat);
    	ImageView imgStateImage = (ImageView) getActivity().findViewById(R.id.state_image);

    	// position is used as the stats row id, passed as text. The query is expected to return a
    	// row, and only the first one is read.
    	Cursor cursor = ed.getDetailedStats(Integer.toString(position));
    	cursor.moveToFirst();
        // A state_image naming no drawable makes getIdentifier return 0, and no_logo is shown
        // instead.
        int resID = getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")), "drawable", getActivity().getApplicationContext().getPackageName());
        if ( resID > 0 ) {
            imgStateImage.setImageResource(resID);
        } else {
            imgStateImage.setImageResource(R.drawable.no_logo);
        }
        txtHeadline.setText(cursor.getString(cursor.getColumnIndex("headline")));
        txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));
        txtStat.setText(cursor.getString(cursor.getColumnIndex("stat")));
        cursor.close();
        
        mCurrentPosition = position;
    }


}
