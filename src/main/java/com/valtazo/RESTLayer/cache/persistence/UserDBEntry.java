/*
 * Holds the signed-in user's profile and session fields and mirrors them to a user table in the
 * CACHE database. The constructor loads the first row of that table into the public fields and
 * sets the logged-in flag only if the read succeeds. login writes the current fields as a new row,
 * clearing the table first when the flag is set. logout clears the table, and save rewrites the
 * row but only when the flag is set. The flag is assigned only in the constructor, so calling
 * login does not change isLoggedIn.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Class to handle User actions.
 *
 */

public class UserDBEntry 
{
	public String firstName;
	public String lastName;
	public String dateOfBirth;
	public String eMail;
	public String password;
	public String token;
	public String selfURI;
	public String expire;
	public String aggregatorID;
	public String condition;
	
	protected Context context = null;
	private boolean bLoggedIn;
	
	/**
	 * Because the read happens here, isLoggedIn reports whether a user row could be read when this
	 * object was built, not any later change.
	 */
	public UserDBEntry (Context ctx)
	{
		context = ctx;
		
		if (readFromDBCache () != false)
			bLoggedIn = true;
		else bLoggedIn = false;
	}
	
	public boolean isLoggedIn ()
	{
		return bLoggedIn;
	}
		
	/**
	 * Fills the fields from the first user row. With no table the query throws; with no rows
	 * moveToFirst leaves the cursor off any row, so getString throws. Both cases end in the catch
	 * and return false, which the constructor treats as logged out.
	 */
	private boolean readFromDBCache ()
	{
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			c = db.rawQuery( "SELECT * FROM user", null);

			c.moveToFirst ();
			
			firstName = c.getString (c.getColumnIndex  ("name"));
			lastName = c.getString   (c.getColumnIndex ("surname"));
			eMail = c.getString  (c.getColumnIndex ("email"));					
			password = c.getString (c.getColumnIndex ("password"));
			token = c.getString   (c.getColumnIndex ("token"));
			expire = c.getString   (c.getColumnIndex ("expire"));
			// The id column holds aggregatorID.
			aggregatorID = c.getString   (c.getColumnIndex ("id"));
			selfURI = c.getString   (c.getColumnIndex ("selfURI"));
			condition = c.getString   (c.getColumnIndex ("condition"));
			dateOfBirth= c.getString   (c.getColumnIndex ("dateOfBirth"));
			
			c.close();
			db.close();
			return true;
		}
		catch( Exception e )
		{
			if (c != null) c.close();
			if (db != null) db.close();
			Log.e ("ERROR", "Could not read User Details from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	public boolean logout()
	{
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			int nRet = db.delete( "user", null , null );
			Log.d ("TEST", "Logout: User details erased from cache rows:" + nRet);
			db.close();
			return true;
		}
		catch( Exception e )
		{
			if (db != null) db.close();
			Log.e ("ERROR", "Could not read User Details from DB");
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	/**
	 * Inserts the current field values. Values bind in the table's column order, so password comes
	 * before email. When the flag is clear, no rows are removed before the insert.
	 */
	public boolean login()
	{
		if (bLoggedIn == true)
		{
			logout ();
		}
		
		String sQuery = "INSERT INTO user VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		
		try
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", Context.MODE_PRIVATE, null);
			// Runs before each insert so the first login creates the table.
			db.execSQL( "CREATE TABLE IF NOT EXISTS user( name text, surname text, password text, email text, token text, expire text, id text, selfURI text, condition text, dateOfBirth text );" );			
			db.execSQL(sQuery, new Object[] { String.valueOf (firstName), String.valueOf (lastName), String.valueOf (password), String.valueOf (eMail), String.valueOf (token), String.valueOf (expire), String.valueOf (aggregatorID), String.valueOf (selfURI), String.valueOf (condition), String.valueOf (dateOfBirth) });
			Log.d ("TEST", "User Details Saved");
			db.close();
			return true;
		}
		catch( Exception e )
		{
			Log.e ("ERROR", "LOGIN: Could not write User details on DB SQL: " + sQuery);
			Log.e ("ERROR", e.getMessage());
			return false;
		}
	}
	/**
	 * Returns false without writing when the flag is clear. Otherwise it clears the table and
	 * calls login, which clears it again because the flag is still set, then inserts the current
	 * fields.
	 */
	public boolean save() 
	{
		if (bLoggedIn == true)
		{
			logout ();
			return login ();
		}
		else return false;
	}

}
