/*
 * Triggers the app's background entry points as Android would: connectivity and boot broadcasts,
 * alarms fired through ShadowAlarmManager, IntentServices built and run synchronously, and a
 * widget created through ShadowAppWidgetManager. Tests that need a server sign up through TestUser
 * and call UserManager, waiting on the callbacks with TestUser.await. Goals, reminders, events,
 * settings and pending operations are seeded or checked directly in their cache classes. Each test
 * ends by asserting on the resulting alarms, notifications, cache rows or server state. setUp
 * clears the DGHNotificationManager and DeviceManager singletons before each test.
 */
package com.example.clientapp.dgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.TestUser;
import com.example.clientapp.factoid.FactoidActivity;
import com.example.clientapp.reminders.ReminderReceiver;
import com.example.clientapp.reminders.ScheduledReminder;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.devices.DeviceManager;
import com.valtazo.devices.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** The background jobs, each started as Android starts it: broadcast, alarm, service start, widget update. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private Application ctx;
	private AlarmManager alarms;

	@Before
	public void setUp() {
		// Both fields are reassigned in every setUp, because each test runs with its own
		// application.
		ctx = RuntimeEnvironment.getApplication();
		alarms = ctx.getSystemService(AlarmManager.class);
		// The app's singletons keep the first context they get; each test has an application of its own.
		ReflectionHelpers.setStaticField(DGHNotificationManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DeviceManager.class, "mInstance", null);
	}

	/**
	 * An active daily goal that starts at 0 and aims at target in unit. Callers override fields as
	 * a test needs, as the null initial measurement does below.
	 */
	private static Goal goal(String name, String unit, String target) {
		Goal g = new Goal();
		g.setName(name);
		g.setMeasurementUnit(unit);
		g.setTargetMeasurement(target);
		g.setInitialMeasurement("0");
		g.setNotificationFrequency("DAILY");
		g.setStatus("ACTIVE");
		return g;
	}

	private static Reminder reminder(String text, String frequency) {
		Reminder r = new Reminder();
		r.setText(text);
		r.setFrequency(frequency);
		// 3600000 ms is one hour, so the reminder starts an hour after creation, written in ISO
		// 8601.
		r.setStartDate(DateUtils.toISO8601(System.currentTimeMillis() + 3600000));
		return r;
	}

	/** Adds the goal and the reminder on the server, online, as the screens do. */
	private void addOnServer(Goal goal, Reminder reminder) {
		// Both requests run at once; each callback sets its own flag, and the await ends only when
		// both have succeeded.
		final boolean[] added = new boolean[2];
		Goals goals = new Goals();
		goals.getGoals().add(goal);
		UserManager.getInstance_2().addGoals(ctx, goals, new AddGoalCallback() {
			public void onAddGoalSuccess() { added[0] = true; }
			public void onAddGoalError(Exception e) { throw new AssertionError(e); }
			public void onAddGoalHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		Reminders reminders = new Reminders();
		reminders.getReminders().add(reminder);
		UserManager.getInstance_2().addReminders(ctx, reminders, new AddReminderCallback() {
			public void onAddReminderSuccess() { added[1] = true; }
			public void onAddReminderError(Exception e) { throw new AssertionError(e); }
			public void onAddReminderHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> added[0] && added[1]);
	}

	/** The server's goals and reminders: [0] Goals, [1] Reminders. */
	private Object[] onServer() {
		// Each slot stays null until its callback fills it, which is what the await below checks.
		final Object[] got = new Object[2];
		UserManager.getInstance_2().getGoals(ctx, new GetGoalsCallback() {
			public void onGetGoalsSuccess(Goals gs) { got[0] = gs; }
			public void onGetGoalsError(Exception e) { throw new AssertionError(e); }
			public void onGetGoalsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		UserManager.getInstance_2().getReminders(ctx, new GetRemindersCallback() {
			public void onGetRemindersSuccess(Reminders rs) { got[1] = rs; }
			public void onGetRemindersError(Exception e) { throw new AssertionError(e); }
			public void onGetRemindersHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> got[0] != null && got[1] != null);
		return got;
	}

	/**
	 * Builds one pending operation the way the screens queue one offline: an entity name, its
	 * local id as text, and ADD or DELETE.
	 */
	private void queue(String entity, String id, String operation) {
		PendingOperation po = new PendingOperation();
		po.entity_name = entity;
		po.entity_ID = id;
		po.operation = operation;
		List<PendingOperation> ops = new ArrayList<>();
		ops.add(po);
		new PendingOperationsDB(ctx).addPendingOperations(ops);
	}

	/** The alarm set for the given receiver, fired as AlarmManager fires it. */
	private ScheduledAlarm alarmFor(Class<?> receiver) {
		// Returns the first alarm whose PendingIntent targets the receiver. It throws if there is
		// none, so a bare call also asserts that the alarm is set.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				return a;
		throw new AssertionError("no alarm for " + receiver.getSimpleName());
	}

	@Test
	public void goalAddedAndReminderDeletedOfflineReachTheServerWhenConnectivityReturns() {
		TestUser.logIn(ctx);
		addOnServer(goal("Walk", "steps", "5000"), reminder("Take the inhaler", "DAILY"));
		RemindersDB rdb = new RemindersDB(ctx);
		// The reminder is cached locally to get its local id, which the queued DELETE refers to.
		long reminderID = rdb.newReminder(((Reminders) onServer()[1]).getReminders().get(0));
		ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
		// The current network is kept so it can be restored, once the null network below has made
		// the app see itself as offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Queued as the goal and reminder screens do offline: a goal ADD under its new local id, a reminder DELETE.
		queue("goal", String.valueOf(new GoalsDB(ctx).newGoal(goal("Walk offline", "steps", "5000"))), "ADD");
		queue("reminder", String.valueOf(reminderID), "DELETE");
		rdb.deleteReminderOffline(rdb.getReminderByLocalID(reminderID));

		// A connectivity broadcast while offline. Idling runs the receiver, and both queued
		// operations must still be waiting afterwards.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(ctx.getMainLooper()).idle();
		assertEquals(2, new PendingOperationsDB(ctx).getAllPendingOperations().size());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, the same broadcast must empty the queue. The wait covers the
		// uploads running on other threads.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestUser.await(() -> new PendingOperationsDB(ctx).getAllPendingOperations().isEmpty());
		Object[] server = onServer();
		// Index 1, because the goal "Walk" added online comes first.
		assertEquals("Walk offline", ((Goals) server[0]).getGoals().get(1).getName());
		assertTrue(((Reminders) server[1]).getReminders().isEmpty());
		// Once the DELETE reaches the server, the locally marked reminder row is gone too.
		assertNull(rdb.getDeletedReminderByLocalID(reminderID));
	}

	@Test
	public void syncServiceAfterLoginFillsGoalsAndRemindersAndClearsPendingLogin() {
		TestUser.logIn(ctx);
		// The frequency comes from the app's own daily string, unlike the literal DAILY in the
		// first test.
		addOnServer(goal("Walk", "steps", "5000"), reminder("Take the inhaler", ctx.getString(R.string.daily)));

		// As LoginSignUpActivity marks a fresh login and arms the sync alarm.
		Settings st = new Settings(ctx);
		st.newSetting("PENDING_LOGIN", "true", "false");
		// Arms the sync alarm, which is then fired and run in the same way as WithingsTest.run.
		DGHService.startInvocationAlarm(ctx);
		shadowOf(alarms).fireAlarm(alarmFor(DGHAlarmReceiver.class));
		shadowOf(ctx.getMainLooper()).idle();
		Intent started = shadowOf(ctx).getNextStartedService();
		assertEquals(DGHService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(DGHService.class, started).create().handleIntent().destroy();

		// PENDING_LOGIN flips to false only when the refresh has finished, so the caches are then
		// checked for the server's goal and reminder.
		TestUser.await(() -> "false".equals(st.getSettingFromKey("PENDING_LOGIN").value1));
		assertEquals("Walk", new GoalsDB(ctx).getAllGoals().get(0).goal.getName());
		assertEquals("Take the inhaler", new RemindersDB(ctx).getAllReminders().get(0).rm.getText());
	}

	@Test
	public void bootArmsTheAlarms() {
		TestUser.logIn(ctx);
		// A device is set, as the login with a Withings account leaves it.
		new Settings(ctx).newSetting("DEVICEMANAGER_DEVICES", "WITHINGS:com.valtazo.devices.withings.WithingsDevice;", "");
		new RemindersDB(ctx).newReminder(reminder("Take the inhaler", ctx.getString(R.string.daily)));
		// After boot each alarm must be set; every alarmFor call asserts one of them. The factoid
		// alarm must also repeat once a day.
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(ctx.getMainLooper()).idle();
		alarmFor(DGHRawDataAlarmReceiver.class);
		alarmFor(ReminderReceiver.class);
		alarmFor(DGHAlarmReceiver.class);
		alarmFor(DGHSleepServiceAlarmReceiver.class);
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(DGHFactoidAlarmReceiver.class).interval);
	}

	@Test
	public void factoidAlarmPostsItsNotification() {
		// Presentation time 8 and 30 in the setting's two values. The alarm's trigger must fall at
		// 8 * 60 + 30 = 510 minutes past midnight, local time.
		new Settings(ctx).newSetting("FACTOID_PRESENTATION_TIME", "8", "30");
		DGHFactoidAlarmReceiver.updateFactoidAlarm(ctx);
		ScheduledAlarm alarm = alarmFor(DGHFactoidAlarmReceiver.class);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		// Firing the alarm and idling runs the receiver, which must post the factoid notification
		// that opens FactoidActivity.
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(ctx.getMainLooper()).idle();
		Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("New Factoid", shadowOf(n).getContentTitle());
		assertEquals(FactoidActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void widgetShowsTodaysStepsAndOpensMainActivity() {
		TestUser.logIn(ctx);
		// Today's steps are stored in the shape DGHService uses, so the widget can find them under
		// today's key.
		new EventsDB(ctx).newEvent(Utils.today() + ".steps", "WITHINGS.ACTIVITY", "", "", "steps", "7500", "steps", ""); // as DGHService stores it
		int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(DGHWidgetProvider.class, R.layout.dgh_appwidget_layout);
		View widget = shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id);
		assertEquals("Hello Ada!", ((TextView) widget.findViewById(R.id.tvWidgetHello)).getText().toString());
		TextView steps = widget.findViewById(R.id.tvWidget);
		// The widget must show the step count with its percentage; clicking it must start
		// MainActivity.
		assertEquals("7500 (75%)", steps.getText().toString());
		steps.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyTheGoalReachingItsTargetPostsTheGoalNotification() {
		// Two goals on one measure: the reached one first, so its notification can't come from the other's progress.
		new GoalsDB(ctx).newGoal(goal("Walk 5000", "steps", "5000"));
		// The other goal has no initial measurement, which the cache stores as the text "null".
		Goal far = goal("Walk 20000", "steps", "20000");
		far.setInitialMeasurement(null);
		new GoalsDB(ctx).newGoal(far);
		// Yesterday's steps as DGHService stores the device's past activity, and the event it checks.
		long yesterday = Utils.nDaysAgo(1);
		// 6200 steps reach the 5000 goal but not the 20000 one.
		new EventsDB(ctx).newEvent(yesterday + ".steps", "WITHINGS.ACTIVITY", "", "", "steps", "6200", "steps", "");
		Event ev = new Event();
		ev.setType("WITHINGS.ACTIVITY");
		ev.setLabel("steps");
		ev.setStartTime(DateUtils.toISO8601(yesterday * 1000));
		ev.setAttributes(new AttributeMap());
		// The service is created but not run on an intent; checkForGoalReached is called directly
		// with the one event.
		DGHService service = Robolectric.buildIntentService(DGHService.class).create().get();
		service.checkForGoalReached(List.of(ev));

		List<Notification> posted = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications();
		// Exactly one notification is posted, for Walk 5000. The progress values are percentages:
		// 6200 / 5000 gives 124 and 6200 / 20000 gives 31.
		assertEquals(1, posted.size());
		assertEquals(ctx.getString(R.string.goal_completed), shadowOf(posted.get(0)).getContentTitle());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().startsWith("Walk 5000 - "));
		assertEquals("124", new GoalsDB(ctx).getAllGoals().get(0).goal.getProgress());
		assertEquals("31", new GoalsDB(ctx).getAllGoals().get(1).goal.getProgress());
	}

	@Test
	public void eachReminderNotificationOpensItsOwnReminder() {
		// REMINDER_EXPIRES is set to 0 before the reminders are posted.
		new Settings(ctx).newSetting("REMINDER_EXPIRES", "0", "");
		// Two reminder notifications with ids 1 and 2, each with its own text.
		for (int id = 1; id <= 2; id++)
			DGHNotificationManager.getInstance(ctx).notifyReminder(new ScheduledReminder(id, "tag", R.drawable.ic_reminder, "Reminder", "Text " + id, Calendar.getInstance(), 0));
		for (int id = 1; id <= 2; id++) {
			// The last intent each notification opens carries the reminder extra. Parsed back, it
			// must hold that notification's own text, so the two notifications don't open the same
			// reminder.
			Intent[] opened = shadowOf(shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(id).contentIntent).getSavedIntents();
			assertEquals("Text " + id, ScheduledReminder.fromTextual(opened[opened.length - 1].getStringExtra("reminder")).get(0).getDescription());
		}
	}
}
