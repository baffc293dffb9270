/*
 * Keeps a local copy of reminders in the reminders table of the CACHE database. A second table,
 * deleted_reminders, has the same columns and holds reminders removed while offline. Every
 * reminder row carries a local_id that newReminder assigns, stored beside the reminder's own id,
 * and the single-row lookups, updates and deletes all match on local_id. Each method opens the
 * database, runs its statements and closes it again, so no connection is kept between calls. The
 * inserting methods create their table first, and failures are logged and reported through the
 * return value instead of being thrown.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the cached reminders and deleted reminders tables.
 *
 */

public class RemindersDB
{
	
	public interface Names 
	{
		public String UTILITY_NAME = "UTILITY_KEY"; 
	}

	/**
	 * Used only to open the CACHE database; each call opens and closes its own handle.
	 */
	Context context = null;
	
	public RemindersDB(Context ctx)
	{
		context = ctx;
	}
	
	public long newReminder (Reminder rm)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			// Runs before every insert so the first save creates the table; the INSERT below fills
			// the ten columns by position, so their order here must match it.
			db.execSQL( "CREATE TABLE IF NOT EXISTS reminders( local_id INTEGER, id INTEGER, name TEXT, startDate TEXT, endDate TEXT, description TEXT, frequency TEXT, urlOfContent TEXT, status TEXT, additionalInfo TEXT )" );		
		
			// nanoTime gives increasing values within one process run; the caller gets this value
			// back to find, update or delete the row later.
			long localID = System.nanoTime();
			
			// local_id and id are numbers written straight into the SQL, the six text fields are
			// bound as parameters, and status and additionalInfo are always stored as 'EMPTY'.
			String s = "INSERT INTO reminders VALUES(" + localID + "," + String.valueOf (rm.getId()) + ", ?, ?, ?, ?, ?, ?, 'EMPTY', 'EMPTY' )";

