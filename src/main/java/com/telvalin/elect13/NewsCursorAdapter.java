/*
 * Binds each news row to a list item showing the report date, headline, state name and state
 * image. The date and headline are read through News column names while the state name and image
 * come through States names, so the cursor must carry columns from both tables. newView inflates
 * the news layout and bindView fills it from the cursor's current row.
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

public class NewsCursorAdapter extends CursorAdapter {
	
	LayoutInflater mInflater;
	
	public NewsCursorAdapter(Context context, Cursor c, int flags){
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView txtNewsDate   = (TextView)view.findViewById(R.id.text_news_date);
		ImageView imgStateImage = (ImageView)view.findViewById(R.id.state_image);
		TextView txtHeadline = (TextView)view.findViewById(R.id.text_headline);
		TextView txtStateName = (TextView)view.findViewById(R.id.text_state_name);
		
		txtNewsDate.setText(cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.News.COLUMN_NAME_DATE_OF_REPORT)));

		// getIdentifier returns 0 when the stored name has no matching drawable, and the else
		// branch then shows no_logo.
		int resID = context.getResources().getIdentifier(cursor
				.getString(cursor.getColumnIndex(ElectDatabaseSchema.States.COLUMN_NAME_STATE_IMAGE)),
				"drawable", context.getPackageName());
		if (resID > 0)
			imgStateImage.setImageResource(resID);
		else
			imgStateImage.setImageResource(R.drawable.no_logo);

		txtHeadline.setText(cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.News.COLUMN_NAME_HEADLINE)));

		txtStateName.setText(cursor
				.getString(cursor
						.getColumnIndex(ElectDatabaseSchema.States.COLUMN_NAME_STATE_NAME)));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Inflated unattached with the list as parent so the row gets the list's layout params.
		View v = mInflater.inflate(R.layout.news, parent, false);
		return v;
	}

}
