/*
 * Caches educational resources in the table educationals of the app's CACHE SQLite database, one
 * row per Educational plus a viewed flag and a visualization count. Every write first deletes by
 * id and then inserts, so if only these methods write, an id keeps at most one row.
 * updateEducationals reconciles a fresh list against the stored rows through newEducational,
 * updateEducational and deleteEducationalWithID, and keeps viewed and count for ids already
 * stored. The readers rebuild Educational objects wrapped in EducationalResourceStruct. Each
 * method that touches the database opens and closes its own handle, and failures are logged and
 * reported as false or an empty list.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.Educational;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EducationalResourcesDB {
	/**
	 * Used only to open the CACHE database on each call; nothing is held open between calls.
	 */
	Context context;
	
	/**
	 * Values for the type column; getAllEducationalsofType matches its argument against that
	 * column exactly.
	 */
	public interface Types
	{
		String VIDEOS = "video";
		String ARTICLES = "article";
		String FACTOIDS = "factoid";
	}
	
public EducationalResourcesDB(Context ctx)
{
	context = ctx;	
}

/**
 * Replaces any stored row for this id with a fresh one whose viewed is "false" and count is 0, so
 * earlier view history for that id is lost. Returns true after the insert, false if anything
 * throws.
 */
public boolean newEducational(Educational edu)
{ 
	
	try
	{
		// The table has no key constraint, so without this delete a second save of the same id
		// would add a duplicate row. On a fresh database the table does not exist yet, so the
		// delete fails and logs; its false result is ignored and the CREATE below runs.
		deleteEducationalWithID(edu.getId());
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS educationals( id INTEGER, name TEXT, txt TEXT, description TEXT, data BLOB, url TEXT, type TEXT, viewed TEXT, visualizations INTEGER )");
	    // bindBlob rejects null, so missing data becomes an empty array; this also changes the
	    // caller's Educational. The "" fallbacks below exist for the same reason with bindString.
	    byte[] b = new byte[0];
	    if (edu.getData() == null)
	    	edu.setData(b);
    	
		String sql = "INSERT INTO educationals (id,name,txt,description,data,url,type,viewed,visualizations) VALUES(?,?,?,?,?,?,?,?,?)";

		SQLiteStatement insertStmt = db.compileStatement(sql);

		insertStmt.clearBindings();
		insertStmt.bindLong(1,edu.getId());
		insertStmt.bindString(2, (edu.getName() != null ? edu.getName() : ""));
		insertStmt.bindString(3,  (edu.getText() != null ? edu.getText() : ""));
		insertStmt.bindString(4,  (edu.getDescription() != null ? edu.getDescription() : ""));
		insertStmt.bindBlob(5, edu.getData());
		insertStmt.bindString(6, (edu.getUrlOfContent() != null ? edu.getUrlOfContent() : "") );
		insertStmt.bindString (7, (edu.getType() != null ? edu.getType() : ""));
		// New rows start unviewed with zero visualizations; updateEducational is the path that
		// writes other values.
		insertStmt.bindString(8, "false");
		insertStmt.bindLong(9, 0);
		insertStmt.executeInsert();
		
		db.close();

		Log.d("TEST","New educational Saved");
		 
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.d("TEST",ex.getMessage());
		
	}
	 
	return false;
}


/**
 * Same delete-then-insert as newEducational, but viewed and count come from the struct. If
 * es.viewed is null, bindString throws after the old row is already deleted, so the method returns
 * false and the id has no row.
 */
public boolean updateEducational(EducationalResourceStruct es)
{ 
	
	try
	{
		deleteEducationalWithID(es.educational.getId());
		Educational edu= es.educational;
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS educationals( id INTEGER, name TEXT, txt TEXT, description TEXT, data BLOB, url TEXT, type TEXT, viewed TEXT, visualizations INTEGER )");
	    byte[] b = new byte[0];
	    if (edu.getData() == null)
	    	edu.setData(b);
    	
		String sql = "INSERT INTO educationals (id,name,txt,description,data,url,type,viewed,visualizations) VALUES(?,?,?,?,?,?,?,?,?)";

		SQLiteStatement insertStmt = db.compileStatement(sql);

		insertStmt.clearBindings();
		insertStmt.bindLong(1,edu.getId());
		insertStmt.bindString(2, (edu.getName() != null ? edu.getName() : ""));
		insertStmt.bindString(3,  (edu.getText() != null ? edu.getText() : ""));
		insertStmt.bindString(4,  (edu.getDescription() != null ? edu.getDescription() : ""));
		
		
		insertStmt.bindBlob(5, edu.getData());
		insertStmt.bindString(6, (edu.getUrlOfContent() != null ? edu.getUrlOfContent() : "") );
		insertStmt.bindString (7, (edu.getType() != null ? edu.getType() : ""));
		insertStmt.bindString(8, es.viewed);
		insertStmt.bindLong(9, es.nVisualizations);
		insertStmt.executeInsert();
		
		db.close();

		Log.d("TEST","New educational Saved");
		 
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.d("TEST",ex.getMessage());
		
	}
	 
	return false;
}



/**
 * The id is a long, so the concatenated SQL holds only a plain number. Returns false, after
 * logging, when the table does not exist yet.
 */
public boolean deleteEducationalWithID(long id)
{ 
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);

		String sid = String.valueOf(id);
		
		db.execSQL("DELETE FROM educationals WHERE id="+ sid );
		
		Log.d("TEST",  "educational erased from cache.");
		
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.e("ERROR", "Could not delete educational from DB");
		Log.e("ERROR" ,ex.getMessage() );
		return false;
	}
}