			// String.valueOf turns a null field into the text "null", so a missing value reads
			// back as that string rather than as SQL NULL.
			db.execSQL(s, new Object[] { String.valueOf (rm.getText()), String.valueOf (rm.getStartDate()), String.valueOf (rm.getEndDate()), String.valueOf (rm.getDescription()), String.valueOf (rm.getFrequency()), String.valueOf (rm.getUrlOfContent()) });
			Log.d ("TEST", "New reminder Saved");
			db.close();
			return localID;
		}
		catch( Exception e )
		{
			 Log.d ("TEST", e.getMessage());
			// -1 marks failure to the caller in place of a local key.
			return -1;
		}
	}
	
	/**
	 * Replaces a stored reminder by deleting the row with rs.localID and inserting the new values
	 * under that same local_id, so the key the caller holds stays valid. Example: a struct with
	 * localID 42 removes row 42 and writes a fresh row 42; if no such row existed, the insert
	 * still happens and true is returned.
	 */
	public boolean updateReminder (ReminderStruct rs)
	{
		try
		{
			Reminder rm = rs.rm;
			long localID = rs.localID;
			
			// The result is ignored: if the table does not exist yet the delete fails, and the
			// CREATE below still makes the table before inserting.
			deleteReminderWithLocalId (localID);
			
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			db.execSQL( "CREATE TABLE IF NOT EXISTS reminders( local_id INTEGER, id INTEGER, name TEXT, startDate TEXT, endDate TEXT, description TEXT, frequency TEXT, urlOfContent TEXT, status TEXT, additionalInfo TEXT )" );		
		
			String s = "INSERT INTO reminders VALUES(" + localID + "," + String.valueOf (rm.getId()) + ", ?, ?, ?, ?, ?, ?, 'EMPTY', 'EMPTY' )";

			db.execSQL(s, new Object[] { String.valueOf (rm.getText()), String.valueOf (rm.getStartDate()), String.valueOf (rm.getEndDate()), String.valueOf (rm.getDescription()), String.valueOf (rm.getFrequency()), String.valueOf (rm.getUrlOfContent()) });
			Log.d ("TEST", "New reminder Saved");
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
	 * Copies the reminder into deleted_reminders under the local id it had in reminders, which
	 * the queued DELETE operation names.
	 */
	private boolean addReminderToDeletedList (Reminder rm, long localID)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			db.execSQL( "CREATE TABLE IF NOT EXISTS deleted_reminders( local_id INTEGER, id INTEGER, name TEXT, startDate TEXT, endDate TEXT, description TEXT, frequency TEXT, urlOfContent TEXT, status TEXT, additionalInfo TEXT )" );					
			
			String s = "INSERT INTO deleted_reminders VALUES(" + localID + "," + String.valueOf (rm.getId()) + ", ?, ?, ?, ?, ?, ?, 'EMPTY', 'EMPTY' )";

			db.execSQL(s, new Object[] { String.valueOf (rm.getText()), String.valueOf (rm.getStartDate()), String.valueOf (rm.getEndDate()), String.valueOf (rm.getDescription()), String.valueOf (rm.getFrequency()), String.valueOf (rm.getUrlOfContent()) });
			Log.d ("TEST", "New reminder Saved");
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
	 * Moves a reminder out of reminders into deleted_reminders under the same local_id. The
	 * returned value is only that of the copy; a failed delete from reminders is logged but does
	 * not change it.
	 */
	public boolean deleteReminderOffline (ReminderStruct rs)
	{
		deleteReminderWithLocalId (rs.localID);
		return addReminderToDeletedList (rs.rm, rs.localID);
	}
	public boolean deleteReminderWithLocalId (long id)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			// id is a long, so it is concatenated as a plain number; matching no rows is not an
			// error and still returns true.
			db.execSQL( "DELETE FROM reminders WHERE local_id=" + id );
			Log.d ("TEST", "Remider erased from cache.");
			db.close();
			return true;
		}
		catch( Exception e )
		{
			Log.e ("ERROR", "Could not delete reminder from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}

	/**
	 * Rows are matched on local_id, the key deleteReminderOffline stores, not on the id column.
	 */
	public boolean deleteReminderFromDeletedListWithID (long id)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			db.execSQL( "DELETE FROM deleted_reminders WHERE local_id=" + id );
			Log.d ("TEST", "Remider erased from cache.");
			db.close();
			return true;
		}
		catch( Exception e )
		{
			Log.e ("ERROR", "Could not delete reminder from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns every cached reminder paired with its local_id. It returns null both when the table
	 * is empty and when the query fails, for example before the first insert created the table, so
	 * callers must check for null rather than for an empty list.
	 */
	public List <ReminderStruct> getAllReminders ()
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			List <ReminderStruct> rmsList = new ArrayList <ReminderStruct> ();
			
			Cursor c = db.rawQuery( "SELECT * FROM reminders ", null);
		           		
			if ( c == null || c.getCount() == 0 )
			{
				if ( c != null ) c.close();
				db.close();
				return null;
			}
			else
			{
				while (c.moveToNext())
				{
					Reminder g = new Reminder ();
	
					g.setId (c.getLong( c.getColumnIndex ("id")));
					g.setText (c.getString  (c.getColumnIndex ("name")));
					g.setStartDate (c.getString( c.getColumnIndex ("startDate")));
					g.setEndDate (c.getString( c.getColumnIndex ("endDate")));
					g.setDescription (c.getString( c.getColumnIndex ("description")));
					g.setFrequency  (c.getString( c.getColumnIndex ("frequency")));
					g.setUrlOfContent  (c.getString( c.getColumnIndex ("urlOfContent")));
					// condition has no column in the table, so it is always null after a read.
					g.setCondition (null);

					ReminderStruct rs = new ReminderStruct ();
					rs.rm = g;
					rs.localID = c.getLong (c.getColumnIndex ("local_id"));
					
					rmsList.add (rs);
					
				}
				c.close();
				db.close();
				
				return rmsList;
			}
		}
		catch( Exception e )
		{
			Log.d ("REMINDERSDB_EX", e.getMessage());
			return null;
		}
	}
	public ReminderStruct getReminderByLocalID(long id) 
	{
		return getReminderByLocalID (String.valueOf (id));
	}

	/**
	 * Binds the id as a query argument and builds the result from the first matching row only;
	 * returns null when no row matches or on any error.
	 */
	public ReminderStruct getReminderByLocalID(String sid) 
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			
	        String[] args = {sid};
	        Cursor c = db.rawQuery( "SELECT * FROM reminders WHERE local_id = ?", args);
	           		
			if ( c == null || c.getCount() == 0 )
			{
				if ( c != null ) c.close();
				db.close();
				return null;
			}
			else
			{
				c.moveToFirst ();
				Reminder r = new Reminder ();

				r.setId (c.getLong( c.getColumnIndex ("id")));
				r.setText (c.getString  (c.getColumnIndex ("name")));
				r.setStartDate (c.getString( c.getColumnIndex ("startDate")));
				r.setEndDate (c.getString( c.getColumnIndex ("endDate")));
				r.setDescription (c.getString( c.getColumnIndex ("description")));
				r.setFrequency  (c.getString( c.getColumnIndex ("frequency")));
				r.setUrlOfContent  (c.getString( c.getColumnIndex ("urlOfContent")));					
				r.setCondition (null);

				ReminderStruct rs = new ReminderStruct ();
				rs.rm = r;
				rs.localID = c.getLong (c.getColumnIndex ("local_id"));
				c.close();
				db.close();
				
				return rs;
			}
		}
		catch( Exception e )
		{
			 Log.d ("TEST", e.getMessage());
			return null;
		}
	}

	public ReminderStruct getDeletedReminderByLocalID(long id) 
	{
		return getDeletedReminderByLocalID (String.valueOf (id));
	}

	/**
	 * Reads back the copy deleteReminderOffline made, built the same way as getReminderByLocalID
	 * but from deleted_reminders.
	 */
	public ReminderStruct getDeletedReminderByLocalID(String sid) 
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			
	        String[] args = {sid};
	        Cursor c = db.rawQuery( "SELECT * FROM deleted_reminders WHERE local_id = ?", args);
	           		
			if ( c == null || c.getCount() == 0 )
			{
				if ( c != null ) c.close();
				db.close();
				return null;
			}
			else
			{
				c.moveToFirst ();
				Reminder r = new Reminder ();

				r.setId (c.getLong( c.getColumnIndex ("id")));
				r.setText (c.getString  (c.getColumnIndex ("name")));
				r.setStartDate (c.getString( c.getColumnIndex ("startDate")));
				r.setEndDate (c.getString( c.getColumnIndex ("endDate")));
				r.setDescription (c.getString( c.getColumnIndex ("description")));
				r.setFrequency  (c.getString( c.getColumnIndex ("frequency")));
				r.setUrlOfContent  (c.getString( c.getColumnIndex ("urlOfContent")));					
				r.setCondition (null);

				ReminderStruct rs = new ReminderStruct ();
				rs.rm = r;
				rs.localID = c.getLong (c.getColumnIndex ("local_id"));
				c.close();
				db.close();
				
				return rs;
			}
		}
		catch( Exception e )
		{
			 Log.d ("TEST", e.getMessage());
			return null;
		}
	}

	/**
	 * Clears only the reminders table and leaves deleted_reminders as it is; returns false if the
	 * table was never created, because the delete then throws.
	 */
	public boolean deleteAllReminders()
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			int nRet = db.delete( "reminders", null , null );
			Log.d ("TEST", "Reminders erased from cache rows:" + nRet);
			db.close();
			return true;
		}
		catch( Exception e )
		{
			Log.e ("ERROR", "Could not access Reminders from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	
}
