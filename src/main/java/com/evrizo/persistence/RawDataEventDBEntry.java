/*
 * Maps one event and its key-value attributes between the parsed Event model and two tables, event
 * and ev_attribute, in the private SQLite database RAW_CACHE. fillUp copies an Event in, Save
 * writes the entry after deleting any row with the same ID, load reads the event row by id,
 * loadAttributes reads attributes once, and getEvent builds an Event back for posting. Each
 * operation opens and closes its own database handle. The ID is -1 until it is set, loaded or
 * filled, and insertInCache refuses to write while it is -1.
 */
package com.evrizo.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.cache.persistence.EventAttributeDBEntry;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RawDataEventDBEntry {

	//PROPERTIES
	private long ID = -1;
	public String startTime;
	public String endTime; 
	public String label;
	public String data;
	public String type;
	/**
	 * Set only after a successful loadAttributes, so later calls skip the query instead of
	 * appending duplicate attributes.
	 */
	protected boolean bAttributesLoaded = false;
	/**
	 * Filled by fillUp or loadAttributes and written by insertInCache; calling both appends both
	 * sets.
	 */
	public List<EventAttributeDBEntry> attributes = new ArrayList<EventAttributeDBEntry>();
	
	
	//GLOBALS
	protected Context context;
		
	// Constructor
	public RawDataEventDBEntry(Context ctx)
	{
		context = ctx;
	}
	
	// Set of methods to get manage values
	public void setID(int idvalue)
	{
		// The int argument is widened into the long ID.
		this.ID = idvalue;
	}
	
	// Attributes management
	public boolean isListAttributesLoaded()
	{
		return bAttributesLoaded;
	}
	public boolean loadAttributes(){
		if (bAttributesLoaded) return true;
        SQLiteDatabase db = null;
        Cursor c = null;
        try{            
            // If ev_attribute has not been created yet, the query throws, the method returns false
            // and the loaded flag stays unset.
            db = context.openOrCreateDatabase("RAW_CACHE", Context.MODE_PRIVATE,null);
            String sQuery = "SELECT * FROM ev_attribute WHERE eventID = ?" ;
            String[] args = {String.valueOf(ID)};
            c = db.rawQuery(sQuery,args);             
            while (c.moveToNext()) {
            	EventAttributeDBEntry attribute = new EventAttributeDBEntry();
            	attribute.eventID =  c.getInt(c.getColumnIndex("eventID"));
            	attribute.key = c.getString(c.getColumnIndex("key"));
            	attribute.value = c.getString(c.getColumnIndex("value"));
            	attribute.descriptor = c.getString(c.getColumnIndex("descriptor"));
            	attributes.add(attribute);
            }
            // Closed early on success; the finally block closes only what is still open, including
            // after the return in the catch.
            c.close();
            db.close();           
        }
        catch(Exception e){
            Log.e("ERROR","Could not read User Details from DB");
            Log.e("ERROR",e.getMessage());
            return false;
        }
        finally{
            if (c != null && !c.isClosed()) c.close();
            if (db != null && db.isOpen()) db.close();
        }
        bAttributesLoaded = true;
        return true;		
	}
	
	//Saves itself into cache, deleting if it is already there
	public boolean Save()
	{
		// A fresh instance does the existence check, so this entry's fields are not overwritten by
		// the stored row.
		if (ID!=-1)
			if (new RawDataEventDBEntry(context).load(ID))
				deleteFromCache();
		// With ID still -1, insertInCache refuses and Save returns false.
		return insertInCache();
	}
	
	public long getID(){
		return this.ID;
	}

	public boolean load(long id)
	{
		  SQLiteDatabase db = null;
		  Cursor c = null;
		  try{            
              db = context.openOrCreateDatabase("RAW_CACHE", Context.MODE_PRIVATE,null);
              String sQuery = "SELECT * FROM event WHERE id = ?" ;
              String[] args = {String.valueOf(id)};
              c = db.rawQuery(sQuery,args);             
              // An empty result falls through to return false and leaves every field unchanged.
              if (c!=null)
            	  if (c.getCount()!=0)
            	  {
            		  c.moveToFirst();
            		  this.ID =  c.getInt(c.getColumnIndex("id"));
            		  this.startTime =  c.getString(c.getColumnIndex("startTime"));
            		  this.endTime =  c.getString(c.getColumnIndex("endTime"));
            		  this.label =  c.getString(c.getColumnIndex("label"));
            		  this.type =  c.getString(c.getColumnIndex("type"));
            		  c.close();
            		  db.close();
            		  return true;
            	  }
          }
          catch(Exception e){
              Log.e("ERROR","Could not read event Details from DB");
              Log.e("ERROR",e.getMessage());
              return false;
          }
          finally{
              if (c != null && !c.isClosed()) c.close();
              if (db != null && db.isOpen()) db.close();
          }
		  return false;
	}
	
	protected boolean insertInCache()
	{
		if (this.ID ==-1) return false;
        // Values are positional, in the table's column order: id, label, type, startTime, endTime.
        String sQuery = "INSERT INTO event VALUES(?, ?, ?, ?, ? )" ;
        try{
        	SQLiteDatabase db = context.openOrCreateDatabase("RAW_CACHE", Context.MODE_PRIVATE,null);
            // The table is created on the first insert, so load or delete before that throws
            // internally and returns false.
            db.execSQL("CREATE TABLE IF NOT EXISTS event( id INTEGER, label TEXT, type TEXT, startTime  TEXT, endTime TEXT )");
          	db.execSQL(sQuery, new Object[]{this.ID, label, type, startTime, endTime});
            Log.d("TEST","Event Saved");
            
            // eventID <-> attribute
            Iterator<EventAttributeDBEntry> i = attributes.iterator();
            EventAttributeDBEntry item;
            while(i.hasNext()){
            	item = i.next();
            	// Each attribute's eventID is rewritten to the current ID, so attributes follow an
            	// ID set after they were added.
            	item.eventID = this.ID;
                // This runs for every attribute but is a no-op after the first; an event with no
                // attributes never creates the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS ev_attribute( eventID INTEGER, key TEXT, value TEXT, descriptor TEXT,  FOREIGN KEY(eventID) REFERENCES event(id) )");
            	sQuery = "INSERT INTO ev_attribute VALUES(?, ?, ?, ? )" ;
            	db.execSQL(sQuery, new Object[]{this.ID, item.key, item.value, item.descriptor});
            }
            db.close();
            return true;
        }
        catch (Exception e){
            Log.e("ERROR","LOGIN: Could not write Event on DB SQL: " + sQuery);
            Log.e("ERROR",e.getMessage());
            return false;
        }
	}
		
	// Filling up from the JSON model parsed (this is used initialising)
	public void fillUp(Event ev)
	{
		// Scalar fields are overwritten, but attributes are appended to whatever the list already
		// holds.
		this.ID = ev.getId();
		// String.valueOf turns the model's start and end times into text; if the model returns an
		// object, a null one is stored as the text "null".
		this.startTime = String.valueOf(ev.getStartTime());
		this.endTime = String.valueOf(ev.getEndTime());
		this.label = ev.getLabel();
		this.type = ev.getType();

		// fill up attributes in database list
		// get all attributes
		AttributeMap attmap = ev.getAttributes();
		if (attmap!=null)
		{
			for(Iterator<AttributeMap.Entry> i = attmap.getEntry().iterator(); i.hasNext(); ) {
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
	
	// Convert the info from this entry to a model.Event model(in order to post it)
	public Event getEvent()
	{
		Event ev = new Event();
		ev.setId(this.ID);
		ev.setStartTime(startTime);
		ev.setEndTime(endTime);
		ev.setLabel(label);
		ev.setType(type);
		 
		//attributes
		if (this.attributes!=null)
		{
			AttributeMap attmap = new AttributeMap();
			Iterator<EventAttributeDBEntry> i = attributes.iterator();
			EventAttributeDBEntry item;
			while(i.hasNext()){
				item = i.next();
				AttributeMap.Entry entry = new AttributeMap.Entry();
				EntryValue evalue = new EntryValue();
				evalue.setValue(item.value);
				evalue.setDescriptor(item.descriptor);
				entry.setKey(item.key);
				entry.setValue(evalue);
				attmap.getEntry().add(entry);
			}
			// An event without attributes gets no attribute map at all rather than an empty one.
			if (!attmap.getEntry().isEmpty())
				ev.setAttributes(attmap);
		}
		return ev;
	}
	
	public boolean deleteFromCache()
	{
		try{
			String sQuery = "";
			SQLiteDatabase db = context.openOrCreateDatabase("RAW_CACHE", Context.MODE_PRIVATE,null);
		    // The attribute rows are removed as well, so a following insert does not duplicate
		    // them.
		    sQuery = "DELETE FROM event WHERE id=" + String.valueOf(ID); 
			db.execSQL(sQuery);
		    sQuery = "DELETE FROM ev_attribute WHERE eventID=" + String.valueOf(ID); 
             db.execSQL(sQuery);
            Log.d("TEST","RAW_CACHE: Event erased from cache.");
            db.close();
			return true;
		}catch(Exception e){
            Log.e("ERROR","Could not delete event from DB");
            Log.e("ERROR",e.getMessage());
            return false;
        }
		
	}
	
	
}
