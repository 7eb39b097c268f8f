/*
 * Binds each row of an event cursor into the list_item layout. Each row shows the title, formatted
 * amount, paid status, category name, an optional date, a type colour, a priority swatch and
 * optional notes. getView builds the whole row itself from the cursor field and does not use the
 * from/to column mapping, so changeCursor must keep that field in step with the adapter's own
 * cursor. The notes preference is read once in the constructor. Each bound row runs its own
 * category lookup through the content resolver.
 */
package com.telnevex.android.billreminder.trail;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {
	Resources resources;
	private Cursor cursor;
	private Context context;
	boolean showDate;
	boolean showNotes = false;
	public SimpleCursorAdapterEventList(Context context, int layout, Cursor c,boolean showDate, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		cursor = c;		
		resources = context.getResources();
		this.showDate = showDate;
		// This is read only once, so a change to the notes preference shows only after a new
		// adapter is built.
		showNotes = Preferences.getIsShowNotes(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item, parent, false);
		}
		TextView tv = (TextView)view.findViewById(R.id.item_title);
		TextView description = (TextView)view.findViewById(R.id.description);
		TextView amount = (TextView)view.findViewById(R.id.amount);
		TextView status = (TextView)view.findViewById(R.id.status);
		TextView priority = (TextView)view.findViewById(R.id.priority_color);
		TextView notes = (TextView)view.findViewById(R.id.notes);
		// Moves the shared cursor to this row before any column is read; every read below depends
		// on this position.
		cursor.moveToPosition(position);
		String val = cursor.getString(cursor.getColumnIndex(Event.TITLE));
		tv.setText(val);		
		String sAmount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT))+"";
		amount.setText(Preferences.getFormattedCurrency(context, sAmount));
		int n_status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));		
		String s_status = null;
		int color;
		// Status 1 shows as paid. Status 2 and any other value fall back to the unpaid text and
		// colour.
		if(n_status == 2){
			s_status = resources.getString(R.string.status_unpaid);
			color = resources.getColor(R.color.unpaid);
		}else if(n_status == 1){
			s_status = resources.getString(R.string.status_paid);
			color = resources.getColor(R.color.paid);
		}
		else{
			s_status = resources.getString(R.string.status_unpaid);
			color = resources.getColor(R.color.unpaid);
		}
		status.setTextColor(color);
		status.setText(s_status);
		
		String categoryName = "";
		long categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATEGORY_ID));
		String where = "_id="+categoryId; 
		// Runs one query per bound row, filtered on the row's category id. When nothing matches,
		// the no_category string is shown instead.
		Cursor  	cCat = context.getContentResolver()
    						.query(Category.CONTENT_URI, 
				            CategoryList.PROJECTION, 
				            where, 
				            null, 
				            Category.DEFAULT_SORT_ORDER );
		if(cCat.getCount()>0){
			cCat.moveToFirst();
			categoryName = cCat.getString(cCat.getColumnIndex(Category.CATEGORY_NAME));
		}		
		else {categoryName = context.getResources().getString(R.string.no_category);
		}
		
		if (cCat != null) {
			cCat.close();
		}
		
		String date = "";
		if (showDate) {			
			DateSerializer ds = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
			int year = ds.getYear();
			int month = ds.getMonth();
			int day = ds.getDay();
			// One is added to the month before formatting, the same way the overview adapter
			// formats its stored months.
			date = Preferences.getFormattedDate(context, year, month + 1, day) + "  ";

		}			
		 	n_status = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
		 	s_status = null;

			 // 1 = payable, 2 = receivable
			 if(n_status == 1){
				 s_status = resources.getString(R.string.payable);
				 description.setTextColor(context.getResources().getColor(R.color.payable));					 
			 }
			 else if(n_status == 2){
				 s_status = resources.getString(R.string.receivable);
				 description.setTextColor(context.getResources().getColor(R.color.receivable));
			 }
			// The description line is the optional date followed by the category name. Its colour
			// follows the type: 1 payable, 2 receivable. Any other type keeps whatever colour the
			// recycled view already had.
			description.setText(date+categoryName);	
		 
		 
		int pPriority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID)); 
		int col;
		// Priority 3 is high, 2 is normal and 1 is low; any other id also falls back to the normal
		// colour.
		if(pPriority==3){
			col = resources.getColor(R.color.priority_high);
		}else if(pPriority==2){
			col = resources.getColor(R.color.priority_normal);
		}else if(pPriority==1){
			col = resources.getColor(R.color.priority_low);
		}else{
			col = resources.getColor(R.color.priority_normal);
		}
		priority.setBackgroundColor(col);
		priority.setText(" ");
		if(showNotes){
			notes.setText(cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION)));
			notes.setVisibility(View.VISIBLE);
		}else{
			notes.setVisibility(View.GONE);
		}
		// Even and odd positions get different selector backgrounds so that the rows alternate.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.list_selector_even);			
		} else {
			view.setBackgroundResource(R.drawable.list_selector_odd);
		}
		// The tag holds the row's title, for whoever reads the view back later.
		view.setTag(val);		
		return view;
	}
	@Override
	public void changeCursor(Cursor cursor) {
		// The field must be updated as well, because getView reads rows straight from it. Without
		// this, the list would keep reading the old cursor.
		super.changeCursor(cursor);		
		this.cursor = cursor;		
	}		
}
