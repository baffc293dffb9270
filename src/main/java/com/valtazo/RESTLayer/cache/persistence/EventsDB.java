/*
 * Key-addressed cache of EventStruct records in table events_struct of the CACHE database. Writes
 * delete any row with the same key before inserting, either one record at a time or a whole list
 * inside one transaction. Reads by type or by key rebuild EventStruct objects. Every field goes
 * through String.valueOf, so a null comes back as the text "null". Errors are logged and reported
 * as false or null.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventsDB {
/**
 * Used only to open the CACHE database on each call.
 */
Context context;

/**
 * Value for the type column that getEventsFromType matches exactly.
 */
public interface Types
{
	String REMINDER_ACKNOWLEDGEMENT = "REMINDER_ACKNOWLEDGEMENT";
}

public interface Labels
{
	String INTENSE = ".intense";
	String MODERATE = ".moderate";
	String SOFT = ".soft";
	
	String STEP = ".steps";
	String DISTANCE = ".distance";
	String CALORIES = ".calories";
	
	String ELEVATION = ".elevation";
	
	String WEIGHT = "Weight";
	 
	String DURATIONTOSLEEP = ".durationtosleep";
	String WAKEUPCOUNT = ".wakeupcount";
	String WAKEUPDURATION = ".wakeupduration";
	String LIGHTSLEEPDURATION = ".lightsleepduration";
	String DEEPSLEEPDURATION = ".deepsleepduration";
}

	
public EventsDB(Context ctx)
{
	context = ctx;	
}

public boolean newEvent(EventStruct es )
{	
	return newEvent(es.key, es.type,es.startDate, es.endDate, es.label, es.value, es.descriptor, es.other);
}


/**
 * On a fresh database deleteEventWithKey fails because the table is missing. That result is
 * ignored, and the CREATE below makes the table before the insert.
 */
public boolean newEvent(String key, String type,String startDate, String endDate, String label, String value, String descriptor, String other)
{	
	try
	{
		deleteEventWithKey(key);
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS events_struct( key TEXT, type TEXT, startDate TEXT, endDate TEXT, label TEXT, value TEXT, descriptor TEXT, other TEXT  )");
		// null values are stored as the text "null"
	 	String s  = "INSERT INTO events_struct " +
	 			"VALUES(?, ?, ?, ?, ?, ?, ?, ? )" ;
	 	db.execSQL(s, new Object[] { String.valueOf(key), String.valueOf(type), String.valueOf(startDate),
	 			String.valueOf(endDate), String.valueOf(label), String.valueOf(value),
	 			String.valueOf(descriptor), String.valueOf(other) });
	
		Log.d("CACHE","New event Saved");
		 
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.d("CACHE",ex.getMessage());
	}
	 
	return false;
}

/**
 * All deletes and inserts share one transaction, so either the whole list is applied or none of
 * it. When keys repeat within the list, the later record wins, because each insert follows a
 * delete of that key. An empty list commits nothing and returns true.
 */
public boolean addEventList(List<EventStruct> evs)
{
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS events_struct( key TEXT, type TEXT, startDate TEXT, endDate TEXT, label TEXT, value TEXT, descriptor TEXT, other TEXT  )");
		
		db.beginTransaction();
		try
		{
		Iterator<EventStruct> i = evs.iterator();
		while (i.hasNext())
		{
			EventStruct es = i.next();
			// The key is compared as the same String.valueOf text that is stored, so a null key
			// matches rows saved with the text "null".
			db.execSQL("DELETE FROM events_struct WHERE key=?", new Object[] { String.valueOf(es.key) });
		 	String s  = "INSERT INTO events_struct " +
		 			"VALUES(?, ?, ?, ?, ?, ?, ?, ? )" ;
		 	db.execSQL(s, new Object[] { String.valueOf(es.key), String.valueOf(es.type),
		 			String.valueOf(es.startDate), String.valueOf(es.endDate), String.valueOf(es.label),
		 			String.valueOf(es.value), String.valueOf(es.descriptor), String.valueOf(es.other) });
		}
		db.setTransactionSuccessful();
		}
		catch (RuntimeException e)
		{
			// Ending without setTransactionSuccessful rolls everything back. The rethrow reaches
			// the outer catch, which logs and returns false.
			db.endTransaction();
			db.close();
			throw e;
		}
		// Commits, because setTransactionSuccessful was reached.
		db.endTransaction();
		
		Log.d("CACHE","New event list Saved");
		 
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.d("CACHE",ex.getMessage());
	}
	 
	return false;

}

 
/**
 * Returns an empty list when nothing matches and null only when an exception occurs, for example
 * when the table is missing. Rows saved with a null type hold the text "null", so pass that string
 * to find them.
 */
