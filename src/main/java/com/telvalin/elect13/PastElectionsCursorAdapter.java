/*
 * Turns each row of a past-elections cursor into a list item showing the state name, its image and
 * the election and counting dates. The list calls newView only when it has no spare row view, and
 * bindView every time a row is shown, so all fields are set in bindView to overwrite whatever a
 * recycled view held.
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

public class PastElectionsCursorAdapter extends CursorAdapter {
	LayoutInflater mInflater;
	
	public PastElectionsCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
        // Created once from the constructor context and reused by every newView call.
        mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView txtStateName = (TextView) view.findViewById(R.id.text_state_name);
		ImageView imgStateImage = (ImageView) view.findViewById(R.id.state_image);
		TextView txtElectionDate = (TextView) view.findViewById(R.id.text_election_date);
		TextView txtCountingDate = (TextView) view.findViewById(R.id.text_counting_date);
		
		txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));

		// The state_image column holds a drawable name; an unknown name gives 0, which selects
		// no_logo.
		int resID = context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")), "drawable", context.getPackageName());
		if (resID>0) 
			imgStateImage.setImageResource(resID);
		else 
			imgStateImage.setImageResource(R.drawable.no_logo);

		// Labels are prefixed here; the columns hold only the date text.
		txtElectionDate.setText("Election Date: " + cursor.getString(cursor.getColumnIndex("election_date")));
		txtCountingDate.setText("Counting Date: " + cursor.getString(cursor.getColumnIndex("counting_date")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing the parent with attach false applies its layout params while leaving it to the
		// list to add the row.
		View v = mInflater.inflate(R.layout.elections, parent, false);
		return v;
	}
}
