/*
 * Polls a WITHINGS device through DeviceManager for past activity, current activity and body
 * measurements. It stores them in the local event cache, queues them as pending ADD operations,
 * and raises notifications for goals whose progress reaches 100. An alarm set by
 * startInvocationAlarm fires a broadcast to DGHAlarmReceiver at the configured rate. Each run of
 * onHandleIntent does one of three things: continue a pending login sync, do a late-evening
 * refresh of goals and reminders, or poll the device. The login and reminder refreshes chain
 * asynchronous server calls: goals, then reminders, then activity, body and sleep-summary
 * timestamps, each started from the previous step's callbacks. The fields bError, sLog and nEvents
 * are shared between onHandleIntent and the device callback, and onDestroy reads them to choose
 * its toast.
 */
package com.example.clientapp.dgh;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.example.clientapp.R;
import com.example.clientapp.reminders.ReminderSubsystem;
import com.example.clientapp.reminders.ReminderSync;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.CacheUpdateInfo;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap.Entry;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.devices.DefaultDeviceCallback;
import com.valtazo.devices.DeviceManager;
import com.valtazo.devices.IConsequences;
import com.valtazo.devices.IDevice;
import com.valtazo.devices.Utils;
import com.valtazo.withings.DataUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it runs onHandleIntent on a worker thread, one queued intent at a time, and
 * destroys itself once the queue is empty.
 */
public class DGHService extends IntentService
{
    /**
     * Set true only by the device error callback or by an exception during a poll; onDestroy then
     * shows the error toast with sLog appended.
     */
    boolean bError;
    /**
     * Number of events queued for upload by the latest device data callback; it is 0 after a run
     * that queued nothing.
     */
    int nEvents;
    /**
     * Diagnostic text built during one poll and shown in the error toast; it begins with whether
     * the application context was non-null.
     */
    String sLog;
    /**
     * False from each start command until onDestroy sets it true.
     */
    boolean bStopped;
    
    public DGHService() {
        // IntentService uses this name for its worker thread.
        super("DGHService");
    }
        
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
          // Do not forget to call the super method
    	bStopped=false;
        // The super call queues the intent for onHandleIntent; without it, no run would ever
        // happen.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override 
    public void onDestroy() {
    	// onDestroy runs after the last queued intent, so only the bError value from the final run
    	// chooses between the two toasts.
    	bStopped=true;
    	if (bError) Toast.makeText(this, "DGH Service error getting new data "+sLog, Toast.LENGTH_SHORT).show();
    	else Toast.makeText(this, "DGH Service running. ", Toast.LENGTH_SHORT).show();
    	super.onDestroy();
    }
    
