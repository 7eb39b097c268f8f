/*
 * Lets the user create, edit or duplicate one bill event and writes it through the content
 * resolver at the intent's data URI, which falls back to Event.CONTENT_URI. onCreate builds the
 * form and then fills it in layers: first an event loaded from the "_id" extra, then a "date"
 * extra, then a category-id extra, with each later layer overriding the earlier ones. The fields
 * day, month, year, categoryId, eventId and is_update are shared state. The date picker, the
 * category and template dialogs and the calculator result write them, and saveEvent reads them to
 * build the stored row. Every successful save, update or delete broadcasts a widget refresh, and
 * each pause runs the auto-pay pass in Utils.
 */
package com.telnevex.android.billreminder.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telnevex.android.billreminder.trail.CalendarStyle;
import com.telnevex.android.billreminder.trail.CategoryList;
import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.SimpleCursorAdapterCategoryList;
import com.telnevex.android.billreminder.trail.SimpleCursorAdapterEventList;
import com.telnevex.android.billreminder.trail.Templates;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.WidgetProvider;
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

/**
 * The activity also serves as the item-click listener of its own overflow popup list, which is why
 * it implements OnItemClickListener; the category and template dialogs register their own
 * anonymous listeners instead.
 */
public class AddEvent extends Activity implements OnItemClickListener{
	/**
	 * Spinner selections are positions whose meaning follows the order in which onCreate adds the
	 * items; saveEvent turns them back into stored codes by matching the selected text against the
	 * same string resources.
	 */
	Spinner priority, status, remindBefore, automaticallyMarkPaid, type;
	Button save, saveAndNew, cancel, template;
	EditText eventTitle, date, categoryName, amount, description, phoneNumber;
	ImageView categoryIcon, amountIcon;
	/**
	 * The selected event date. month is zero-based, as Calendar and DatePickerDialog supply it,
	 * and the picker, a loaded event and a chosen template each change all three together.
	 */
	int day, month, year;
	Context context;
	private Resources resources;
	/**
	 * eventId only matters when is_update is true, where it builds the row URI for update and
	 * delete. categoryId 0 is the no-category default that goes with the R.string.no_category
	 * label until a category is picked.
	 */
	long eventId, categoryId = 0;
	/**
	 * These cursors are kept in fields so the dialogs' item-click listeners can rescan them for
	 * the row whose _id matches the clicked id.
	 */
	Cursor allCategoriesCursor, templateCursor;
	/**
	 * Set once an existing event has been loaded. It switches saving between update and insert,
	 * turns the second button into duplicate, and makes the delete and share actions available.
	 */
	boolean is_update;
	/**
	 * Holds the default locale's decimal separator as a one-character string. It converts between
	 * the text the user sees and the dot form that Double.parseDouble and the calculator use.
	 */
	String decimalSeparator = "";
	
	/**
	 * The overflow popup and its entries are built only in update mode; both stay null for a new
	 * event.
	 */
	PopupWindow menuPopup;
	String[] popUpContents;
	
