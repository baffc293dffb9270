/*
 * Stores string settings in a settings table of a separate SETTINGS database, each row holding a
 * key and two text values. Writing a key first deletes any rows with that key and then inserts
 * one, so a key written only through newSetting has at most one row. Reads return the first match
 * as a SettingsDBEntry. As in the cache classes, every method opens and closes the database itself
 * and reports failure through its return value.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Class to handle Settings table load/store into DB.
 *
 */

public class Settings {
	
	/**
	 * Key strings for the settings table. The stored key is the string value, which for some
	 * constants differs from the constant name: AGGREGATOR_ENTRY_POINT is stored as
	 * AG_ENTRY_POINT.
	 */
	public interface Keys 
	{
		public String DEVICEMANAGER_DEVICES = "DEVICEMANAGER_DEVICES";
		public String LOGIN_URL = "LOGIN_URL";
		public String PENDING_LOGIN = "PENDING_LOGIN";
		
		public String FAVOURITE_GOAL = "FAVOURITE_GOAL"; 
		public String AGGREGATOR_ENTRY_POINT = "AG_ENTRY_POINT"; 
		public String SETTING_2 = "SETTING2";
		public String CACHE_UPDATE_EVERY_MINUTES = "CACHE_UPDATE_EVERY_MINUTES";
		public String IMPORT_PAST_DATA = "IMPORT_PAST_DATA";
		public String FACTOID_PRESENTATION_TIME = "FACTOID_PRESENTATION_TIME";
		
		public String ACTIVITY_LAST_MEASURE_TIMESTAMP = "ACTIVITY_LAST_MEASURE_TIMESTAMP";
		public String BODY_LAST_MEASURE_TIMESTAMP = "BODY_LAST_MEASURE_TIMESTAMP";
		public String SLEEP_LAST_MEASURE_TIMESTAMP = "SLEEP_LAST_MEASURE_TIMESTAMP";
		public String SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP = "SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP";
		
		public String WITHINGS_REDIRECT_URL = "WITHINGS_REDIRECT_URL";
		public String WITHINGS_API_KEY = "WITHINGS_API_KEY";
		
		//REMINDERS
		public String REMINDER_EXPIRES_mins = "REMINDER_EXPIRES";
		public String USER_LOGIN_URL = "USER_LOGIN_URL";
		
		//Measurement Systems
		public String DISTANCE_UoM = "DISTANCE_UOM"; 
		public String WEIGHT_UoM  = "WEIGHT_UOM"; 
		public String TEMPERATURE_UoM  = "TEMPERATURE_UOM";
		public String HEIGHT_UoM = "HEIGHT_UOM";
	}
	
	Context context = null;
	
	public Settings (Context ctx)
	{
		context = ctx;
	}
		
	/**
	 * Saves value1 and value2 under key, replacing any earlier entry. The delete result is not
	 * checked: on first use the table is missing, so the delete fails and returns false, and the
	 * CREATE below then makes the table. Nulls are stored as the text "null", so
	 * newSetting(LOGIN_URL, url, null) reads back with value2 equal to "null".
	 */
	public boolean newSetting (String key, String value1, String value2)
	{
		try
		{
			//erase old one
			deleteSettingWithKey (key);
			
			SQLiteDatabase db = context.openOrCreateDatabase("SETTINGS", Context.MODE_PRIVATE, null);
			db.execSQL( "CREATE TABLE IF NOT EXISTS settings( key TEXT, value1 TEXT, value2 TEXT  )" );		
			
			String s = "INSERT INTO settings VALUES( ?, ?, ? )";
			
			db.execSQL(s, new Object[] { String.valueOf (key), String.valueOf (value1), String.valueOf (value2) });
			Log.d ("TEST", "New Setting Saved");
			db.close();
			return true;
		}
		catch( Exception e )
		{
			 Log.d ("TEST", e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns the first row for key, or null when there is none or when the table does not exist
	 * yet and the query throws.
	 */
	public SettingsDBEntry getSettingFromKey (String key)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("SETTINGS", Context.MODE_PRIVATE, null);		
			
	        String[] args = {key};
	        Cursor c = db.rawQuery( "SELECT * FROM settings WHERE key = ?", args);
			
			if ( c == null || c.getCount() == 0 )
			{
				Log.d ("TEST_SETTING", key);
				if (c != null) c.close();
				db.close();
				return null;
			}
			else
			{
				SettingsDBEntry setting = new SettingsDBEntry ();

				c.moveToFirst ();

				setting.key = c.getString (c.getColumnIndex ("key"));
				setting.value1 = c.getString (c.getColumnIndex ("value1"));
				setting.value2 = c.getString (c.getColumnIndex ("value2"));				
				
				c.close();
				db.close();
				return setting;
			}
		}
		catch( Exception e )
		{
			 Log.d ("TEST", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Removes every row with this key; the handle is closed on the failure path too.
	 */
	public boolean deleteSettingWithKey(String key)
	{
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("SETTINGS", Context.MODE_PRIVATE, null);
			db.execSQL( "DELETE FROM settings WHERE key=?", new Object[] { String.valueOf (key) } );
			Log.d ("TEST", "SETTINGS: Setting erased from cache.");
			db.close();
			return true;
		}
		catch( Exception e )
		{
			if (db != null) db.close();
			Log.e ("ERROR", "Could not delete setting from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	
	
}
