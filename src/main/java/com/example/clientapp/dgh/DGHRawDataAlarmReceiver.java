/*
 * Alarm-driven receiver that refreshes location on each alarm and, on Wi-Fi with no upload under
 * way, uploads cached raw data in the background. startInvocationAlarm sets a repeating broadcast
 * to this receiver, and stopInvocationAlarm cancels it. sendRawData sends IMU_DB records in
 * batches, deletes each batch on success and repeats until that store is empty. It then runs the
 * same loop over ENV_DB, and once nothing is left it runs DGHConnectivityChangeListener's pending
 * operations. The static bIsSending flag marks an upload chain in progress; errors, completion, or
 * the next alarm that finds it set clear it.
 */
package com.example.clientapp.dgh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.evrizo.devices.GPSListener;
import com.evrizo.persistence.RawDataEventStruct;
import com.evrizo.persistence.RawDataEventsDB;
import com.evrizo.rest.LiteClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DGHRawDataAlarmReceiver extends BroadcastReceiver
{
	/**
	 * Request code shared by start and stop, so both build the same PendingIntent for
	 * AlarmManager.
	 */
	public static final int ID = 20171124;
	/**
	 * Set at the start of each send step and cleared by error callbacks, by the end of the chain,
	 * or by an alarm that finds it set.
	 */
	protected static boolean bIsSending = false;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Location is refreshed on every alarm, whether or not data is sent.
    	GPSListener.get(context).updateLocationInfo();
    	
    	if (isWiFiConnected(context) && !bIsSending) {
    		Log.d("IMU_SERVICE", "CHECKING RAW DATA");
    		SendDataTask task = new SendDataTask();
    		task.execute(context);
    	} else if (!bIsSending) {
    		Log.d("IMU_SERVICE", "WIFI OFF Skipping send data");
    	} else {
    		Log.d("IMU_SERVICE", "Sending data already. Skipping alarm");
    		bIsSending = false;
    	}
    }
    
    /**
     * Moves sendRawData off the receiver's main thread; the result is unused and always null.
     */
    private class SendDataTask extends AsyncTask<Context, Integer, Long> {

		@Override
		protected Long doInBackground(Context... objs) {
			Log.d("IMU_SERVICE", "Background operation started");
    		sendRawData(objs[0]);
    		return null;
		}
    }
	
    /**
     * True only when Wi-Fi network info exists and reports connected; mobile data does not count.
     */
    public static boolean isWiFiConnected(Context context) {
    	ConnectivityManager connectivityManager = 
        	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null &&
            wifiNetwork.isConnected()) {
        	return true;
        } else {
        	return false;
        }
    }
	
    public static void sendRawData(Context context) {
    	bIsSending = true;
    	RawDataEventsDB raw_db = new RawDataEventsDB(context, "IMU_DB");
    	List<RawDataEventStruct> raw_events = raw_db.getEventsFromType("RAW_DATA");
    	
    	List<Event> evs_list = new ArrayList<Event>();
    	// Keys are collected in the same order as the events, so the success callback deletes
    	// exactly the records that were sent.
    	List<String> keys = new ArrayList<String>();
    	Events evs = new Events();

    	for (int i = 0; i < raw_events.size(); i++) {
    		Event e = RawDataEventStruct.eventFromStruct(raw_events.get(i));
    		evs.getEvents().add(e);
    		keys.add(raw_events.get(i).key);
    		
    		// The break after index 10 caps a batch at 11 records. For 30 records, the first batch
    		// sends 11, and each success re-reads the store and sends 11, then 8.
    		if (i == 10) { // Just taking a hit and send some of it
    			break;
    		}
    	}
    	
    	// If offline, nothing is sent and bIsSending stays set until the next alarm clears it. If
    	// online with an empty IMU store, the chain goes straight to ENV data.
    	if (evs.getEvents().size() > 0 && DGHConnectivityChangeListener.isOnline(context)) {
	    	Log.d("IMU_SERVICE", "SENDING RAW DATA");
	    	
	    	LiteClient lc = LiteClient.getInstance();
	    	final class ActualAddEventsCallback extends AddEventsCallback {
	    		List<String> _keys;
	    		Context _context;
	    		
	            public ActualAddEventsCallback(Context context, List<String> evs_keys) {
	            	this._keys = evs_keys;
	            	this._context = context;
	            }

	            @Override
	            public void onAddEventsSuccess() {
	        		Log.d("IMU_SEND", "onAddEventsSuccess deleting cached");

	        		RawDataEventsDB raw_db = new RawDataEventsDB(_context, "IMU_DB");
	        		for (String key : _keys) {
	        			raw_db.deleteEventWithKey(key);
	        		}
	        		
	        		// The store is re-read after deleting, so records cached while the upload was
	        		// running are picked up by the next batch.
	        		List<RawDataEventStruct> raw_events = raw_db.getEventsFromType("RAW_DATA");
	        		if (raw_events.size() > 0) {
	        			Log.d("IMU_SEND", "not finished emptying queue");
	        			sendRawData(_context);
	        		} else {
	        			bIsSending = false;
	    	        	Log.d("IMU_SEND", "DONE raw data queue empty");
	        			Log.d("IMU_SEND", "SENDING ENV RAW DATA");
		        		// The flag is cleared and then set again at once by sendEnvRawData, which
		        		// continues the chain.
		        		sendEnvRawData(_context);
	        		}
	            }

	            @Override
	            public void onAddEventsHTTPError(HTTPException e) {
	            	Log.d("IMU_SEND", "onAddEventsHTTPError");
	            	// Errors keep the cached records, so the next alarm retries them.
	            	bIsSending = false;
	            }

	            @Override
	            public void onAddEventsError(Exception e) {
	            	Log.d("IMU_SEND", "onAddEventsError");
	            	bIsSending = false;
	            }
	        }
	    	
	    	lc.addEvents(context, evs, new ActualAddEventsCallback(context, keys));
    	} else if (DGHConnectivityChangeListener.isOnline(context)) {
			sendEnvRawData(context);
    	}
    }
	
    public static void sendEnvRawData(Context context) {
    	bIsSending = true;
    	RawDataEventsDB raw_db = new RawDataEventsDB(context, "ENV_DB");
    	List<RawDataEventStruct> raw_events = raw_db.getEventsFromType("RAW_DATA");
    	
    	List<Event> evs_list = new ArrayList<Event>();
    	List<String> keys = new ArrayList<String>();
    	Events evs = new Events();

    	for (int i = 0; i < raw_events.size(); i++) {
    		Event e = RawDataEventStruct.eventFromStruct(raw_events.get(i));
    		evs.getEvents().add(e);
    		keys.add(raw_events.get(i).key);
    		
    		// The ENV batch breaks after index 20, so at most 21 records are sent per request.
    		if (i == 20) { // Just taking a hit and send some of it
    			break;
    		}
    	}
    	
    	if (evs.getEvents().size() > 0 && DGHConnectivityChangeListener.isOnline(context)) {
	    	Log.d("IMU_SERVICE", "SENDING RAW DATA");
	    	
	    	LiteClient lc = LiteClient.getInstance();
	    	final class ActualAddEventsCallback extends AddEventsCallback {
	    		List<String> _keys;
	    		Context _context;
	    		
	            public ActualAddEventsCallback(Context context, List<String> evs_keys) {
	            	this._keys = evs_keys;
	            	this._context = context;
	            }

	            @Override
	            public void onAddEventsSuccess() {
	        		Log.d("IMU_SEND", "onAddEventsSuccess deleting cached");

	        		RawDataEventsDB raw_db = new RawDataEventsDB(_context, "ENV_DB");
	        		for (String key : _keys) {
	        			raw_db.deleteEventWithKey(key);
	        		}
	        		
	        		List<RawDataEventStruct> raw_events = raw_db.getEventsFromType("RAW_DATA");
	        		if (raw_events.size() > 0) {
	        			Log.d("IMU_SEND", "not finished emptying queue");
	        			sendEnvRawData(_context);
	        		} else {
	        			bIsSending = false;
	    	        	Log.d("IMU_SEND", "DONE raw data queue empty");
	        		}
	            }

	            @Override
	            public void onAddEventsHTTPError(HTTPException e) {
	            	Log.d("IMU_SEND", "onAddEventsHTTPError");
	            	bIsSending = false;
	            }

	            @Override
	            public void onAddEventsError(Exception e) {
	            	Log.d("IMU_SEND", "onAddEventsError");
	            	bIsSending = false;
	            }
	        }
	    	
	    	lc.addEvents(context, evs, new ActualAddEventsCallback(context, keys));
    	} else {
    		// With nothing to send or no connection the chain ends here, and pending operations
    		// run only when online.
    		bIsSending = false;
    		if (DGHConnectivityChangeListener.isOnline(context)) {
    			DGHConnectivityChangeListener.doPendingOperations(context);
    		}
    	}
    }
    
    public static void startInvocationAlarm(Context ctx)
    {
    	Toast.makeText(ctx,
    			"Starting RawData Service",
    			Toast.LENGTH_SHORT).show();

		Settings st = new Settings(ctx);
		// An interval of 2 minutes gives 1000 * 60 * 2 = 120000 ms. Inexact repeating lets the
		// system shift each delivery.
		int nUpdateRate = 2;

    	Intent myAlarm = new Intent(ctx, DGHRawDataAlarmReceiver.class);

    	//with FLAG_CANCEL_CURRENT flag, the previous pending intent is replaced
    	PendingIntent recurringAlarm = 
    	PendingIntent.getBroadcast(ctx.getApplicationContext(), 
    							   ID, 
    							   myAlarm, 
    							   PendingIntent.FLAG_CANCEL_CURRENT);

    	AlarmManager alarms = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);


    	// First alarm fires three seconds from now
    	Calendar updateTime = Calendar.getInstance();
    	// RTC_WAKEUP wakes the device for each delivery, and the first delivery is scheduled 3000
    	// ms after now.
    	alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
    						updateTime.getTimeInMillis() + 3000,
    						1000 * 60 * nUpdateRate, 
    						recurringAlarm);
    }
    
    public static void stopInvocationAlarm(Context ctx)
    {
    	Toast.makeText(ctx,
    			"Send RawData Service Closed",
    			Toast.LENGTH_SHORT).show();

    	Intent intent = new Intent(ctx, DGHRawDataAlarmReceiver.class);
    	// The same target class and request code give a PendingIntent that matches the scheduled
    	// one, which is what cancel needs. An upload already under way is not stopped.
    	PendingIntent sender = PendingIntent.getBroadcast(ctx, ID, intent, 0);

    	//cancel the alarm
    	AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

    	alarmManager.cancel(sender);
    }
}
