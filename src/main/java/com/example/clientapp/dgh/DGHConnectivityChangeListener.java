/*
 * Replays locally queued changes to the server once a network is available. On each broadcast,
 * isOnline checks the active network, and when connected doPendingOperations reads every
 * PendingOperation, looks up its entity in the events, goals or reminders database and groups it
 * by entity and operation. Additions go out as one batch per entity type, while modifications and
 * deletions go out as one UserManager call per item. Only success callbacks remove queue rows, so
 * failed or unmatched operations stay queued for a later call.
 */
package com.example.clientapp.dgh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.DeleteGoalCallback;
import com.valtazo.RESTLayer.callbacks.DeleteReminderCallback;
import com.valtazo.RESTLayer.callbacks.ModifyGoalCallback;
import com.valtazo.RESTLayer.callbacks.ModifyReminderCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Reminders;

import java.util.ArrayList;
import java.util.List;

public class DGHConnectivityChangeListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if( isOnline(context) )
		{
			doPendingOperations( context );
 		}
		else
		{
			Log.d("NET", "not connected ");
		}
	}
	
	/**
	 * Public, so it can run without a broadcast, and it does not check connectivity itself. Queue
	 * IDs are collected beside their entities so the callbacks delete exactly the rows whose data
	 * was sent. For additions only the numeric IDs are kept. For modify and delete the whole
	 * PendingOperation is kept, because the senders pair it with its entity by entity_ID.
	 */
	public static void doPendingOperations( Context context )
	{
		Log.d("NET", "connected ");
		
		PendingOperationsDB poDB = new PendingOperationsDB(context);
		List<PendingOperation> ops = poDB.getAllPendingOperations();
		
		//preparing for upload add events
		EventsDB evDB = new EventsDB(context);
		Events evs= new Events();
		List<Long> addEventOpIDs = new ArrayList<Long>();
		
		
		//preparing for upload add goal
		GoalsDB goalsDB = new GoalsDB( context );
		List<Goal> goalToAdd = new ArrayList<Goal>();
		List<Long> addGoalOpIDs = new ArrayList<Long>();
		
		//preparing for upload updated goal
		List<GoalStruct> goalToUpdate = new ArrayList<GoalStruct>();
		List<PendingOperation> updateGoalOpIDs = new ArrayList<PendingOperation>();
		
		//preparing for upload deleted goal
		List<GoalStruct> goalToDelete = new ArrayList<GoalStruct>();
		List<PendingOperation> deleteGoalOpIDs = new ArrayList<PendingOperation>();
		
		//preparing for reminders
		RemindersDB remindersDB = new RemindersDB(context);
		List<ReminderStruct> reminderToAdd = new ArrayList<ReminderStruct>();
		List<Long> addReminderOpIDs = new ArrayList<Long>();
		
		List<ReminderStruct> reminderToUpdate = new ArrayList<ReminderStruct>();
		List<PendingOperation> updateReminderOpIDs = new ArrayList<PendingOperation>();
		
		List<ReminderStruct> reminderToDelete = new ArrayList<ReminderStruct>();
		List<PendingOperation> deleteReminderOpIDs = new ArrayList<PendingOperation>();
		
		
		
		// When the stored entity can't be found, continue skips the op and its log line. Because
		// none of the ID lists receives it, that operation remains queued.
		for( PendingOperation po: ops )
		{
			// This event check is a separate if, outside the else-if chain below. An event op
			// matches none of the goal or reminder branches and falls through to the log line.
			if( "event".equals(po.entity_name) && po.operation.equals("ADD") )
			{
				EventStruct es = evDB.getEventFromKey( po.entity_ID );
				if( es == null ) continue;
				Event e = EventStruct.eventFromStruct(es);
				evs.getEvents().add( e );
				addEventOpIDs.add( po.getID() );				
			}
			
			// Deletions look the entity up in the separate deleted store (getDeletedGoalByID,
			// getDeletedReminderByLocalID), not the live table used for ADD and MODIFY.
			// Combinations matching no branch are only logged and stay queued.
			if( "goal".equals(po.entity_name) && po.operation.equals("ADD") )
			{
				GoalStruct gs = goalsDB.getGoalByID(po.entity_ID);
				if( gs == null ) continue;
				goalToAdd.add( gs.goal );
				addGoalOpIDs.add( po.getID() );
			}
			else if( "goal".equals(po.entity_name) && po.operation.equals("MODIFY") )
			{
				GoalStruct gs = goalsDB.getGoalByID(po.entity_ID);
				if( gs == null ) continue;
				goalToUpdate.add( gs );
				updateGoalOpIDs.add( po );
			}
			else if( "goal".equals(po.entity_name) && po.operation.equals("DELETE") )
			{
				GoalStruct gs = goalsDB.getDeletedGoalByID(po.entity_ID);
				if( gs == null ) continue;
				goalToDelete.add( gs );
				deleteGoalOpIDs.add( po );
			}
			else if( "reminder".equals(po.entity_name) && po.operation.equals("ADD") )
			{
				ReminderStruct r = remindersDB.getReminderByLocalID(po.entity_ID);
				if( r == null ) continue;
				reminderToAdd.add( r );
				addReminderOpIDs.add( po.getID() );
			}
			else if( "reminder".equals(po.entity_name) && po.operation.equals("MODIFY") )
			{
				ReminderStruct r = remindersDB.getReminderByLocalID(po.entity_ID);
				if( r == null ) continue;
				reminderToUpdate.add( r );
				updateReminderOpIDs.add( po );
			}
			else if( "reminder".equals(po.entity_name) && po.operation.equals("DELETE") )
			{
				ReminderStruct r = remindersDB.getDeletedReminderByLocalID(po.entity_ID);
				if( r == null ) continue;
				reminderToDelete.add( r );
				deleteReminderOpIDs.add( po );
			}
			
			Log.d("NET", "PENDING: " + po.entity_name + " " + po.entity_ID + " " + po.operation );
		}
		
		//uploading events by adding
		if( !evs.getEvents().isEmpty() )
			uploadEvents(evs, addEventOpIDs, context);
		
		//uploading remaining tasks
		if( !goalToAdd.isEmpty() )
		{
			Goals gs = new Goals();
			gs.getGoals().addAll(goalToAdd);
			uploadGoalsToAdd( gs, addGoalOpIDs, context );
		}
		
		if( !goalToUpdate.isEmpty() )
			uploadUpdatedGoals( goalToUpdate, updateGoalOpIDs, context );
		
		if( !goalToDelete.isEmpty() )
			deleteGoals( goalToDelete, deleteGoalOpIDs, context );
		
		if( !reminderToAdd.isEmpty() )
		{
			// Reminder structs are unwrapped into one Reminders batch of their rm models, as goals
			// are wrapped into Goals above.
			Reminders reminders = new Reminders();
			for( ReminderStruct r: reminderToAdd )
				reminders.getReminders().add( r.rm );
			uploadRemindersToAdd( reminders, addReminderOpIDs, context );
		}
		
		if( !reminderToUpdate.isEmpty() )
			uploadUpdatedReminders( reminderToUpdate, updateReminderOpIDs, context );
		
		if( !reminderToDelete.isEmpty() )
			uploadDeletedReminders( reminderToDelete, deleteReminderOpIDs, context );
		
		
		//checking if pending operation is clear
		ops = poDB.getAllPendingOperations();
		if( ops.size() == 0 )
			Log.d("NET", "Pending operation clear ");
	}
	

	/**
	 * Sends one delete call per reminder. Each struct is paired with the first operation whose
	 * entity_ID equals its localID as a decimal string, so localID 42 matches entity_ID "42". A
	 * struct without a match is skipped.
	 */
	private static void uploadDeletedReminders(
			List<ReminderStruct> reminderToDelete,
			List<PendingOperation> deleteReminderOpIDs, final Context context) 
	{
		//iterate through all reminders, if any has a corresponding pending operation, do it
		for( ReminderStruct g: reminderToDelete )
		{
			PendingOperation poToDelete = null;
			for( PendingOperation po: deleteReminderOpIDs )
			{
				if( String.valueOf(g.localID).equals(po.entity_ID) )
				{
					poToDelete = po;
					break;
				}
			}
			
			if( poToDelete == null ) continue;
			
			final PendingOperation po = poToDelete;
			
			UserManager um = UserManager.getInstance_2();
			um.deleteReminder(context, g.rm, new DeleteReminderCallback() {
				
				@Override
				public void onDeleteReminderSuccess() {
					Log.d("TEST", "onModifyReminderSuccess");
					// On success the queued operation and the deleted-list entry with the
					// reminder's local id are removed; on either error both stay for the next attempt.
					PendingOperationsDB poDB = new PendingOperationsDB( context );
					poDB.deletPendingOperationWithID(po.getID());
					RemindersDB rdb = new RemindersDB(context);
					rdb.deleteReminderFromDeletedListWithID(Long.parseLong(po.entity_ID));
				}
				
				@Override
				public void onDeleteReminderHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onModifyReminderHTTPError");
				}
				
				@Override
				public void onDeleteReminderError(Exception exception) {
					Log.d("ACT_SECRET", "onModifyReminderError");
				}
			});
			
		}
	}

	/**
	 * Uses the same localID-to-entity_ID pairing as the delete path. A successful modify removes
	 * only that reminder's queue row and leaves the reminder record untouched.
	 */
	private static void uploadUpdatedReminders(List<ReminderStruct> reminderToUpdate,
			List<PendingOperation> updateReminderOpIDs, final Context context) 
	{
		//iterate through all reminders, if any has a corresponding pending operation, do it
		for( ReminderStruct g: reminderToUpdate )
		{
			PendingOperation poToModify = null;
			for( PendingOperation po: updateReminderOpIDs )
			{
				if( String.valueOf(g.localID).equals(po.entity_ID) )
				{
					poToModify = po;
					break;
				}
			}
			
			if( poToModify == null ) continue;
			
			final PendingOperation po = poToModify;
			
			UserManager um = UserManager.getInstance_2();
			um.modifyReminder( context, g.rm, new ModifyReminderCallback() {
				
				@Override
				public void onModifyReminderSuccess() {
					Log.d("TEST", "onModifyReminderSuccess");
					PendingOperationsDB poDB = new PendingOperationsDB( context );
					poDB.deletPendingOperationWithID(po.getID());
				}
				
				@Override
				public void onModifyReminderHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onModifyReminderHTTPError");
				}
				
				@Override
				public void onModifyReminderError(Exception exception) {
					Log.d("ACT_SECRET", "onModifyReminderError");
				}
			});
			
		}
	}

	/**
	 * All queued reminder additions go in one addReminders call. Success clears every collected op
	 * ID, and either error leaves all of them queued for a later run.
	 */
	private static void uploadRemindersToAdd(final Reminders rs, final List<Long> addReminderOpIDs,final Context context) 
	{
		UserManager um = UserManager.getInstance_2();
		um.addReminders( context, rs, new AddReminderCallback() {
			
			@Override
			public void onAddReminderSuccess() 
			{
				PendingOperationsDB poDB = new PendingOperationsDB( context );
				for( long id: addReminderOpIDs )
					poDB.deletPendingOperationWithID(id);
				Log.d("TEST", "Event Added");
			}
			
			@Override
			public void onAddReminderHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onAddReminderHTTPError");				
			}
			
			@Override
			public void onAddReminderError(Exception exception) {
				Log.d("ACT_SECRET", "onAddReminderError");
			}
		});
		
	}

	/**
	 * Makes one modifyGoal call per goal, each paired with its operation by localID text. Each
	 * outcome is handled separately, so one failing goal does not undo the others' successes.
	 */
	private static void uploadUpdatedGoals( List<GoalStruct> goalToUpdate, List<PendingOperation> updateGoalPendingOs, final Context context )
	{
		//iterate through all goals, if any has a corresponding pending operation, do it
		for( GoalStruct gs: goalToUpdate )
		{
			PendingOperation poToModify = null;
			for( PendingOperation po: updateGoalPendingOs )
			{
				if( String.valueOf(gs.localID).equals(po.entity_ID) )
				{
					poToModify = po;
					break;
				}
			}
			
			if( poToModify == null ) continue;
			
			final PendingOperation po = poToModify;
			
			UserManager um = UserManager.getInstance_2();
			um.modifyGoal(context, gs.goal, new ModifyGoalCallback() {
				
				@Override
				public void onModifyGoalSuccess() {
					Log.d("TEST", "onModifyGoalSuccess");
					PendingOperationsDB poDB = new PendingOperationsDB( context );
					poDB.deletPendingOperationWithID(po.getID());
				}
				
				@Override
				public void onModifyGoalHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onModifyGoalHTTPError");
				}
				
				@Override
				public void onModifyGoalError(Exception exception) {
					Log.d("ACT_SECRET", "onModifyGoalError");
				}
			});
		}
	}
	
	/**
	 * On success the goal is removed from the deleted-goals store by its entity_ID string before
	 * its queue row is removed. On either error both remain, so the deletion is attempted again
	 * later.
	 */
	private static void deleteGoals(List<GoalStruct> goalToDelete, List<PendingOperation> deleteGoalPendingOs, final Context context) 
	{
		//iterate through all goals, if any has a corresponding pending operation, do it
		for( GoalStruct gs: goalToDelete )
		{
			PendingOperation poToDelete = null;
			for( PendingOperation po: deleteGoalPendingOs )
			{
				if( String.valueOf(gs.localID).equals(po.entity_ID) )
				{
					poToDelete = po;
					break;
				}
			}
			
			if( poToDelete == null ) continue;
			
			final PendingOperation po = poToDelete;
			
			UserManager um = UserManager.getInstance_2();
			um.deleteGoal(context, gs.goal, new DeleteGoalCallback() {
				
				@Override
				public void onDeleteGoalSuccess() {
					Log.d("TEST", "onModifyGoalSuccess");
					PendingOperationsDB poDB = new PendingOperationsDB( context );
					GoalsDB gdb = new GoalsDB(context);
					gdb.removeGoalFromDeletedGoals(po.entity_ID);
					poDB.deletPendingOperationWithID(po.getID());
				}
				
				@Override
				public void onDeleteGoalHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onModifyGoalHTTPError");
				}
				
				@Override
				public void onDeleteGoalError(Exception exception) {
					Log.d("ACT_SECRET", "onModifyGoalError");
				}
			});
		}
	}

	/**
	 * Batch counterpart of the goal additions: a single addGoals call whose success deletes every
	 * op ID gathered for it.
	 */
	private static void uploadGoalsToAdd(Goals goals, final List<Long> addGoalOpIDs, final Context context) 
	{
		UserManager um = UserManager.getInstance_2();
		um.addGoals(context, goals, new AddGoalCallback() {
			
			@Override
			public void onAddGoalSuccess() 
			{
				PendingOperationsDB poDB = new PendingOperationsDB( context );
				for( long id: addGoalOpIDs )
					poDB.deletPendingOperationWithID(id);
				Log.d("TEST", "Event Added");
			}
			
			@Override
			public void onAddGoalHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onAddGoalHTTPError");
				
			}
			
			@Override
			public void onAddGoalError(Exception exception) {
				Log.d("ACT_SECRET", "onAddGoalError");
			}
		});
		
	}

	/**
	 * Sends every queued event addition in one addEvents call. The op IDs are final so the
	 * anonymous callback can use them, and they are deleted only on success.
	 */
	static private void uploadEvents(Events evs, final List<Long> opIDs, final Context context)
	{
		UserManager um = UserManager.getInstance_2();
		um.addEvents( context, evs, new AddEventsCallback() {
			
			@Override
			public void onAddEventsSuccess() 
			{
				PendingOperationsDB poDB = new PendingOperationsDB( context );
				for( long id: opIDs )
					poDB.deletPendingOperationWithID(id);
				Log.d("TEST", "Event Added");
			}
			
			@Override
			public void onAddEventsHTTPError(HTTPException e) {
				Log.d("TEST", "onAddEventsHTTPError");
			}
			
			@Override
			public void onAddEventsError(Exception e) {
				Log.d("TEST", "onAddEventsError");
			}
		});
	}
	
	
	/**
	 * Returns true only when an active network exists and reports connected. With no active
	 * network, getActiveNetworkInfo returns null, which yields false.
	 */
	public static boolean isOnline( Context context ) 
	{
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
}