    /**
     * True only when an active network exists and reports itself connected; a null active network,
     * as in airplane mode, gives false.
     */
    protected boolean connected() {
    	ConnectivityManager connMgr =   (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
     
    	return (networkInfo != null && networkInfo.isConnected()); 
    }
    
    @Override
    protected void onHandleIntent( Intent intent ) {
    	
    	// With no network the run ends without polling, and the "running" toast is shown rather
    	// than an error.
    	if (! connected()) {
    		bError = false;
    		return;
    	}
    	
    	// Pending operations are handed over on every connected run, even when no user is logged
    	// in, so uploads queued by earlier runs get another attempt.
    	DGHConnectivityChangeListener.doPendingOperations( getApplicationContext() );
    	
    	UserDBEntry usr=new UserDBEntry(getApplicationContext());
    	// Without a logged-in user there is no account to sync goals, reminders or events with, so
    	// the run stops here.
    	if (! usr.isLoggedIn()) {
    		bError = false;
    		return;
    	}
    	
    	Settings st=new Settings(getApplicationContext());
    	// PENDING_LOGIN holds two flags. ("true","false") starts the login sync and marks it
    	// ("true","true"), so the next run does not start the sync again. A run that sees
    	// ("true","true") resets the flags to ("false","false"). Any PENDING_LOGIN run returns
    	// without polling. A missing setting, or a value1 other than "true", falls through to the
    	// normal paths.
    	SettingsDBEntry srFinalizeLogin=st.getSettingFromKey("PENDING_LOGIN");
    	if (srFinalizeLogin!=null) {
    		if ("true".equals(srFinalizeLogin.value1)) {
    			if ("false".equals(srFinalizeLogin.value2)) {
    					// Starts the asynchronous goals → reminders → timestamps chain; its final
    					// success callback also writes ("false","false").
    					this.updateGoalsAndTimestampsAtLogin();
    					st.newSetting("PENDING_LOGIN", "true", "true");
    			}
    			else {
    				st.newSetting("PENDING_LOGIN", "false", "false");
    			}
    			bError = false;
    			return;
    		}
    	}

    	Calendar c=new GregorianCalendar();
    	// From 23:10 to 23:59 local time, the run refreshes goals and reminders instead of
    	// polling. A run at 23:15 refreshes; runs at 23:09 or 22:59 poll. updateReminders also
    	// continues into the timestamp chain, so this path ends with PENDING_LOGIN reset as well.
    	// The two refreshes are started one after the other without waiting for each other.
    	if (c.get(Calendar.HOUR_OF_DAY)==23 && c.get(Calendar.MINUTE)>=10) {
    		this.updateGoals();
    		this.updateReminders();
    		bError = false;
    		return;
    	}
    	
    	try {
	    	
    		// The IntentService instance can handle several queued intents, so the per-run log,
    		// counter and error flag are reset here.
    		sLog = "";
	    	// The counter and error flag are reset here, next to sLog, so that onDestroy sees only
	    	// this run's outcome.
	    	nEvents=0;
	    	bError = false;
	    	
	    	SettingsDBEntry sr=st.getSettingFromKey("DEVICEMANAGER_DEVICES");
	    	// A missing DEVICEMANAGER_DEVICES setting skips the device poll, and only the cache
	    	// info is refreshed.
	    	if (sr==null) {
	    		bError = false;
	    		CacheUpdateInfo cui = new CacheUpdateInfo(this.getApplicationContext());
	    		cui.updateCacheInfo();
	    		return;
	    	}
	    	
	    	
	    	sLog += String.valueOf(getApplicationContext()!=null);
	    	// The underscore-joined names request three data sets; the callback reads them back
	    	// from the result map under the keys pastActivity, currentActivity and body.
	    	String argument = "currentactivities_pastactivities_body";
	    	// The device manager needs the context registered under "context" before retrieve is
	    	// called.
	    	DeviceManager.getInstance(getApplicationContext()).addComponent("context",getApplicationContext());
	    	// Results arrive in a callback rather than as a return value. Fields are updated from
	    	// inside it, which is why bError, sLog and nEvents are instance fields and not locals.
	    	DeviceManager.getInstance(getApplicationContext()).retrieve("WITHINGS", argument, new DefaultDeviceCallback(){

				public void data(IDevice sender, String devName,
						String evtName, Object result,
						IConsequences consequences) {
					// The callback uses its own Settings instance to write the next-expected
					// timestamps.
					Settings s=new Settings(getApplicationContext());
					
					sLog += "Result:"+String.valueOf(result!=null);
					
					Events evsToUploadBody = new Events();
					
					//Activity
					Events evsToUploadActivity = new Events();
					Log.d("ACTIVITY","pastActivity");
					// The result is cast to a map of strings; a result of another type would throw
					// ClassCastException inside this callback. The return value is the latest
					// activity day start, in seconds. If no day in the data is newer, it is the
					// stored ACTIVITY_LAST_MEASURE_TIMESTAMP.
					long maxTSActivity = processActivityData(sender, (String) ((Map<String,String>) result).get("pastActivity"), evsToUploadActivity);
					
					//Body
					long maxTSBody = processBodyData(sender, (String) ((Map<String,String>) result).get("body"), evsToUploadBody);
					
					//CurrentActivity
					Events evsToUploadCurrentActivity = new Events();
					Log.d("ACTIVITY","currentActivity");
					// Current-activity events are stored locally under today's key below and are
					// never added to the upload list.
					processCurActivityData(sender, (String) ((Map<String,String>) result).get("currentActivity"), evsToUploadCurrentActivity);
					// Gates the upload of past activity below; it stays 0 unless the steps branch
					// parses a value.
					int nCurrentSteps = 0;
					List<EventStruct> esActivityList = new ArrayList<EventStruct>();
					EventsDB evDB = new EventsDB(DGHService.this.getApplicationContext());
					
					for (Event evt : evsToUploadCurrentActivity.getEvents() ) {
						EventStruct es = new EventStruct();
						// The key joins today's date string and the label, so each label has a
						// single key per day.
						es.key = Utils.today() + "." + evt.getLabel();
						// Value and descriptor come from the first attribute entry;
						// createActivityMeasureEvent always adds exactly one.
						es.value = evt.getAttributes().getEntry().get(0).getValue().getValue();
						es.label = evt.getLabel();
						es.type = evt.getType();
						es.startDate = evt.getStartTime();
						es.endDate = evt.getEndTime();
						es.descriptor = evt.getAttributes().getEntry().get(0).getValue().getDescriptor();
						
						esActivityList.add(es);
						
						// Takes the steps value; Integer.parseInt throws on a non-integer string,
						// which would end this callback early.
						if (evt.getLabel() == "steps")
							nCurrentSteps = Integer.parseInt(evt.getAttributes().getEntry().get(0).getValue().getValue());
					}
					evDB.addEventList(esActivityList);
					
					// Past activity is checked against goals and merged into the upload list only
					// when today's steps are above zero; otherwise only body events are uploaded.
					if (nCurrentSteps > 0) {
						checkForGoalReached( evsToUploadActivity.getEvents() );
						evsToUploadBody.getEvents().addAll(evsToUploadActivity.getEvents());
					}
					
					if (evsToUploadBody.getEvents().size()>0) {
						nEvents = evsToUploadBody.getEvents().size();
						Log.d("EventsToUpload", Integer.toString(evsToUploadBody.getEvents().size()));
						
						// The next-expected activity time is one calendar day after the latest
						// activity day start. With no DST change between, a start of 1,000 s
						// becomes 87,400 s. Adding through Calendar keeps local midnight across a
						// DST change, where a fixed 86,400 s would not.
						if (Utils.eventsListContainsLabels("steps_distance_elevation_calories", evsToUploadBody)) {
							Calendar c = new GregorianCalendar();
							c.setTimeInMillis(maxTSActivity *1000);
							c.add(Calendar.DAY_OF_MONTH, 1);
							Long nextExpectedTimestamp = c.getTimeInMillis()/1000;
							// The key comes from sender.getPropertyName, and value2 is left empty.
							s.newSetting(sender.getPropertyName("ACTIVITY_LAST_MEASURE_TIMESTAMP"),String.valueOf(nextExpectedTimestamp),"");
						}
						
						if (Utils.eventsListContainsLabels( "Weight_Height_Fat Free Mass_Fat Ratio_Fat Mass Weight_Diastolic Blood Pressure_Systolic Blood Pressure_Heart Pulse_SP02", evsToUploadBody) ) {
							// Stored one second past the newest body group date, so 1,500 s is
							// saved as 1,501 s.
							s.newSetting(sender.getPropertyName("BODY_LAST_MEASURE_TIMESTAMP"),Long.toString(maxTSBody+1),"");
						}
						// Both stored timestamps are read back for the log; a missing setting here
						// throws a NullPointerException inside the callback.
						Log.d("STARTIME", "Update Activity "+s.getSettingFromKey(sender.getPropertyName("ACTIVITY_LAST_MEASURE_TIMESTAMP")).value1);
						Log.d("STARTIME", "Update Body "+s.getSettingFromKey(sender.getPropertyName("BODY_LAST_MEASURE_TIMESTAMP")).value1);
						// Stores each upload event locally and queues one ADD operation per event.
						addEventsToPendingOperations(getBaseContext(), evsToUploadBody);
					}
					else
						bError = false;
				}

				// Any device error marks the run as failed, so onDestroy shows the error toast
				// with " Device Error" in sLog.
				public void error(IDevice sender, String devName,
						String evtName, Throwable throwable,
						IConsequences consequences) {
					sLog += " Device Error";
					bError = true;
				}

	    	});
	    	
	    	// tick is called exactly 15 times in sequence on this worker thread after retrieve.
	    	// Only after that does the run go on to the cache info update.
	    	int i=0;
	    	for (; i<15;i++) {
	    		DeviceManager.getInstance(getBaseContext()).tick();
	    	}
	    	
    	}
    	catch(Exception e) { Log.d("TEST_SLEEP", e.toString()); bError = true; }
    	// Reached after a completed poll and after a caught exception alike, so the cache info is
    	// refreshed on both paths.
    	CacheUpdateInfo cui = new CacheUpdateInfo(this.getApplicationContext());
		cui.updateCacheInfo();
		
    }
    
    /**
     * Events are keyed here by label plus start time, unlike the date-prefixed keys used for the
     * daily cache. Each pending operation refers to its event by that same key. All operations are
     * written in one addPendingOperations call after every event has been stored.
     */
    protected void addEventsToPendingOperations(Context context, Events evts) {
    	EventsDB evsdb=new EventsDB(getApplicationContext());
    	PendingOperationsDB poDB = new PendingOperationsDB(getApplicationContext());
    	List<PendingOperation> ops=new ArrayList<PendingOperation>();
    	
    	for (Event e : evts.getEvents()) {
    		EventStruct es = new EventStruct();
			// Two events with the same label and start time get the same key and therefore the
			// same pending-operation entity_ID.
			es.key = e.getLabel() + "." + e.getStartTime();
			es.value = e.getAttributes().getEntry().get(0).getValue().getValue();
			es.label = e.getLabel();
			es.type = e.getType();
			es.startDate = e.getStartTime();
			es.endDate = e.getEndTime();
			es.descriptor = e.getAttributes().getEntry().get(0).getValue().getDescriptor();
    		
    		evsdb.newEvent(es);
    		
    		PendingOperation po=new PendingOperation();
    		po.entity_name="event";
    		po.entity_ID=es.key;
    		po.operation="ADD";
    		ops.add(po);
    	}
    	
    	poDB.addPendingOperations(ops);
    }
    
    /**
     * Checks only the goals whose measurement type equals the event label. An event counts only
     * while its day difference from today is above -7: -3 is checked, -7 is skipped. A goal
     * notifies when its stored progress, read back after checkProgress, is at least 100. A null
     * goal list or an unparseable start time skips the event or goal.
     */
    protected void checkForGoalReached(List<Event> listEvents) {
    	
    	// Divides start millis into a notification id that fits in an int. 1,700,000,000,000 ms
    	// becomes 170,000,000, so events starting within the same 10-second span share an id.
    	int nOffset = 10000;
    	GoalsDB gdb=new GoalsDB(this.getApplicationContext());
    	List<GoalStruct> goals;
    	
    	for (Event ev : listEvents) {
    		goals=gdb.getAllGoalsByMeasurementType(ev.getLabel());
    		if (goals==null)
    			continue;
    		
    		for (GoalStruct g : goals) {
    			long nGoalTS=0;
    			try {
    				// Parsed for each goal separately; a parse failure skips only that goal.
    				nGoalTS=DateUtils.toMillis(ev.getStartTime());
    			}
    			catch(ParseException e) {
    				continue;
    			}
    			
    			int nDays=Utils.daysDiffernceFromToday(nGoalTS);
    			
    			if (nDays>-7) {
    				
	    			String sDate = "";
	    			// DAILY goals use a key prefixed with the event's day, such as that day's date
	    			// followed by ".steps". Other frequencies use the bare label.
	    			if ("DAILY".equals(g.goal.getNotificationFrequency())) {
	    				sDate=Utils.nDaysAgo(-nDays)+".";
	    			}
	    			
	    			nGoalTS=(long)(nGoalTS/(double)nOffset);
	    			
	    			String key=sDate+ev.getLabel();
	    			
	    			// checkProgress stores the progress of every goal on the label; g notifies once its
	    			// own stored progress reaches 100 or more, so several goals on one label can each notify.
	    			gdb.checkProgress(key,ev.getLabel());
	    			float fProgress=0;
	    			try {
	    				// Progress is reread from the database by local id, so the check sees the
	    				// value checkProgress just stored. A missing goal or non-numeric progress
	    				// skips it.
	    				fProgress=Float.parseFloat(gdb.getGoalByID(String.valueOf(g.localID)).goal.getProgress());
	    			}
	    			catch(Exception e) {
	    				continue;
	    			}
	    			
	    			if (fProgress >= 100) { 
	    			
	    				// The notification text is the goal name and the event date in
	    				// year-month-day form.
	    				String txt=g.goal.getName()+" - "+DateUtils.toFormat(ev.getStartTime(), DateUtils.getYearMonthDayFormat());
	    				String category=getResources().getString(R.string.goal_completed);
	    				DGHNotificationManager.getInstance(getApplicationContext()).notifyGoalWithoutPendingIntent((int)nGoalTS, txt, category, R.drawable.ic_trophy);
	    				
	    	    	}
	    		}
    		}
    	}
    }
    
    /**
     * Reads body.activities from the JSON. The starting maximum is the stored
     * ACTIVITY_LAST_MEASURE_TIMESTAMP; a missing or non-numeric setting throws to the caller
     * before any parsing. Every parsed day raises the maximum, with no filter against the stored
     * value. Days with zero steps add nothing. Only days before today go into evts. Days 1 to 13
     * before today are also written to the local cache.
     */
    private long processActivityData(IDevice sender, String src, Events evts) {
    	String json = src;
    	Settings s=new Settings(getBaseContext());
    	EventsDB evDB = new EventsDB(getBaseContext());
    	
    	long maxTS=Long.parseLong(s.getSettingFromKey(sender.getPropertyName("ACTIVITY_LAST_MEASURE_TIMESTAMP")).value1);
    	
			Log.d("TEST_TIMESTAMP","Last: "+maxTS);
			
			try {
				// A body that is not JSON, or that lacks body.activities, returns the stored
				// maximum unchanged.
				JSONObject res = new JSONObject(json);
				JSONObject innerObject = res.getJSONObject("body");
				JSONArray activities = innerObject.getJSONArray("activities");
				for (int i=0; i<activities.length(); i++) {
					JSONObject activity = activities.getJSONObject(i);
					// a malformed activity is skipped, the others are still processed
					try {
					Date d1=null;
					try {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						// The date is parsed in the default time zone, so ts is that day's local
						// midnight in seconds. An unparseable date skips the activity.
						d1=sdf.parse(activity.getString("date"));
					} catch(Exception e) { continue; }
					
					long ts = d1.getTime()/1000;
					if (ts > maxTS)
						maxTS = ts;
					List<Event> evList = new ArrayList<Event>();
					
					Event eSTEPS = createActivityMeasureEvent(activity, "steps", ts);
					// Steps exactly "0" means the day produces no events at all. Otherwise all
					// seven measures are created, and a missing key throws to the per-activity
					// catch, dropping that day.
					if (!((Entry)eSTEPS.getAttributes().getEntry().get(0)).getValue().getValue().equals("0")) {
						evList.add(eSTEPS);
						Event evDistance = createActivityMeasureEvent(activity, "distance", ts);
						evList.add(evDistance);
						Event evCalories = createActivityMeasureEvent(activity, "calories", ts);
						evList.add(evCalories);
						Event evElevation = createActivityMeasureEvent(activity, "elevation", ts);
						evList.add(evElevation);
						Event evSoft = createActivityMeasureEvent(activity, "soft", ts);
						evList.add(evSoft);
						Event evModerate = createActivityMeasureEvent(activity, "moderate", ts);
						evList.add(evModerate);
						Event evIntense = createActivityMeasureEvent(activity, "intense", ts);
						evList.add(evIntense);
					
						List<EventStruct> esList = new ArrayList<EventStruct>();
						int nDaysDiff = Utils.daysDiffernceFromToday(ts*1000);
						// Caches only days 1 to 13 before today (nDaysDiff -13 to -1). Today is
						// excluded because the current-activity path stores today's values under
						// today's key.
						if (nDaysDiff>-14 && nDaysDiff < 0) {
							
							EventStruct eDistance = new EventStruct();
							// The key is the day's date string, a dot and the label, matching the
							// keys the current-activity path writes for today.
							eDistance.key = String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." + evDistance.getLabel();
							eDistance.value = evDistance.getAttributes().getEntry().get(0).getValue().getValue();
							eDistance.label = evDistance.getLabel();
							eDistance.type = evDistance.getType();
							eDistance.startDate = evDistance.getStartTime();
							eDistance.endDate = evDistance.getEndTime();
							eDistance.descriptor = evDistance.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eDistance);
							
							EventStruct eElevation = new EventStruct();
							eElevation.key = String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." + evElevation.getLabel();
							eElevation.value = evElevation.getAttributes().getEntry().get(0).getValue().getValue();
							eElevation.label = evElevation.getLabel();
							eElevation.type = evElevation.getType();
							eElevation.startDate = evElevation.getStartTime();
							eElevation.endDate = evElevation.getEndTime();
							eElevation.descriptor = evElevation.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eElevation);
							
							EventStruct eSteps = new EventStruct();
							eSteps.key =String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." +  eSTEPS.getLabel();
							eSteps.value = eSTEPS.getAttributes().getEntry().get(0).getValue().getValue();
							eSteps.label = eSTEPS.getLabel();
							eSteps.type = eSTEPS.getType();
							eSteps.startDate = eSTEPS.getStartTime();
							eSteps.endDate = eSTEPS.getEndTime();
							eSteps.descriptor = eSTEPS.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eSteps);
							
							EventStruct eCalories = new EventStruct();
							eCalories.key =String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." +  evCalories.getLabel();
							eCalories.value = evCalories.getAttributes().getEntry().get(0).getValue().getValue();
							eCalories.label = evCalories.getLabel();
							eCalories.type = evCalories.getType();
							eCalories.startDate = evCalories.getStartTime();
							eCalories.endDate = evCalories.getEndTime();
							eCalories.descriptor = evCalories.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eCalories);
							
							EventStruct eSoft = new EventStruct();
							eSoft.key =String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." +  evSoft.getLabel();
							eSoft.value = evSoft.getAttributes().getEntry().get(0).getValue().getValue();
							eSoft.label = evSoft.getLabel();
							eSoft.type = evSoft.getType();
							eSoft.startDate = evSoft.getStartTime();
							eSoft.endDate = evSoft.getEndTime();
							eSoft.descriptor = evSoft.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eSoft);
							
							EventStruct eModerate = new EventStruct();
							eModerate.key = String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." +  evModerate.getLabel();
							eModerate.value = evModerate.getAttributes().getEntry().get(0).getValue().getValue();
							eModerate.label = evModerate.getLabel();
							eModerate.type = evModerate.getType();
							eModerate.startDate = evModerate.getStartTime();
							eModerate.endDate = evModerate.getEndTime();
							eModerate.descriptor = evModerate.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eModerate);
							
							EventStruct eIntense = new EventStruct();
							eIntense.key = String.valueOf(Utils.nDaysAgo(-nDaysDiff)) + "." +  evIntense.getLabel();
							eIntense.value = evIntense.getAttributes().getEntry().get(0).getValue().getValue();
							eIntense.label = evIntense.getLabel();
							eIntense.type = evIntense.getType();
							eIntense.startDate = evIntense.getStartTime();
							eIntense.endDate = evIntense.getEndTime();
							eIntense.descriptor = evIntense.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eIntense);
							
