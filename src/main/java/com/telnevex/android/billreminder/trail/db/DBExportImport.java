/*
 * Copies the app's SQLite database file between its private databases folder and external storage,
 * as backup and restore. Backups go either to a fixed folder on external storage or to the app's
 * own external files folder. A restore first opens the candidate file read-only through
 * checkDbIsValid, and it overwrites the live file only after the user taps yes in a confirmation
 * dialog. Every transfer runs through copyFile, a whole-file channel copy, and results reach the
 * user as toasts.
 */
package com.telnevex.android.billreminder.trail.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport {
	public static final String TAG = DBExportImport.class.getName();
	public static final String PACKAGE_NAME = "com.telnevex.android.billreminder.trail";
	/**
	 * Referring to DATABASE_NAME before its declaration still yields the name, because it is a
	 * compile-time constant that Java inlines; the path is the live database under the app's
	 * private data folder.
	 */
	public static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() + "/data/"
			+ PACKAGE_NAME + "/databases/" + DBExportImport.DATABASE_NAME);
	public static final String DATABASE_NAME = "billreminder.db";
	public static final String DATABASE_TABLE = "events";
	public static final String APP_NAME = "Bill Reminder Free";
	/**
	 * Folder on shared external storage named after APP_NAME; exportDb creates it when it is
	 * missing.
	 */
	protected static final File DATABASE_DIRECTORY = new File(Environment
			.getExternalStorageDirectory(), APP_NAME);
	public static final String IMPORT_FILE_NAME = "Bill Reminder";
	
	/**
	 * Resolves to "Bill Reminder.db" in DATABASE_DIRECTORY, the same file exportDb writes, so
	 * restoreDb reads back that backup.
	 */
	protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, IMPORT_FILE_NAME+".db");

	/**
	 * Returns true only when the copy finished; a missing card or an IOException shows a toast and
	 * returns false. An existing backup is overwritten, since the FileOutputStream in copyFile
	 * truncates it.
	 */
	public static boolean exportDb(Context context) {
		if (SdIsPresent()) {
			File input = DATA_DIRECTORY_DATABASE;
			File output = DATABASE_DIRECTORY;
			File outputFile = new File(output, "Bill Reminder.db");
			if (!output.exists()) {
				output.mkdirs();
			}
			try {
				outputFile.createNewFile();
				copyFile(input, outputFile);
				Toast.makeText(context, R.string.backup_success,Toast.LENGTH_LONG).show();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.backup_error,Toast.LENGTH_LONG).show();
				return false;
			}
		} else {
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Returns true once the confirmation dialog is shown, not when the restore is done: the copy
	 * runs later in the yes handler, and its outcome is reported only by toast.
	 */
	public static boolean restoreDb(final Context context) {
		if (SdIsPresent()) {
			final File exportFile = DATA_DIRECTORY_DATABASE;
			final File importFile = IMPORT_FILE;
			if(!importFile.exists()){
				Toast.makeText(context,R.string.no_restore_file, Toast.LENGTH_LONG).show();
				return false;
			}
			// checkDbIsValid shows its own toast on failure, so none is shown here.
			if(!checkDbIsValid(importFile, context)){
				return false;
			}
				final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog);
				dialog.setCancelable(true);
				Resources res = context.getResources();
				TextView text = (TextView) dialog.findViewById(R.id.title);
				TextView textview = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
				Button yesButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
				Button noButton = (Button) dialog.findViewById(R.id.bmessageDialogNo);
				text.setText(R.string.restore_title);
				textview.setText(res.getString(R.string.restore_alert));
				yesButton.setText(res.getString(R.string.yes));
				noButton.setText(res.getString(R.string.no));
				yesButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						try{
							exportFile.createNewFile();
							copyFile(importFile, exportFile);
							Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
						}
						catch(java.io.IOException e){
							Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
				noButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
		}
		else{
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Treats the file as valid when it opens read-only as SQLite and a DISTINCT select of every
	 * column of the events table succeeds. A missing table or a non-database file throws, and each
	 * catch logs, shows a toast and returns false. The finally block closes the database if an
	 * exception left it open.
	 */
	protected static boolean checkDbIsValid(File dbFile, Context context){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.query(true ,DATABASE_TABLE, null,null, null, null, null,null,null);
			db.close();
			cursor.close();
			return true;
		}
		catch(IllegalArgumentException e){
			Log.d(TAG, "Database valid but not the right type");
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		}catch(SQLiteException e){
			Log.d(TAG, "Database file is invalid.");
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		}
		catch(Exception e){
			Log.d(TAG, "checkDbIsValid encountered an exception");
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;	
		}
		finally{
			if(db != null && db.isOpen())
				db.close();
		}
		
	}

	/**
	 * The input channel is opened before the try, so a failure opening dst still closes it in
	 * finally. The whole file is transferred from offset 0, and opening dst truncates any content
	 * it already had.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dst).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; a card that is absent or mounted read-only counts as not
	 * present.
	 */
	public static boolean SdIsPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Names the backup "Bill Reminder Free.db" inside the folder that getExternalFilesDir(null)
	 * returns.
	 */
	public static File getAppDataDirectoryDBFile(Context context){
		File f = context.getExternalFilesDir(null);
		return new File(f.getPath()+File.separator+APP_NAME+".db");
	}
	
	/**
	 * show_message hides only the success toast; the error and missing-card toasts still show.
	 * Returns true only after a finished copy.
	 */
	public static boolean exportDbToAppDataDirectory(Context context, boolean show_message) {
		if (SdIsPresent()) {
			File input = DATA_DIRECTORY_DATABASE;
			File outputFile = getAppDataDirectoryDBFile(context);
			try {
				if(!outputFile.exists()){
					outputFile.createNewFile();
				}
				copyFile(input, outputFile);
				if(show_message){
					Toast.makeText(context, R.string.backup_success,Toast.LENGTH_LONG).show();
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.backup_error,Toast.LENGTH_LONG).show();
				return false;
			}
		} else {
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	/**
	 * Unlike restoreDb, this checks no storage state and takes the backup file from the caller. An
	 * invalid file returns early, and a valid one gets the same yes/no dialog before it is copied
	 * over the live database.
	 */
	public static void restoreDBFromAppDataDirectory(final File backupFile, final Context context){
		if(!checkDbIsValid(backupFile, context)){
			Toast.makeText(context,R.string.no_restore_file, Toast.LENGTH_LONG).show();
			return;
		}
		final File exportFile = DATA_DIRECTORY_DATABASE;
			final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			Resources res = context.getResources();
			TextView text = (TextView) dialog.findViewById(R.id.title);
			TextView textview = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			Button yesButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button noButton = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			text.setText(R.string.restore_title);
			textview.setText(res.getString(R.string.restore_alert));
			yesButton.setText(res.getString(R.string.yes));
			noButton.setText(res.getString(R.string.no));
			yesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					try{
						exportFile.createNewFile();
						copyFile(backupFile, exportFile);
						Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
					}
					catch(java.io.IOException e){
						Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
			noButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
	}

}