	/**
	 * Builds the form with its defaults: today's date, a same-day reminder, normal priority,
	 * unpaid, payable and no auto-pay. It then applies the intent extras in a fixed order so that
	 * a later extra wins over an earlier one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);
		
		// Get the intent
		Intent intent = getIntent();
		// A missing data URI is replaced by the event table URI, so the later row query, update
		// and delete can append an id to getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		// Show title
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.event);
		
		// Resources and context
		context = this;
		resources = getResources();
		
		// Decimal Separator
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// Appending the char to the string field makes it a one-character string that
		// String.replace can use in both directions.
		char separator = symbols.getDecimalSeparator();
		decimalSeparator += separator;

		// Header
		Button add = (Button) findViewById(R.id.add);
		// This screen reuses a shared header layout. Its add and recursive buttons are hidden
		// here, and in update mode the add button is later turned into the overflow menu trigger.
		Button recursive_icon = (Button) findViewById(R.id.recursive_icon);
		add.setVisibility(View.GONE);
		recursive_icon.setVisibility(View.GONE);

		Button back_button = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference asks for it, and then it simply
		// finishes this activity.
		if (Preferences.getIsShownBackButton(context)) {
			back_button.setBackgroundResource(R.drawable.back);
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back_button.setVisibility(View.GONE);
		}
		
		TableRow phone_number_row = (TableRow)findViewById(R.id.phone_number_row);
		phone_number_row.setVisibility(View.VISIBLE);
		
		eventTitle = (EditText) findViewById(R.id.event_title);
		date = (EditText) findViewById(R.id.event_date);
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		categoryName.setText(R.string.no_category);
		// The category name field and the category icon both open the same category picker dialog.
		categoryName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Show the categories list
				showCategoriesList();
			}
		});
		categoryIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Show the categories list
				showCategoriesList();
			}
		});
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		// Tapping the amount icon opens the calculator, and onActivityResult writes its answer
		// back into the amount field.
		amountIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCalculator();
			}
		});
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		ImageView phoneIcon = (ImageView) findViewById(R.id.phone_icon);
		phoneIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a non-blank number is dialled. It is trimmed and URI-encoded into a tel:
				// URI so that characters such as # survive, and a failure to start a dialer ends
				// in a toast instead of a crash.
				if (phoneNumber.getText().toString().trim().length() > 0) {
					try {
						Intent in = new Intent(Intent.ACTION_DIAL);
						in.setData(Uri.parse("tel:" + Uri.encode(phoneNumber.getText().toString().trim())));
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
						} catch (Exception e) {
							Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
						}
				}
			}
		});
		description = (EditText) findViewById(R.id.description);
		remindBefore = (Spinner) findViewById(R.id.remind);
		// The list order is a contract: positions 0 to 6 equal the REMIND_BEFORE codes 0 to 6 that
		// saveEvent writes, where 0 is no reminder and 1 is the same day. Position 1 is the
		// default.
		ArrayList<String> remindBeforeList = new ArrayList<String>();
		remindBeforeList.add(resources.getString(R.string.remind_before_no_reminder));
		remindBeforeList.add(resources.getString(R.string.remind_before_same_day));
		remindBeforeList.add(resources.getString(R.string.remind_before_one_day));
		remindBeforeList.add(resources.getString(R.string.remind_before_two_days));
		remindBeforeList.add(resources.getString(R.string.remind_before_three_days));
		remindBeforeList.add(resources.getString(R.string.remind_before_four_days));
		remindBeforeList.add(resources.getString(R.string.remind_before_five_days));
		ArrayAdapter<String> remindBeforeAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, remindBeforeList);
		remindBeforeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindBeforeAdapter);
		remindBefore.setSelection(1);
		
		automaticallyMarkPaid = (Spinner) findViewById(R.id.automatically_mark_paid);
		// Position 0 means no and position 1 means yes, matching the IS_AUTO_PAY values 0 and 1
		// used when loading and saving.
		ArrayList<String> automaticallyMarkPaidList = new ArrayList<String>();
		automaticallyMarkPaidList.add(resources.getString(R.string.mark_paid_no));
		automaticallyMarkPaidList.add(resources.getString(R.string.mark_paid_yes));
		ArrayAdapter<String> automaticallyMarkPaidAdaptor = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, automaticallyMarkPaidList);
		automaticallyMarkPaidAdaptor
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		automaticallyMarkPaid.setAdapter(automaticallyMarkPaidAdaptor);
		automaticallyMarkPaid.setSelection(0);
		
		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);
		// Get today's date from system
		Calendar calendar = Calendar.getInstance();
		// Today's date is the default until a loaded event, a "date" extra, the picker or a
		// template replaces it.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		priority = (Spinner) findViewById(R.id.priority);
		// The order high, normal, low means positions 0, 1 and 2 correspond to the stored priority
		// codes 3, 2 and 1.
		ArrayList<String> priorityList = new ArrayList<String>();
		priorityList.add(resources.getString(R.string.priority_high));
		priorityList.add(resources.getString(R.string.priority_normal));
		priorityList.add(resources.getString(R.string.priority_low));
		ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, priorityList) {
			// Colors each drop-down row by its position. The cast relies on the platform's
			// simple_spinner_dropdown_item layout having a CheckedTextView as its root view.
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) view;        
				if (tv != null) {
					if (position == 0) {
						// Set the hight priority text color
						tv.setTextColor(resources.getColor(R.color.priority_high));
					} else if (position == 1) {
						// Set the normal priority text color
						tv.setTextColor(resources.getColor(R.color.priority_normal));
					} else if (position == 2) {
						// Set the low priority text color
						tv.setTextColor(resources.getColor(R.color.priority_low));
					} 
				}
				return tv;
		    }
		};
		priorityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priority.setAdapter(priorityAdapter);
		priority.setSelection(1);

		status = (Spinner) findViewById(R.id.task_status);
		ArrayList<String> statusList = new ArrayList<String>();
		// Position 0 is unpaid and position 1 is paid, matching the stored status codes 2 and 1.
		statusList.add(resources.getString(R.string.status_unpaid));
		statusList.add(resources.getString(R.string.status_paid));
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statusList);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(statusAdapter);
		status.setSelection(0);
		
		type = (Spinner) findViewById(R.id.type);
		// Position 0 is payable and position 1 is receivable, matching the stored type codes 1 and
		// 2.
		ArrayList<String> typeList = new ArrayList<String>();
		typeList.add(resources.getString(R.string.payable));
		typeList.add(resources.getString(R.string.receivable));
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(typeAdapter);
		type.setSelection(0);

		// initialize with existing data if available
		if (intent.hasExtra("_id")) {
		    // The "_id" extra arrives as a string and is bound as a selection argument. If no row
		    // matches, the form stays in insert mode with its defaults.
		    final String SELECTION = "_id = ?";
		    final String[] SELECTION_ARGS = new String[] { getIntent().getStringExtra("_id") };
		    
		    // Query the event by id
		    Cursor c = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION, SELECTION, SELECTION_ARGS, Event.DEFAULT_SORT_ORDER);
            if (c.getCount() > 0) {
                c.moveToFirst();
                // is_update is set before any field is filled. The button relabelling at the end
                // of this block and the overflow menu built later in onCreate both depend on it.
                is_update = true;
                eventId = c.getLong(c.getColumnIndex("_id"));
                eventTitle.setText(c.getString(c.getColumnIndex(Event.TITLE)));
                // The stored date is a serialized long that DateSerializer splits into year, month
                // and day, replacing today's date.
                DateSerializer e_Date = new DateSerializer(c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
    			year  = e_Date.getYear();
    			month = e_Date.getMonth();
    			day   = e_Date.getDay();
    			// Get priority, status and type
	            int priority_id = c.getInt(c.getColumnIndex(Event.PRIORITY_ID));
	            // Stored codes map to spinner positions. Priority runs in reverse: 3 gives 0
	            // (high), 2 gives 1, 1 gives 2, and any other value gives normal. Status 2
	            // (unpaid) gives 0 and 1 (paid) gives 1. Type 1 (payable) gives 0 and 2
	            // (receivable) gives 1, and other values fall back to position 0.
	            int status_id = c.getInt(c.getColumnIndex(Event.STATUS));
	            int type_id = c.getInt(c.getColumnIndex(Event.TYPE));
	            // Set the priority
	            if (priority_id == 3) {
	            	priority.setSelection(0);
	            } else if (priority_id == 2) {
	            	priority.setSelection(1);
	            } else if (priority_id == 1) {
	            	priority.setSelection(2);
	            } else {
	            	priority.setSelection(1);
	            }
	            // Set the status
	            if (status_id == 2) {
	            	status.setSelection(0);
	            } else if (status_id == 1) {
	            	status.setSelection(1);
	            } else {
	            	status.setSelection(0);
	            }
	            // Set the type
	            if (type_id == 1) {
	            	type.setSelection(0);
	            } else if (type_id == 2) {
	            	type.setSelection(1);
	            } else {
	            	type.setSelection(0);
	            }
	            // The category label is looked up separately. If that category row no longer
	            // exists, categoryId keeps the stored id while the label stays at no_category.
	            categoryId = c.getLong(c.getColumnIndex(Event.CATEGORY_ID));
	            // Get the category name
	            final String SELECTION_CATEGORY = "_id=" +  categoryId;
				Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, 
						SELECTION_CATEGORY, null, Category.DEFAULT_SORT_ORDER);
				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					// Get category name
					String categoryname = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATEGORY_NAME));
			    	categoryName.setText(categoryname);
				}
				double amount_d = c.getDouble(c.getColumnIndex(Event.AMOUNT));
				// Formats the amount with at most three fraction digits and no grouping, then
				// swaps any dot for the locale separator. For example, 12.5 gives "12.5", 40.0
				// gives "40", and 3.14159 gives "3.142" under DecimalFormat's default half-even
				// rounding.
				DecimalFormat precision = new DecimalFormat("###.###");
				String total_string = "" + precision.format(amount_d);
				total_string = total_string.replace(".", decimalSeparator);
                amount.setText(total_string);
                phoneNumber.setText(c.getString(c.getColumnIndex(Event.PHONE_NUMBER)));
                description.setText(c.getString(c.getColumnIndex(Event.DESCRIPTION)));
                // Select the remind before and is remind status
                int is_remind_i = c.getInt(c.getColumnIndex(Event.REMIND_BEFORE));
                // A stored REMIND_BEFORE of 0 depends on IS_REMIND: a value of 1 selects the
                // same-day entry, otherwise no reminder is selected. Codes 1 to 6 select the
                // matching position, and any other value leaves the default same-day selection.
                if (is_remind_i == 0) {
                	int remind_b = c.getInt(c.getColumnIndex(Event.IS_REMIND));
                	if (remind_b == 1) {
                		remindBefore.setSelection(1);
                	} else {
                		remindBefore.setSelection(0);
                	}
                } else if (is_remind_i == 1) {
                	remindBefore.setSelection(1);
                } else if (is_remind_i == 2) {
                	remindBefore.setSelection(2);
                } else if (is_remind_i == 3) {
                	remindBefore.setSelection(3);
                } else if (is_remind_i == 4) {
                	remindBefore.setSelection(4);
                } else if (is_remind_i == 5) {
                	remindBefore.setSelection(5);
                } else if (is_remind_i == 6) {
                	remindBefore.setSelection(6);
                }
                // Select the automatically mark paid status
                int isAutoPay = c.getInt(c.getColumnIndex(Event.IS_AUTO_PAY));
                // Only an IS_AUTO_PAY of exactly 1 selects yes; every other value shows no.
                if (isAutoPay == 1) {
                	automaticallyMarkPaid.setSelection(1);
                } else {
                	automaticallyMarkPaid.setSelection(0);
                }
                // Change the add button name to update
                save.setText(resources.getString(R.string.update));
                // Change the save and new button name to duplicate
                saveAndNew.setText(resources.getString(R.string.duplicate));
            }
		}
		
		// Extract the event date from intent
	    if (intent.hasExtra("date")) {
	    	// A "date" extra, a serialized long in string form, overrides both today's date and a
	    	// loaded event's date. Long.parseLong requires it to be a plain decimal number.
	    	String _date = getIntent().getStringExtra("date");
	    	DateSerializer dateS = new DateSerializer(Long.parseLong(_date));
	    	// Get the month, day, and year
	    	year  = dateS.getYear();
			month = dateS.getMonth();
			day   = dateS.getDay();
	    }
	    
	    // Extract the category id from intent
	    if (intent.hasExtra(Event.CATEGORY_ID)) {
	    	// A category-id extra preselects that category and overrides a loaded event's
	    	// category. An id with no matching row leaves the current choice unchanged.
	    	final String SELECTION = "_id=?";
	    	final String[] SELECTION_ARGS = new String[] { getIntent().getStringExtra(Event.CATEGORY_ID) };
			// Query the category by id
			Cursor c = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, 
					SELECTION, SELECTION_ARGS, Category.DEFAULT_SORT_ORDER);
			if (c.getCount() > 0) {
				c.moveToFirst();
				// Get category name
				String categoryname = c.getString(c.getColumnIndex(Category.CATEGORY_NAME));
		    	categoryName.setText(categoryname);
		    	categoryId = c.getLong(c.getColumnIndex("_id"));
			}
	    }

		date.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker opens on the current field values and reports the new date through
				// dateSetListener.
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
			}
		});
		
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both branches reach saveEvent, which itself decides between insert and update
				// from is_update. The activity finishes only when validation passes, so a rejected
				// form keeps the user's input.
				if (is_update) {
					if (updateEvent()) {
						finish();
					}
				} else {
					if (saveEvent()) {
						finish();
					} 
				}
			}
		});
		
		saveAndNew.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// In update mode this button means duplicate. It only switches to insert mode and
				// relabels the buttons, so the next save inserts the current fields as a new row
				// and leaves the loaded row unchanged. eventId keeps its value, but an insert does
				// not use it.
				if (is_update) {
					is_update = false;
					// Change the add button name to add
					save.setText(R.string.save);
					// Change the update and new button name to add and new
					saveAndNew.setText(R.string.saveandnew);
				} else {
					// In insert mode the button saves, closes this screen and reopens a fresh
					// form. The new intent carries no extras, so all defaults apply again.
					if (saveEvent()) {
						// Close this activity
						finish();
						// Show again the add event activity
						Intent addEventIntent = new Intent(getBaseContext(), AddEvent.class);
						startActivity(addEventIntent);
					} 
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		template.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Get all templates from a database table
				showTemplatesList();
			}
		});
		
		// Display current date
		updateDate();
		
		// popUpContents must be filled before menuPopup runs, because menuPopup builds its adapter
		// from that array.
		if (is_update) {
			List<String> theList = new ArrayList<String>();
			// Each entry is encoded as "label::stringResourceId". menuAdapter splits it apart and
			// onItemClick compares the id with R.string values, so a label containing "::" would
			// break the split.
			theList.add(getString(R.string.menu_share)+"::"+R.string.menu_share);
			theList.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);
			popUpContents = new String[theList.size()];
			theList.toArray(popUpContents);
			
			menuPopup = menuPopup();
			// Overflow menu button
			TextView overflow = (TextView) findViewById(R.id.add);
			overflow.setBackgroundResource(R.drawable.ic_action_overflow);
			overflow.setVisibility(View.VISIBLE);
			overflow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// The header's add button serves as the overflow trigger, and the popup drops
					// below it shifted one pixel to the left.
					menuPopup.showAsDropDown(v, -1, 0);
				}
			});
		}
	}
	
	/**
	 * Opens the calculator for a result. The current amount is passed with a dot separator so the
	 * calculator can parse it, and an empty field sends no amount at all.
	 */
	private void showCalculator() {
		Intent calculatorIntent = new Intent(context, Calculator.class);
		calculatorIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0) {
			calculatorIntent.putExtra(Event.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		}
		startActivityForResult(calculatorIntent, Utils.CALC_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a CALC_RESPONSE to CALC_REQUEST is applied. The "value" extra comes back in dot
	    // form and is converted to the locale separator for display.
	    if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
	    	String returnedAmount = (String) data.getExtras().get("value");
	    	amount.setText(returnedAmount.replace(".", decimalSeparator));
	    }
	}

