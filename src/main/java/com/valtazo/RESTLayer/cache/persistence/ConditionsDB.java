/*
 * Stores ClinicalCondition records in a conditions table of the CACHE SQLite database and reads
 * them back. newCondition keeps at most one row per label by deleting any row with the same label
 * before inserting, as long as every insert goes through it. The readers map the id, label and
 * description columns back onto ClinicalCondition objects and return null when there are no rows
 * or an error occurs. Each method opens and closes its own database handle. Labels lists three
 * label strings for callers.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;

import java.util.ArrayList;
import java.util.List;

public class ConditionsDB {
	/**
	 * Label strings that callers can pass to getConditionFromLabel or deleteConditionWithLabel.
	 */
	public interface Labels {
		String LABEL_COPD = "COPD";
		String LABEL_STROKE = "Stroke";
		String LABEL_DEMENTIA = "Dementia";
	}
	
	Context context;
	public ConditionsDB(Context ctx){
		context = ctx;
	}
	
	/**
	 * Runs the delete before the table is created; on a fresh database that delete fails and
	 * returns false, and the insert goes ahead anyway.
	 */
	public boolean newCondition(ClinicalCondition cc, String someText){

		try {
			deleteConditionWithLabel(cc.getValue());
			
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			db.execSQL( "CREATE TABLE IF NOT EXISTS conditions( id integer, label TEXT, description TEXT, value2 TEXT  )" );

			String s = "INSERT INTO conditions VALUES(?, ?, ?, ? )";

			// Values are bound as parameters; someText goes into value2, which none of the readers
			// here load.
			db.execSQL( s, new Object[] { cc.getId(), cc.getValue(), cc.getDescription(), someText } );

			Log.d("TEST", "New Condition Saved");

			db.close();
		} 
		catch (Exception e) {
			
			Log.d("TEST", e.getMessage());
			
			return false;
		}

		return true;
	}
	/**
	 * Returns null, not an empty list, when the table is empty or missing, or when reading fails.
	 */
	public List<ClinicalCondition> getConditions(){
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			List<ClinicalCondition> conditionList = new ArrayList<ClinicalCondition>();
			Cursor c = db.rawQuery("SELECT * FROM conditions ",null);

			if(c != null && c.getCount() != 0){
				while(c.moveToNext()){
					ClinicalCondition condition = new ClinicalCondition();
					condition.setId(c.getLong(c.getColumnIndex("id")));
					condition.setValue(c.getString(c.getColumnIndex("label")));
					condition.setDescription(c.getString(c.getColumnIndex("description")));
					conditionList.add(condition);
				}
				c.close();
				db.close();

				return conditionList;
			}
			else {
				if (c != null) c.close();
				db.close();
				return null;
			}
		} 
		catch (Exception e) {
			Log.d("TEST", e.getMessage());
			return null;
		}		
	}
	/**
	 * Uses a bound parameter for the label and reads only the first matching row; returns null if
	 * none match.
	 */
	public ClinicalCondition getConditionFromLabel(String label){
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			String[] args = {label};
			Cursor c = db.rawQuery("SELECT * FROM conditions WHERE label = ?",args);

			if(c != null && c.getCount() != 0){
				ClinicalCondition condition = new ClinicalCondition();
				
				c.moveToFirst();
				
				condition.setId(c.getLong(c.getColumnIndex("id")));
				condition.setValue(c.getString(c.getColumnIndex("label")));
				condition.setDescription(c.getString(c.getColumnIndex("description")));
				
				c.close();
				db.close();

				return condition;
			}
			else {
				if (c != null) c.close();
				db.close();
				return null;
			}
		} 
		catch (Exception e) {
			Log.d("TEST", e.getMessage());
			return null;
		}	
	}
	
	/**
	 * Deletes every row whose label matches exactly; a label that matches nothing still returns
	 * true.
	 */
	public boolean deleteConditionWithLabel(String label){
		try 
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			
			db.execSQL("DELETE FROM conditions WHERE label=?", new Object[] { label });
			
			db.close();
		} catch (Exception e) {
			Log.e("ERROR", "Could not delete condition from DB");
			Log.e("ERROR", e.getMessage());
			return false;
		}
		
		return true;
	}	
	/**
	 * Removes all rows but keeps the table; the row count is only logged.
	 */
	public boolean deleteAllConditions(){
		try 
		{
			SQLiteDatabase db = context.openOrCreateDatabase("CACHE", SQLiteDatabase.OPEN_READWRITE, null);
			
			int nRet = db.delete("conditions", null, null);
			
			Log.d("TEST", "Conditions erased from cache rows:" + nRet);
			
			db.close();
		} catch (Exception e) {
			Log.e("ERROR", "Could not read Conditions from DB");
			Log.e("ERROR", e.getMessage());
			return false;
		}
		
		return true;
	}
	
}
