/*
 * Records and checks when the cached data in the CACHE database expires. updateCacheInfo deletes
 * the stored row and then writes a new one whose expiry is now plus the minutes held in the
 * CACHE_UPDATE_EVERY_MINUTES setting. isCacheUpToDate reads that expiry back and compares it with
 * the current time, and getLastCacheUpdateTime returns the stored string. Writing and parsing
 * share the pattern "MMM dd yyyy HH:mm:ss" with the default locale, so both sides must keep the
 * same pattern. Database errors are caught and reported as false or an empty string.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CacheUpdateInfo {

	protected Context	context;
	

	public CacheUpdateInfo(Context ctx){
		context = ctx;
	}
	
	/**
	 * Ignores the result of deleteCacheInfo, because deleting fails only on the first run, before
	 * the table exists.
	 */
	public boolean	updateCacheInfo(){
		deleteCacheInfo();
		return updateCacheInfoDBEntry();
	}
	
	// PUBLIC DB CALLS
	public boolean  isCacheUpToDate(){
		// Returns false when the table is missing or empty, or the stored date cannot be parsed,
		// because each of these throws inside the try.
		boolean bUpToDate = false;
		SQLiteDatabase db = null;
		Cursor c = null;
		try 
		{
			db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			String sQuery = "SELECT * FROM updateinfo";
			c = db.rawQuery(sQuery, null);
			c.moveToFirst();

			String expires = c.getString(c.getColumnIndex("expiretime"));
			Date		expireDate = new Date();
			// The pattern must match the one used in updateCacheInfoDBEntry, or parse throws and
			// the cache is treated as expired.
			SimpleDateFormat formatter1 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
			expireDate = formatter1.parse(expires);
			
			Calendar cal = Calendar.getInstance(); 
			Date currentDate = cal.getTime();
			cal.add(Calendar.MINUTE, 1);
			
			// Up to date only strictly before the expiry; at the exact expiry time it counts as
			// expired.
			if(currentDate.before(expireDate))
				bUpToDate = true;
			else
				bUpToDate = false;
			
			c.close();
			
			Log.d("TEST", "CacheUpTodate:" + bUpToDate + " expires:" + expires);
			
			db.close();
		} 
		catch (Exception e) 
		{
			if (c != null)
				c.close();
			if (db != null)
				db.close();
			Log.e("ERROR", "Could not read updateinfo from DB");
			Log.e("ERROR", e.getMessage());
			return false;
		}
		
		return bUpToDate;
	}
	/**
	 * Returns the expiretime column, not lastupdate; it gives "" if the table is missing or empty.
	 */
	public String  getLastCacheUpdateTime(){
		String expires = "";
		try 
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			String sQuery = "SELECT * FROM updateinfo";
			Cursor c = db.rawQuery(sQuery, null);
			c.moveToFirst();
			
			expires = c.getString(c.getColumnIndex("expiretime"));
			
			c.close();
			db.close();
		} 
		catch (Exception e) 
		{
			Log.e("ERROR", "Could not read updateinfo from DB");
			Log.e("ERROR", e.getMessage());
			return "";
		}
		
		return expires;
	}	
	//
	// DATABASE CALLS
	protected boolean updateCacheInfoDBEntry() {
		
		Settings 	settings = new Settings(context);
		
		SettingsDBEntry sr = settings.getSettingFromKey("CACHE_UPDATE_EVERY_MINUTES");
		if(sr == null){
			return false;
		}

		// A value that is not a number throws NumberFormatException, which is not caught in this
		// method. With 30 at 10:00, the expiry stored is 10:30 that day.
		int updateRate = Integer.parseInt(sr.value1);
		
		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.MINUTE, updateRate); 
		
		Date expireDate  = c.getTime(); 
		SimpleDateFormat dateFormatYouWant = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
		String expire = dateFormatYouWant.format(expireDate);
		
		// The lastupdate column holds the fixed marker 'UPDATE_EXPIRES', and expiretime holds the
		// formatted expiry.
		String sQuery = "INSERT INTO updateinfo VALUES('UPDATE_EXPIRES', '" + expire + "' )";
		try 
		{
			//Crea il DB
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			// Creates the table on first use so the insert works on a fresh database.
			db.execSQL( "CREATE TABLE IF NOT EXISTS updateinfo( lastupdate text, expiretime text );" );
			db.execSQL(sQuery );
			Log.d("TEST","Cache Update Info Saved");
			db.close();
		}
		catch (Exception e) {
			Log.e("ERROR", "LOGIN: Could not write Update Info on DB SQL: " + sQuery);
			Log.e("ERROR", e.getMessage());
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false when the delete throws, for example on the first run before the table exists.
	 */
	protected boolean  deleteCacheInfo(){
		try 
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			db.delete("updateinfo", null, null);
			db.close();
		} catch (Exception e) {
			Log.d("TEST", "First update on DB");
			return false;
		}
		return true;
	}
}
