package com.telvalin.elect13;

import android.content.Context;
import android.database.Cursor;

/**
 * Binds the candidate rows of a party list, as the constituency list binds them.
 */
public class CandidatesPartyCursorAdapter extends CandidatesConstituencyCursorAdapter {

	public CandidatesPartyCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

}
