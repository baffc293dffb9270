/*
 * Caches symptoms in a symptoms table of the CACHE database, which also holds the reminders, user
 * and workouts tables; each symptom is stored as four text columns. newSymptom appends a row,
 * getAllSymptoms reads every row back and deleteAllSymptoms clears the table. Each call opens and
 * closes its own database handle.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.Symptom;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the cached symptoms table.
 *
 */

public class SymptomsDB
{
	Context context = null;
	
	public SymptomsDB(Context ctx)
	{
		context = ctx;
	}
		
	public boolean newSymptom (Symptom s)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			db.execSQL( "CREATE TABLE IF NOT EXISTS symptoms(  name TEXT, txt TEXT, description TEXT, type TEXT )" );		
		
			String s2 = "INSERT INTO symptoms VALUES( ?, ?, ?, ? )";
			
			// Appends without a key or duplicate check, so saving the same symptom twice gives two
			// rows; null fields are stored as the text "null".
			db.execSQL(s2, new Object[] { String.valueOf (s.getName ()), String.valueOf (s.getText()), String.valueOf (s.getDescription()), String.valueOf (s.getType()) });
			Log.d ("TEST", "New symptom Saved");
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
	 * Returns an empty list when the table has no rows, but null when the query fails, as it does
	 * before the first newSymptom created the table.
	 */
	public List <Symptom> getAllSymptoms ()
	{
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			List <Symptom> symptomsList = new ArrayList <Symptom> ();
			
			Cursor c = db.rawQuery( "SELECT * FROM symptoms ", null);
		           		
			if ( c == null || c.getCount() == 0 )
			{
				if (c != null) c.close();
				db.close();
				return symptomsList;
			}
			else
			{
				while (c.moveToNext())
				{
					Symptom s = new Symptom ();
	
					s.setName (c.getString (c.getColumnIndex ("name")));
					// The symptom's text is kept in the column named txt.
					s.setText (c.getString  (c.getColumnIndex ("txt")));
					s.setDescription (c.getString( c.getColumnIndex ("description")));
					s.setType  (c.getString( c.getColumnIndex ("type")));
										
					symptomsList.add (s);
					
				}
				c.close();
				db.close();
				
				return symptomsList;
			}
		}
		catch( Exception e )
		{
			if (db != null) db.close();
			 Log.d ("TEST", e.getMessage());
			return null;
		}
	}
	
	public boolean deleteAllSymptoms()
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			// A delete with no where clause removes all rows and returns their count, which is
			// only logged here.
			int nRet = db.delete( "symptoms", null , null );
			Log.d ("TEST", "symptoms erased from cache rows:" + nRet);
			db.close();
			return true;
		}
		catch( Exception e )
		{
			Log.e ("ERROR", "Could not access symptoms from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	
}
