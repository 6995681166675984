/*
 * Turns each row of a current-elections cursor into a list item. newView inflates the elections
 * layout for a row, and bindView fills that row's state name, state image and the two dates from
 * the cursor's current position. The state image column holds a drawable resource name that is
 * looked up at bind time, with a fallback picture when the package has no drawable of that name.
 */
package com.telvalin.elect13;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CurrentElectionsCursorAdapter extends CursorAdapter {
	
	/**
	 * Built once from the constructor's context and reused by every newView call.
	 */
	LayoutInflater mInflater;
	
	public CurrentElectionsCursorAdapter(Context context, Cursor c, int flags){
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView txtStateName   = (TextView)view.findViewById(R.id.text_state_name);
		ImageView imgStateImage = (ImageView)view.findViewById(R.id.state_image);
		TextView txtElectionDate= (TextView)view.findViewById(R.id.text_election_date);
		TextView txtCountingDate= (TextView)view.findViewById(R.id.text_counting_date);
		
		txtStateName.setText(cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_STATE_NAME)));

		// getIdentifier returns 0 when no drawable of that name is bundled, so a stored name such
		// as "some_state" shows its picture only if that resource exists; otherwise the else
		// branch shows no_logo.
		int resID = context.getResources().getIdentifier(cursor
				.getString(cursor.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_STATE_IMAGE)),
				"drawable", context.getPackageName());
		if (resID > 0)
			imgStateImage.setImageResource(resID);
		else
			imgStateImage.setImageResource(R.drawable.no_logo);

		txtElectionDate.setText("Election Date: "+cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_ELECTION_DATE)));

		txtCountingDate.setText("Counting Date: "+cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_COUNTING_DATE)));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Passing parent with attachToRoot false gives the row the list's layout params while
		// leaving it unattached, as a CursorAdapter expects.
		View v = mInflater.inflate(R.layout.elections, parent, false);
		return v;
	}

}