public List<EventStruct> getEventsFromType(String type)
{
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
	
		String[] args = {type};
		List<EventStruct> evList = new ArrayList<EventStruct>();
		Cursor c = db.rawQuery("SELECT * FROM events_struct WHERE type = ?" ,args);
		
		if (c != null && c.getCount() != 0)  
		{
			while (c.moveToNext())
			{
			 	 EventStruct es = new EventStruct();
				 
				 es.key = c.getString(c.getColumnIndex ("key"));
				 es.type = c.getString(c.getColumnIndex ("type"));
				 
				 es.startDate = c.getString(c.getColumnIndex ("startDate"));
				 es.endDate = c.getString(c.getColumnIndex ("endDate")); 

				 es.label = c.getString(c.getColumnIndex ("label"));
				 es.value = c.getString(c.getColumnIndex ("value"));
				 es.descriptor = c.getString(c.getColumnIndex ("descriptor"));
				 es.other = c.getString(c.getColumnIndex ("other"));
			
				 evList.add(es);
			}

		}
		if (c != null) c.close();
		db.close();
		
		return evList;
	}
	catch (Exception ex)
	{
		Log.d("CACHE",ex.getMessage());
	}
	
	return null;
	
}


/**
 * Returns the first matching row, or null when none matches or on error. With delete-before-insert
 * there is normally one row per key.
 */
public EventStruct getEventFromKey(String key)
{
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
	
		String[] args = {key};
		Cursor c = db.rawQuery("SELECT * FROM events_struct WHERE key = ?" ,args);
		
		if (c != null && c.getCount() != 0)  
		{
		 	 EventStruct es = new EventStruct();
			 
			 c.moveToFirst();
			 es.key = c.getString(c.getColumnIndex ("key"));
			 es.type = c.getString(c.getColumnIndex ("type"));
			 
			 es.startDate = c.getString(c.getColumnIndex ("startDate"));
			 es.endDate = c.getString(c.getColumnIndex ("endDate")); 

			 es.label = c.getString(c.getColumnIndex ("label"));
			 es.value = c.getString(c.getColumnIndex ("value"));
			 es.descriptor = c.getString(c.getColumnIndex ("descriptor"));
			 es.other = c.getString(c.getColumnIndex ("other"));

			 c.close();
			db.close();
			return es;
		}
		if (c != null) c.close();
		db.close();
	}
	catch (Exception ex)
	{
		Log.d("CACHE",ex.getMessage());
	}
	return null;
}

/**
 * String.valueOf makes a null key delete the rows stored under the text "null".
 */
public boolean deleteEventWithKey(String key)
{ 
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		
		db.execSQL("DELETE FROM events_struct WHERE key=?", new Object[] { String.valueOf(key) });
		Log.d("TEST",  "EVENTS: Event erased from cache.");
		
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.d("CACHE", "Could not delete event from DB");
		Log.d("CACHE" ,ex.getMessage() );
		return false;
	}
}



/**
 * Removes every row but keeps the table. Returns false when the table does not exist yet.
 */
public boolean deleteAll()
{ 
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		int nRet = db.delete("events_struct", null, null);
		
		Log.d("CACHE", " All events erased from cache rows:" + nRet);
	
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.d("CACHE", "Could not read events from DB");
		Log.d("CACHE" ,ex.getMessage() );
		
		return false;
	}
}

}
