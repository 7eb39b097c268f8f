/*
 * Lets the user pick a date range and a kind of statistic, turns database totals into a list of
 * "label\ntotal" strings and opens ShowChart with them. onCreate wires the views, seeds the range
 * to run from the first day of the current month to today, and fills both date fields. The two
 * date pickers write the shared year/month/day fields, and showGraphs later reads them. Months are
 * kept zero-based, as Calendar uses them, and are shifted by one only for display.
 */
package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DBProvider;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.stats.ShowChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Statistics extends Activity{

	EditText startDate;
	ImageView startDateIcon;
	EditText endDate;
	ImageView endDateIcon;
	Button go;
	Context context;
	
	RadioGroup radioGroup;
	RadioButton payable;
	RadioButton receivable;
	RadioButton payableVsReceivable;
	
	/**
	 * Zero-based month, as in Calendar. showStartDate reads a startYear of 0 as unset and opens
	 * the picker at the end date instead.
	 */
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;
	
	int endYear;
	int endMonth;
	int endDay;
	
	boolean isCustom = false;
	
	AdView mAdView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		
		// The completion callback is empty, and the ad request below is sent without waiting for
		// it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			// The banner stays hidden until onAdLoaded makes it visible, so a failed load never
			// leaves an empty ad slot on screen.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}catch(Exception e){
			e.printStackTrace();
		}

		
		// Kept for the click listeners and the date dialogs, where this would refer to the
		// anonymous listener instead.
		context = this;
		
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(R.string.statistics);
		
		Button add = (Button)findViewById(R.id.add);
		add.setVisibility(View.GONE);
		
		Button style = (Button)findViewById(R.id.style);
		
        // Depending on the preference, the style button becomes a back arrow that just finishes
        // this activity, or it is hidden.
        boolean isShowBackButton = Preferences.getIsShownBackButton(context);
        if(isShowBackButton){
        	
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);
            style.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	finish();
                }
            });
        } else {
            style.setVisibility(View.GONE);
        }
		
		startDate = (EditText)findViewById(R.id.start_date);
		
		startDateIcon = (ImageView)findViewById(R.id.start_date_icon);
		endDate = (EditText)findViewById(R.id.end_date);
		endDateIcon = (ImageView)findViewById(R.id.end_date_icon);
		go = (Button)findViewById(R.id.go);
		
		// The text field and its icon open the same picker, and so do the end-date pair below.
		startDate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});
		
		startDateIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});

		endDate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});
		
		endDateIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});
		
		// Default range: if today is the 17th of month M, the range runs from the 1st of M at
		// 00:00 to the 17th of M at 23:59.
		Calendar date = Calendar.getInstance();
		endYear = date.get(Calendar.YEAR);
    	endMonth = date.get(Calendar.MONTH);
    	endDay = date.get(Calendar.DATE);
    	
		startYear = date.get(Calendar.YEAR);
    	startMonth = date.get(Calendar.MONTH);
    	startDay = 1;

    	
    	radioGroup = (RadioGroup)findViewById(R.id.radio_group);
    	payable = (RadioButton)findViewById(R.id.payable);
    	receivable = (RadioButton)findViewById(R.id.receivable);
    	payableVsReceivable = (RadioButton)findViewById(R.id.payable_receivable);

    	go.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showGraphs();
			}});
    	
		// The pickers only refresh the fields after a change, so the seeded values have to be
		// written into the fields here.
		updateStartDate();
		updateEndDate();


	}
	
	/**
	 * Opens the picker at the current start date. The end date is the fallback only while
	 * startYear is still 0.
	 */
	private void showStartDate() {
    	if(startYear==0)
        	new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
    	else
        	new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
    }

	private void showEndDate() {
    	new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
    }

	 /**
	  * Stores the picked start date (monthOfYear is zero-based) and rewrites the field. showGraphs
	  * reads these fields when Go is pressed.
	  */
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
		
			// Adds 1 because the formatter takes a 1-12 month. For example, March is 2 in Calendar
			// and is passed as 3.
			String dat = Preferences.getFormattedDate(context, startYear, (startMonth+1), startDay);

			startDate.setText(dat);
		    	
	}

	private void updateEndDate() {
		
			String dat = Preferences.getFormattedDate(context, endYear, (endMonth+1), endDay);

		    endDate.setText(dat);
		    
		    	
	}
	
	/**
	 * Builds the chart entries for the checked radio button and starts ShowChart with them. It
	 * shows a toast and returns early when no button is checked or when no entries came out.
	 */
	void showGraphs() {
		
		ArrayList<String> data = new ArrayList<String>();
		
		int checkedButton = radioGroup.getCheckedRadioButtonId();
		
		// RadioGroup reports -1 when no button is checked.
		if(checkedButton==-1){
			Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String title = "";
		
		
		if(checkedButton==R.id.payable) {
			// The start is 00:00 of the start day and the end is 23:59 of the end day, so the
			// whole end day falls inside the range.
			DateSerializer dateStart = 
				new DateSerializer(startYear, startMonth, startDay, 0, 0);
			
			DateSerializer dateEnd = 
				new DateSerializer(endYear, endMonth, endDay, 23, 59);
			
			// type 1: payments
			HashMap<Long, Double> totalPaymentFromAllCategories = 
				DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), 
						dateStart.getSerializedDate(), dateEnd.getSerializedDate(), 1);
			
			// Maps category id to category name so the totals, which are keyed by id, can be
			// labelled.
			HashMap<Long, String> allCategories = new HashMap<Long, String>();
			
			Cursor allCategoriesCursor = context.getContentResolver().query(Category.CONTENT_URI, 
					CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
			// The loop reads getCount rows and advances after each one. With an empty table it
			// does nothing and every total falls back to the no_category label.
			allCategoriesCursor.moveToFirst();
			
			for(int i=0; i<allCategoriesCursor.getCount(); i++) {
				
				long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
				String category = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATEGORY_NAME));
				allCategories.put(catId, category);

				allCategoriesCursor.moveToNext();
				
			}
			
			if(allCategoriesCursor!=null)
				allCategoriesCursor.close();
			
			for(Map.Entry<Long, Double> entry : totalPaymentFromAllCategories.entrySet())
			{
			    long catId = entry.getKey().longValue();
			    double total = entry.getValue();
			    String cat = allCategories.get(catId);
			    
			    // Ids that have no row in the category table get the generic no_category label.
			    if(cat==null)
			    	cat = context.getResources().getString(R.string.no_category);
			    
			    // Entry format is name, newline, total, for example "Rent\n1200.0". The order
			    // follows HashMap iteration, not the category sort order.
			    data.add(cat+"\n"+total);
			}
			title = getResources().getString(R.string.payable);
			
		} else if(checkedButton==R.id.receivable) {

			// Same steps as the payable branch, but the totals are requested with type 2.
			DateSerializer dateStart = 
				new DateSerializer(startYear, startMonth, startDay, 0, 0);
			
			DateSerializer dateEnd = 
				new DateSerializer(endYear, endMonth, endDay, 23, 59);
			
			// type 2: revenue
			HashMap<Long, Double> totalRevenueFromAllCategories = 
				DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), 
						dateStart.getSerializedDate(), dateEnd.getSerializedDate(), 2);

			HashMap<Long, String> allCategories = new HashMap<Long, String>();

			Cursor allCategoriesCursor = context.getContentResolver().query(Category.CONTENT_URI, 
					CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
			allCategoriesCursor.moveToFirst();
			
			for(int i=0; i<allCategoriesCursor.getCount(); i++){
				
				long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
				String category = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATEGORY_NAME));
				allCategories.put(catId, category);
				allCategoriesCursor.moveToNext();
			}
			
			if(allCategoriesCursor!=null)
				allCategoriesCursor.close();
			
			for(Map.Entry<Long, Double> entry : totalRevenueFromAllCategories.entrySet()){
			    long catId = entry.getKey().longValue();
			    double total = entry.getValue();
			    String cat = allCategories.get(catId);
			    
			    if(cat==null)
			    	cat = context.getResources().getString(R.string.no_category);
			    
			    data.add(cat+"\n"+total);
			}
			title = getResources().getString(R.string.receivable);
			
		} else if(checkedButton==R.id.payable_receivable) {

			DateSerializer dateStart = 
				new DateSerializer(startYear, startMonth, startDay, 0, 0);
			
			DateSerializer dateEnd = 
				new DateSerializer(endYear, endMonth, endDay, 23, 59);
			
			// Only two bars here: total revenue and total expenditure over the chosen range.
			double totalRevenue = 
				DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), 
					dateStart.getSerializedDate(), dateEnd.getSerializedDate());
			double totalExpenses = 
					DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), 
						dateStart.getSerializedDate(), dateEnd.getSerializedDate());
			
			// When both totals are zero, nothing is added, so the empty-data toast below fires
			// instead of a chart.
			if(totalRevenue!=0||totalExpenses!=0){
				Resources res = getResources();
				data.add(res.getString(R.string.receivable)+" \n"+totalRevenue);
				data.add(res.getString(R.string.payable)+ " \n" +totalExpenses);
			}
			title = getResources().getString(R.string.payable_receivable);
			
		} else if(checkedButton==R.id.monthly_expense) {

			// Ignores the chosen range and covers the current year only. In April, todayMonth is
			// 3, so the loop produces four entries, January to April.
			DateSerializer ds = new DateSerializer();
			int todayYear = ds.getYear();
			int todayMonth = ds.getMonth();
			
			// one entry per month from January up to the current month
			for(int monthCount=0; monthCount<=todayMonth; monthCount++){
				
				Calendar c = Calendar.getInstance();
				c.set(todayYear, monthCount, 1); 
				
				// Gets the real length of the month, for example 29 for February in a leap year,
				// so the end bound lands on the last day.
				int maxDay = c.getActualMaximum(Calendar.DATE);

				DateSerializer dateStart = 
					new DateSerializer(todayYear, monthCount, 1, 0, 0);
				
				DateSerializer dateEnd = 
					new DateSerializer(todayYear, monthCount, maxDay, 23, 59);
				
				double totalMonthlyExpenditure = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), 
						dateStart.getSerializedDate(), dateEnd.getSerializedDate());
				
				// One entry is added for every month even when its total is 0.0, so this branch
				// never reaches the empty-data toast.
				data.add(Utils.getMonthShortName(monthCount, context)+"\n"+totalMonthlyExpenditure);
				
			}
			
			title = getResources().getString(R.string.monthly_expenditure);
			
		} else if(checkedButton==R.id.monthly_revenue) {

			DateSerializer ds = new DateSerializer();
			int todayYear = ds.getYear();
			int todayMonth = ds.getMonth();
			
			HashMap<Long, String> allCategories = new HashMap<Long, String>();
			
			for(int monthCount=0; monthCount<=todayMonth; monthCount++){
				
				Calendar c = Calendar.getInstance();
				c.set(todayYear, monthCount, 1); 
				
				int maxDay = c.getActualMaximum(Calendar.DATE);

				DateSerializer dateStart = 
					new DateSerializer(todayYear, monthCount, 1, 0, 0);
				
				DateSerializer dateEnd = 
					new DateSerializer(todayYear, monthCount, maxDay, 23, 59);
				
				// Same per-month bounds as the monthly expense branch, but summing revenue instead
				// of expenditure.
				double totalMonthlyRevenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), 
						dateStart.getSerializedDate(), dateEnd.getSerializedDate());
				
				data.add(Utils.getMonthShortName(monthCount, context)+"\n"+totalMonthlyRevenue);
				
			}
			
			title = getResources().getString(R.string.monthly_revenue);
			
		}
		
		// Reached with an empty list when a category branch finds no totals or the
		// payable/receivable totals are both zero.
		if(data.size()==0){
			Toast.makeText(getBaseContext(), R.string.stats_no_data, Toast.LENGTH_LONG).show();
			return;
		}
		
		// ShowChart receives the entries under "chart_data" and the heading under "title".
		Intent chartIntent = new Intent(getBaseContext(), ShowChart.class);
		chartIntent.putStringArrayListExtra("chart_data", data);
		chartIntent.putExtra("title", title);
		startActivity(chartIntent);
		
	}


}
