/*
 * Maps one Event to a row in table event and its attributes to rows in ev_attribute, linked by the
 * event id, all in the CACHE database. One path is fillUp from an Event and then Save; the other
 * is load(id), then loadAttributes, then getEvent to rebuild an Event. ID -1 marks an entry with
 * no id, and insertInCache refuses it. The attributes list only grows: fillUp and loadAttributes
 * append to it and never clear it.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDBEntry 
{
	/**
	 * -1 until set by setID, load or fillUp; insertInCache returns false while it is -1.
	 */
	private long ID;
	public String startTime;
	public String endTime;

	public String label;
	public String type;
	
	/**
	 * Set only after a successful loadAttributes, so the rows are read once; later calls return
	 * true without re-reading.
	 */
	protected boolean bAttributesLoaded;

	public List<EventAttributeDBEntry> attributes;
	protected Context context;
	
public EventDBEntry( Context ctx)
{
	ID = -1;
	bAttributesLoaded = false;
	attributes = new ArrayList<EventAttributeDBEntry>();
	context = ctx;
}

/**
 * Takes an int although ID is a long.
 */
public void setID(int idvalue) { ID = idvalue; }


public boolean isListAttributesLoaded()
{
	return bAttributesLoaded;
}


/**
 * Appends every ev_attribute row for ID to the list. If ev_attribute has never been created,
 * rawQuery throws and this returns false with the flag still unset.
 */
public boolean loadAttributes()
{
	if (bAttributesLoaded) return true;
	
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		
		String[] args  ={String.valueOf(ID)};
		Cursor c = db.rawQuery("SELECT * FROM ev_attribute WHERE eventID = ?", args );
		 
		 while (c.moveToNext())
		 {
			 EventAttributeDBEntry attribute = new EventAttributeDBEntry();
			
			 attribute.eventID = c.getInt(c.getColumnIndex ("eventID"));
			 attribute.key = c.getString(c.getColumnIndex ("key"));
			 attribute.value = c.getString(c.getColumnIndex ("value"));
			 attribute.descriptor = c.getString(c.getColumnIndex("descriptor"));
			 
			 attributes.add(attribute);
		 }
	
		c.close();
		db.close();
		bAttributesLoaded = true;
		return true;
	}
	catch (Exception ex)
	{
		Log.e("ERROR", "Could not read User Details from DB");
		Log.e("ERROR", ex.getMessage());
		return false;
	}
}


/**
 * Stored rows for this ID are deleted before inserting, so a save replaces rather than duplicates.
 * The delete happens only when load finds the event; the scalar fields held in memory are kept
 * and written. With no attributes in memory the stored ones are read first, so they are written back.
 */
public boolean Save()
{
		
	if (ID != -1 )  //if it was loaded from the db -> we need to delete the events from the database
	{
		if (new EventDBEntry(context).load(ID))
		{
			if (attributes.isEmpty())
				loadAttributes();
			deleteFromCache();
		}
	}
	
	return insertInCache();
}

public long getID() { return ID; }
/**
 * Reads the first event row with this id into the scalar fields; attributes are untouched. Returns
 * false with the fields unchanged when no row matches or the table is missing.
 */
public boolean load(long id)
{
	 try
	 {
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		 
		String[] args  ={String.valueOf(id)};
		Cursor c = db.rawQuery("SELECT * FROM event WHERE id = ?", args );
		if (c == null || c.getCount() == 0)
		{
			if (c != null) c.close();
			db.close();
			return false;
		}
		 
		c.moveToFirst();
		
		ID = c.getInt(c.getColumnIndex ("id"));
		startTime = c.getString(c.getColumnIndex ("startTime"));
		endTime = c.getString(c.getColumnIndex ("endTime"));
		label = c.getString(c.getColumnIndex ("label"));
		type = c.getString(c.getColumnIndex ("type"));
	
		c.close();
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.e("ERROR", "Could not read event Details from DB");
		Log.e("ERROR", ex.getMessage());
		return false;
	}
}









/**
 * Creates the tables if needed, inserts the event row, then one ev_attribute row per attribute
 * stamped with ID. There is no transaction, so a failure part way leaves the rows already written
 * and returns false.
 */
