/*
 * Turns screen on/off broadcasts into a timed SCREEN_ON event. On screen on, the current time in
 * ISO 8601 is saved as a setting. On screen off, that saved time and the current time become the
 * event's start and end. The event is sent through LiteClient when the connectivity check says the
 * device is online. When offline, or when the send reports an HTTP or other error, the event is
 * written to EventsDB and an ADD pending operation is recorded for it.
 */
package com.evrizo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.evrizo.rest.LiteClient;

import java.util.ArrayList;
import java.util.List;

public class ScreenOnOffReceiver extends BroadcastReceiver {

	/**
	 * Settings key holding the screen-on time; the event label is set separately in save.
	 */
	public String SCREEN_ONOFF_EVENT = "SCREEN_ON";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Settings st = new Settings(context);
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			// Remember when the screen was turned on
			st.newSetting(SCREEN_ONOFF_EVENT, DateUtils.toISO8601(System.currentTimeMillis()), "");
		}
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			// Save event between screen on and off
			SettingsDBEntry sdbe = st.getSettingFromKey(SCREEN_ONOFF_EVENT);
			// With no screen-on time saved yet, a screen off records nothing.
			if(sdbe != null){
				save(context, sdbe.value1, DateUtils.toISO8601(System.currentTimeMillis()));		
			}
		}
	}

	/**
	 * Wraps a single LABEL event into an Events list.
	 */
	protected void save(Context context, String starts, String ends) {
		
		// Send Event to Cloud API
		Events evs = new Events();
		Event ev = new Event();
		ev.setLabel("SCREEN_ON");
		ev.setType("LABEL");
		ev.setStartTime(starts);
		ev.setEndTime(ends);
		
		evs.getEvents().add(ev);
		
		// The online check alone chooses between sending now and storing as pending.
		if(DGHConnectivityChangeListener.isOnline(context)){
			// Keeps the same evs and context so that either failure callback can fall back to the
			// pending path.
			final class ActualAddEventsCallback extends AddEventsCallback {
				
				Context _context;
				Events _evs;
				
				public ActualAddEventsCallback(Events evs, Context context) {
					_context=context;
					_evs = evs;
				}
				
				
				@Override
				public void onAddEventsSuccess() {
					Log.d("LABEL_TEST", "Event Added");
				}

				@Override
				public void onAddEventsHTTPError(HTTPException e) {
					Log.d("LABEL_TEST",  "onAddEventsHTTPError");
					sendPendingOperation(_context, _evs);
				}

				@Override
				public void onAddEventsError(Exception e) {
					sendPendingOperation(_context, _evs);
				}
			}
			LiteClient.getInstance().addEvents(context, evs, new ActualAddEventsCallback( evs, context));
		}
		else{
			sendPendingOperation(context, evs);
		}
		
	}
	
	// Save the event as a pending operation
	protected void sendPendingOperation(Context context, Events evs){
		
		// adding to EventsDB
		EventsDB evsdb = new EventsDB(context);
		
		// adding to Pending
		PendingOperationsDB poDB = new PendingOperationsDB(context);
		List<PendingOperation> ops = new ArrayList<PendingOperation>();
				
		// Each event is stored under the key label + "." + start; for example, label SCREEN_ON
		// with start S gives "SCREEN_ON.S".
		for(Event e : evs.getEvents()){
			EventStruct es = new EventStruct();
			es.key = e.getLabel() + "." + e.getStartTime();
		    es.label = e.getLabel();
			es.startDate = e.getStartTime();
			es.endDate = e.getEndTime();
			es.type = e.getType();
			// value and descriptor are stored as empty strings, and other is not set.
			es.value = "";
			es.descriptor = "";
						
			evsdb.newEvent(es);
						
			PendingOperation po = new PendingOperation();
			po.entity_name = "event";
			// The pending operation points to the stored event through this shared key.
			po.entity_ID = es.key;
			po.operation = "ADD";
			ops.add(po);	
		}
		
		// add operations
		poDB.addPendingOperations(ops);
	}
}
