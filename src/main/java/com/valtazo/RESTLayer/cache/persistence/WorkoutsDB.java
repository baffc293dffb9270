/*
 * Caches workouts in a workouts table of the CACHE database with five text columns, the last
 * holding the instructional content URL. newWorkout appends rows, getAllWorkouts reads them all
 * back and deleteAllWorkouts removes them together. No row has a key, so this code cannot update
 * or remove a single workout. Each method opens and closes its own database handle.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.Workout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the cached workouts table.
 *
 */

public class WorkoutsDB
{
	Context context = null;
	
	public WorkoutsDB(Context ctx)
	{
		context = ctx;
	}
		
	public boolean newWorkout (Workout s)
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			db.execSQL( "CREATE TABLE IF NOT EXISTS workouts(  name TEXT, txt TEXT, description TEXT, type TEXT, url TEXT )" );		
		
			String s2 = "INSERT INTO workouts VALUES( ?, ?, ?, ?, ? )";
			
			// Values bind by position to name, txt, description, type and url, with no duplicate
			// check; a null getter result is stored as the text "null".
			db.execSQL(s2, new Object[] { String.valueOf (s.getName ()), String.valueOf (s.getText()), String.valueOf (s.getDescription()), String.valueOf (s.getType()), String.valueOf (s.getUrlOfInstructionalContent()) });
			Log.d ("TEST", "New workout Saved");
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
	 * An empty table gives an empty list; a failed query, for example before any workout was
	 * saved, gives null.
	 */
	public List <Workout> getAllWorkouts ()
	{
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			List <Workout> workoutsList = new ArrayList <Workout> ();
			
			Cursor c = db.rawQuery( "SELECT * FROM workouts ", null);
		           		
			if ( c == null || c.getCount() == 0 )
			{
				if ( c != null ) c.close();
				db.close();
				return workoutsList;
			}
			else
			{
				while (c.moveToNext())
				{
					Workout s = new Workout ();
	
					s.setName (c.getString (c.getColumnIndex ("name")));
					s.setText (c.getString  (c.getColumnIndex ("txt")));
					s.setDescription (c.getString( c.getColumnIndex ("description")));
					// The url column holds the instructional content URL written by newWorkout.
					s.setUrlOfInstructionalContent (c.getString( c.getColumnIndex ("url")));
					s.setType  (c.getString( c.getColumnIndex ("type")));
										
					workoutsList.add (s);					
				}
				c.close();
				db.close();
				
				return workoutsList;
			}
		}
		catch( Exception e )
		{
			// Closes the handle only if the failure left it open.
			if ( db != null && db.isOpen() ) db.close();
			 Log.d ("TEST", e.getMessage());
			return null;
		}
	}
	
	public boolean deleteAllWorkouts()
	{
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			// Removes all rows and returns their count, which is only logged; if the table was
			// never created the delete throws and false is returned.
			int nRet = db.delete( "workouts", null , null );
			Log.d ("TEST", "workouts erased from cache rows:" + nRet);
			db.close();
			return true;
		}
		catch( Exception e )
		{
			Log.e ("ERROR", "Could not access workouts from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	
}
