/*
 * Stores raw events as rows of eight text columns in one table, events_struct, inside a private
 * SQLite database whose name is fixed at construction, so each name (such as ENV_DB or IMU_DB)
 * gives a separate store. Every method opens its own connection and closes it on the success path,
 * so no connection is held between calls. Most methods create the table if it is missing before
 * using it. Writes first delete any row with the same key, so key acts as unique although the
 * schema does not enforce it. Errors are logged and reported as false or null instead of being
 * thrown.
 */
package com.evrizo.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RawDataEventsDB {
	
	Context context;
	
	/**
	 * Label values for the sensor sources; PRESS maps to the text PRESSURE, not PRESS.
	 */
	public interface Labels {	
		public static final String GPS = "GPS";
		public static final String AUDIO = "AUDIO";
		public static final String ACC = "ACC";
		public static final String GYRO = "GYRO";
		public static final String LIGHT = "LIGHT";
		public static final String PRESS = "PRESSURE";
		
	}
	
	public interface Types {
		public static final String RAW_DATA = "RAW_DATA";
	}
	
	/**
	 * Names to pass as dbName; each opens a different database file with its own events_struct
	 * table.
	 */
	public interface DatabaseNames{
		public static final String ENV_DATA = "ENV_DB";
		public static final String IMU_DATA = "IMU_DB";

		
	}
	
	/**
	 * Passed to openOrCreateDatabase on every call and appended to the log tags.
	 */
	String _dbName;
	
	public RawDataEventsDB(Context ctx, String dbName){
		context = ctx;
		_dbName = dbName;
	}
	
	/**
	 * Copies the struct's fields into the eight-argument overload; a null es throws here, outside
	 * any try.
	 */
	public boolean newEvent(RawDataEventStruct es) {
		return newEvent(es.key, es.type, es.startDate, es.endDate, es.label, es.value, es.descriptor, es.other);
	}
	
	public boolean newEvent(String key, String type, String startDate, String endDate, String label, String value, String descriptor, String other) {
		SQLiteDatabase db = null;
		try {
			// erase a previous event with the same key
			deleteEventWithKey(key);
			db = context.openOrCreateDatabase(_dbName, Context.MODE_PRIVATE, null);           
			db.execSQL("CREATE TABLE IF NOT EXISTS events_struct"
							   + "( key TEXT, type TEXT, startDate TEXT, endDate TEXT, label TEXT, value TEXT, descriptor TEXT, other TEXT  )");
			String s = "INSERT INTO events_struct VALUES(?, ?, ?, ?, ?, ?, ?, ? )";
			// Values are bound in the table's column order, so the argument order must match the
			// CREATE TABLE statement.
			db.execSQL(s, new Object[]{key, type, startDate, endDate, label, value, descriptor, other});
			Log.d("RAW_CACHE_" + _dbName, "New event Saved");
			db.close();
			return true;
		}
		catch(Exception e) {
			if (db != null && db.isOpen()) db.close();
			Log.d("RAW_CACHE" + _dbName, e.getMessage());
			return false;
		}
	}
	
	/**
	 * Runs every delete-and-insert pair in one transaction, so the list is stored whole or not at
	 * all. If a key appears twice in the list, the later entry wins, because its delete also
	 * removes the row inserted earlier in the same loop. An empty list commits nothing and returns
	 * true; a null list fails and returns false.
	 */
	public boolean addEventList(List<RawDataEventStruct> evs){
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase(_dbName, Context.MODE_PRIVATE, null);           
			db.execSQL("CREATE TABLE IF NOT EXISTS events_struct"
							   + "( key TEXT, type TEXT, startDate TEXT, endDate TEXT, label TEXT, value TEXT, descriptor TEXT, other TEXT  )");
			db.beginTransaction();
			for(RawDataEventStruct es : evs){
				db.execSQL("DELETE FROM events_struct WHERE key=?", new Object[]{es.key});
				String s = "INSERT INTO events_struct VALUES(?, ?, ?, ?, ?, ?, ?, ? )";
				db.execSQL(s, new Object[]{es.key, es.type, es.startDate, es.endDate, es.label, es.value, es.descriptor, es.other});
			}
			// Without this mark, endTransaction rolls back every row written in the loop.
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.d("RAW_CACHE" + _dbName, "New event list Saved");
			db.close();
			return true;
		}
		catch(Exception e) {
			if (db != null && db.isOpen()) {
				// Ending the transaction without the success mark rolls back any partial writes
				// before the connection closes.
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
			Log.d("RAW_CACHE" + _dbName, e.getMessage());
			return false;
		}
	}

	/**
	 * Returns at most ten rows of the given type, and with no ORDER BY the choice of rows is left
	 * to SQLite. An empty list means no match, while null means an error, so callers must tell the
	 * two apart.
	 */
	public List<RawDataEventStruct> getEventsFromType(String type) {
		try {	
			SQLiteDatabase db = context.openOrCreateDatabase(_dbName, Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS events_struct"
					   + "( key TEXT, type TEXT, startDate TEXT, endDate TEXT, label TEXT, value TEXT, descriptor TEXT, other TEXT  )");
			
			String[] args = {type};
			List<RawDataEventStruct> evList = new ArrayList<RawDataEventStruct>();
			Cursor c = db.rawQuery("SELECT * FROM events_struct WHERE type = ? LIMIT 10", args);
			if (c==null || c.getCount()==0) {
				if (c!=null) c.close();
				db.close();
				return evList;
			}
			
			while (c.moveToNext() ) {
				RawDataEventStruct es = new RawDataEventStruct();
				// Columns are looked up by name, so the result does not depend on their position
				// in the table.
				es.key = c.getString(c.getColumnIndex("key"));
				es.type = c.getString(c.getColumnIndex("type"));
				es.startDate = c.getString(c.getColumnIndex("startDate"));
				es.endDate = c.getString(c.getColumnIndex("endDate"));
				es.label = c.getString(c.getColumnIndex("label"));
				es.value = c.getString(c.getColumnIndex("value"));
				es.descriptor = c.getString(c.getColumnIndex("descriptor"));
				es.other = c.getString(c.getColumnIndex("other"));
				evList.add(es);
				
			}
			
			c.close();
			db.close();
			return evList;
		}
		catch(Exception e) {
			Log.d("RAW_CACHE" + _dbName, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Does not create the table, so on a fresh database the query throws and the method returns
	 * null, the same result as when no row has the key. Only the first matching row is read.
	 */
	public RawDataEventStruct getEventFromKey(String key) {
		try {	
			SQLiteDatabase db = context.openOrCreateDatabase(_dbName, Context.MODE_PRIVATE, null);

			String[] args = {key};
			Cursor c = db.rawQuery("SELECT * FROM events_struct WHERE key = ?", args);
			if (c==null || c.getCount()==0) {
				if (c!=null) c.close();
				db.close();
				return null;
			}

			RawDataEventStruct es = new RawDataEventStruct();
			c.moveToFirst();
			es.key = c.getString(c.getColumnIndex("key"));
			es.type = c.getString(c.getColumnIndex("type"));
			es.startDate = c.getString(c.getColumnIndex("startDate"));
			es.endDate = c.getString(c.getColumnIndex("endDate"));
			es.label = c.getString(c.getColumnIndex("label"));
			es.value = c.getString(c.getColumnIndex("value"));
			es.descriptor = c.getString(c.getColumnIndex("descriptor"));
			es.other = c.getString(c.getColumnIndex("other"));

			c.close();
			db.close();
			return es;
		}
		catch(Exception e) {
			Log.d("RAW_CACHE" + _dbName, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns true whether or not any row matched the key.
	 */
	public boolean deleteEventWithKey(String key){
		try {
			SQLiteDatabase db = context.openOrCreateDatabase(_dbName, Context.MODE_PRIVATE, null);           
			db.execSQL("CREATE TABLE IF NOT EXISTS events_struct"
							   + "( key TEXT, type TEXT, startDate TEXT, endDate TEXT, label TEXT, value TEXT, descriptor TEXT, other TEXT  )");
			db.execSQL("DELETE FROM events_struct WHERE key=?", new Object[]{key});
			Log.d("TEST", "EVENTS: Event erased from cache.");
			db.close();
			
			return true;	
		}
		catch(Exception e){
			Log.d("RAW_CACHE"+_dbName, "Could not delete event from DB");
			Log.d("RAW_CACHE"+_dbName, e.getMessage());
			
			return false;
		}
	}
	
	

   /**
    * db.delete with a null where clause removes every row and returns how many were removed. This
    * method does not create the table first, so on a fresh database it returns false.
    */
   public boolean deleteAll() {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase(_dbName, Context.MODE_PRIVATE, null);           
			int nRet = db.delete("events_struct", null, null);
			Log.d("RAW_CACHE"+_dbName, " All events erased from cache rows:" + nRet);
			db.close();
			
			return true;	
		}
		catch(Exception e){
			Log.d("RAW_CACHE"+_dbName, "Could not read events from DB");
			Log.d("RAW_CACHE"+_dbName, e.getMessage());
				
			return false;
		}
	}
}
