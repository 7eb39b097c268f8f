/*
 * Adapter for the category list that fills each row's title and description from the category name
 * and description columns and alternates even/odd row backgrounds. It keeps its own cursor
 * reference, which changeCursor updates so getView reads the new data.
 */
package com.telnevex.android.billreminder.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.Category;

public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter{
	private Context context;
	private Cursor cursor;
	
	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor cursor,
			String[] from, int[] to) {
		super(context,layout,cursor,from,to);
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public View getView(int rowPosition, View rowView, ViewGroup parent) {
		// Reuses a recycled row view when one is given and inflates list_item only when none is.
		if (rowView == null) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}
		TextView categoryName = (TextView) rowView.findViewById(R.id.item_title);
		TextView categoryDescription = (TextView) rowView.findViewById(R.id.description);
		
		// get the data
		cursor.moveToPosition(rowPosition);
		categoryName.setText(cursor.getString(cursor
				.getColumnIndex(Category.CATEGORY_NAME)));
		categoryDescription.setText(cursor.getString(cursor
				.getColumnIndex(Category.CATEGORY_DESCRIPTION)));
		
		// alternate the row background for even and odd rows
		if(rowPosition%2==0)
			rowView.setBackgroundResource(R.drawable.list_selector_even);
		else
			rowView.setBackgroundResource(R.drawable.list_selector_odd);
		
		return rowView;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Keeps the local field in step with the adapter's cursor; without this, getView would
		// keep reading the old one.
		this.cursor = cursor;
	}
}
