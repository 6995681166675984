/*
 * Turns each row of a polls cursor into a list item with the poll date, state image, headline and
 * state name. newView inflates a row only when the list has none to reuse, while bindView runs for
 * every row shown and resets every field, so recycled views never keep an earlier row's content.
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

public class PollsCursorAdapter extends CursorAdapter {
	LayoutInflater mInflater;
	
	public PollsCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		// Built once from the constructor context and reused for every inflated row.
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView txtPollsDate = (TextView) view.findViewById(R.id.text_polls_date);
		ImageView imgStateImage = (ImageView) view.findViewById(R.id.state_image);
		TextView txtHeadline = (TextView) view.findViewById(R.id.text_headline);
		TextView txtStateName = (TextView) view.findViewById(R.id.text_state_name);
		
		txtPollsDate.setText(cursor.getString(cursor.getColumnIndex("dateofpoll")));
		// state_image holds a drawable name; getIdentifier returns 0 for a name with no drawable,
		// and no_logo is used.
		int resID = context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")), "drawable", context.getPackageName());
		if (resID>0) 
			imgStateImage.setImageResource(resID);
		else 
			imgStateImage.setImageResource(R.drawable.no_logo);
		txtHeadline.setText(cursor.getString(cursor.getColumnIndex("headline")));
		txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Attach is false so the list adds the row itself while the parent's layout params still
		// apply.
		View v = mInflater.inflate(R.layout.polls, parent, false);
		return v;
	}
}
