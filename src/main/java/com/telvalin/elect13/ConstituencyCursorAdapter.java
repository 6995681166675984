/*
 * Binds constituency result rows to list items that show party abbreviation, candidate name, votes
 * and a party symbol. newView inflates fragment_constituency_all for each new row, and bindView
 * fills it from the cursor's current row. The symbol drawable is found by name from the party
 * abbreviation each time a row is bound.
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

public class ConstituencyCursorAdapter extends CursorAdapter {
    LayoutInflater mInflater;

    public ConstituencyCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get references to the views
        TextView txtPartyName = (TextView) view.findViewById(R.id.text_party_name_2);
        TextView txtCandidateName = (TextView) view.findViewById(R.id.text_candidate_name_2);
        TextView txtVotes = (TextView) view.findViewById(R.id.text_votes_2);
        ImageView partySymbolConstituency = (ImageView) view.findViewById(R.id.party_symbol_constituency);

        // extract properties from cursor
        txtPartyName.setText(cursor.getString(cursor.getColumnIndex("party_abbreviation")));
        txtCandidateName.setText(cursor.getString(cursor.getColumnIndex("candidate_name")));
        // votes is read as a string, so it shows as stored, with no number formatting.
        txtVotes.setText(cursor.getString(cursor.getColumnIndex("votes")));
        
        String imageName = cursor.getString(cursor.getColumnIndex("party_abbreviation"));
        // Resource names allow only lowercase letters, digits and underscores, so "ABC-D" becomes
        // "abc_d". Locale.US keeps lowercasing the same on every device locale, and a missing
        // drawable gives 0, which selects no_logo.
        int resID = context.getResources().getIdentifier(imageName.replace("-", "_").toLowerCase(Locale.US), "drawable", context.getPackageName());
        if ( resID > 0 ) {
            partySymbolConstituency.setImageResource(resID);
        } else {
            partySymbolConstituency.setImageResource(R.drawable.no_logo);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View v = mInflater.inflate(R.layout.fragment_constituency_all, parent, false);
        return v;
    }
}
