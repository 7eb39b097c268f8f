/*
 * Runs a form that creates, edits, duplicates or deletes one bill template row through the content
 * provider. onCreate builds the form and fills the spinners with fixed option lists. If an "_id"
 * extra matches a row, it loads that row and switches to update mode through is_update. The fields
 * year, month, day, categoryId, is_update and eventId are shared state that the date picker,
 * category dialog, save path and delete menu read and write. saveTemplate validates the input,
 * maps spinner labels back to stored codes, and then inserts or updates. Amounts switch between
 * the locale decimal separator on screen and "." when stored or sent to the calculator.
 */
package com.telnevex.android.billreminder.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.telnevex.android.billreminder.trail.CategoryList;
import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.SimpleCursorAdapterCategoryList;
import com.telnevex.android.billreminder.trail.Templates;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.calc.Calculator;
import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;
import com.telnevex.android.billreminder.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddTemplate extends Activity implements AdapterView.OnItemClickListener{
	private Resources resources;
	
	Button template;
	
	EditText date, categoryName, amount, description;
	/**
	 * The date chosen for the template, with month zero-based as in Calendar; updateDate shows it
	 * and saveTemplate serializes it.
	 */
	int year, month, day;
	Spinner priority, status, type, remindBefore;
	Button save, saveAndNew, cancel;
	/**
	 * Stays 0 when no category is picked, and is written as-is into the template row.
	 */
	long categoryId = 0;
	EditText eventTitle;
	Context context;
	Cursor allCategoriesCursor;
	ImageView categoryIcon, amountIcon;
	
	/**
	 * Holds the locale's decimal separator as a one-character string, used to swap between
	 * on-screen text and "." form in both directions.
	 */
	String decimalSeparator = "";
	
	/**
	 * Becomes true only when an existing template row was found; it selects update rather than
	 * insert in saveTemplate and enables the delete menu.
	 */
	boolean is_update;
	/**
	 * Row id of the loaded template, appended to the intent data URI for update and delete.
	 */
	long eventId;

	/** The android view used to present the pop up. */
	PopupWindow menuPopup;

	/** An array of strings that will be displayed in the pop up. */
	String[] popUpContents; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);	

		Intent intent = getIntent();
		// Gives later queries and ContentUris.withAppendedId a base URI when the screen is started
		// without one, such as from the save-and-new path.
		if (intent.getData() == null) {
			intent.setData(Template.CONTENT_URI);
		}

		TextView title =(TextView) findViewById(R.id.title);
		title.setText(R.string.templates);
		
		context = this;

		resources = getResources();
		
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		// Appending the char to "" turns it into a String, for example "," in a locale that uses a
		// comma.
		decimalSeparator += decimalFormatSymbols.getDecimalSeparator();
		
		Button recursiveIcon = (Button)findViewById(R.id.recursive_icon);
		Button addToList = (Button)findViewById(R.id.add);
		// The add button stays hidden in create mode; in update mode it is shown again further
		// down as the overflow menu anchor.
		addToList.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);
		
		Button style =(Button) findViewById(R.id.style);			
		// The back button appears only when the preference asks for it.
		if( Preferences.getIsShownBackButton(context))
		{
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else style.setVisibility(View.GONE);
		
		TableRow automaticallyMarkPaid = (TableRow) findViewById(R.id.automatically_mark_paid_row);
		// This row is never shown here, and saveTemplate writes no value for it.
		automaticallyMarkPaid.setVisibility(View.GONE);
		
		// Hiding the date row does not stop saveTemplate from storing year, month and day, which
		// stay at today or at the loaded date.
		if (Preferences.getIsTemplatesWithoutDate(context))
			((TableRow) findViewById(R.id.date_row)).setVisibility(View.GONE);
		
		eventTitle = (EditText) findViewById(R.id.event_title);

		date = (EditText) findViewById(R.id.event_date);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		// This label stays as it is when no category is chosen or the stored category is not
		// found.
		categoryName.setText(R.string.no_category);
		
		//-------Starting categoryListView------
		categoryName.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});
		categoryIcon.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});
		
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCalculator();
				}
			}
		);
		
		
		description = (EditText) findViewById(R.id.description);

		remindBefore = (Spinner) findViewById(R.id.remind);

		// Arraylist contains the reminder options
		ArrayList<String> remindBeforeList = new ArrayList<String>();
		// Order matters: onCreate selects by position from the stored reminder code 0 to 6, while
		// saveTemplate matches the label text, so both must follow this list.
		remindBeforeList.add(resources.getString(R.string.remind_before_no_reminder));
		remindBeforeList.add(resources.getString(R.string.remind_before_same_day));
		remindBeforeList.add(resources.getString(R.string.remind_before_one_day));
		remindBeforeList.add(resources.getString(R.string.remind_before_two_days));
		remindBeforeList.add(resources.getString(R.string.remind_before_three_days));
		remindBeforeList.add(resources.getString(R.string.remind_before_four_days));
		remindBeforeList.add(resources.getString(R.string.remind_before_five_days));

		ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, remindBeforeList);
		remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindAdapter);

		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		
		// New templates default to today; the zero-based month goes straight to DatePickerDialog,
		// which also counts months from 0.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH); // january is 0
		day = c.get(Calendar.DAY_OF_MONTH);

		priority = (Spinner) findViewById(R.id.priority);
		ArrayList<CharSequence> prio_array = new ArrayList<CharSequence>();
		prio_array.add(resources.getString(R.string.priority_high));
		prio_array.add(resources.getString(R.string.priority_normal));
		prio_array.add(resources.getString(R.string.priority_low));
		// Drop-down entries are coloured by position (0 high, 1 normal, 2 low), so this must match
		// the order of prio_array.
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item, prio_array) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) view;
				if (tv != null) {
					if (position == 0) {
						tv.setTextColor(resources.getColor(R.color.priority_high));
					} else if (position == 1) {
						tv.setTextColor(resources.getColor(R.color.priority_normal));
					} else if (position == 2) {
						tv.setTextColor(resources.getColor(R.color.priority_low));
					}
					return tv;
				}
				return view;
			}

		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priority.setAdapter(adapter);
		priority.setSelection(1);

		status = (Spinner) findViewById(R.id.task_status);
		ArrayList<CharSequence> status_array = new ArrayList<CharSequence>();
		status_array.add(resources.getString(R.string.status_unpaid));
		status_array.add(resources.getString(R.string.status_paid));

		ArrayAdapter<CharSequence> statusAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, status_array);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(statusAdapter);
		status.setSelection(0);

		type = (Spinner) findViewById(R.id.type);
		ArrayList<CharSequence> type_array = new ArrayList<CharSequence>();
		type_array.add(resources.getString(R.string.payable));
		type_array.add(resources.getString(R.string.receivable));

		ArrayAdapter<CharSequence> typeAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, type_array);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(typeAdapter);
		type.setSelection(0);

		if (intent.hasExtra("_id"))
		{
			String selection = "_id = ?";
			// The extra is read as a string and bound as the single selection argument.
			String[] selectionArgs = {String.valueOf(getIntent().getStringExtra("_id"))};
			Cursor cursor = 
					managedQuery(getIntent().getData(), Templates.PROJECTION, selection, selectionArgs, Template.DEFAULT_SORT_ORDER);
			
			// If no row matches, the screen stays in create mode with its defaults.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				eventId = cursor.getLong(cursor.getColumnIndex("_id"));
				eventTitle.setText(cursor.getString(cursor.getColumnIndex(Template.TITLE)));

				// The stored date replaces today's defaults; a later "date" extra can still
				// override it.
				DateSerializer templateDate = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Template.EVENT_DATE)));
				year = templateDate.getYear();
				month = templateDate.getMonth();
				day = templateDate.getDay();
				int prio = cursor.getInt(cursor.getColumnIndex(Template.PRIORITY_ID));
				int taskStatus =cursor.getInt(cursor.getColumnIndex(Template.STATUS));
				int taskType = cursor.getInt(cursor.getColumnIndex(Template.TYPE));

				// stored priority: 3 = high, 2 = normal, 1 = low
				if (prio == 3)
					priority.setSelection(0);
				else if (prio == 2)
					priority.setSelection(1);
				else if (prio == 1)
					priority.setSelection(2);
				else
					priority.setSelection(1);

				// stored status: 2 = unpaid, 1 = paid
				if (taskStatus == 2)
					status.setSelection(0);
				else if (taskStatus == 1)
					status.setSelection(1);
				else
					status.setSelection(0);

				// stored type: 1 = payable, 2 = receivable
				if (taskType == 1)
					type.setSelection(0);
				else if (taskType == 2)
					type.setSelection(1);
				else
					type.setSelection(0);
				
				// The category name is looked up separately; if it is missing, categoryId keeps
				// the loaded value even though the label still reads no category.
				categoryId = cursor.getLong(cursor.getColumnIndex(Template.CATEGORY_ID));			
				String selectionCategory = "_id=" + categoryId;
				
				Cursor cursorCategory = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, selectionCategory, null, Category.DEFAULT_SORT_ORDER);
				if(cursorCategory.getCount() > 0)
				{
					cursorCategory.moveToFirst();
					categoryName.setText(cursorCategory.getString(cursorCategory.getColumnIndex(Category.CATEGORY_NAME)));
				}
				// The "###.###" pattern drops trailing zeros and keeps up to three fraction
				// digits, so 12.50 shows as 12.5 and 12.3456 rounds to 12.346 when the separator
				// is ".".
				Double tempdouble = Double.valueOf(cursor.getDouble(cursor.getColumnIndex(Template.AMOUNT)));
		    	DecimalFormat df = new DecimalFormat("###.###");
		 
				String str = "" + df.format(tempdouble);
				str = str.replace(".", decimalSeparator);
				amount.setText(str);
				description.setText(cursor.getString(cursor.getColumnIndex(Template.DESCRIPTION)));

				// Codes 0 to 6 equal spinner positions; any other value leaves the spinner on its
				// default position 0.
				int iRemind = cursor.getInt(cursor.getColumnIndex(Template.REMIND_BEFORE));
				if (iRemind == 0)	
					remindBefore.setSelection(0);
				else if (iRemind == 1)
					remindBefore.setSelection(1);
				else if (iRemind == 2)
					remindBefore.setSelection(2);
				else if (iRemind == 3)
					remindBefore.setSelection(3);
				else if (iRemind == 4)
					remindBefore.setSelection(4);
				else if (iRemind == 5)
					remindBefore.setSelection(5);
				else if (iRemind == 6)
					remindBefore.setSelection(6);

				// In update mode Save becomes Update, and Save-and-new becomes Duplicate.
				save.setText(resources.getString(R.string.update));
				saveAndNew.setText(resources.getString(R.string.duplicate));
			}
		}

		//---Search for category	
		if(intent.hasExtra(Event.CATEGORY_ID))
		{
			// This runs after the template load, so a category passed in the intent overrides the
			// stored one.
			String selectionCategory = "_id=?";
			String[] selectionCategoryArgs = {String.valueOf(getIntent().getStringExtra(Event.CATEGORY_ID))};
			Cursor cursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, selectionCategory, selectionCategoryArgs, Category.DEFAULT_SORT_ORDER);
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				categoryName.setText(cursor.getString(cursor.getColumnIndex(Category.CATEGORY_NAME)));
				categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
			}
		}
		//---Search for date
		if(intent.hasExtra("date"))
		{
			// The extra must be a numeric string; Long.parseLong throws NumberFormatException
			// otherwise. It overrides both today's date and any loaded date.
			long dateInLongFormat = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer timestamp = new DateSerializer(dateInLongFormat);
			year = timestamp.getYear();
			month = timestamp.getMonth();
			day = timestamp.getDay();
		}
		
		
		// Event registration
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current fields, and its result comes back through
				// dateSetListener.
				new DatePickerDialog(context,dateSetListener, year, month,day).show();
			}
		});
		
		// Save or update the template and get back to the list
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_update)
				{
					if (updateTemplate())
						finish();
				}
				else
				{
					if (saveTemplate())
						finish();
				}
			}
		});

		saveAndNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Duplicate does not write anything: it only drops update mode and keeps the
				// loaded values, so the next Save inserts a new row instead of changing the old
				// one.
				if (is_update)
				{
					is_update = false;
					save.setText(R.string.save);
					saveAndNew.setText(R.string.saveandnew);
				}
				else if(saveTemplate())
				{
					// The screen closes and a fresh blank form opens with no extras, so it starts
					// in create mode on the default URI.
					finish();
					
					//Start new template intent
					Intent intent = new Intent(getBaseContext(), AddTemplate.class);
					startActivity(intent);
				}	
			}
		});

		// Cancel adding a template and get back to the list view
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button templates =(Button) findViewById(R.id.template);
		templates.setVisibility(View.GONE);
		
		// Show the selected date
		updateDate();
		
		//Popup for overflow menu
		if (is_update)
		{				
			// Entries use the form "label::resourceId"; menuAdapter splits on "::", and
			// onItemClick compares the id part with R.string.menu_delete.
			List<String> menuList = new ArrayList<String>();
						
			menuList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);
			
			popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);
		
			// popUpContents must be filled before this call, because menuPopup builds its adapter
			// from it.
			menuPopup = menuPopup();

			// This reuses the add button hidden earlier; the cast works because Button extends
			// TextView.
			TextView overflow =(TextView) findViewById(R.id.add);
						
			overflow.setBackgroundResource(R.drawable.ic_action_overflow);
			overflow.setVisibility(View.VISIBLE);
			
			overflow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuPopup.showAsDropDown(v, -1, 0);
				}
			});
		}

	}
	
	private void showCalculator()
	{
		// The calculator gets the current amount rewritten to "." form, for example "12,5" becomes
		// "12.5", and answers through onActivityResult with CALC_REQUEST.
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		
		if (amount.getText().toString().length() > 0)
		{
	        String str = amount.getText().toString();
	        str = str.replace(decimalSeparator, ".");
	        
			intent.putExtra(Event.AMOUNT, str);		
		}
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a calculator answer is handled; its "value" extra is taken in "." form and shown
		// with the locale separator.
		if ((requestCode == Utils.CALC_REQUEST) && (resultCode == Utils.CALC_RESPONSE))
		{
			String str = (String)data.getExtras().get("value");
        	str = str.replace(".", decimalSeparator);
        	
			amount.setText(str);
		}
	}
	
	private void updateDate() {
		String smonth = Utils.getMonthShortName(month, context);
		
		// Shows the day, short month name and year, separated by two spaces.
		String str = day + "  " + smonth + "  " +year;
		date.setText(str);
	}

	// The callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			// The picker's month is zero-based like the stored field, so it is kept as-is and the
			// date text is refreshed.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			updateDate();
		}
	};	

	/**
	 * Opens the shared list layout as a dialog of all categories; picking one sets categoryName
	 * and categoryId and then closes the dialog.
	 */
	protected void showCategoriesList()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.list_layout, (ViewGroup)findViewById(R.id.list_layout));
	    
	    // The reused list layout has an ad banner and add buttons, which are hidden in this
	    // picker.
	    AdView adBanner = (AdView) view.findViewById(R.id.adView);
		adBanner.setVisibility(View.GONE);
	    
		Button addToList = (Button)view.findViewById(R.id.add);
		Button recursiveIcon = (Button)view.findViewById(R.id.recursive_icon);
		addToList.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setView(view);
	    
	    final AlertDialog dialog = builder.create();
	    
		Button style =(Button) view.findViewById(R.id.style);			
		// When shown, the back button only cancels the dialog and leaves the current category as
		// it was.
		if( Preferences.getIsShownBackButton(context))
		{
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
		else style.setVisibility(View.GONE);
		
		final ListView list = (ListView) view.findViewById(R.id.list);
						
		String[] columnsForMapping = {Category.CATEGORY_NAME};
		// Kept in a field so the click listener can scan it; managedQuery ties the cursor's life
		// to this activity.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
				
		SimpleCursorAdapter adapter = 
			new SimpleCursorAdapterCategoryList(this, 
	    			R.layout.list_item, allCategoriesCursor, columnsForMapping, new int[] {android.R.id.text1, android.R.id.text2});
	    
		list.setAdapter(adapter);
		list.setBackgroundColor(Color.rgb(255, 255, 255));
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list.setDividerHeight(1);
	    
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	            	
            	// Walks the cursor from the first row, comparing each "_id" with the clicked row
            	// id; if none matches, nothing changes, but the dialog still closes.
            	allCategoriesCursor.moveToFirst();
				
				for (int i = 0; i < allCategoriesCursor.getCount(); i++)
				{				
					long categId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id")); 
							
					if (id == categId)
					{
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATEGORY_NAME)));
						categoryId = categId;
						break;
					}
					allCategoriesCursor.moveToNext();
				}

            	dialog.dismiss();
            }
        });
		
		//title
	    TextView title =(TextView) view.findViewById(R.id.title);
	    title.setText(R.string.category);
	    
	    // Opens the add-category screen on top while this dialog stays open.
	    Button addCategoryToList = (Button) view.findViewById(R.id.add_to_list);
	    addCategoryToList.setText(R.string.add_category);
	    addCategoryToList.setOnClickListener(new View.OnClickListener() {
               
				@Override
				public void onClick(View v) {
					Intent addCategoryIntent = new Intent(context, AddCategory.class);
					startActivity(addCategoryIntent);
				}
			});
	    
	    adapter.notifyDataSetChanged();
		dialog.show();		
	}
	
	/**
	 * Checks the title, then that the amount is not empty, then that it parses to a value above
	 * zero; on the first failure it shows a toast, returns false and writes nothing. On success it
	 * returns true.
	 */
	private boolean saveTemplate() {
		
		
		String theTitle = eventTitle.getText().toString().trim();
		if (theTitle.length() == 0) {
			Toast.makeText(context, R.string.no_event_title,Toast.LENGTH_SHORT).show();
			return false;
		}
		DateSerializer currentDate = new DateSerializer();
		
		ContentValues values = new ContentValues();
		values.put(Template.TITLE, theTitle);
    	
    	String sAmount = amount.getText().toString();
    	if (sAmount.trim().equals(""))
    	{
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
    	}
    	
        // Stores the amount as a "."-form string, for example "12,5" becomes "12.5" when the
        // separator is ",".
        String str = sAmount.replace(decimalSeparator, ".");
    	
    	//check if the amount is valid
    	try {
    		// Text that does not parse, such as "abc", throws and is caught below; zero and
    		// negative values are rejected here.
    		double amnt = Double.parseDouble(str);
    		if (amnt <= 0)
    		{
    			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
    			
    			return false;
    		}
    		values.put(Event.AMOUNT, str);
    	}
    	catch(Exception ex)
    	{
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return false;
    	}
    	
    	// The date is stored with hour and minute set to 0.
    	DateSerializer serializer = new DateSerializer(year, month, day, 0, 0);
    	values.put(Template.EVENT_DATE, serializer.getSerializedDate());
		values.put(Event.CATEGORY_ID, categoryId);
		    	
		// Matches the shown label text: high becomes 3, normal 2 and low 1, with 2 for anything
		// else, mirroring how onCreate reads them back.
		if ((priority.getSelectedItem().toString()
				.equals(resources.getString(R.string.priority_high))))
			values.put(Template.PRIORITY_ID, 3);
		else if (priority.getSelectedItem().toString()
				.equals(resources.getString(R.string.priority_normal)))
			values.put(Template.PRIORITY_ID, 2);
		else if (priority.getSelectedItem().toString()
				.equals(resources.getString(R.string.priority_low))) {
			values.put(Template.PRIORITY_ID, 1);
		} else
			values.put(Template.PRIORITY_ID, 2);

		// Unpaid becomes 2 and paid becomes 1, with unpaid as the fallback.
		if (status.getSelectedItem().toString()
				.equals(resources.getString(R.string.status_unpaid)))
			values.put(Event.STATUS, 2);
		else if (status.getSelectedItem().toString()
				.equals(resources.getString(R.string.status_paid)))
			values.put(Event.STATUS, 1);
		else
			values.put(Event.STATUS, 2);

		// Payable becomes 1 and receivable becomes 2, with payable as the fallback.
		if (type.getSelectedItem().toString()
				.equals(resources.getString(R.string.payable)))
			values.put(Event.TYPE, 1);
		else if (type.getSelectedItem().toString()
				.equals(resources.getString(R.string.receivable)))
			values.put(Event.TYPE, 2);
		else
			values.put(Event.TYPE, 1);

		// Each label maps to its list position 0 to 6, so "one day" stores 2, and no reminder
		// stores 0 as the fallback.
		if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_no_reminder)))
			values.put(Template.REMIND_BEFORE, 0);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_same_day)))
			values.put(Template.REMIND_BEFORE, 1);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_one_day)))
			values.put(Template.REMIND_BEFORE, 2);
		else if (remindBefore.getSelectedItem().toString().equals(resources.getString(R.string.remind_before_two_days)))
			values.put(Template.REMIND_BEFORE, 3);
		else if (remindBefore.getSelectedItem().toString().equals(resources.getString(R.string.remind_before_three_days)))
			values.put(Event.REMIND_BEFORE, 4);
		else if (remindBefore.getSelectedItem().toString().equals(resources.getString(R.string.remind_before_four_days)))
			values.put(Event.REMIND_BEFORE, 5);
		else if (remindBefore.getSelectedItem().toString().equals(resources.getString(R.string.remind_before_five_days)))
			values.put(Event.REMIND_BEFORE, 6);
		else
			values.put(Template.REMIND_BEFORE, 0);

		values.put(Template.DESCRIPTION, description.getText().toString().trim());
		// The created date is reset to now on every save, including updates.
		values.put(Template.CREATED_DATE, currentDate.getSerializedDate());
				
		// Updates target the intent data URI plus eventId, while inserts always go to
		// Template.CONTENT_URI.
		if (is_update)
		{
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().update(uri, values, null, null);
		}
		else
		{
			getContentResolver().insert(Template.CONTENT_URI, values);
		}
		return true;
	}
	
	
	private boolean updateTemplate() {	
		// saveTemplate already chooses between update and insert by is_update, so this only
		// forwards the call.
		return saveTemplate();
	}
	
	 /**
     * 
     * A method to create the actual popup window
     * @return The PopupWindow view
     */
    public PopupWindow menuPopup() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView menuListView = new ListView(this);

        // set our adapter and pass our pop up window contents
        menuListView.setAdapter(menuAdapter(popUpContents));

        // set the item click listener
        menuListView.setScrollingCacheEnabled(false);
        // Clicks go to this activity's onItemClick, which reads the tag set in menuAdapter.
        menuListView.setOnItemClickListener(this);

        // some other visual settings
        popupWindow.setFocusable(true);

        // The width is 160 converted through Utils.getPixelsFromDips. The height follows the
        // content.
        popupWindow.setWidth(Utils.getPixelsFromDips(160, getResources()));
        
        // The width is fixed in dips and the height follows the number of entries.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(menuListView);

        return popupWindow;
    }

    /**
     * 
     * Adapter for the data in the pop up list
     * @param menuItems The "name::value" entries to populate the pop up
     * @return list adapter
     */
    private ArrayAdapter<String> menuAdapter(String menuItems[]) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, menuItems) {

            public View getView(int position, View convertView, ViewGroup parent) {

            	// Every entry must contain "::"; the part before it is shown, and the part after
            	// it becomes the tag.
            	String[] listitems = getItem(position).split("::");  

            	String listitemName = listitems[0];
            	String listitemValue = listitems[1];
            	
                  // A new TextView is built on every call, and convertView is not reused.
                  TextView listItem = new TextView(AddTemplate.this);
                  listItem.setText(listitemName);
                  listItem.setTag(listitemValue);
                  listItem.setTextSize(20);
                  listItem.setPadding(10, 10, 10, 10);
                  listItem.setTextColor(Color.WHITE);

                  return listItem;
            }

                };

        return adapter;
    }

    /**
     * 
     * The event handler for items of the overflow pop up. Deleting removes the template and closes the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                
        // The row views are made with AddTemplate.this as context, so the cast gives back this
        // activity and the popup is closed first.
        AddTemplate activity = (AddTemplate) v.getContext();          
        Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);
        activity.menuPopup.dismiss();

        // The tag holds the resource id as text, which is parsed back and compared. This menu
        // exists only in update mode, so eventId refers to a loaded row when the delete runs.
        if (Integer.parseInt(((TextView)v).getTag().toString()) == R.string.menu_delete)
        {
        	Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
			finish();
        }

    }
	
}
