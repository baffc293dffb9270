/*
 * Caches goals in the private SQLite database "CACHE", in goals and deleted_goals tables that
 * share nineteen columns keyed by local_id. Each database method opens "CACHE", runs its
 * statements and closes it again, so no connection is held between calls. newGoal inserts under a
 * fresh local_id, updateGoal deletes and reinserts under the caller's local_id, and
 * deleteGoalOffline moves a row into deleted_goals under the same key. checkProgress turns an
 * event value into progress for each active goal with a matching measurement unit and saves each
 * goal through updateGoal. Failures in the database methods are caught, logged and reported as
 * false, -1 or null.
 */
package com.valtazo.RESTLayer.cache.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.RESTLayer.marshalling.model.Goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

	public class GoalsDB 
	{
		public interface Names
		{
			final String UTILITY_NAME = "UTILITY_KEY";
		}
			
		/**
		 * Used to open "CACHE" on every call, and passed on to EventsDB by checkProgress.
		 */
		Context context;	
		public GoalsDB(Context ctx) 
		{
			this.context = ctx;
		}
			
		/**
		 * Replaces the row for gs.localID. The old row is deleted first, in its own open and close
		 * of the database. The goal is then reinserted under the same local_id. If the insert
		 * throws after the delete succeeded, false is returned and the goal is no longer in the
		 * table.
		 */
		public boolean updateGoal(GoalStruct gs)
		{
			try
			{
				deleteGoalWithLocalID(gs.localID);
				Goal goal = gs.goal;
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				// Because the table is also created here, an update can run before newGoal has
				// ever been called. The column order must match the order of the INSERT values
				// below.
				db.execSQL("CREATE TABLE IF NOT EXISTS goals"
						+ "( " 
						+"local_id INTEGER, "
						+"id INTEGER, " 
						+ "name TEXT, "
						+ "startDate TEXT, "
						+ "endDate TEXT, "
						+ "description TEXT, "
						+ "notificationFrequency TEXT, "
						+ "importance TEXT, "
						+ "status TEXT, "
						+ "additionalInfo TEXT,"
						+ "initialMeasurement TEXT, "
						+ "targetMeasurement TEXT, "
						+ "measurementUnit TEXT, "
						+ "goalType TEXT,"
						+ "progress TEXT, "
						+ "reminderCategory TEXT,  " 
						+ "operator TEXT, "
						+ "type TEXT, "
						+ "parent TEXT "
						+ ")");
				
				long localID = gs.localID;
				
				// Eighteen placeholders fill local_id through type. The nineteenth column, parent,
				// always receives the literal 'TO_DO'.
				String s = "INSERT INTO goals VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, 'TO_DO' )";
				// String.valueOf stores a null field as the text "null". checkProgress later
				// treats that text in the initial measurement like an empty value.
				db.execSQL(s, new Object[] { localID, goal.getId(), String.valueOf(goal.getName()), String.valueOf(goal.getStartDate()), String.valueOf(goal.getEndDate()),
						String.valueOf(goal.getDescription()), String.valueOf(goal.getNotificationFrequency()), String.valueOf(goal.getImportance()), String.valueOf(goal.getStatus()), String.valueOf(goal.getAdditionalInfo()),
						String.valueOf(goal.getInitialMeasurement()), String.valueOf(goal.getTargetMeasurement()), String.valueOf(goal.getMeasurementUnit()), String.valueOf(goal.getGoalType()), String.valueOf(goal.getProgress()), String.valueOf(goal.getReminderCategory()), String.valueOf(goal.getOperator()), String.valueOf(goal.getType()) });
				Log.d("TEST", "New goal Saved");
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return false;
		}
		
		/**
		 * Inserts the goal under a new local_id taken from System.nanoTime and returns it. Callers
		 * must keep that value to fetch, update or delete the row later. The goal's own getId
		 * value goes into the separate id column, and -1 means the insert failed.
		 */
		public long newGoal(Goal goal)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				db.execSQL("CREATE TABLE IF NOT EXISTS goals"
						+ "( " 
						+"local_id INTEGER, "
						+"id INTEGER, " 
						+ "name TEXT, "
						+ "startDate TEXT, "
						+ "endDate TEXT, "
						+ "description TEXT, "
						+ "notificationFrequency TEXT, "
						+ "importance TEXT, "
						+ "status TEXT, "
						+ "additionalInfo TEXT,"
						+ "initialMeasurement TEXT, "
						+ "targetMeasurement TEXT, "
						+ "measurementUnit TEXT, "
						+ "goalType TEXT,"
						+ "progress TEXT, "
						+ "reminderCategory TEXT,  " 
						+ "operator TEXT, "
						+ "type TEXT, "
						+ "parent TEXT "
						+ ")");
				
				long localID = System.nanoTime();
				
				String s = "INSERT INTO goals VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, 'TO_DO' )";
				db.execSQL(s, new Object[] { localID, goal.getId(), String.valueOf(goal.getName()), String.valueOf(goal.getStartDate()), String.valueOf(goal.getEndDate()),
						String.valueOf(goal.getDescription()), String.valueOf(goal.getNotificationFrequency()), String.valueOf(goal.getImportance()), String.valueOf(goal.getStatus()), String.valueOf(goal.getAdditionalInfo()),
						String.valueOf(goal.getInitialMeasurement()), String.valueOf(goal.getTargetMeasurement()), String.valueOf(goal.getMeasurementUnit()), String.valueOf(goal.getGoalType()), String.valueOf(goal.getProgress()), String.valueOf(goal.getReminderCategory()), String.valueOf(goal.getOperator()), String.valueOf(goal.getType()) });
				Log.d("TEST", "New goal Saved");
				db.close();
				return localID;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return -1;
		}	
			
		/**
		 * Copies the goal into deleted_goals under its existing local_id, creating that table on
		 * first use. The deleted record can then be found or removed with the same key it had in
		 * goals.
		 */
		private boolean addGoalToDeletedGoals(GoalStruct gs)
		{
			try
			{
				Goal goal = gs.goal;
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				db.execSQL("CREATE TABLE IF NOT EXISTS deleted_goals"
						+ "( " 
						+"local_id INTEGER, "
						+"id INTEGER, " 
						+ "name TEXT, "
						+ "startDate TEXT, "
						+ "endDate TEXT, "
						+ "description TEXT, "
						+ "notificationFrequency TEXT, "
						+ "importance TEXT, "
						+ "status TEXT, "
						+ "additionalInfo TEXT,"
						+ "initialMeasurement TEXT, "
						+ "targetMeasurement TEXT, "
						+ "measurementUnit TEXT, "
						+ "goalType TEXT,"
						+ "progress TEXT, "
						+ "reminderCategory TEXT,  " 
						+ "operator TEXT, "
						+ "type TEXT, "
						+ "parent TEXT "
						+ ")");
				
				String s = "INSERT INTO deleted_goals VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, 'TO_DO' )";
				db.execSQL(s, new Object[] { gs.localID, goal.getId(), String.valueOf(goal.getName()), String.valueOf(goal.getStartDate()), String.valueOf(goal.getEndDate()),
						String.valueOf(goal.getDescription()), String.valueOf(goal.getNotificationFrequency()), String.valueOf(goal.getImportance()), String.valueOf(goal.getStatus()), String.valueOf(goal.getAdditionalInfo()),
						String.valueOf(goal.getInitialMeasurement()), String.valueOf(goal.getTargetMeasurement()), String.valueOf(goal.getMeasurementUnit()), String.valueOf(goal.getGoalType()), String.valueOf(goal.getProgress()), String.valueOf(goal.getReminderCategory()), String.valueOf(goal.getOperator()), String.valueOf(goal.getType()) });
				Log.d("TEST", "New goal Saved");
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return false;
		}	
		
		/**
		 * Removes the row from goals first and then records it in deleted_goals. The delete's
		 * result is ignored, so the return value only reports whether the deleted_goals insert
		 * succeeded.
		 */
		public boolean deleteGoalOffline(GoalStruct gs)
		{
			deleteGoalWithLocalID(gs.localID);
			return addGoalToDeletedGoals(gs);
		}
		
		/**
		 * Delegates with the decimal text of the id. This still matches because local_id has
		 * INTEGER affinity, so SQLite converts the bound text to a number before comparing.
		 */
		public boolean deleteGoalWithLocalID(long id)
		{
			return deleteGoalWithLocalID(String.valueOf(id));
		}	
		
		/**
		 * execSQL does not report how many rows were deleted, so this returns true even when no
		 * row matched. It returns false only when the statement throws, for example when the goals
		 * table has not been created yet.
		 */
		public boolean deleteGoalWithLocalID(String sid)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				db.execSQL("DELETE FROM goals WHERE local_id=?", new Object[] { sid });
				Log.d("TEST", "Goal erased from cache.");
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.e("ERROR", "Could not delete goal from DB");
				Log.e("ERROR", e.getMessage());
			}
			return false;
		}	
	
		/**
		 * Works like deleteGoalWithLocalID but on deleted_goals, and likewise returns true when
		 * nothing matched.
		 */
		public boolean removeGoalFromDeletedGoals(String sid)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				db.execSQL("DELETE FROM deleted_goals WHERE local_id=?", new Object[] { sid });
				Log.d("TEST", "Goal erased from cache.");
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.e("ERROR", "Could not delete goal from DB");
				Log.e("ERROR", e.getMessage());
			}
			return false;
		}	
		
		/**
		 * Reads only the first deleted_goals row with this local_id and rebuilds the Goal column
		 * by column. Null means either no row or an error. The parent column is not copied into
		 * the Goal.
		 */
		public GoalStruct getDeletedGoalByID(String id)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				String[] args = { id };
				Cursor c = db.rawQuery("SELECT * FROM deleted_goals WHERE local_id = ?", args);
				// This early return closes both the cursor and the database itself, because the
				// closing code further down is skipped.
				if(c ==null || c.getCount() == 0) { if(c != null) c.close(); db.close(); return null; }
				c.moveToFirst();
				Goal g= new Goal();
				g.setId(c.getLong(c.getColumnIndex("id")));
				g.setName(c.getString(c.getColumnIndex("name")));
				g.setStartDate(c.getString(c.getColumnIndex("startDate")));
				g.setEndDate(c.getString(c.getColumnIndex("endDate")));
				g.setDescription(c.getString(c.getColumnIndex("description")));
				g.setNotificationFrequency(c.getString(c.getColumnIndex("notificationFrequency")));
				g.setImportance(c.getString(c.getColumnIndex("importance")));
				g.setStatus(c.getString(c.getColumnIndex("status")));
				g.setAdditionalInfo(c.getString(c.getColumnIndex("additionalInfo")));
				g.setInitialMeasurement(c.getString(c.getColumnIndex("initialMeasurement")));
				g.setTargetMeasurement(c.getString(c.getColumnIndex("targetMeasurement")));
				g.setMeasurementUnit(c.getString(c.getColumnIndex("measurementUnit")));
				g.setGoalType(c.getString(c.getColumnIndex("goalType")));
				g.setProgress(c.getString(c.getColumnIndex("progress")));
				g.setReminderCategory(c.getString(c.getColumnIndex("reminderCategory")));
				g.setOperator(c.getString(c.getColumnIndex("operator")));
				g.setType(c.getString(c.getColumnIndex("type")));
				GoalStruct gs = new GoalStruct();
				gs.goal =g;
				gs.localID = c.getLong(c.getColumnIndex("local_id"));
				if(!c.isClosed())c.close();
				db.close();
				return gs;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return null;
		}
		
		/**
		 * Same lookup as getDeletedGoalByID, but against the live goals table. Returns null when
		 * the row is missing.
		 */
		public GoalStruct getGoalByID(String id)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				String[] args = { id };
				Cursor c = db.rawQuery("SELECT * FROM goals WHERE local_id = ?", args);
				if(c ==null || c.getCount() == 0) { if(c != null) c.close(); db.close(); return null; }
				c.moveToFirst();
				Goal g= new Goal();
				g.setId(c.getLong(c.getColumnIndex("id")));
				g.setName(c.getString(c.getColumnIndex("name")));
				g.setStartDate(c.getString(c.getColumnIndex("startDate")));
				g.setEndDate(c.getString(c.getColumnIndex("endDate")));
				g.setDescription(c.getString(c.getColumnIndex("description")));
				g.setNotificationFrequency(c.getString(c.getColumnIndex("notificationFrequency")));
				g.setImportance(c.getString(c.getColumnIndex("importance")));
				g.setStatus(c.getString(c.getColumnIndex("status")));
				g.setAdditionalInfo(c.getString(c.getColumnIndex("additionalInfo")));
				g.setInitialMeasurement(c.getString(c.getColumnIndex("initialMeasurement")));
				g.setTargetMeasurement(c.getString(c.getColumnIndex("targetMeasurement")));
				g.setMeasurementUnit(c.getString(c.getColumnIndex("measurementUnit")));
				g.setGoalType(c.getString(c.getColumnIndex("goalType")));
				g.setProgress(c.getString(c.getColumnIndex("progress")));
				g.setReminderCategory(c.getString(c.getColumnIndex("reminderCategory")));
				g.setOperator(c.getString(c.getColumnIndex("operator")));
				g.setType(c.getString(c.getColumnIndex("type")));
				GoalStruct gs = new GoalStruct();
				gs.goal =g;
				gs.localID = c.getLong(c.getColumnIndex("local_id"));
				if(!c.isClosed())c.close();
				db.close();
				return gs;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return null;
		}
		
		/**
		 * Returns every goal whose measurementUnit column equals the argument. Unlike getAllGoals,
		 * it returns null rather than an empty list when nothing matches. checkProgress relies on
		 * that null to return -1.
		 */
		public  List<GoalStruct>getAllGoalsByMeasurementType(String measurementType)
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				List<GoalStruct> goalsList = new ArrayList<GoalStruct>();
				String[] args = { measurementType };
				Cursor c = db.rawQuery("SELECT * FROM goals WHERE measurementUnit = ?", args);
				if(c ==null || c.getCount() == 0) { if(c != null) c.close(); db.close(); return null; }
		
				// A fresh cursor sits before the first row, so moveToNext visits each row exactly
				// once without a moveToFirst.
				while(c.moveToNext())
				{
					Goal g= new Goal();
					g.setId(c.getLong(c.getColumnIndex("id")));
					g.setName(c.getString(c.getColumnIndex("name")));
					g.setStartDate(c.getString(c.getColumnIndex("startDate")));
					g.setEndDate(c.getString(c.getColumnIndex("endDate")));
					g.setDescription(c.getString(c.getColumnIndex("description")));
					g.setNotificationFrequency(c.getString(c.getColumnIndex("notificationFrequency")));
					g.setImportance(c.getString(c.getColumnIndex("importance")));
					g.setStatus(c.getString(c.getColumnIndex("status")));
					g.setAdditionalInfo(c.getString(c.getColumnIndex("additionalInfo")));
					g.setInitialMeasurement(c.getString(c.getColumnIndex("initialMeasurement")));
					g.setTargetMeasurement(c.getString(c.getColumnIndex("targetMeasurement")));
					g.setMeasurementUnit(c.getString(c.getColumnIndex("measurementUnit")));
					g.setGoalType(c.getString(c.getColumnIndex("goalType")));
					g.setProgress(c.getString(c.getColumnIndex("progress")));
					g.setReminderCategory(c.getString(c.getColumnIndex("reminderCategory")));
					g.setOperator(c.getString(c.getColumnIndex("operator")));
					g.setType(c.getString(c.getColumnIndex("type")));
					GoalStruct gs = new GoalStruct();
					gs.goal =g;
					gs.localID = c.getLong(c.getColumnIndex("local_id"));
					goalsList.add(gs);
				}
				if(!c.isClosed())c.close();
				db.close();
				return goalsList;
			}
			catch(Exception e)
			{
				Log.d("TEST", e.getMessage());
			}
			return null;
		}
		
		/**
		 * Returns all cached goals, or an empty list when the table has no rows. It returns null
		 * when the query throws, which happens if no goal was ever inserted and the table does not
		 * exist yet.
		 */
		public List<GoalStruct> getAllGoals()
		{
			SQLiteDatabase db = null;
			try
			{
				db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				List<GoalStruct> goalsList = new ArrayList<GoalStruct>();
				Cursor c = db.rawQuery("SELECT * FROM goals ", null);
				if(c ==null || c.getCount() == 0) { if(c != null) c.close(); db.close(); return goalsList; }
		
				while(c.moveToNext())
				{
					Goal g= new Goal();
					g.setId(c.getLong(c.getColumnIndex("id")));
					g.setName(c.getString(c.getColumnIndex("name")));
					g.setStartDate(c.getString(c.getColumnIndex("startDate")));
					g.setEndDate(c.getString(c.getColumnIndex("endDate")));
					g.setDescription(c.getString(c.getColumnIndex("description")));
					g.setNotificationFrequency(c.getString(c.getColumnIndex("notificationFrequency")));
					g.setImportance(c.getString(c.getColumnIndex("importance")));
					g.setStatus(c.getString(c.getColumnIndex("status")));
					g.setAdditionalInfo(c.getString(c.getColumnIndex("additionalInfo")));
					g.setInitialMeasurement(c.getString(c.getColumnIndex("initialMeasurement")));
					g.setTargetMeasurement(c.getString(c.getColumnIndex("targetMeasurement")));
					g.setMeasurementUnit(c.getString(c.getColumnIndex("measurementUnit")));
					g.setGoalType(c.getString(c.getColumnIndex("goalType")));
					g.setProgress(c.getString(c.getColumnIndex("progress")));
					g.setReminderCategory(c.getString(c.getColumnIndex("reminderCategory")));
					g.setOperator(c.getString(c.getColumnIndex("operator")));
					g.setType(c.getString(c.getColumnIndex("type")));
					GoalStruct gs = new GoalStruct();
					gs.goal =g;
					gs.localID = c.getLong(c.getColumnIndex("local_id"));
					goalsList.add(gs);
				}
				if(!c.isClosed())c.close();
				db.close();
				return goalsList;
			}
			catch(Exception e)
			{
				// Closing here releases the database when the failure came after it was opened.
				if(db != null) db.close();
				Log.d("TEST", e.getMessage());
			}
			return null;
		}	
	
		// Sorts goals by importance, lowest first
		protected List<GoalStruct>orderedGoalList(List<GoalStruct> unordered)
		{
			List<GoalStruct> ordered = unordered;
			
			// Collections.sort reorders the given list in place, so the caller's own list is
			// changed and returned as the same object.
			Collections.sort(ordered, new Comparator<GoalStruct>()
					{
						@Override
						public int compare(GoalStruct lhs, GoalStruct rhs) 
						{
							// Importance must be the text of a whole number. A null importance
							// stored as "null", or any other non-numeric text, makes parseLong
							// throw out of the sort. Example: "3" against "1" gives 3 - 1 = 2,
							// which is positive, so the "3" goal sorts after the "1" goal.
							Long ls= Long.parseLong(lhs.goal.getImportance()); 
							Long rs =Long.parseLong(rhs.goal.getImportance()); 
							int dif=(int)(ls-rs);
							return dif;
						}
					});
			return ordered;
		}
		
		/**
		 * Uses the event only if its label contains measurementType; otherwise it returns -1
		 * without touching any goal. It returns -1 when no goal has that unit, and 0 when anything
		 * throws, such as a failed number parse. Otherwise it returns the progress of the last
		 * goal processed, or -1 if every goal was CANCELLED or INACTIVE.
		 */
		public float checkProgress(EventStruct ev, String measurementType)
		{
			try
			{
				float dProgress =-1;
				if(!ev.label.contains(measurementType)) return -1;
				List<GoalStruct>goals = getAllGoalsByMeasurementType(measurementType);
				if(goals ==null) return -1;
				
				for(GoalStruct g : goals)
				{
					if("CANCELLED".equals(g.goal.getStatus())) continue;
					if("INACTIVE".equals(g.goal.getStatus())) continue;
					// Example: with initial 80, target 70 and an event value of 75, the formula
					// below reduces to |75 - 80| / |70 - 80| * 100 = 50. Decreasing goals
					// therefore work like increasing ones. When target equals initial, the
					// division yields Infinity or NaN instead of throwing.
					double dTargetValue 	= Double.parseDouble(g.goal.getTargetMeasurement());
					double dCurrentValue 	= Double.parseDouble(ev.value);
					double dInitialMeasurement =0;
					// A real null, an empty string or the stored text "null" falls back to 0. Any
					// other unparseable text throws and ends the whole method with 0.
					if(g.goal.getInitialMeasurement() !=null && !g.goal.getInitialMeasurement().equals("") && !g.goal.getInitialMeasurement().equals("null")) dInitialMeasurement = Double.parseDouble(g.goal.getInitialMeasurement());
					// Percentage of the distance from the initial to the target value covered so far
					 dProgress =(float)Math.abs((dTargetValue -dInitialMeasurement -(dTargetValue -dCurrentValue))/(dTargetValue -dInitialMeasurement))*100;
					// Only progress above 100, not exactly 100, marks a goal COMPLETED, and DAILY
					// goals are never marked. Status read from the table is never a real null,
					// because null fields were stored as "null".
					if(dProgress>100 && !"DAILY".equals(g.goal.getNotificationFrequency()) && !g.goal.getStatus().equals("COMPLETED")) g.goal.setStatus("COMPLETED");
					// Progress is saved as a whole percentage, so 49.6 becomes "50".
					int nProgress =Math.round(dProgress);
					g.goal.setProgress(String.valueOf(nProgress));
					// Each goal is written back at once. Goals handled before a later parse
					// failure keep their new progress even though the method then returns 0.
					updateGoal(g);
				}
				return dProgress;
			}
			catch(Exception e)
			{}
			return 0;
		}		
	
		/**
		 * Loads the event by key through EventsDB. If getEventFromKey returns null, reading its
		 * label throws and the other overload returns 0.
		 */
		public float checkProgress(String eventKey, String measurementType)
		{
			EventsDB cache 	= new EventsDB(context);
			EventStruct es 	= cache.getEventFromKey(eventKey);
			return checkProgress(es, measurementType);
		}
	
		/**
		 * Empties goals but leaves deleted_goals untouched. A null where clause removes every row,
		 * and only the returned count is logged.
		 */
		public boolean deleteAllGoals()
		{
			try
			{
				SQLiteDatabase db = context.openOrCreateDatabase("CACHE", context.MODE_PRIVATE, null);
				int nRet = db.delete("goals", null, null);
				Log.d("TEST", "Goals erased from cache rows:"+nRet);
				db.close();
				return true;
			}
			catch(Exception e)
			{
				Log.e("ERROR", "Could not access Goals from DB");
				Log.e("ERROR", e.getMessage());
			}
			return false;
		}	
	
	
		
	}