/**
 * Matches by id against a snapshot read before any change. Example: stored {1,2}, incoming {2,3}.
 * The first pass rewrites 2 with the new content and its stored viewed and count, and inserts 3
 * fresh. The second pass sees only 1 and 2, rewrites 2 again and deletes 1, leaving {2,3}.
 */
public void updateEducationals(List<Educational>eduList)
{
	List<EducationalResourceStruct>currentList = getAllEducationals();
	
	Iterator<Educational> i = eduList.iterator();
	while (i.hasNext())
	{
		Educational e = i.next();
		
		boolean bFound = false;
		EducationalResourceStruct ersc;
		
		Iterator<EducationalResourceStruct> j = currentList.iterator();
		while (j.hasNext())
		{
			ersc = j.next();
			if (ersc.educational.getId() == e.getId())
			{
				bFound = true;
				ersc.educational = e;
				updateEducational(ersc);
				break;
			}
		}
		
		if (!bFound)
		{
			newEducational(e);
		}
	}
	
	// Second pass over the snapshot: any stored id missing from eduList is deleted.
	Iterator<EducationalResourceStruct> j = currentList.iterator();
	while (j.hasNext())
	{
		EducationalResourceStruct ersc = j.next();
		
		boolean bFound = false;
		Iterator<Educational> k = eduList.iterator();
		while (k.hasNext())
		{
			Educational e = k.next();
			if (ersc.educational.getId() == e.getId())
			{
				bFound = true;
				ersc.educational = e;
				updateEducational(ersc);
				break;
			}
		}
		
		if (!bFound)
		{
			deleteEducationalWithID(ersc.educational.getId());
		}

	}
	

}

/**
 * Returns every row, never null: empty when the table is empty, when it does not exist (the query
 * throws) or on any other error.
 */
public List<EducationalResourceStruct> getAllEducationals()
{
	List<EducationalResourceStruct> educationalsList = new ArrayList<EducationalResourceStruct>();
	
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
		 
		Cursor c = db.rawQuery("SELECT * FROM educationals ",null);
		
		// The early return still closes both the cursor and the database.
		if (c == null || c.getCount() == 0) { if (c != null) c.close(); db.close(); return educationalsList; }
		 
		while (c.moveToNext())
		{
			 Educational edu = new Educational();
			 edu.setId(c.getLong(c.getColumnIndex("id")));
			 edu.setName(c.getString(c.getColumnIndex("name")));
			 edu.setUrlOfContent(c.getString(c.getColumnIndex("url")));
			 edu.setDescription(c.getString(c.getColumnIndex("description")));
			 edu.setData(c.getBlob(c.getColumnIndex("data")));
			 edu.setType(c.getString(c.getColumnIndex("type")));
			 edu.setText(c.getString(c.getColumnIndex("txt")));
			 
			 EducationalResourceStruct es = new EducationalResourceStruct();
			 es.educational = edu;
			 es.nVisualizations = c.getInt(c.getColumnIndex("visualizations"));
			 es.viewed = c.getString(c.getColumnIndex("viewed"));
			 educationalsList.add(es);			 
		}
		
	 
		c.close();
		db.close();
		return educationalsList;
	}
	catch (Exception ex)
	{
		Log.d("TEST",ex.getMessage());
	}
	
	return educationalsList;
}

/**
 * Exact match on type, ordered by ascending visualizations so the least-viewed come first. Returns
 * an empty list, never null, on no match or error.
 */
public List<EducationalResourceStruct> getAllEducationalsofType(String type)
{
	List<EducationalResourceStruct> educationalsList = new ArrayList<EducationalResourceStruct>();
	
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);
	
		String[] args = {type};
		
		Cursor c = db.rawQuery("SELECT * FROM educationals WHERE type = ? ORDER BY visualizations ASC" ,args);
		
		if (c == null || c.getCount() == 0) { if (c != null) c.close(); db.close(); return educationalsList; }
		 
		while (c.moveToNext())
		{
			 Educational edu = new Educational();
			 edu.setId(c.getLong(c.getColumnIndex("id")));
			 edu.setName(c.getString(c.getColumnIndex("name")));
			 edu.setUrlOfContent(c.getString(c.getColumnIndex("url")));
			 edu.setDescription(c.getString(c.getColumnIndex("description")));
			 edu.setData(c.getBlob(c.getColumnIndex("data")));
			 edu.setType(c.getString(c.getColumnIndex("type")));
			 edu.setText(c.getString(c.getColumnIndex("txt")));
			 
			 EducationalResourceStruct es = new EducationalResourceStruct();
			 es.educational = edu;
			 es.nVisualizations = c.getInt(c.getColumnIndex("visualizations"));
			 es.viewed = c.getString(c.getColumnIndex("viewed"));
			 educationalsList.add(es);
		}
		
		c.close();
		db.close();
		return educationalsList;
	}
	catch (Exception ex)
	{
		Log.d("TEST",ex.getMessage());
	}
	
	return educationalsList;
}




/**
 * A null where clause deletes every row and returns the count; the table itself stays. Returns
 * false when the table does not exist.
 */
public boolean deleteAllEducationals()
{ 
	try
	{
		SQLiteDatabase db = context.openOrCreateDatabase("CACHE", 0, null);

		int nRet = db.delete("educationals", null, null);
		
		Log.d("TEST", "educationals erased from cache rows:" + nRet);
		
		db.close();
		return true;
	}
	catch (Exception ex)
	{
		Log.e("ERROR", "Could not access educationals from DB");
		Log.e("ERROR" ,ex.getMessage() );
		return false;
	}
}


}
