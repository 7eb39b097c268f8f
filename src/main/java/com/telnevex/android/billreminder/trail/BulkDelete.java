/*
 * Lets the user delete every bill whose event date falls between two picked dates, optionally
 * limited to paid or unpaid bills. onCreate wires the date fields and their icons to date pickers,
 * seeds the range, and fills a three-entry status spinner. The picker listeners write into the
 * start and end year, month and day fields. showBulkDeletePrompt reads those fields to build a SQL
 * selection, counts the matching rows through the content resolver and asks for confirmation. Only
 * the Yes button hands that selection to bulkDelete, which removes the rows from the Event
 * provider.
 */
package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BulkDelete extends Activity {

	EditText startDate, endDate;
	ImageView startDateIcon, endDateIcon;
	Spinner status;
	Button delete;
	/**
	 * Months are zero-based, as DatePickerDialog and Calendar use them. startYear starts at 0 so
	 * showStartDate can tell an unset start, but onCreate fills all six fields before the screen
	 * is shown.
	 */
	int startYear = 0, startMonth = 0, startDay = 0, endYear, endMonth, endDay;
	/**
	 * Kept as a field because the Yes button's listener runs after showBulkDeletePrompt has
	 * returned, and it passes this selection to bulkDelete.
	 */
	String where;
	
	Context context;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulk_delete);
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.bulk_delete);
		
		Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);
		
		// The header button with id style acts as a back button only when the preference asks for
		// it; otherwise it is hidden.
		Button back = (Button) findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context)){
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else{
			back.setVisibility(View.GONE);
		}
        
		startDate = (EditText) findViewById(R.id.start_date);
		startDateIcon = (ImageView) findViewById(R.id.start_date_icon);
		endDate = (EditText) findViewById(R.id.end_date);
		endDateIcon = (ImageView) findViewById(R.id.end_date_icon);
		delete = (Button) findViewById(R.id.delete);

		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});
		startDateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});

		endDateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});

		status = (Spinner) findViewById(R.id.task_status);
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.all));
		list.add(getString(R.string.unpaid));
		list.add(getString(R.string.paid));


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(adapter);
		status.setSelection(0);
		
		// The default range starts on day 1 of the current month and ends today; on the 17th of a
		// month the fields read the 1st and the 17th of that month.
		final Calendar c = Calendar.getInstance();
        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);	
        
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = 1;	
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBulkDeletePrompt();
			}
		});
		
		// Called after the range fields are set so that both EditTexts show the defaults at once.
		updateStartDate();
		updateEndDate();
		
	}

	private void showStartDate() {
		// If no start has been set, the picker opens on the end date instead.
		if(startYear == 0){
			new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
		}
		else{
			new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
		}

	}

	private void showEndDate() {
			new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();	
	}

	private DatePickerDialog.OnDateSetListener startDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {

				startYear = year;
				startMonth = monthOfYear;
				startDay = dayOfMonth;
				updateStartDate();
			}
		};

	private DatePickerDialog.OnDateSetListener endDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {

				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
				updateEndDate();
			}
		};

	private void updateStartDate() {
		// monthOfYear is zero-based, so 1 is added before formatting; March is stored as 2 and
		// passed as 3.
		String date = Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);
		startDate.setText(date);
	}

	private void updateEndDate() {
		String date = Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
		endDate.setText(date);
	}

	protected void showBulkDeletePrompt() {

		// The start is taken at 00:00 and the end at 23:59, so events on the end day are included
		// up to 23:59.
		DateSerializer startDateObj = new DateSerializer(startYear, startMonth, startDay, 0, 0);
		DateSerializer endDateObj = new DateSerializer(endYear, endMonth, endDay, 23, 59);

		where = Event.EVENT_DATE + " >= " + startDateObj.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + endDateObj.getSerializedDate();

		// All adds no filter, Paid keeps STATUS = 1, and Unpaid keeps every other status value.
		// The choice is matched by its label text against the same string resources used to fill
		// the spinner.
		String selectedStatus = status.getSelectedItem().toString();
		if(!selectedStatus.equals(getString(R.string.all))){
			if(selectedStatus.equals(getString(R.string.paid))){
				where += " AND " + Event.STATUS + " = 1";
			}
			else{
				where += " AND " + Event.STATUS + " != 1";
			}
		}
		
		String orderBy = Event.TITLE;
		
		// The query is used only for its row count; the cursor is closed right after the count is
		// read, and any failure while closing is ignored.
		Cursor eventCursor = getContentResolver().query(Event.CONTENT_URI,
                CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
		
		int totalEvents = eventCursor.getCount();
		try{
			if(eventCursor != null)
			{
				eventCursor.close();
			}
		}catch(Exception e){
		}
		
		// With no matches a toast is shown and no dialog opens.
		if(totalEvents < 1){
			Toast.makeText(context, "No Bills to delete" , Toast.LENGTH_LONG).show();
			return;
		}

		
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = context.getResources();

		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		TextView messageText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button buttonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button buttonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		tvTitle.setText(R.string.bulk_delete);
		String message = "";
		
		// The wording is singular for exactly one bill and plural otherwise.
		if(totalEvents == 1){
			message = totalEvents + " bill will be deleted. Do you want to delete?";	
		}
		else{
			message = totalEvents + " bills will be deleted. Do you want to delete?";
		}
		
		messageText.setText(message);
		buttonYes.setText(res.getString(R.string.yes));
		buttonNo.setText(res.getString(R.string.no));


		// The dialog is dismissed before deleting, and the delete uses the where field built
		// above.
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				bulkDelete(where);
			}
		});

		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});

		dialog.show();	

	}

	/**
	 * Removes all Event rows matching the selection in one provider call. No selection arguments
	 * are passed because the values are already in the string, and the returned row count is not
	 * used.
	 */
	void bulkDelete(String where){
		
		ContentResolver contentResolver = getContentResolver();		
		contentResolver.delete(Event.CONTENT_URI, where, null);
		
	}


}