	/**
	 * Shows the date as the day, the short month name and the year, separated by two spaces; day 7
	 * gives "7  <short month>  <year>". month is passed zero-based.
	 */
	private void updateDate() {
		String mon = Utils.getMonthShortName(month, context);
		String dateString  = day + "  " + mon + "  " + year;
		date.setText(dateString);
	}
	
	/**
	 * The callback's parameters shadow the fields, so the assignments go through AddEvent.this
	 * before updateDate refreshes the text.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			AddEvent.this.year = year;
			AddEvent.this.month = month;
			AddEvent.this.day = day;
			updateDate();
		}
	};
	
	/**
	 * Shows all categories in a dialog built from the shared list layout, with its ad and header
	 * buttons hidden. Picking a row sets categoryName and categoryId, and the add button opens
	 * AddCategory.
	 */
	protected void showCategoriesList() {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = layoutInflater.inflate(R.layout.list_layout, (ViewGroup)findViewById(R.id.list_layout));	
		AdView mAdView = (AdView)viewLayout.findViewById(R.id.adView);
		// The ad view in the reused list layout stays hidden inside this dialog.
		mAdView.setVisibility(View.GONE);
		
		// Header
		Button add = (Button) viewLayout.findViewById(R.id.add);
		Button recursive_icon = (Button) viewLayout.findViewById(R.id.recursive_icon);
		Button back_button = (Button) viewLayout.findViewById(R.id.style);
		// hide the add, recursive and style buttons
		add.setVisibility(View.GONE);
		back_button.setVisibility(View.GONE);
		recursive_icon.setVisibility(View.GONE);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(viewLayout);
		final Dialog alertDialog = dialog.create();
		
		// The back button was hidden above. It is fetched again and shown only when the preference
		// asks for it, and then it cancels the dialog.
		back_button = (Button) viewLayout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back_button.setBackgroundResource(R.drawable.back);
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
		} else {
			back_button.setVisibility(View.GONE);
		}
		
