/*
 * Posts and clears status-bar notifications through one shared instance. The first getInstance
 * call sets the static context and system NotificationManager, so it must run before any other
 * method, the static erase and acknowledgement methods included. Goal and factoid notifications
 * open an activity over a MainActivity back stack. A reminder notification carries the reminder as
 * text and, unless the REMINDER_EXPIRES setting is 0, a timer later removes it and records a
 * MISSED acknowledgement. Each acknowledgement is stored as an event in the local EventsDB and
 * sent through UserManager when online. When offline, or on an HTTP error, an ADD pending
 * operation holding the event key is queued instead.
 */
package com.example.clientapp.dgh;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.example.clientapp.MainActivity;
import com.example.clientapp.factoid.FactoidActivity;
import com.example.clientapp.reminders.ReminderActivity;
import com.example.clientapp.reminders.ScheduledReminder;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DGHNotificationManager {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static DGHNotificationManager instance = null;
	/**
	 * Set only once, from the context passed to the first getInstance call; the context argument
	 * of later calls is ignored.
	 */
	private static Context mContext = null;
	private static NotificationManager mNotificationManager;
	/**
	 * Refers to the timer of the latest reminder that scheduled an auto-erase; each such call
	 * replaces it, while earlier timers still fire on their own.
	 */
	private Timer _timer;

	private DGHNotificationManager(Context ctx) {
		mContext = ctx;
	}

	// Singleton
	public static DGHNotificationManager getInstance(Context context) {
		// Only the first call builds the instance and looks up the NotificationManager, and it
		// uses the context stored by the constructor.
		if (instance == null) {
			instance = new DGHNotificationManager(context);
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return instance;
	}

	public void cancelAllNotifications() {
		mNotificationManager.cancelAll();
	}

	/**
	 * Tapping opens MainActivity and dismisses the notification; posting again with the same id
	 * replaces the earlier one.
	 */
	public void notifyGoal(int id, String text, String title, int nIconID) {

		Intent resultIntent = new Intent(mContext, MainActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(MainActivity.class);

		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every goal notification share one
		// PendingIntent for MainActivity, updated in place.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_UPDATE_CURRENT
				);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder2 =
				new NotificationCompat.Builder(mContext)
			.setSmallIcon(nIconID)
			.setContentTitle(title)
			.setContentText(text)
			.setSound(soundUri);

		builder2.setContentIntent(resultPendingIntent);

		builder2.setAutoCancel(true);

		mNotificationManager.notify(id, builder2.build());
	}

	public void notifyReminder(ScheduledReminder sr) {

		Intent i = new Intent(mContext, ReminderActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// toTextual takes a list, so the single reminder is wrapped in a one-element list before
		// it is serialized into the "reminder" extra.
		ArrayList<ScheduledReminder> al = new ArrayList<ScheduledReminder>();
		al.add(sr);

		i.putExtra("reminder", ScheduledReminder.toTextual(al));

		// The stack builder object will contain an artificial back stack for the started Activity
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(MainActivity.class);

		stackBuilder.addNextIntent(i);
		// The reminder id as request code: each posted reminder keeps its own "reminder" extra.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				sr.getId(),
				PendingIntent.FLAG_UPDATE_CURRENT
				);


		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder2 =
		        new NotificationCompat.Builder(mContext)
		    .setSmallIcon(sr.getImage())
		    .setContentTitle(sr.getName())
		    .setContentText(sr.getDescription())
		    .setSound(soundUri);

		builder2.setContentIntent(resultPendingIntent);

		builder2.setAutoCancel(true);

		// The reminder id is also the notification id, so the later cancel(id) in
		// eraseNotification removes exactly this notification.
		mNotificationManager.notify(sr.getId(), builder2.build());

		// If no REMINDER_EXPIRES entry exists, the default of 10 minutes is stored so later calls
		// read it back. A stored value that is not an integer makes parseInt throw
		// NumberFormatException, after the notification is already posted.
		Settings st = new Settings(mContext);
		int nExpiresInMinutes = 10;
		
		SettingsDBEntry sp = st.getSettingFromKey("REMINDER_EXPIRES");
		
		if (sp == null) {
			st.newSetting("REMINDER_EXPIRES", String.valueOf(nExpiresInMinutes), "");
		} else {
			nExpiresInMinutes = Integer.parseInt(sp.value1);
		}

		// if value is 0 then they don't want notifications to be auto erased.
		if (nExpiresInMinutes == 0){
			return;
		}
		
		// Each reminder gets its own Timer and thread; the task cancels that timer after it runs
		// once.
		final Timer timer = new Timer();
		_timer = timer;
		// Captures the id and reminder at schedule time. The finally block stops the timer thread
		// even when eraseNotification throws.
		final class AutoEraseReminder extends TimerTask {
			private final int id;
			private final ScheduledReminder _sr;

			AutoEraseReminder(int id, ScheduledReminder sr) {
				this.id = id;				this._sr = sr;
			}

			@Override
			public void run() {
				try {
					eraseNotification(id, _sr);
				} finally {
					timer.cancel();
				}
			}
		};

		// Delay in milliseconds: 10 minutes gives 1000 * 60 * 10 = 600000. Values above 35791
		// overflow int and give a negative delay, which Timer.schedule rejects with
		// IllegalArgumentException.
		_timer.schedule(new AutoEraseReminder(sr.getId(), sr), 1000 * 60 * nExpiresInMinutes);
	}

	/**
	 * Runs on the Timer thread and depends on the static fields set by getInstance. It removes the
	 * notification, then logs the reminder as missed.
	 */
	public static void eraseNotification(int id, ScheduledReminder sr) {
		mNotificationManager.cancel(id);
		sendAcknoledgement("MISSED", sr);
	}

	
	/**
	 * Builds a one-event batch of type REMINDER_ACKNOWLEDGEMENT. The event is labelled with the
	 * reminder name, starts and ends at the current time, and has one attribute keyed by that
	 * label, with the ack string as value and "ACK" as descriptor.
	 */
	public static void sendAcknoledgement(String strACKString, ScheduledReminder sr) {
		Events evs = new Events();
		Event ev = new Event();

		String strType = "REMINDER_ACKNOWLEDGEMENT";
		String strLabel = sr.getName();
		ev.setType(strType);
		ev.setLabel(strLabel);

		ev.setStartTime(DateUtils.toISO8601(System.currentTimeMillis()));
		ev.setEndTime(DateUtils.toISO8601(System.currentTimeMillis()));

		EntryValue evalue = new EntryValue();

		evalue.setValue(strACKString);
		evalue.setDescriptor("ACK");

		AttributeMap.Entry atme = new AttributeMap.Entry();
		atme.setKey(strLabel);
		atme.setValue(evalue);

		AttributeMap am = new AttributeMap();
		am.getEntry().add(atme);
		ev.setAttributes(am);

		evs.getEvents().add(ev);

		EventsDB evsdb = new EventsDB(mContext);

		final EventStruct es = new EventStruct();
		
		// Key is start time, a dot, and label; with start time T and label "Walk" it is "T.Walk".
		// Two acknowledgements for one name at the same timestamp share a key.
		es.key = ev.getStartTime() + "." + ev.getLabel();
		es.label = ev.getLabel();
		es.startDate = ev.getStartTime();
		es.endDate = ev.getEndTime();
		es.type = ev.getType();
		// Reads back the single attribute entry added above, at index 0.
		es.value = ev.getAttributes().getEntry().get(0).getValue().getValue();
		es.descriptor = ev.getAttributes().getEntry().get(0).getValue().getDescriptor();

		// The event is stored locally before any network call, so a queued pending operation can
		// find it by key.
		evsdb.newEvent(es);
		
		if (DGHConnectivityChangeListener.isOnline(mContext)) {
			UserManager um = UserManager.getInstance_2();
			final class ActualAddEventsCallback extends AddEventsCallback {

		        public ActualAddEventsCallback() {
		        }

		        @Override
		        public void onAddEventsSuccess() {
		        	Log.d("TEST", "Event Added");
		        }

		        @Override
		        public void onAddEventsHTTPError(HTTPException e) {
		        	Log.d("TEST", "onAddEventsHTTPError");
		        	// Only an HTTP error queues a retry; a general error below just shows a toast
		        	// and queues nothing.
		        	queuePendingAdd(es.key);
		        }

		        @Override
		        public void onAddEventsError(Exception e) {
		            Toast.makeText(mContext, "An error occurs on adding sample events!", Toast.LENGTH_LONG).show();
		        }
		    }
			
			um.addEvents(mContext, evs, new ActualAddEventsCallback());
	    } else { // Save task for later, persist into handset data
			// Offline, the stored event is queued for a later ADD instead of sent.
			queuePendingAdd(es.key);
			
			Log.d("TEST", "Event Added");
	    }
	}

	private static void queuePendingAdd(String key) {
		PendingOperation po = new PendingOperation();
		po.entity_name = "event";
		// The pending operation points at the stored event by its key, so callers pass the
		// key the event was stored under.
		po.entity_ID = key;
		po.operation = "ADD";
		List<PendingOperation> ops = new ArrayList<PendingOperation>();
		ops.add(po);
		new PendingOperationsDB(mContext).addPendingOperations(ops);
	}

	/**
	 * Same notification as notifyGoal but with no content intent, so tapping it opens nothing.
	 */
	public void notifyGoalWithoutPendingIntent(int id, String text, String title, int nIconID) {

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(mContext)
				.setSmallIcon(nIconID)
				.setContentTitle(title)
				.setContentText(text)
				.setSound(soundUri);
		builder.setAutoCancel(true);
		mNotificationManager.notify(id, builder.build());
	}
	
	/**
	 * Always posts under id 7, so a new factoid replaces the previous one, and any other
	 * notification posted with id 7.
	 */
	public void notifyFactoid(int nIconID) {

		Intent i = new Intent(mContext, FactoidActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The stack builder object will contain an artificial back stack for the started Activity
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(MainActivity.class);

		stackBuilder.addNextIntent(i);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_UPDATE_CURRENT
				);


		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder2 =
		        new NotificationCompat.Builder(mContext)
		    .setSmallIcon(nIconID)
		    .setContentTitle("New Factoid")
		    .setContentText("tap to read")
		    .setSound(soundUri);

		builder2.setContentIntent(resultPendingIntent);

		builder2.setAutoCancel(true);

		mNotificationManager.notify(7, builder2.build());
	}
}
