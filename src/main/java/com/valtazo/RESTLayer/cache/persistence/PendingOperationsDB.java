/*
 * Keeps a queue of pending entity operations in the pending_operations table of the same private
 * "CACHE" database. addPendingOperations creates the table on first use and inserts one PENDING
 * row per operation. getAllPendingOperations reads the rows back as PendingOperation objects
 * carrying the stored id, and deletPendingOperationWithID uses that id to remove a single row.
 * Before the first add the table does not exist, so reads return an empty list and deletes return
 * false.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

	public class PendingOperationsDB 
	{
	
		public interface OperationType
		{
			final String ADD 		="ADD";
			final String MODIFY		="MODIFY";
			final String DELETE 	="DELETE";
		}
	
		Context context;	
		public PendingOperationsDB(Context ctx) 
		{
			this.context = ctx;
		}
			
		/**
		 * The whole list goes through one open database without a transaction. If an insert
		 * throws, the rows before it stay and false is returned.
		 */
		public boolean addPendingOperations(List<PendingOperation> operationList)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				
				db.execSQL("CREATE TABLE IF NOT EXISTS pending_operations"
						+ "( " 
						+"id INTEGER, " 
						+ "entity_name TEXT, "
						+ "operation TEXT, "
						+ "entity_id TEXT, "
						+ "status TEXT "
						+ ")");
				
				for(PendingOperation po : operationList)
				{
					// Row ids come from System.nanoTime; any ID already set on the
					// PendingOperation is ignored.
					long id = System.nanoTime();
					String s = "INSERT INTO pending_operations VALUES(?,?,?,?, 'PENDING' )";
					// String.valueOf stores null fields as the text "null". The status column
					// always gets 'PENDING' and is never read back.
					db.execSQL(s, new Object[] { id, String.valueOf(po.entity_name), String.valueOf(po.operation), String.valueOf(po.entity_ID) });
				}
				Log.d("TEST", "New Pending Operation Saved");
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return false;
		}
		
		public List<PendingOperation> getAllPendingOperations()
		{
			List<PendingOperation> poList = new ArrayList<PendingOperation>();
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				Cursor c = db.rawQuery("SELECT * FROM pending_operations ", null);
				// An empty table and a failed query both yield an empty list, so callers cannot
				// tell them apart.
				if(c ==null || c.getCount() == 0) { if(c != null) c.close(); db.close(); return poList; }
		
				while(c.moveToNext())
				{
					PendingOperation po= new PendingOperation();
					// Reading the stored id back is what lets a caller later delete exactly this
					// row by id.
					po.setID(c.getLong(c.getColumnIndex("id")));
					po.entity_ID=c.getString(c.getColumnIndex("entity_id"));
					po.entity_name=c.getString(c.getColumnIndex("entity_name"));
					po.operation=c.getString(c.getColumnIndex("operation"));
					poList.add(po);
				}
				if(!c.isClosed())c.close();
				db.close();
				return poList;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return poList;
		}	
		
		public boolean deletPendingOperationWithID(long id)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				// The long id is concatenated straight into the SQL text. True is returned even
				// when no row had that id.
				db.execSQL("DELETE FROM pending_operations WHERE id=" + id);
				Log.d("TEST", "Remider erased from cache.");
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.e("ERROR", "Could not delete reminder from DB");
				Log.e("ERROR", e.getMessage());
			}
			return false;
		}	
	
		public boolean deleteAllPendingOperations()
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				// A null where clause deletes every row; the count is only logged.
				int nRet = db.delete("pending_operations", null, null);
				Log.d("TEST", "Pending operations erased from cache rows:"+nRet);
				
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.d("ERROR", "Could not access Pending Operations from DB");
				Log.d("ERROR", e.getMessage());
			}
			return false;
		}	
	
	
	
	}
