/*
 * Keeps an in-memory list of event rows read from the "event" table of the CACHE SQLite database,
 * and clears that table. LoadFromCache fills the events list and sets bLoaded. lastUpdatedEvent
 * triggers that load on first use and then scans the list. eraseCache empties the list, if it was
 * loaded, and deletes all rows from the ev_attribute and event tables.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheEventsDB {
	public List<EventDBEntry> events;
	
	protected Context	context;
	
	/**
	 * Set only by a load that found rows; an empty table leaves it false, so the next
	 * lastUpdatedEvent tries loading again.
	 */
	protected boolean	bLoaded;
	
	public CacheEventsDB(Context ctx){
		events = new ArrayList<EventDBEntry>();
		
		context = ctx;
		bLoaded = false;
	}
	
	public String lastUpdatedEvent(){
		EventDBEntry ev = new EventDBEntry(context);
		if(!bLoaded){
			LoadFromCache();
		}
		EventDBEntry edb = null;
		BigInteger biggest = new BigInteger("0");
		Iterator<EventDBEntry> i = events.iterator();
		while(i.hasNext()){
			EventDBEntry item = i.next();
			// startTime must be an integer string; anything else makes BigInteger throw
			// NumberFormatException, which is not caught here.
			BigInteger tmp = new BigInteger(item.startTime);
			// Compares numerically: "1700" beats "950" even though it sorts lower as text. Only a
			// strictly bigger value replaces the current one, so the first of equal maxima is
			// kept, and values of 0 or below are never picked, which gives "".
			if(tmp.compareTo(biggest) == 1) {
				biggest = tmp;
				edb = item;
			}
		}
		if(edb != null)
			return edb.startTime;
		else
			return "";
	}	
 	/**
 	 * Appends one EventDBEntry per row to events without clearing the list first; returns false
 	 * when the table is empty or reading fails.
 	 */
 	public boolean LoadFromCache(){

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			
			db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);			
			c = db.rawQuery("SELECT * FROM event ",null);
			
			if(c != null && c.getCount() != 0){
				while(c.moveToNext()){
					EventDBEntry ev = new EventDBEntry(context);
					
					ev.setID(c.getInt(c.getColumnIndex("id")));
					ev.startTime = c.getString(c.getColumnIndex("startTime"));
					ev.endTime = c.getString(c.getColumnIndex("endTime"));
					ev.label = c.getString(c.getColumnIndex("label"));
					ev.type = c.getString(c.getColumnIndex("type"));
					
					// Each entry loads its own attributes before it is added to the list.
					ev.loadAttributes();

					events.add(ev);
				}
				
				bLoaded = true;
				
				return true;
			}
			else return false;
		} 
		catch (Exception e) 
		{
			Log.e("ERROR", "Could not read event Details from DB");
			Log.e("ERROR", e.getMessage());
			return false;
		}
		finally {
			if(c != null)
				c.close();
			if(db != null)
				db.close();
		}
	}

	public void eraseCache()
	{
		if(bLoaded)
			events.clear();
		
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			db.delete("ev_attribute", null, null);
			db.delete("event", null, null);
		} catch (Exception e) {

		} finally {
			if(db != null)
				db.close();
		}		
	}

}
