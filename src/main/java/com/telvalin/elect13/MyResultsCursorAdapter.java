/*
 * Binds each saved My Results row to a list item showing the state name, state image and
 * constituency name, with a button that removes that entry. The remove handler deletes the entry
 * by its _id through a new ElectDatabase, then calls changeCursor with a freshly queried cursor,
 * which closes the old cursor and redraws the list. The state columns are read through
 * CurrentElections names, so the My Results query must return columns with those names.
 */
package com.telvalin.elect13;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MyResultsCursorAdapter extends CursorAdapter {
	
	LayoutInflater mInflater;
	
	public MyResultsCursorAdapter(Context context, Cursor c, int flags){
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, final Context ct, Cursor cursor)
	{
		// Captured as final for the click listener, so each button removes the row it was bound
		// with even after the cursor moves on to other rows.
		final String itemId = cursor.getString(cursor.getColumnIndex("_id"));
		TextView txtStateName = (TextView)view.findViewById(R.id.text_state_name);
		ImageView imgStateImage = (ImageView)view.findViewById(R.id.state_image);
		TextView txtConstituencyName = (TextView)view.findViewById(R.id.text_constituency_name);
		ImageButton btnRemoveMyResult = (ImageButton)view.findViewById(R.id.btn_remove_myresult);
		
		txtStateName.setText(cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_STATE_NAME)));

		// getIdentifier returns 0 for an unknown drawable name, which falls through to no_logo.
		int resID = ct.getResources().getIdentifier(cursor
				.getString(cursor.getColumnIndex(ElectDatabaseSchema.CurrentElections.COLUMN_NAME_STATE_IMAGE)),
				"drawable", ct.getPackageName());
		if (resID > 0)
			imgStateImage.setImageResource(resID);
		else
			imgStateImage.setImageResource(R.drawable.no_logo);

		txtConstituencyName.setText(cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.Constituency_Assembly.COLUMN_NAME_CONSTITUENCY_NAME)));
		
		// A new listener on every bind replaces the previous one on a recycled row view, keeping
		// the button tied to the row now shown.
		btnRemoveMyResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ElectDatabase ed = new ElectDatabase(ct,false);
				ed.removeFromMyResult(itemId);
				// Requerying after the delete is what makes the removed row disappear; without it
				// the list keeps showing the old cursor's rows.
				changeCursor(ed.getMyResults());
				Toast toast = Toast.makeText(ct, "Constituency removed from My Results!", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View v = mInflater.inflate(R.layout.my_results, parent, false);
		return v;
	}

}
