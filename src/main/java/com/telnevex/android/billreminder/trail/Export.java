/*
 * Lets the user export bill events, either all of them or only those matching a "where" filter
 * passed in the launching intent, as a CSV file or an HTML table. Tapping a grid item stores its
 * position and goes through CheckPermissions; from Android R on it goes straight to the export,
 * and below that it first needs write storage permission, obtained through the system prompt, a
 * rationale dialog or the app settings screen. exportCSV and exportHTML read the shared event
 * cursor, map category ids to names and turn numeric status, type and priority values into labels.
 * From R on the text waits in fileContent while a document picker is open, and onActivityResult
 * writes it to the chosen location through createInvoice; older versions pass it to
 * Utils.SaveToFile at once.
 */
package com.telnevex.android.billreminder.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Export extends Activity {

    /**
     * Request code for the system permission prompt; onRequestPermissionsResult matches on it.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code for the app settings screen; onActivityResult rechecks the permission when it
     * returns.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code for the document picker opened by SaveToFile_API30; onActivityResult writes the
     * export when it returns with this code.
     */
    private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE = 2296;
    private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_READ = 2298;
    /**
     * Set to this activity in onCreate and used for preferences, toasts and the content resolver.
     */
    Context context;
    Resources resources;
    /**
     * Event rows for the export, queried once in onCreate and shared by both exporters, which each
     * rewind it with moveToFirst.
     */
    Cursor cursor;
    /**
     * Base name of the output without extension: the app name by default, or the intent's "title"
     * extra when a filter is given.
     */
    String fileName = "";
    /**
     * Holds the generated export between SaveToFile_API30 and the picker result. createInvoice
     * writes whatever is stored here at that moment. It is handed on when the activity is recreated
     * while the picker is open, as on a rotation.
     */
    String fileContent = "";
    AdView mAdView;
    /**
     * Set when the intent carries a "where" filter; the screen then closes after the export
     * instead of staying open.
     */
    boolean hasWhereCondition = false;
    /**
     * Remembered across the permission prompt or settings screen so the export can resume
     * afterwards; -1 matches no case in proceedAfterPermission, so nothing is exported before a
     * tap.
     */
    int gridClickedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);

        // The completion callback is empty, so ad loading below does not wait for initialization
        // to finish.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        try {
            // The banner starts hidden and only becomes visible once an ad has loaded; any
            // exception here is only logged so the rest of the screen is still built.
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int statusCode) {
                    mAdView.setVisibility(View.GONE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }

        TextView headerTitle = findViewById(R.id.title);
        headerTitle.setText(R.string.export);

        Intent menuIntent = this.getIntent();
        // Restores text kept by onRetainNonConfigurationInstance, so a picker result that arrives
        // after the activity was recreated still has content to write.
        if (getLastNonConfigurationInstance() != null)
            fileContent = (String) getLastNonConfigurationInstance();

        resources = getResources();
        context = this;

        Button add = findViewById(R.id.add);
        add.setVisibility(View.GONE);

        Button style = (Button) findViewById(R.id.style);
        // The back button is shown only when the preference asks for it; otherwise the system back
        // key is the way out.
        if (Preferences.getIsShownBackButton(context)) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);
            style.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else
            style.setVisibility(View.GONE);

        fileName = resources.getString(R.string.app_name);

        // items and icons are parallel lists; the index of each entry is the grid position that
        // proceedAfterPermission switches on, so 0 is CSV and 1 is HTML.
        ArrayList<Integer> items = new ArrayList<Integer>();
        ArrayList<Integer> icons = new ArrayList<Integer>();

        items.add(R.string.export_csv);
        items.add(R.string.export_html);
        icons.add(R.drawable.csv_icon);
        icons.add(R.drawable.html_icon);

        // A null selection makes the query return every event; the intent's "where" string narrows
        // it.
        String curWhere = null;
        if (menuIntent.hasExtra("where")) {
            curWhere = menuIntent.getStringExtra("where");
            fileName = menuIntent.getStringExtra("title");
            hasWhereCondition = true;

        }

        // Rows are sorted by event date ascending, so both exports list events in date order.
        String curSort = Event.EVENT_DATE + " ASC ";

        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed in this
        // class.
        cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, curWhere, null, curSort);

        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new GridListAdapter(this, items, icons));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position is stored before the permission check because the check may return
            // asynchronously, through onRequestPermissionsResult or onActivityResult, before the
            // export runs.
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                gridClickedPosition = position;
                CheckPermissions();
            }
        });
    }

    void exportCSV(Cursor cursor) {

        // Category names are loaded once into a map keyed by id, so each event row needs a lookup
        // rather than a second query.
        HashMap<Long, String> mapCategory = new HashMap<Long, String>();

        Cursor categoryCursor = getContentResolver().query(
                Category.CONTENT_URI, CategoryList.PROJECTION, null,
                null, Category.DEFAULT_SORT_ORDER);

        // The loop runs getCount times after moveToFirst; with no categories it does not run and
        // the map stays empty.
        categoryCursor.moveToFirst();

        for (int i = 0; i < categoryCursor.getCount(); i++) {
            long categoryId = categoryCursor.getLong(categoryCursor
                    .getColumnIndex(BaseColumns._ID));
            String categoryName = categoryCursor.getString(categoryCursor
                    .getColumnIndex(Category.CATEGORY_NAME));

            mapCategory.put(categoryId, categoryName);
            categoryCursor.moveToNext();
        }
        if (categoryCursor != null)
            categoryCursor.close();

        // The header row uses the same eight columns, in the same order, as each data row below.
        String data = "";
        data += resources.getString(R.string.event_title) + ","
                + resources.getString(R.string.event_date) + ","
                + resources.getString(R.string.category) + ","
                + resources.getString(R.string.amount) + ","
                + resources.getString(R.string.status) + ","
                + resources.getString(R.string.type) + ","
                + resources.getString(R.string.priority) + ","
                + resources.getString(R.string.description) + "\n";

        // With no matching events nothing is saved and fileContent is left unchanged, so only the
        // toast below appears.
        if (cursor.getCount() > 0) {
            // Rewinding here makes a second export from the same screen start again at the first
            // row.
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                String eventTitle = cursor.getString(cursor
                        .getColumnIndex(Event.TITLE));
                // An event whose category id is not in the map, such as one pointing at a removed
                // category, gets an empty category cell.
                String eventCategory = mapCategory.get(cursor
                        .getLong(cursor
                                .getColumnIndex(Event.CATEGORY_ID)));
                if (eventCategory == null)
                    eventCategory = "";

                // The double is turned into text with "" + eventAmount before formatting, so 12.5
                // is passed as "12.5" and 10 as "10.0".
                double eventAmount = cursor.getDouble(cursor
                        .getColumnIndex(Event.AMOUNT));

                int typeId = cursor.getInt(cursor.getColumnIndex(Event.TYPE));

                String typeLabel = "";

                // Type 1 is payable and 2 receivable; any other value leaves the type cell empty.
                if (typeId == 1)
                    typeLabel = resources.getString(R.string.payable);
                else if (typeId == 2)
                    typeLabel = resources.getString(R.string.receivable);

                int statusId = cursor.getInt(cursor.getColumnIndex(Event.STATUS));

                String statusLabel = "";

                // Only status 1 counts as paid; 2 and every other value are shown as unpaid.
                if (statusId == 2)
                    statusLabel = resources.getString(R.string.status_unpaid);
                else if (statusId == 1)
                    statusLabel = resources.getString(R.string.status_paid);
                else
                    statusLabel = resources.getString(R.string.status_unpaid);

                // The date is printed as day, month plus one, year; for example day 5, month 0 and
                // year Y give "5 - 1 - Y".
                DateSerializer ds = new DateSerializer(cursor.getLong(cursor
                        .getColumnIndex(Event.EVENT_DATE)));
                int eventYear = ds.getYear();
                int eventMonth = ds.getMonth();
                int eventDay = ds.getDay();
                String eventDate = eventDay + " - "
                        + (eventMonth + 1) + " - " + eventYear;

                String eventDescription = cursor.getString(cursor
                        .getColumnIndex(Event.DESCRIPTION));

                int priorityId = cursor.getInt(cursor
                        .getColumnIndex(Event.PRIORITY_ID));

                String priorityLabel = "";
                // Priority 3 is high and 1 low; 2 and any other value are shown as normal.
                if (priorityId == 3)
                    priorityLabel = resources.getString(R.string.priority_high);
                else if (priorityId == 2)
                    priorityLabel = resources.getString(R.string.priority_normal);
                else if (priorityId == 1)
                    priorityLabel = resources.getString(R.string.priority_low);
                else
                    priorityLabel = resources.getString(R.string.priority_normal);


                // Each field is quoted, so a comma in an amount or a note stays in its column.
                data += "\"" + eventTitle + "\",\""
                        + eventDate + "\",\""
                        + eventCategory + "\",\""
                        + Preferences.getFormattedCurrency(context, "" + eventAmount) + "\",\""
                        + statusLabel + "\",\""
                        + typeLabel + "\",\""
                        + priorityLabel + "\",\""
                        + eventDescription + "\"\n";
                // Advancing at the end of the loop body keeps the row count and cursor position in
                // step.
                cursor.moveToNext();
            }

            // From R on the text is kept in fileContent and only written once the user picks a
            // location in the document picker; below R it is saved directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileContent = data;
                SaveToFile_API30(fileName + ".csv", "text/csv");
            } else
                Utils.SaveToFile(getBaseContext(), resources, fileName + ".csv", data);

        } else {
            // Shown when the cursor is empty, so the user learns that no file was made.
            Toast.makeText(
                    getBaseContext(),
                    R.string.empty_file_content,
                    Toast.LENGTH_SHORT).show();
        }
    }

    void exportHTML(Cursor myCursor) {

        // Same category lookup as in exportCSV, built again for this export.
        HashMap<Long, String> mapCategory = new HashMap<Long, String>();

        Cursor categoryCursor = getContentResolver().query(
                Category.CONTENT_URI, CategoryList.PROJECTION, null,
                null, Category.DEFAULT_SORT_ORDER);

        categoryCursor.moveToFirst();

        for (int i = 0; i < categoryCursor.getCount(); i++) {
            long categoryId = categoryCursor.getLong(categoryCursor
                    .getColumnIndex(BaseColumns._ID));
            String categoryName = categoryCursor.getString(categoryCursor
                    .getColumnIndex(Category.CATEGORY_NAME));

            mapCategory.put(categoryId, categoryName);
            categoryCursor.moveToNext();
        }
        if (categoryCursor != null)
            categoryCursor.close();
        // The page opens with the app name as a heading and a centred table with the same eight
        // columns as the CSV.
        String data = "<html>" + "<body>" + "<center><h1 style='color:#168da5;'>"
                + resources.getString(R.string.app_name) + "</h1>" + "<br/><br/>" + "";
        data += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
        data += "<tr  bgcolor='#168da5' style='color: white;'>";

        data += "<td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.event_title)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.event_date)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.category)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.amount)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.status)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.type)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.priority)
                + "</b></td><td style='border:1px solid #e3e3e3;'><b>"
                + resources.getString(R.string.description) + "</b></td>";
        data += "</tr>";

        // As in exportCSV, an empty cursor gives only a toast and no file.
        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();
            // i gives the row index used to alternate the row background colours.
            int i = 0;
            for (i = 0; i < myCursor.getCount(); i++) {

                String eventTitle = myCursor.getString(myCursor
                        .getColumnIndex(Event.TITLE));
                String eventCategory = mapCategory.get(myCursor
                        .getLong(myCursor
                                .getColumnIndex(Event.CATEGORY_ID)));
                if (eventCategory == null)
                    eventCategory = "";

                // The formatted amount is parsed as HTML by Html.fromHtml and serialized back by
                // Html.toHtml, so any markup it contains reaches the page in the form Android
                // produces rather than raw.
                double eventAmount = myCursor.getDouble(myCursor
                        .getColumnIndex(Event.AMOUNT));

                int typeId = myCursor.getInt(myCursor.getColumnIndex(Event.TYPE));

                String typeLabel = "";

                if (typeId == 1)
                    typeLabel = resources.getString(R.string.payable);
                else if (typeId == 2)
                    typeLabel = resources.getString(R.string.receivable);

                int statusId = myCursor.getInt(myCursor.getColumnIndex(Event.STATUS));

                String statusLabel = "";

                // Same label rules as in exportCSV: status 1 is paid, all else unpaid.
                if (statusId == 2)
                    statusLabel = resources.getString(R.string.status_unpaid);
                else if (statusId == 1)
                    statusLabel = resources.getString(R.string.status_paid);
                else
                    statusLabel = resources.getString(R.string.status_unpaid);


                DateSerializer ds = new DateSerializer(myCursor.getLong(myCursor
                        .getColumnIndex(Event.EVENT_DATE)));
                int eventYear = ds.getYear();
                int eventMonth = ds.getMonth();
                int eventDay = ds.getDay();
                String eventDate = eventDay + " - " + (eventMonth + 1) + " - " + eventYear;


                String eventDescription = myCursor.getString(myCursor
                        .getColumnIndex(Event.DESCRIPTION));

                int priorityId = myCursor.getInt(myCursor
                        .getColumnIndex(Event.PRIORITY_ID));

                String priorityLabel = "";
                // Priority 3 high, 1 low, anything else normal, as in the CSV export.
                if (priorityId == 3)
                    priorityLabel = resources.getString(R.string.priority_high);
                else if (priorityId == 2)
                    priorityLabel = resources.getString(R.string.priority_normal);
                else if (priorityId == 1)
                    priorityLabel = resources.getString(R.string.priority_low);
                else
                    priorityLabel = resources.getString(R.string.priority_normal);

                // Alternate row colours
                if (i % 2 == 0)
                    data += "<tr bgcolor='#ffffff'>";
                else
                    data += "<tr bgcolor='#f6f6f6'>";

                // User text is encoded, so markup in a title, category or note stays text.
                data += "<td style='border:1px solid #e3e3e3;'>"
                        + TextUtils.htmlEncode(eventTitle)
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + eventDate
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + TextUtils.htmlEncode(eventCategory)
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context,
                        "" + eventAmount)))
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + statusLabel
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + typeLabel
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + priorityLabel
                        + "</td><td style='border:1px solid #e3e3e3;'>"
                        + TextUtils.htmlEncode("" + eventDescription)
                        + "</td>";

                // Each data row is closed before the cursor moves on, so every event forms exactly
                // one table row.
                data += "</tr>";

                myCursor.moveToNext();

            }

            // The table and page are closed only after the last row, so the file stays well formed
            // for any number of rows.
            data += "</table>";
            data += "</center></body></html>";

            // Same split by Android version as in exportCSV: picker from R on, direct save below
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileContent = data;
                SaveToFile_API30(fileName + ".html", "text/html");
            } else
                Utils.SaveToFile(getBaseContext(), resources, fileName + ".html", data);

        } else {
            Toast.makeText(
                    getBaseContext(),
                    R.string.empty_file_content,
                    Toast.LENGTH_SHORT).show();
        }
    }

    void exportPDF(Cursor cursor) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK with a returned URI writes the export; a cancelled picker writes
        // nothing.
        if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE) {
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    createInvoice(uri);
                }
            }
            // With a filter the screen closes whether or not the file was saved; this is the
            // deferred close that proceedAfterPermission skipped while the picker was open.
            if (hasWhereCondition)
                finish();
        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            // Returning from the app settings screen, the export resumes with the stored grid
            // position only if the permission is now granted; otherwise nothing happens.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    private void CheckPermissions() {
        // From R on the file goes through the document picker, so no storage permission is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            proceedAfterPermission();
        } else {
            if (isPermissionGranted()) {
                proceedAfterPermission();
            } else {
                requestPermission();
            }
        }

    }

    private boolean isPermissionGranted() {
        // Reports whether write storage permission is currently granted.
        if (ContextCompat.checkSelfPermission(Export.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // Hands the request to CheckPermissionsForOldVersions, which chooses between the system
        // prompt and the two dialogs.
        CheckPermissionsForOldVersions();
    }

    void CheckPermissionsForOldVersions() {
        try {
            // Below M the condition is false, so the export goes ahead without any runtime
            // request.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Explain the permission before requesting it again
                    showPermissionsDialog(true);
                } else if (Preferences.getWritePermission(context)) {
                    // Permission was requested before and denied; send the user to the app settings
                    showPermissionsDialog(false);
                } else {
                    // Reached only when no rationale is due and the saved flag is still false,
                    // which makes the system prompt the path on a first request.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }

                // The flag is read above before it is set here, so later requests that get no
                // rationale are sent to the settings dialog instead of the prompt.
                Preferences.saveWritePermission(context, true);
            } else {
                proceedAfterPermission();
            }
        } catch (Exception e) {
            // Any failure during the checks is shown to the user as a long toast with the
            // exception message.
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One dialog serves both cases: with true its grant button asks the system again, with false
     * it opens the app settings screen; cancel only dismisses it and no export runs.
     */
    void showPermissionsDialog(boolean isMessageForFirstTimeRequest) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        Resources resources = context.getResources();


        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);

        TextView dialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);

        Button loadDialogBtnYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);

        Button loadDialogBtnNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        dialogTitle.setText(R.string.perms_title);
        dialogText.setText(resources.getString(R.string.perms_content));

        loadDialogBtnYes.setText(resources.getString(R.string.grant));
        loadDialogBtnNo.setText(resources.getString(R.string.cancel));

        loadDialogBtnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (isMessageForFirstTimeRequest) {
                    ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // The result comes back to onActivityResult with REQUEST_PERMISSION_SETTING,
                    // where the permission is checked again.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                }
            }
        });

        loadDialogBtnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs the export for the stored grid position. When the screen was opened with a where
     * condition, it closes right after that call, or, when the export waits in fileContent for the
     * picker, once the picker's result is handled.
     */
    private void proceedAfterPermission() {
        // The toast appears before the export begins, so it is shown even when the cursor turns
        // out to be empty.
        Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
        switch (gridClickedPosition) {
            case 0:
                exportCSV(cursor);
                // Below R fileContent stays empty, so a filtered screen closes at once; from R on
                // a non-empty export fills it, so closing waits for onActivityResult, while an
                // empty export leaves it empty and the screen closes here.
                if (hasWhereCondition && fileContent.isEmpty())
                    finish();
                break;
            case 1:
                exportHTML(cursor);
                if (hasWhereCondition && fileContent.isEmpty())
                    finish();
                break;
            case 2:
                exportPDF(cursor);
                if (hasWhereCondition && fileContent.isEmpty())
                    finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_CONSTANT: {
                // An empty grantResults array, as when the prompt is dismissed, is handled the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    proceedAfterPermission();
                } else {
                    // permission denied

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // If the system still allows a rationale the dialog is shown again;
                        // otherwise the permission cannot be requested from here, and only a toast
                        // appears.
                        showPermissionsDialog(true);

                    } else {
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the pending export text across recreation; onCreate reads it back through
        // getLastNonConfigurationInstance.
        return fileContent;
    }

    private void SaveToFile_API30(String fileName, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to locations that can be opened as a stream, which
        // createInvoice needs; the MIME type and EXTRA_TITLE set the file type and suggested name.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // EXTRA_INITIAL_URI exists only from API 26, so the starting location hint is added
            // only there.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }

        // The chosen location comes back to onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE);
    }

    private void createInvoice(Uri uri) {

        try {
            // The URI is opened in "w" mode; when the descriptor is null nothing is written and no
            // toast appears.
            ParcelFileDescriptor pfd = context.getContentResolver().

                    openFileDescriptor(uri, "w");

            if (pfd != null) {
                FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());

                // getBytes() without an argument encodes with the platform default charset.
                fileOutputStream.write((fileContent).getBytes());
                fileOutputStream.close();
                pfd.close();
                // The "Saved" toast appears only after both the stream and the descriptor are
                // closed; an IOException is only logged, so the user sees no message.
                Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
