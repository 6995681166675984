/*
 * Fills list rows from a cursor carrying party_name, party_abbreviation, seats_won and
 * seats_leading, the columns of the state result query: newView inflates a state_results row, and
 * bindView, which also runs on recycled rows, sets the texts and a symbol found by drawable name.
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

import java.util.Locale;

/**
 * Binds one party's result in a state: symbol, party, seats won and seats leading.
 */
public class StateCursorAdapter extends CursorAdapter {
	LayoutInflater mInflater;

	public StateCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView partySymbol = (ImageView) view.findViewById(R.id.party_symbol);
		TextView txtPartyName = (TextView) view.findViewById(R.id.text_party_name);
		TextView txtSeatsWon = (TextView) view.findViewById(R.id.text_seats_won);
		TextView txtSeatsLeading = (TextView) view.findViewById(R.id.text_seats_leading);

		txtPartyName.setText(cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.Party.COLUMN_NAME_PARTY_NAME)));
		// The counts are read as strings and shown after their labels, so 4 seats won reads "Won:
		// 4".
		txtSeatsWon.setText("Won: " + cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.Results_States.COLUMN_NAME_SEATS_WON)));
		txtSeatsLeading.setText("Leading: " + cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.Results_States.COLUMN_NAME_SEATS_LEADING)));

		// The symbol is named from the abbreviation, as the candidate rows look it up.
		String imageName = cursor.getString(cursor.getColumnIndex(ElectDatabaseSchema.Party.COLUMN_NAME_PARTY_ABBREVIATION));
		// Resource names allow only lowercase letters, digits and underscores, hence the hyphen
		// swap and the lowercasing; Locale.US keeps the lowercasing independent of the device
		// language. An abbreviation of TDP looks for a drawable named tdp.
		int resID = context.getResources().getIdentifier(imageName.replace("-", "_").toLowerCase(Locale.US), "drawable", context.getPackageName());
		if (resID > 0)
			partySymbol.setImageResource(resID);
		else
			partySymbol.setImageResource(R.drawable.no_logo);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.state_results, parent, false);
		return v;
	}
}
