/*
 * Binds each row of a candidate cursor to an inflated candidate_constituency row, showing the
 * party abbreviation and candidate name, and picks a party symbol drawable whose resource name is
 * derived from the abbreviation, falling back to no_logo.
 */
package com.telvalin.elect13;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class CandidatesConstituencyCursorAdapter extends CursorAdapter{
	
	/**
	 * Cached from the constructor's context so newView does not look up an inflater for each row.
	 */
	LayoutInflater mInflater;
	
	public CandidatesConstituencyCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView txtPartyName 			= (TextView)  view.findViewById(R.id.text_party_name_2);
		TextView txtCandidateName 		= (TextView)  view.findViewById(R.id.text_candidate_name_2);
 		ImageView partySymbolConstituency 		= (ImageView) view.findViewById(R.id.party_symbol_constituency);
		
		txtPartyName.setText(cursor.getString(cursor.getColumnIndex("party_abbreviation")));
		txtCandidateName.setText(cursor.getString(cursor.getColumnIndex("candidate_name")));
		
		String imageName = cursor.getString(cursor.getColumnIndex("party_abbreviation"));
    	
    	Resources res = context.getResources();
    	
    	// The abbreviation is turned into a resource name by replacing hyphens with underscores
    	// and lowercasing, so AB-C is looked up as drawable ab_c; Locale.US keeps the lowercasing
    	// independent of the device language.
    	int resID = res.getIdentifier(imageName.replace("-", "_").toLowerCase(Locale.US) , "drawable",context.getPackageName());
    	
    	// getIdentifier returns 0 when no drawable has that name.
    	if(resID > 0) {
    		partySymbolConstituency.setImageResource(resID);
    	}
    	else {
    		partySymbolConstituency.setImageResource(R.drawable.no_logo);
    	}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View v = mInflater.inflate(R.layout.candidate_constituency, parent, false);

        return v;
	}

}
