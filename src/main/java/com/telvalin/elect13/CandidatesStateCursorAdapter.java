/*
 * Fills list rows from a cursor of states: newView inflates a candidates_state row, and bindView,
 * which also runs on recycled rows, sets the state name and looks up a drawable whose name is the
 * stored state image value.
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

/**
 * Binds one state row: its name and its image, no_logo when no drawable has the stored name.
 */
public class CandidatesStateCursorAdapter extends CursorAdapter {
	LayoutInflater mInflater;

	public CandidatesStateCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView txtStateName = (TextView) view.findViewById(R.id.text_state_name);
		ImageView imgStateImage = (ImageView) view.findViewById(R.id.state_image);

		txtStateName.setText(cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.States.COLUMN_NAME_STATE_NAME)));
		// getIdentifier returns 0 when no drawable has that name, so the test below picks no_logo;
		// the stored name is used exactly as stored, with no change of case or characters.
		int resID = context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.States.COLUMN_NAME_STATE_IMAGE)), "drawable", context.getPackageName());
		if (resID > 0)
			imgStateImage.setImageResource(resID);
		else
			imgStateImage.setImageResource(R.drawable.no_logo);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.candidates_state, parent, false);
		return v;
	}
}
