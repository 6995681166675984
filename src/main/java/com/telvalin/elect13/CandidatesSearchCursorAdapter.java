/*
 * Binds rows of a stats cursor to list items. newView inflates the stats row layout, and bindView
 * fills its image and two text views from the cursor's current row. The state_image column names a
 * drawable, which is looked up by name each time a row is bound.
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

public class CandidatesSearchCursorAdapter extends CursorAdapter {
    LayoutInflater mInflater;

    public CandidatesSearchCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get references to the views
        ImageView imgStateImage = (ImageView) view.findViewById(R.id.state_image);
        TextView txtHeadline = (TextView) view.findViewById(R.id.text_headline);
        TextView txtStateName = (TextView) view.findViewById(R.id.text_state_name);

        // extract properties from cursor
        int resID = context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("state_image")), "drawable", context.getPackageName());
        if ( resID > 0 ) {
            imgStateImage.setImageResource(resID);
        } else {
            imgStateImage.setImageResource(R.drawable.no_logo);
        }
        txtHeadline.setText(cursor.getString(cursor.getColumnIndex("headline")));
        txtStateName.setText(cursor.getString(cursor.getColumnIndex("state_name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the returned row itself; parent is
        // passed only so the layout's params are applied.
        final View v = mInflater.inflate(R.layout.stats, parent, false);
        return v;
    }
}