protected boolean insertInCache()
{
	if (ID == -1)return false;
	
	// null values are stored as the text "null"
	String sQuery = "INSERT INTO event VALUES(?, ?, ?, ?, ? )";
	SQLiteDatabase db = null;
	try 
	{
	
		db = context.openOrCreateDatabase("CACHE", 0, null);
		 
		db.execSQL("CREATE TABLE IF NOT EXISTS event( id INTEGER, label TEXT, type TEXT, startTime  TEXT, endTime TEXT )");
	 	// The values follow the CREATE column order id, label, type, startTime, endTime, not the
	 	// field declaration order.
	 	db.execSQL(sQuery, new Object[] { ID, String.valueOf(label), String.valueOf(type),
	 			String.valueOf(startTime), String.valueOf(endTime) });
		Log.d("TEST","Event Saved");
		
		Iterator<EventAttributeDBEntry> i = attributes.iterator();
		while (i.hasNext())
		{
			EventAttributeDBEntry item = i.next();
			item.eventID = ID;
			 
			// This CREATE runs only inside the loop, so ev_attribute exists only after some event
			// has been saved with at least one attribute.
			db.execSQL("CREATE TABLE IF NOT EXISTS ev_attribute( eventID INTEGER, key TEXT, value TEXT, descriptor TEXT,  FOREIGN KEY(eventID) REFERENCES event(id) )");
			
			String sQueryAttribute = "INSERT INTO ev_attribute VALUES(?, ?, ?, ? )";
					 
			db.execSQL(sQueryAttribute, new Object[] { ID, String.valueOf(item.key),
					String.valueOf(item.value), String.valueOf(item.descriptor) });
			
		}
		 
    	db.close();
    	return true;
	}
	catch(Exception e)  
	{
		if (db != null) db.close();
		Log.e("ERROR", "LOGIN: Could not write Event on DB SQL: " + sQuery);
		Log.e("ERROR", e.getMessage());
		return false;
	}
}



/**
 * String.valueOf turns whatever the Event's times are into text. Attributes are appended, so
 * calling this twice, or on an entry that already holds loaded attributes, duplicates them. It
 * does not set bAttributesLoaded.
 */
public void fillUp(Event ev)
{
	this.ID = ev.getId();
	this.startTime = String.valueOf(ev.getStartTime());
	this.endTime = String.valueOf(ev.getEndTime());
	this.label = ev.getLabel();
	this.type = ev.getType();
	
	if (ev.getAttributes() != null)
	{
		Iterator<AttributeMap.Entry>i =  ev.getAttributes().getEntry().iterator();
		while (i.hasNext())
		{
			AttributeMap.Entry item = i.next();
			
			EventAttributeDBEntry att = new EventAttributeDBEntry();
			att.eventID = this.ID;
			att.key = item.getKey();
			att.value = item.getValue().getValue();
			att.descriptor = item.getValue().getDescriptor();
			attributes.add(att);
		}	
	}
}
 
/**
 * An AttributeMap is always attached unless the public attributes field was set to null; with an
 * empty list it has no entries.
 */
public Event getEvent()
{
	Event ev = new Event();
	ev.setId(ID);
	ev.setStartTime(this.startTime);
	ev.setEndTime(this.endTime);
	ev.setLabel(this.label);
	ev.setType(this.type);
	if (attributes != null)
	{
		AttributeMap am = new AttributeMap();
		Iterator<EventAttributeDBEntry> i = attributes.iterator();
		while (i.hasNext())
		{
			EventAttributeDBEntry item = i.next();
			AttributeMap.Entry entry = new AttributeMap.Entry();
			EntryValue evalue = new EntryValue(); 
			evalue.setValue(item.value); evalue.setDescriptor(item.descriptor);
			entry.setKey(item.key);
			entry.setValue(evalue);
			am.getEntry().add(entry);
		}
		ev.setAttributes(am);
	}
	
	return ev;
}


/**
 * Deletes the event row first and then its attributes. If ev_attribute does not exist, the second
 * statement throws after the event row is gone, and the method returns false.
 */
public boolean deleteFromCache()
{
 	try 
	{
 		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
	 	
 		db.execSQL("DELETE FROM event WHERE id="+ String.valueOf(ID));
		db.execSQL( "DELETE FROM ev_attribute WHERE eventID="+ String.valueOf(ID));
		

		Log.d("TEST","CACHE: Event erased from cache.");
	 
	 	db.close();
	 	return true;
	}
	catch ( Exception ex)  
	{
		Log.e("ERROR", "Could not delete event from DB");
		Log.e("ERROR" ,ex.getMessage() );
		return false;
	}
} 
}
