/*
 * Shows the stored templates in a list backed by the Template content provider. Tapping a row, or
 * choosing edit in its context menu, opens AddTemplate with the row id passed as a string. The
 * context delete removes the row through the content resolver. The activity's intent data defaults
 * to Template.CONTENT_URI, and the context-menu handlers build row URIs from it, so onCreate must
 * set it before any menu is used.
 */
package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.telnevex.android.billreminder.trail.add.AddTemplate;
import com.telnevex.android.billreminder.trail.db.Template;

public class Templates extends Activity{

	ListView listView;
	Button addTemplate;
	AdView mAdView;

	/**
	 * The column order matters: the numbers beside each name give its position in the cursor.
	 */
	public static final String[] PROJECTION = new String[]{
		"_id", // 0
		Template.TITLE, // 1
		Template.EVENT_DATE, // 2
		Template.CATEGORY_ID, // 3
		Template.AMOUNT, // 4
		Template.PRIORITY_ID,// 5
		Template.STATUS, // 6
		Template.TYPE,     //7
		Template.DESCRIPTION, //8
		Template.REMIND_BEFORE
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		
		try{
			mAdView = (AdView) findViewById(R.id.adView);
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
		

		
		Intent intent = getIntent();
        // onCreateContextMenu and onContextItemSelected append row ids to this URI, so it must not
        // stay null.
        if (intent.getData() == null) {
            intent.setData(Template.CONTENT_URI);
        }
		
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(R.string.templates);
		
		Button add = (Button)findViewById(R.id.add);
		add.setVisibility(View.GONE);
		
		Button style = (Button)findViewById(R.id.style);
        boolean isShowBackButton = Preferences.getIsShownBackButton(getBaseContext());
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
		
		
		listView = (ListView)findViewById(R.id.list);
		addTemplate = (Button)findViewById(R.id.add_to_list);
		addTemplate.setText(R.string.add_template);
        
        String[] from = new String[]{Template.TITLE};
                
        // With managedQuery, the activity manages the lifecycle of the cursor instead of this code
        // closing it.
        Cursor c = managedQuery(Template.CONTENT_URI,
				 PROJECTION, null, null, Template.DEFAULT_SORT_ORDER);
        
        // isCustom is true only when the templates-without-date preference is off, and it is
        // passed to the list adapter.
        boolean isCustom = !Preferences.getIsTemplatesWithoutDate(getBaseContext());
        SimpleCursorAdapterEventList adapter = 
        	new SimpleCursorAdapterEventList(this, R.layout.list_item,c, isCustom
        			, from, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));

        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				
				Intent i = new Intent(getBaseContext(), AddTemplate.class);
				// The id goes over as a String, for example row 7 becomes "7". The add button
				// below starts AddTemplate without this extra.
				i.putExtra(android.provider.BaseColumns._ID, id+"");
				startActivity(i);
				
			}
		});

        // Registering the activity makes a long press on a row call onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);
        
		addTemplate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), AddTemplate.class);
				startActivity(i);
				
			}});
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        
        AdapterView.AdapterContextMenuInfo info;
        
        // Menu info that is not adapter info means no row can be identified, so no menu is built.
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        
        getMenuInflater().inflate(R.menu.list_context_menu, menu);
        
        // Points at the pressed row, for example id 7 gives the list URI with "/7" appended, and
        // adds alternative actions offered for it by ListStyle.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ListStyle.class), null, intent, 0, null);
        
    }

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // Builds the URI of the chosen row from the list URI set in onCreate.
        Uri templateUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        
        switch (item.getItemId()) {
        case R.id.context_delete:
            // Returning true marks the item as handled.
            getContentResolver().delete(templateUri, null, null);
            return true;
        case R.id.context_edit:
            
            Intent i = new Intent(getBaseContext(), AddTemplate.class);
			// Same extra as a plain tap on the row, so AddTemplate opens the same template either
			// way.
			i.putExtra(android.provider.BaseColumns._ID, info.id+"");
			startActivity(i);
            
            return true;
        default:
            // Items other than delete and edit go to the default handling.
            return super.onContextItemSelected(item);
        }
    
    }
}