							// All seven cached measures of a day are written in one addEventList
							// call.
							evDB.addEventList(esList);
    					}
					}
					
					Calendar now = new GregorianCalendar();
    				Calendar today = new GregorianCalendar();
    				// today is set to local midnight; milliseconds are cleared on the next line so
    				// the before() check compares whole days.
    				today.set(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH),0,0,0);
    				today.set(Calendar.MILLISECOND, 0);
					Date dTodayatMidnight=today.getTime();
					Log.d("TEST_DATE", dTodayatMidnight.toString());
					
					// Only days that started before today's midnight are offered for upload.
					// Today's partial totals go to the log branch.
					if (d1.before(dTodayatMidnight)) {
						evts.getEvents().addAll(evList);
						Log.d("TEST_TIMESTAMP","Withings past: "+d1.toString()+" our "+dTodayatMidnight.toString());						
					}
					else {
						Log.d("TEST_TIMESTAMP","YOU SHOULD NOT BE READING THIS: "+d1.toString()+" our "+dTodayatMidnight.toString());
					}
					} catch(Exception e) {}
				}
			} catch (JSONException e) {
				// A JSON error after some activities were read still returns the maximum reached
				// so far, and evts keeps the events already added.
				return maxTS;
			}
    	
    	return maxTS;
    }

	
	/**
	 * Turns every entry of body.activities into seven events, with no steps or date filter, and
	 * adds them all to evts. A bad date or missing key skips that activity. A top-level JSON error
	 * leaves evts with the events gathered so far.
	 */
	private void processCurActivityData(IDevice sender, String src,
			Events evts) {
		String json = src;
    	new Settings(getBaseContext());
			
			try {
				JSONObject res = new JSONObject(json);
				JSONObject innerObject = res.getJSONObject("body");
				JSONArray activities = innerObject.getJSONArray("activities");
				for (int i=0; i<activities.length(); i++) {
					JSONObject activity = activities.getJSONObject(i);
					Date d1;
					List<Event> evList;
					Calendar today;
					try {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						d1=sdf.parse(activity.getString("date"));
					
						long ts = d1.getTime()/1000;
						evList = new ArrayList<Event>();
						evList.add(createActivityMeasureEvent(activity, "steps", ts));
						evList.add(createActivityMeasureEvent(activity, "distance", ts));
						evList.add(createActivityMeasureEvent(activity, "calories", ts));
						evList.add(createActivityMeasureEvent(activity, "elevation", ts));
						evList.add(createActivityMeasureEvent(activity, "soft", ts));
						evList.add(createActivityMeasureEvent(activity, "moderate", ts));
						evList.add(createActivityMeasureEvent(activity, "intense", ts));
					
						Calendar now = new GregorianCalendar();
    					today = new GregorianCalendar();
    					today.set(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH),0,0,0);
					} catch(Exception e) { continue; }
					
					try {
						// today is moved back one day only for the log line; the events are added
						// whatever their date.
						today.add(Calendar.DAY_OF_MONTH, -1);
						Date dTodayatMidnight=today.getTime();
						Log.d("TEST_DATE", dTodayatMidnight.toString());
						
						evts.getEvents().addAll(evList);
						Log.d("TEST_TIMESTAMP","Withings curr: "+d1.toString()+" our "+dTodayatMidnight.toString());
					} catch(Exception e) {}
				}
			} catch (JSONException e) {
			}
	}
	/**
	 * Builds one event for a single activity measure, with the day start as both start and end
	 * time. The value is the raw string stored under the measure name, and the unit comes from
	 * DataUtils. A missing key throws JSONException to the caller.
	 */
	private Event createActivityMeasureEvent(JSONObject activity, String what, long ts) throws JSONException {
    	Event evt = new Event();
    	evt.setStartTime(DateUtils.toISO8601(ts*1000));
		evt.setEndTime(DateUtils.toISO8601(ts*1000));
		evt.setType("WITHINGS.ACTIVITY");
		evt.setLabel(what);
		AttributeMap am = new AttributeMap();
		Entry e = new Entry();
		EntryValue ev = new EntryValue();
		ev.setValue(activity.getString(what));
		ev.setDescriptor(DataUtils.getActivityMeasureUnit(what));
		e.setKey(what);
		e.setValue(ev);
		am.getEntry().add(e);
		evt.setAttributes(am);
		Log.d("ACTIVITY",String.valueOf(ts)+" "+what+" "+activity.getString(what)+" "+DataUtils.getActivityMeasureUnit(what));
    	return evt;
    }
    
    /**
     * Reads body.measuregrps. Each group's date, in seconds, raises the maximum, which starts from
     * the stored BODY_LAST_MEASURE_TIMESTAMP. Each measure in a group becomes one event dated at
     * the group time. A JSON error is logged, and the events already added stay in evts.
     */
    private long processBodyData(IDevice sender, String src, Events evts) {
    	String json = src;
    	Settings s=new Settings(getApplicationContext());
    	
    	long maxTS=Long.parseLong(s.getSettingFromKey(sender.getPropertyName("BODY_LAST_MEASURE_TIMESTAMP")).value1);
    	
			
			try {
				JSONObject res = new JSONObject(json);
				JSONObject innerObject = res.getJSONObject("body");
				JSONArray measuregrps = innerObject.getJSONArray("measuregrps");
				for (int i=0; i<measuregrps.length(); i++) {
					JSONObject measuregrp = measuregrps.getJSONObject(i);
					long ts = measuregrp.getLong("date");
					if (ts > maxTS)
						maxTS = ts;
					JSONArray measures = measuregrp.getJSONArray("measures");
					for (int j=0; j<measures.length(); j++) {
						JSONObject measure = measures.getJSONObject(j);
						evts.getEvents().add( createBodyMeasureEvent(measure, ts) );
					}
				}
			} catch (JSONException e) {
				Log.d("ERROR", e.getMessage());
			}
    	
    	return maxTS;
    }
    
    /**
     * The label and key come from DataUtils.getMeasureName for the numeric type, and the
     * descriptor from DataUtils.getMeasureUnit.
     */
    private Event createBodyMeasureEvent(JSONObject measure, long ts) throws JSONException {
    	Event evt = new Event();
    	evt.setStartTime(DateUtils.toISO8601(ts*1000));
		evt.setEndTime(DateUtils.toISO8601(ts*1000));
		
		evt.setType("WITHINGS.BODY");
		evt.setLabel(DataUtils.getMeasureName(measure.getInt("type")));
		AttributeMap am = new AttributeMap();
		Entry e = new Entry();
		EntryValue ev = new EntryValue();
		int value = measure.getInt("value");
		// The value is scaled by ten to the power of unit, giving a string with a decimal part.
		// Value 3 with unit 2 gives "300.0", and value 725 with unit 0 gives "725.0".
		ev.setValue(String.valueOf(((double)value) * Math.pow(10, (double)measure.getInt("unit"))));
		ev.setDescriptor(DataUtils.getMeasureUnit(measure.getInt("type")));
		e.setKey(DataUtils.getMeasureName(measure.getInt("type")));
		e.setValue(ev);
		am.getEntry().add(e);
		evt.setAttributes(am);
    	return evt;
    }
    
    /**
     * Reads body.series, raises the maximum from each entry's enddate, starting from the stored
     * SLEEP_LAST_MEASURE_TIMESTAMP, and adds one state event per entry. A JSON error is logged and
     * the events already added stay.
     */
    private long processSleepData(IDevice sender, String src, Events evts) {
    	String json = src;
    	Settings s=new Settings(getApplicationContext());
    	
    	long maxTS=Long.parseLong(s.getSettingFromKey(sender.getPropertyName("SLEEP_LAST_MEASURE_TIMESTAMP")).value1);
    	
			
			try {
				
				JSONObject res = new JSONObject(json);
				
				JSONObject innerObject = res.getJSONObject("body"); 
				JSONArray series = innerObject.getJSONArray("series");
				for (int i=0; i<series.length(); i++) {
					JSONObject sleep = series.getJSONObject(i);					
					long ts = sleep.getLong("enddate");
					if (ts > maxTS)
						maxTS = ts;
					evts.getEvents().add( createSleepMeasureEvent(sleep) );
				}
			} catch (JSONException e) {
				Log.d("SLEEP", "exc sleep");
			}
			
    	return maxTS;
    }
    
    /**
     * Start and end come from startdate and enddate in seconds. The value is the raw state string,
     * with an empty descriptor.
     */
    private Event createSleepMeasureEvent(JSONObject sleep) throws JSONException {
    	
    	Long sd = (Long) sleep.getLong("startdate");
    	
    	Long ed=(Long) sleep.getLong("enddate");
    	
    	Event evt = new Event();
    	
    	evt.setStartTime(DateUtils.toISO8601(sd*1000));
		evt.setEndTime(DateUtils.toISO8601(ed*1000));
		evt.setType("WITHINGS.SLEEP");
		evt.setLabel("state");
		AttributeMap am = new AttributeMap();
		Entry e = new Entry();
		EntryValue ev = new EntryValue();
		ev.setValue(sleep.getString("state"));
		ev.setDescriptor("");
		e.setKey("state");
		e.setValue(ev);
		am.getEntry().add(e);
		evt.setAttributes(am);
		Log.d("SLEEP", sleep.getString("state")+" start "+sd+" end "+ed);
		
    	return evt;
    }
    
    /**
     * Only entries whose enddate exceeds the largest seen so far, including earlier entries in
     * this array, produce events. A later entry with an older enddate is skipped. An empty
     * response returns the stored value at once, after the setting is parsed.
     */
    private long processSleepSummaryData(IDevice sender, String src, Events evts) {
    	String json = src;
    	Settings s=new Settings(getApplicationContext());
    	EventsDB evDB = new EventsDB(getApplicationContext());
    	
    	Log.d("SleepSummary","RESPONSE "+src);
    	long maxTS=Long.parseLong(s.getSettingFromKey(sender.getPropertyName("SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP")).value1);
    	if (json.equals(""))
    		return maxTS;
			
			try {
				JSONObject res = new JSONObject(json);
				JSONObject innerObject = res.getJSONObject("body"); 
				JSONArray series = innerObject.getJSONArray("series");
				for (int i=0; i<series.length(); i++) {
					JSONObject sleep = series.getJSONObject(i);					
					long ts = sleep.getLong("enddate");
					// Each accepted entry yields five events, one per summary field.
					if (ts > maxTS) {
						maxTS = ts;
					
						Event evWakeUp = createSleepSummaryMeasureEvent(sleep, "wakeupduration");
						evts.getEvents().add(evWakeUp);
						Event evLightSleep = createSleepSummaryMeasureEvent(sleep, "lightsleepduration");
						evts.getEvents().add(evLightSleep);
						Event evDeepSleep = createSleepSummaryMeasureEvent(sleep, "deepsleepduration");
						evts.getEvents().add(evDeepSleep);
						Event evDurationToSleep = createSleepSummaryMeasureEvent(sleep, "durationtosleep");
						evts.getEvents().add(evDurationToSleep);
						Event evWakeUpCount = createSleepSummaryMeasureEvent(sleep, "wakeupcount");
						evts.getEvents().add(evWakeUpCount);
						
						int nDays = Utils.daysDiffernceFromToday(ts*1000);
						
						List<EventStruct> esList = new ArrayList<EventStruct>();
						
						// Entries whose day difference is above -14 are also cached under their
						// date-prefixed keys.
						if (nDays > -14)
						{
							EventStruct eWakeUp = new EventStruct();
							eWakeUp.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + evWakeUp.getLabel();
							eWakeUp.value = evWakeUp.getAttributes().getEntry().get(0).getValue().getValue();
							eWakeUp.label = evWakeUp.getLabel();
							eWakeUp.type = evWakeUp.getType();
							eWakeUp.startDate = evWakeUp.getStartTime();
							eWakeUp.endDate = evWakeUp.getEndTime();
							eWakeUp.descriptor = evWakeUp.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eWakeUp);
							
							EventStruct eslightSleep = new EventStruct();
							eslightSleep.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + evLightSleep.getLabel();
							eslightSleep.value = evLightSleep.getAttributes().getEntry().get(0).getValue().getValue();
							eslightSleep.label = evLightSleep.getLabel();
							eslightSleep.type = evLightSleep.getType();
							eslightSleep.startDate = evLightSleep.getStartTime();
							eslightSleep.endDate = evLightSleep.getEndTime();
							eslightSleep.descriptor = evLightSleep.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(eslightSleep);
							
							EventStruct esdeepSleep = new EventStruct();
							esdeepSleep.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + evDeepSleep.getLabel();
							esdeepSleep.value = evDeepSleep.getAttributes().getEntry().get(0).getValue().getValue();
							esdeepSleep.label = evDeepSleep.getLabel();
							esdeepSleep.type = evDeepSleep.getType();
							esdeepSleep.startDate = evDeepSleep.getStartTime();
							esdeepSleep.endDate = evDeepSleep.getEndTime();
							esdeepSleep.descriptor = evDeepSleep.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(esdeepSleep);
							
							EventStruct esdurationtoSleep = new EventStruct();
							esdurationtoSleep.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + evDurationToSleep.getLabel();
							esdurationtoSleep.value = evDurationToSleep.getAttributes().getEntry().get(0).getValue().getValue();
							esdurationtoSleep.label = evDurationToSleep.getLabel();
							esdurationtoSleep.type = evDurationToSleep.getType();
							esdurationtoSleep.startDate = evDurationToSleep.getStartTime();
							esdurationtoSleep.endDate = evDurationToSleep.getEndTime();
							esdurationtoSleep.descriptor = evDurationToSleep.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(esdurationtoSleep);
							
							EventStruct esWakeUpCount = new EventStruct();
							esWakeUpCount.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + evWakeUpCount.getLabel();
							esWakeUpCount.value = evWakeUpCount.getAttributes().getEntry().get(0).getValue().getValue();
							esWakeUpCount.label = evWakeUpCount.getLabel();
							esWakeUpCount.type = evWakeUpCount.getType();
							esWakeUpCount.startDate = evWakeUpCount.getStartTime();
							esWakeUpCount.endDate = evWakeUpCount.getEndTime();
							esWakeUpCount.descriptor = evWakeUpCount.getAttributes().getEntry().get(0).getValue().getDescriptor();
							esList.add(esWakeUpCount);
							
							evDB.addEventList(esList);
						}
					}
				}
			} catch (JSONException e) {
				Log.d("SLEEP", "exc summarysleep");
			}
			
    	return maxTS;
    }
    
    /**
     * The value is the named field of the entry's data object, read as a long. Start and end are
     * the entry's startdate and enddate, in seconds.
     */
    private Event createSleepSummaryMeasureEvent(JSONObject sleep, String what) throws JSONException {
    	
    	Long sd = (Long) sleep.getLong("startdate");
    	
    	Long ed=(Long) sleep.getLong("enddate");
    	
    	Event evt = new Event();
    	
    	evt.setStartTime(DateUtils.toISO8601(sd*1000));
		evt.setEndTime(DateUtils.toISO8601(ed*1000));
		evt.setType("WITHINGS.SLEEP_SUMMARY");
		evt.setLabel(what);
		JSONObject sleep_data = sleep.getJSONObject("data");
		AttributeMap am = new AttributeMap();
		Entry e = new Entry();
		EntryValue ev = new EntryValue();
		ev.setValue(String.valueOf(sleep_data.getLong(what)));
		ev.setDescriptor(DataUtils.getSleepSummaryMeasureUnit(what));
		e.setKey(what);
		e.setValue(ev);
		am.getEntry().add(e);
		evt.setAttributes(am);
    	return evt;
    }
    
    /**
     * Request code 103 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
     * DGHAlarmReceiver. The rate is CACHE_UPDATE_EVERY_MINUTES, defaulting to 60 when the setting
     * is missing or unparseable, and raised to at least 5. "2" gives 300,000 ms and "15" gives
     * 900,000 ms. The first alarm is due 3 s from now, and RTC_WAKEUP lets it wake the device.
     */
    public static void startInvocationAlarm( Context ctx ) {
    	
    	Toast.makeText(ctx, "Starting Update Service", Toast.LENGTH_SHORT).show();
    	
    	Settings st=new Settings(ctx);
    	
    	Intent myAlarm = new Intent(ctx, DGHAlarmReceiver.class);
    	PendingIntent recurringAlarm = PendingIntent.getBroadcast(ctx.getApplicationContext(),
        103,
        myAlarm,
        PendingIntent.FLAG_CANCEL_CURRENT);
    	
    	AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Calendar updateTime = Calendar.getInstance();
        
        SettingsDBEntry sr=st.getSettingFromKey("CACHE_UPDATE_EVERY_MINUTES");
        
        int nUpdateRate=60;
        try {
        	nUpdateRate=Integer.parseInt(sr.value1);
        } catch(Exception e) {}
        
        if (nUpdateRate<5)
        	nUpdateRate=5;
        
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
        		updateTime.getTimeInMillis() +3000,
        		60*1000*nUpdateRate,
                recurringAlarm);
    }
    
    public static void stopInvocationAlarm( Context ctx ) {
    	 Toast.makeText(ctx, "Update Service Closed", Toast.LENGTH_SHORT).show();
         Intent intent = new Intent(ctx, DGHAlarmReceiver.class);
         // The intent must match the one in startInvocationAlarm, with the same receiver class and
         // request code 103, for cancel to find the scheduled alarm.
         PendingIntent sender = PendingIntent.getBroadcast(ctx, 103, intent, 0);
         AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
         alarmManager.cancel(sender);
    }
    
    /**
     * Asks the server for all events of type WITHINGS.ACTIVITY. From the newest start time it
     * stores the next expected activity time and caches events from the last 13 days. Every
     * callback, success or error, continues with updateBodyLastMeasureTimestamp, so the chain
     * never stops here. An empty or null list leaves the stored timestamp unchanged.
     */
    protected void updateActivityLastMeasureTimestamp() {
    	Event example=new Event();
    	example.setType("WITHINGS.ACTIVITY");
		UserManager um = UserManager.getInstance_2();
		final class ActualGetEventsCallback extends GetEventsCallback {
    		public void onGetEventsSuccess(Events evts) {
				if (evts!=null && evts.getEvents().size()>0) {
					long maxTS=0;
					new Settings(getApplicationContext());
					EventsDB evDB = new EventsDB(getApplicationContext());
					
					List<EventStruct> evs = new ArrayList<EventStruct>();
					for (Iterator<Event> iter = evts.getEvents().iterator(); iter.hasNext(); ) {
						Event element = iter.next();
						try {
							// Start times that fail to parse are logged and leave the maximum
							// untouched.
							long ts=DateUtils.toMillis(element.getStartTime());
							if (ts > maxTS)
								maxTS = ts;
							
							int nDays=Utils.daysDiffernceFromToday(ts);
							
							if (nDays>-14) {
								EventStruct es = new EventStruct();
								es.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + element.getLabel();
								es.value = element.getAttributes().getEntry().get(0).getValue().getValue();
								es.label = element.getLabel();
								es.type = element.getType();
								es.startDate = element.getStartTime();
								es.endDate = element.getEndTime();
								es.descriptor = element.getAttributes().getEntry().get(0).getValue().getDescriptor();
								evs.add(es);
							}
							
						} catch(Exception e) {
							Log.d("ERROR", "Could not parse timestamp from Aggregator");
						}
					}
					Settings s1=new Settings(getApplicationContext());
					// Truncates to whole seconds before adding a day. A newest start of 86,400,500
					// ms becomes 86,400 s, and then 172,800 s when no DST change falls between.
					maxTS = maxTS/1000;
					Calendar c=new GregorianCalendar();
					c.setTimeInMillis(maxTS *1000);
					c.add(Calendar.DAY_OF_MONTH, 1);
					Long nextExpectedTimestamp = Long.valueOf(c.getTimeInMillis()/1000);
					// The key is spelled out here, while the poll path builds it with
					// sender.getPropertyName; both must produce the same string for the poll to
					// pick this value up.
					s1.newSetting("devices.WITHINGS.ACTIVITY_LAST_MEASURE_TIMESTAMP",String.valueOf(nextExpectedTimestamp),"");
					
					//Aggiunge ultimi eventi
					evDB.addEventList(evs);
					
					Log.d("TEST", "Updating last event timestamp: "+String.valueOf(maxTS));
				}
				else {
					Log.d("TEST", "Events list empty");
				}
				updateBodyLastMeasureTimestamp();
			}

    		public void onGetEventsHTTPError(HTTPException exception) {
    			updateBodyLastMeasureTimestamp();
				Log.d("TEST", "onGetEventsHTTPError");
			}
			
			public void onGetEventsError(Exception exception) {
				updateBodyLastMeasureTimestamp();
				Toast.makeText(getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}
    	};
		um.getEventsByExample(getApplicationContext(), example, new ActualGetEventsCallback());
    }
    
    /**
     * Asks the server for all WITHINGS.BODY events, caches them with no age limit, and stores the
     * newest start time plus one second as BODY_LAST_MEASURE_TIMESTAMP. Every callback continues
     * with updateSleepSummaryLastMeasureTimestamp.
     */
    protected void updateBodyLastMeasureTimestamp() {
    	Event example=new Event();
    	example.setType("WITHINGS.BODY");
		UserManager um = UserManager.getInstance_2();
		final class ActualGetEventsCallback extends GetEventsCallback {
    		public void onGetEventsSuccess(Events evts) {
				if (evts!=null && evts.getEvents().size()>0) {
					long maxTS=0;
					EventsDB evDB = new EventsDB(getApplicationContext());
					
					List<EventStruct> evs = new ArrayList<EventStruct>();
					List<Event> orderedEvList = evts.getEvents();
					// Sorting by start time puts the newest Weight and Height last in the list for
					// their undated single keys. Two start times that fail to parse compare as
					// equal.
					Collections.sort(orderedEvList, new Comparator<Event>() {

						public int compare(Event lhs, Event rhs) {
							Long ls = 0l;
							Long rs = 0l;
							try {
								ls = DateUtils.toMillis(lhs.getStartTime()) /1000;
								rs = DateUtils.toMillis(rhs.getStartTime()) /1000;
							} catch (ParseException e) {
								e.printStackTrace();
								return 0;
							}
							return (int) (ls.longValue() - rs.longValue());
						}
					});
					for (Iterator<Event> iter = orderedEvList.iterator(); iter.hasNext(); ) {
						Event element = iter.next();
						try {
							long ts=DateUtils.toMillis(element.getStartTime());
							
							int nDays=Utils.daysDiffernceFromToday(ts);
							EventStruct es = new EventStruct();
							// Weight and Height are keyed by label alone, keeping one latest value
							// each. Other body measures get a date-prefixed key per day.
							if ("Weight".equals(element.getLabel()) || "Height".equals(element.getLabel()))
								es.key = element.getLabel();
							else
								es.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + element.getLabel();
							es.value = element.getAttributes().getEntry().get(0).getValue().getValue();
							es.label = element.getLabel();
							es.type = element.getType();
							es.startDate = element.getStartTime();
							es.endDate = element.getEndTime();
							es.descriptor = element.getAttributes().getEntry().get(0).getValue().getDescriptor();
							evs.add(es);
							if (ts > maxTS)
								maxTS = ts;
							
						} catch(Exception e) {
							Log.d("ERROR", "Could not parse timestamp from Aggregator");
						}
					}
					
					Settings s1=new Settings(getApplicationContext());
					maxTS = maxTS/1000;
					
					// A newest start of 1,500,000 ms is stored as "1501".
					s1.newSetting("devices.WITHINGS.BODY_LAST_MEASURE_TIMESTAMP",Long.toString(maxTS+1),"");
					
					//Aggiunge ultimi eventi
					evDB.addEventList(evs);
					
					Log.d("TEST", "Updating last event timestamp: "+String.valueOf(maxTS));
				}
				else {
					Log.d("TEST", "Events list empty");
				}
				updateSleepSummaryLastMeasureTimestamp();
			}

    		public void onGetEventsHTTPError(HTTPException exception) {
    			updateSleepSummaryLastMeasureTimestamp();
				Log.d("TEST", "onGetEventsHTTPError");
			}
			
			public void onGetEventsError(Exception exception) {
				updateSleepSummaryLastMeasureTimestamp();
				Toast.makeText(getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}
    	};
		um.getEventsByExample(getApplicationContext(), example, new ActualGetEventsCallback());
    }
    
    /**
     * Asks the server for WITHINGS.SLEEP_SUMMARY events, using end times for both the maximum and
     * the 29-day cache window (nDays above -30). It stores the newest end plus one second. Only
     * the success callback, even with an empty list, writes PENDING_LOGIN as ("false","false").
     * The error callbacks leave that reset to the next PENDING_LOGIN run in onHandleIntent.
     */
    protected void updateSleepSummaryLastMeasureTimestamp() {
    	Event example=new Event();
    	example.setType("WITHINGS.SLEEP_SUMMARY");
		UserManager um = UserManager.getInstance_2();
		
		final class ActualGetEventsCallback extends GetEventsCallback {
    		public void onGetEventsSuccess(Events evts) {
				if (evts!=null && evts.getEvents().size()>0) {
					long maxTS=0;
					new Settings(getApplicationContext());
					EventsDB evDB = new EventsDB(getApplicationContext());
					
					List<EventStruct> evs = new ArrayList<EventStruct>();
					for (Iterator<Event> iter = evts.getEvents().iterator(); iter.hasNext(); ) {
						Event element = iter.next();
						try {
							long ts=DateUtils.toMillis(element.getEndTime());
							if (ts > maxTS)
								maxTS = ts;
							
							int nDays=Utils.daysDiffernceFromToday(ts);
							if (nDays>-30) {
								EventStruct es = new EventStruct();
								es.key = String.valueOf(Utils.nDaysAgo(-nDays)) + "." + element.getLabel();
								es.value = element.getAttributes().getEntry().get(0).getValue().getValue();
								es.label = element.getLabel();
								es.type = element.getType();
								es.startDate = element.getStartTime();
								es.endDate = element.getEndTime();
								es.descriptor = element.getAttributes().getEntry().get(0).getValue().getDescriptor();
								evs.add(es);
							}
							
						} catch(Exception e) {
							Log.d("ERROR", "Could not parse timestamp from Aggregator");
						}
					}
					
					Settings s1=new Settings(getApplicationContext());
					maxTS = maxTS/1000;
					s1.newSetting("devices.WITHINGS.SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP",Long.toString(maxTS+1),"");
					
					//Aggiunge ultimi eventi
					evDB.addEventList(evs);
					
					Log.d("TEST", "Updating last event timestamp: "+String.valueOf(maxTS));
				}
				else {
					Log.d("TEST", "Events list empty");
				}
				
				Settings st=new Settings(getApplicationContext()); 
				st.newSetting("PENDING_LOGIN", "false", "false");
			}

    		public void onGetEventsHTTPError(HTTPException exception) {
				Log.d("TEST", "onGetEventsHTTPError");
			}
			
			public void onGetEventsError(Exception exception) {
				Toast.makeText(getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}
    	};
		um.getEventsByExample(getApplicationContext(), example, new ActualGetEventsCallback());
    }
    
    /**
     * Replaces all local goals with the server's list only when that list is non-empty; a null or
     * empty list keeps the existing goals. Every callback then calls updateReminders, so the login
     * chain continues even when fetching goals fails.
     */
    public void updateGoalsAndTimestampsAtLogin() {
    	UserManager um = UserManager.getInstance_2();
    	
    	
    	final class ActualGetGoalsCallback extends GetGoalsCallback {
			public void onGetGoalsSuccess(Goals goals) {
				if (goals!=null && goals.getGoals().size()>0) {
					Log.d("TEST", "Goals list retrieved for update: ");
					GoalsDB gdb=new GoalsDB(getApplicationContext());
					gdb.deleteAllGoals();
					for (Goal goal : goals.getGoals()) {
						gdb.newGoal(goal);
					}
				}
				else {
					Log.d("TEST", "Goals list empty");
				}
				
				updateReminders();
			}

			public void onGetGoalsHTTPError(HTTPException exception) {
				Log.d("TEST", "onGetGoalsHTTPError");
				updateReminders();
			}
			
			public void onGetGoalsError(Exception exception) {
				Log.d("TEST", "onGetGoalsError");
				updateReminders();
			}
    	};
    	
		um.getGoals(getApplicationContext(), new ActualGetGoalsCallback());
	}
    
    /**
     * A non-empty server list replaces all local reminders. Then the reminder subsystem is resumed
     * and synced against the current time. Every callback then calls
     * updateActivityLastMeasureTimestamp, so this also starts the timestamp chain.
     */
    public void updateReminders() {
    	UserManager um = UserManager.getInstance_2();
    	
    	
    	final class ActualGetRemindersCallback extends GetRemindersCallback {


			public void onGetRemindersSuccess(Reminders reminders) {
				if (reminders!=null && reminders.getReminders().size()>0) {
					Log.d("TEST", "Reminders list retrieved: ");
					RemindersDB rms=new RemindersDB(getApplicationContext());
					rms.deleteAllReminders();
					for (Reminder reminder : reminders.getReminders()) {					
						rms.newReminder(reminder);
					}
					
					ReminderSubsystem.getInstance( getApplicationContext() ).resume();
					// The sync receives the fetched reminders and a fresh calendar for the current
					// moment.
					ReminderSync.getInstance( getApplicationContext() ).sync( getApplicationContext(), reminders, new GregorianCalendar() );
					
				}
				else {
					Log.d("TEST", "Reminders list empty");
				}
				
				updateActivityLastMeasureTimestamp();
			}

			@Override
			public void onGetRemindersHTTPError(HTTPException exception) {
				updateActivityLastMeasureTimestamp();
				Log.d("TEST", "onGetRemindersHTTPError");
			}
			
			@Override
			public void onGetRemindersError(Exception exception) {
				updateActivityLastMeasureTimestamp();
				Log.d("TEST", "onGetRemindersError");
			}
    	};
    	
		um.getReminders(getApplicationContext(), new ActualGetRemindersCallback());
	}
    
    /**
     * Replaces local goals just as the login variant does, but stops after the goals and chains no
     * further calls; errors are only logged.
     */
    public void updateGoals() {
    	UserManager um = UserManager.getInstance_2();
    	
    	
    	final class ActualGetGoalsCallback extends GetGoalsCallback {
			public void onGetGoalsSuccess(Goals goals) {
				if (goals!=null && goals.getGoals().size()>0) {
					Log.d("TEST", "Goals list retrieved for update: ");
					GoalsDB gdb=new GoalsDB(getApplicationContext());
					gdb.deleteAllGoals();
					for (Goal goal : goals.getGoals()) {
						gdb.newGoal(goal);
					}
				}
				else {
					Log.d("TEST", "Goals list empty");
				}
				
			}

			public void onGetGoalsHTTPError(HTTPException exception) {
				Log.d("TEST", "onGetGoalsHTTPError");
		}
			
			public void onGetGoalsError(Exception exception) {
				Log.d("TEST", "onGetGoalsError");
			}
    	};
    	
		um.getGoals(getApplicationContext(), new ActualGetGoalsCallback());
	}
    
    	
}