		ListView categoriesList = (ListView) viewLayout.findViewById(R.id.list);
		
		String[] from = new String[] { Category.CATEGORY_NAME };
		// The cursor goes into a field because the click listener below walks it again;
		// moveToFirst puts it on the first row before the adapter uses it.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, 
				allCategoriesCursor, from, new int[] { android.R.id.text1, android.R.id.text2 });
		categoriesList.setAdapter(adapter);
		
		categoriesList.setBackgroundColor(Color.rgb(255, 255, 255));
		categoriesList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		categoriesList.setDividerHeight(1);
		categoriesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {	
				// The id argument is the clicked row's _id as reported by the cursor adapter. The
				// listener walks the cursor from the start until it finds that _id. With no match
				// nothing changes, and the dialog closes either way.
				allCategoriesCursor.moveToFirst();
				int i = 0;
				while (i < allCategoriesCursor.getCount()) {
					long currentId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
					
					if (id == currentId) {
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATEGORY_NAME)));
						categoryId = currentId;
			            break;
					}
					allCategoriesCursor.moveToNext();
					i++;
				}
				alertDialog.dismiss();
			}
		});

		TextView title = (TextView) viewLayout.findViewById(R.id.title);
		title.setText(R.string.category);
		
		// Set the add to list button text
		Button add_to_list = (Button) viewLayout.findViewById(R.id.add_to_list);
		add_to_list.setText(R.string.add_category);
		// Starts AddCategory on top of this screen without dismissing the dialog and without
		// selecting the new category.
		add_to_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show the add category activity
				Intent addCategoryIntent = new Intent(context, AddCategory.class);
				startActivity(addCategoryIntent);
			}
		});
		adapter.notifyDataSetChanged();
		alertDialog.show();
	}
	
	/**
	 * Shows the saved templates in the same dialog layout. Picking one copies its title, optional
	 * date, priority, status, type, category, description, amount and reminder into the form. The
	 * phone number and auto-pay choice are left as they were, and insert or update mode does not
	 * change.
	 */
	private void showTemplatesList() {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = layoutInflater.inflate(R.layout.list_layout, (ViewGroup)findViewById(R.id.list_layout));		
		AdView mAdView = (AdView)viewLayout.findViewById(R.id.adView);
		mAdView.setVisibility(View.GONE);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(viewLayout);
		final Dialog alertDialog = dialog.create();

		// Header
		Button add = (Button) viewLayout.findViewById(R.id.add);
		Button recursive_icon = (Button) viewLayout.findViewById(R.id.recursive_icon);
		// hide the add and recursive buttons
		add.setVisibility(View.GONE);
		recursive_icon.setVisibility(View.GONE);
		
		Button back_button = (Button) viewLayout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back_button.setBackgroundResource(R.drawable.back);
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
		} else {
			back_button.setVisibility(View.GONE);
		}
		
		ListView categoriesList = (ListView) viewLayout.findViewById(R.id.list);
		
		String[] from = new String[] { Template.TITLE };
		templateCursor = managedQuery(Template.CONTENT_URI, Templates.PROJECTION, null, null, Template.DEFAULT_SORT_ORDER);
		templateCursor.moveToFirst();
		// inverse of the templates date preference
        final boolean _show_date = !Preferences.getIsTemplatesWithoutDate(context);
		// _show_date is the inverse of the templates-without-date preference. It controls both
		// whether the list shows dates and whether choosing a template changes the form's date.
		SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, 
				templateCursor, _show_date, from, new int[] { android.R.id.text1, android.R.id.text2 });
		categoriesList.setAdapter(adapter);
		
		categoriesList.setBackgroundColor(Color.rgb(255, 255, 255));
		categoriesList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		categoriesList.setDividerHeight(1);
		categoriesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {	
				// Uses the same scan as the category dialog: it walks templateCursor from the
				// first row until the _id equals the clicked id.
				templateCursor.moveToFirst();
				int i = 0;
				while (i < templateCursor.getCount()) {
					long currentId = templateCursor.getLong(templateCursor.getColumnIndex("_id"));
					
					if (id == currentId) {
						eventTitle.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.TITLE)));
						
						if (_show_date) {
							DateSerializer e_Date = new DateSerializer(templateCursor.getLong(templateCursor.getColumnIndex(Event.EVENT_DATE)));
			    			year  = e_Date.getYear();
			    			month = e_Date.getMonth();
			    			day   = e_Date.getDay();
						}
						// Get priority, status and type
			            int priority_id = templateCursor.getInt(templateCursor.getColumnIndex(Event.PRIORITY_ID));
			            int status_id = templateCursor.getInt(templateCursor.getColumnIndex(Event.STATUS));
			            int type_id = templateCursor.getInt(templateCursor.getColumnIndex(Event.TYPE));
			            // Set the priority
			            if (priority_id == 3) {
			            	priority.setSelection(0);
			            } else if (priority_id == 2) {
			            	priority.setSelection(1);
			            } else if (priority_id == 1) {
			            	priority.setSelection(2);
			            } else {
			            	priority.setSelection(1);
			            }
			            // Set the status
			            if (status_id == 2) {
			            	status.setSelection(0);
			            } else if (status_id == 1) {
			            	status.setSelection(1);
			            } else {
			            	status.setSelection(0);
			            }
			            // Set the type
			            if (type_id == 1) {
			            	type.setSelection(0);
			            } else if (type_id == 2) {
			            	type.setSelection(1);
			            } else {
			            	type.setSelection(0);
			            }
			            // A found category row also resets categoryId from that row. If the
			            // category is missing, categoryId keeps the template's stored id while the
			            // label keeps its previous text.
			            categoryId = templateCursor.getLong(templateCursor.getColumnIndex(Template.CATEGORY_ID));
			            // Get the category name
			            final String SELECTION_CATEGORY = "_id=" +  categoryId;
						Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, 
								SELECTION_CATEGORY, null, Category.DEFAULT_SORT_ORDER);
						if (categoryCursor.getCount() > 0) {
							categoryCursor.moveToFirst();
							// Get category name
							String categoryname = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATEGORY_NAME));
					    	categoryName.setText(categoryname);
					    	categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
						}
						description.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.DESCRIPTION)));
						// The amount goes through the same three-fraction-digit formatting and
						// separator swap as a loaded event.
						double amount_d = templateCursor.getDouble(templateCursor.getColumnIndex(Template.AMOUNT));
						DecimalFormat precision = new DecimalFormat("###.###");
						String total_string = "" + precision.format(amount_d);
						total_string = total_string.replace(".", decimalSeparator);
		                amount.setText(total_string);
		                // Select the remind before and is remind status
		                int is_remind_i = templateCursor.getInt(templateCursor.getColumnIndex(Template.REMIND_BEFORE));
		                // Template REMIND_BEFORE codes 0 to 6 map straight to positions 0 to 6,
		                // with no IS_REMIND check as there is when loading an event. Other values
		                // keep the current selection.
		                if (is_remind_i == 0) {
	                		remindBefore.setSelection(0);
		                } else if (is_remind_i == 1) {
		                	remindBefore.setSelection(1);
		                } else if (is_remind_i == 2) {
		                	remindBefore.setSelection(2);
		                } else if (is_remind_i == 3) {
		                	remindBefore.setSelection(3);
		                } else if (is_remind_i == 4) {
		                	remindBefore.setSelection(4);
		                } else if (is_remind_i == 5) {
		                	remindBefore.setSelection(5);
		                } else if (is_remind_i == 6) {
		                	remindBefore.setSelection(6);
		                }
						// Update the date on UI
			    		updateDate();
						// updateDate has already run before this break, even when the date was not
						// copied; in that case it just rewrites the current date.
						break;
					}
					templateCursor.moveToNext();
					i++;
				}
				alertDialog.dismiss();
			}
		});

		TextView title = (TextView) viewLayout.findViewById(R.id.title);
		title.setText(R.string.templates);
		
		// Set the add to list button text
		Button add_to_list = (Button) viewLayout.findViewById(R.id.add_to_list);
		add_to_list.setText(R.string.add_template);
		// Starts AddTemplate on top of this screen and leaves the dialog open.
		add_to_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show the add template activity
				Intent addTemplateIntent = new Intent(context, AddTemplate.class);
				startActivity(addTemplateIntent);
			}
		});
		adapter.notifyDataSetChanged();
		alertDialog.show();
	}
	
	/**
	 * Validates the form, turns the selections into stored codes and inserts or updates one row.
	 * It returns false after a toast when the title is blank or the amount is blank, unparsable or
	 * not above zero, and returns true otherwise.
	 */
	private boolean saveEvent() {
		String subject = eventTitle.getText().toString().trim();
		if (subject.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
			return false;
		}
		DateSerializer createDate = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Event.TITLE, subject); 
		String amount_d = amount.getText().toString();
		// The amount is parsed after the locale separator is swapped for a dot, so in a comma
		// locale "12,50" becomes "12.50" and parses to 12.5. Text such as "1,2,3" becomes "1.2.3",
		// fails to parse and is rejected with invalid_amount, as is any value of 0 or below.
		if (amount_d.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			amount_d = amount_d.replace(decimalSeparator, ".");
			try {
				double amount_d_double = Double.parseDouble(amount_d);
				if (amount_d_double <= 0) {
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				} else {
					// The dot-form text is stored, not the parsed double.
					values.put(Event.AMOUNT, amount_d);
				}
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// DateSerializer builds the serialized long from the selected year, month and day plus two
		// zero arguments. The same value feeds EVENT_DATE and the reminder-date calculation below.
		DateSerializer e_Date = new DateSerializer(year, month, day, 0 , 0);
		values.put(Event.EVENT_DATE, e_Date.getSerializedDate());
		values.put(Event.CATEGORY_ID, categoryId);
		// Codes come from matching the selected text against string resources in order, so if two
		// resources had identical text the earlier branch would win. Priority high is 3, normal is
		// 2 and low is 1, and unmatched text falls back to 2.
		String priority_s = priority.getSelectedItem().toString();
		if (priority_s.equals(resources.getString(R.string.priority_high))) {
			values.put(Event.PRIORITY_ID, 3);
		} else if (priority_s.equals(resources.getString(R.string.priority_normal))) {
			values.put(Event.PRIORITY_ID, 2);
		} else if (priority_s.equals(resources.getString(R.string.priority_low))) {
			values.put(Event.PRIORITY_ID, 1);
		} else {
			values.put(Event.PRIORITY_ID, 2);
		}
		// Status unpaid is 2, paid is 1, and the default is 2. Type payable is 1, receivable is 2,
		// and the default is 1. These mirror the position mapping in onCreate.
		String status_s = status.getSelectedItem().toString();
		if (status_s.equals(resources.getString(R.string.status_unpaid))) {
			values.put(Event.STATUS, 2);
		} else if (status_s.equals(resources.getString(R.string.status_paid))) {
			values.put(Event.STATUS, 1);
		} else {
			values.put(Event.STATUS, 2);
		}
		String type_s = type.getSelectedItem().toString();
		if (type_s.equals(resources.getString(R.string.payable))) {
			values.put(Event.TYPE, 1);
		} else if (type_s.equals(resources.getString(R.string.receivable))) {
			values.put(Event.TYPE, 2);
		} else {
			values.put(Event.TYPE, 1);
		}
		values.put(Event.PHONE_NUMBER, phoneNumber.getText().toString().trim());
		values.put(Event.DESCRIPTION, description.getText().toString().trim());
		
		// The reminder text maps to codes 0 to 6 in list order, from no reminder (0) through five
		// days (6). Unmatched text gives 0.
		String is_remind = remindBefore.getSelectedItem().toString();
		if (is_remind.equals(resources.getString(R.string.remind_before_no_reminder))) {
			values.put(Event.REMIND_BEFORE, 0);
		} else if (is_remind.equals(resources.getString(R.string.remind_before_same_day))) {
			values.put(Event.REMIND_BEFORE, 1);
		} else if (is_remind.equals(resources.getString(R.string.remind_before_one_day))) {
			values.put(Event.REMIND_BEFORE, 2);
		} else if (is_remind.equals(resources.getString(R.string.remind_before_two_days))) {
			values.put(Event.REMIND_BEFORE, 3);
		} else if (is_remind.equals(resources.getString(R.string.remind_before_three_days))) {
			values.put(Event.REMIND_BEFORE, 4);
		} else if (is_remind.equals(resources.getString(R.string.remind_before_four_days))) {
			values.put(Event.REMIND_BEFORE, 5);
		} else if (is_remind.equals(resources.getString(R.string.remind_before_five_days))) { 
			values.put(Event.REMIND_BEFORE, 6);
		} else {
			values.put(Event.REMIND_BEFORE, 0);
		}
		
		// IS_REMIND is always written as 0, so a saved row's reminder depends on REMIND_BEFORE.
		// The REMINDER_DATE that follows comes from Utils.calculateReminderDate, given that code
		// and the serialized event date.
		values.put(Event.IS_REMIND, 0);
		
		// Provide reminder date
		values.put(Event.REMINDER_DATE, Utils.calculateReminderDate(values.getAsInteger(Event.REMIND_BEFORE), e_Date.getSerializedDate()));
		
		// Auto-pay is stored as 1 only when the yes entry is selected.
		String is_auto_pay = automaticallyMarkPaid.getSelectedItem().toString();
		if (is_auto_pay.equals(resources.getString(R.string.mark_paid_yes))) {
			values.put(Event.IS_AUTO_PAY, 1);
		} else {
			values.put(Event.IS_AUTO_PAY, 0);
		}

		// CREATED_DATE is included in both insert and update, so an update also replaces the
		// stored value with createDate.
		values.put(Event.CREATED_DATE, createDate.getSerializedDate());
		// Save or Update the Event
        if (is_update) {
        	// An update targets the row URI built from the intent's data URI and eventId, while an
        	// insert goes to Event.CONTENT_URI. The widgets are refreshed after either one.
        	Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
        	getContentResolver().update(uri, values, null, null);
        } else {
        	getContentResolver().insert(Event.CONTENT_URI, values);
        }
        // Refresh the Widgets
        updateWidget();
        return true;
	}
	/**
	 * The update path has its own name, but saveEvent already branches on is_update, so both
	 * behave the same.
	 */
	private boolean updateEvent() {
		return saveEvent();
	}
	
	/**
	 * Rebuilds the options menu each time and hides delete and share until an event has been
	 * loaded. The return value comes from the superclass's onPrepareOptionsMenu called with the
	 * built menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_option_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list.  In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
			new ComponentName(this, AddEvent.class), null, intent, 0, null);
		if (!is_update) {
			MenuItem mDeleteItem = menu.findItem(R.id.menu_delete);
			mDeleteItem.setEnabled(false);
			mDeleteItem.setVisible(false);
			
			MenuItem mShareItem = menu.findItem(R.id.menu_share);
			mShareItem.setEnabled(false);
			mShareItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The row URI is built before the switch for the delete case. In insert mode eventId is 0,
		// but delete is hidden then by onCreateOptionsMenu.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			return true;
		case R.id.menu_delete:
			getContentResolver().delete(uri, null, null);
        	// Refresh the Widgets
        	updateWidget();
			finish();
			return true;
		case R.id.menu_save:
			// Save goes through the save button's click handler, so it follows the same
			// insert-or-update and finish logic.
			save.performClick();
			return true;
		case R.id.menu_share:
			// Share builds a plain-text summary of the form as it is currently shown, not of the
			// stored row. It sends the summary through a chooser with the title as the subject,
			// and the field labels are fixed literal text.
			String mon = Utils.getMonthShortName(month, context);
			String dateString  = day + "  " + mon + "  " + year;
			String body = "Name : " + eventTitle.getText().toString(); 
			body += "\nDate : " + dateString; 
			body += "\nAmount : " + amount.getText().toString();
			body += "\nCategory : " + categoryName.getText().toString();
			body += "\nStatus : " + status.getSelectedItem().toString();
			body += "\nType : " + type.getSelectedItem().toString();
			body += "\nPriority : " + priority.getSelectedItem().toString();
			body += "\n" + description.getText().toString();
			
			String title = eventTitle.getText().toString();
			
			/* Create the Intent */
			final android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
			
			/* Fill it with Data */
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,title);
			
			/* Send it off to the Activity-Chooser */
			AddEvent.this.startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share_via)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The auto-pay pass in Utils runs on every pause, including when the activity finishes
		// after a save or delete.
		Utils.updateAutoPayEvents(getBaseContext());
	}
	
	/**
	 * Sends an APPWIDGET_UPDATE broadcast to WidgetProvider carrying every placed widget id of
	 * that provider, so all of those widgets redraw with the changed data.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		// update the widgets
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	/**
	 * Builds the overflow popup from popUpContents, which must already be filled. This activity is
	 * the list's item listener, and the popup is made focusable.
	 */
	public PopupWindow menuPopup() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView menuListView = new ListView(this);

		// set our adapter and pass our pop up window contents
		menuListView.setAdapter(menuAdapter(popUpContents));
		menuListView.setScrollingCacheEnabled(false);
		
		// set the item click listener
		menuListView.setOnItemClickListener(this);
		
		// set some popup window properties
		popupWindow.setFocusable(true);
        // The popup width is 160 passed through Utils.getPixelsFromDips. Its height wraps the list.
        popupWindow.setWidth(Utils.getPixelsFromDips(160, getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(menuListView);

		return popupWindow;
	}

	/**
	 * Each row is a new TextView built from a "label::id" entry: the label is shown, and the id
	 * text becomes the view's tag for onItemClick to parse. convertView is not reused.
	 */
	private ArrayAdapter<String> menuAdapter(String menuItems[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// setting the ID and text for every items in the list
				String item = getItem(position);
				// An entry without "::" would make itemArr[1] throw
				// ArrayIndexOutOfBoundsException; both entries built in onCreate contain it.
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				
				// visual settings for the list item
				
				TextView listItem = new TextView(AddEvent.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}
	
	/**
	 * Handles taps in the overflow popup. It fades the tapped item, dismisses the popup, then
	 * deletes or shares according to the resource id stored in the tag; any other id does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cast holds because menuAdapter builds every item view with AddEvent.this as its
		// context.
		AddEvent amActivity = (AddEvent) v.getContext();

		// brief fade animation on the clicked item
		Animation a = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// The fade-in animation is shortened to 10 ms.
		a.setDuration(10);
		v.startAnimation(a);    

		amActivity.menuPopup.dismiss();

		// The tag holds the resource id as text, set in menuAdapter. Here it is parsed back to an
		// int to pick the action.
		int tag = Integer.parseInt(((TextView) v).getTag().toString());
		
		// Delete removes the loaded row, refreshes the widgets and closes, the same steps as the
		// options-menu delete.
		if (tag == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
        	// Refresh the Widgets
        	updateWidget();
			finish();
		} else if (tag == R.string.menu_share) {
			// Share builds the same plain-text summary and chooser as the options-menu share,
			// using the form's current values.
			String mon = Utils.getMonthShortName(month, context);
			String dateString  = day + "  " + mon + "  " + year;
			String body = "Name : " + eventTitle.getText().toString(); 
			body += "\nDate : " + dateString; 
			body += "\nAmount : " + amount.getText().toString();
			body += "\nCategory : " + categoryName.getText().toString();
			body += "\nStatus : " + status.getSelectedItem().toString();
			body += "\nType : " + type.getSelectedItem().toString();
			body += "\nPriority : " + priority.getSelectedItem().toString();
			body += "\n" + description.getText().toString();
			
			String title = eventTitle.getText().toString();
			
			/* Create the Intent */
			final android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
			
			/* Fill it with Data */
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,title);
			
			/* Send it off to the Activity-Chooser */
			AddEvent.this.startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share_via)));
		}
	}
}
