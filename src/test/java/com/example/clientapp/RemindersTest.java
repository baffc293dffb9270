/*
 * Drives the reminder screens from MainActivity's Calendar button. Reminders are added through the
 * five-step wizard or AddUserReminderActivity, then viewed in the agenda and its details dialog,
 * edited, deleted, scheduled and fired as alarms. Each step is checked on the server, in the
 * scheduled list, or through posted notifications and acknowledgement events. follow builds
 * whichever activity was launched last. idle advances the main looper by 100 ms. shown waits for a
 * non-empty agenda list, and onServer reads the reminders back through UserManager. The last test
 * calls ReminderSync directly with reminders that start 100 days ago.
 */
package com.example.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.clientapp.dgh.DGHNotificationManager;
import com.example.clientapp.reminders.ReminderActivity;
import com.example.clientapp.reminders.ReminderManager;
import com.example.clientapp.reminders.ReminderSync;
import com.example.clientapp.reminders.ScheduledReminder;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reminder jobs as a user runs them from MainActivity's Calendar button, against the aggregator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * Application context set before each test.
	 */
	private Context ctx;

	@Before
	public void logIn() {
		// Else Robolectric's Spinner.setSelection(int) calls the screens' listeners at once, with no view.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
	}

	@After
	public void spinnersAsBefore() {
		// The property is removed after each test, so later test classes get Robolectric's default
		// spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Starts the activity the given one started last. */
	private static Activity follow(Activity from) {
		// Unlike GoalsActivityTest.next, this does not wait; callers first make sure the launch
		// happened, for example by awaiting isFinishing.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what is due, a frame's layout included. */
	private static void idle() {
		// idleFor also moves the looper clock forward 100 ms, so short delayed tasks run as well
		// as those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private RemindersActivity agenda() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btCalendar).performClick();
		return (RemindersActivity) follow(main);
	}

	/** The names in the agenda's list, once the list has been filled (from the server when the cache is empty). */
	private static List<String> shown(RemindersActivity agenda) {
		ListView list = (ListView) agenda.findViewById(R.id.reminderList);
		TestUser.await(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((ReminderStruct) list.getAdapter().getItem(i)).rm.getText());
		return names;
	}

	@SuppressWarnings("unchecked")
	private static void select(Activity screen, String frequency) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.sFrequency);
		// The frequency must be one of the spinner's labels, since the position is looked up by
		// text.
		spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(frequency));
		idle();
	}

	/** Walks the wizard's five steps; the dates keep their defaults (now, ten years on). Returns the agenda it opens. */
	private static RemindersActivity wizard(Activity wizard, String name, String frequency, int... days) {
		((EditText) wizard.findViewById(R.id.etName)).setText(name);
		// Four Next clicks move from the first step to the fifth, where the frequency and the
		// weekday boxes are.
		for (int step = 0; step < 4; step++) {
			wizard.findViewById(R.id.btNext).performClick();
			idle();
		}
		select(wizard, frequency);
		// The day ids are checkbox ids and are given only for the custom frequency.
		for (int day : days)
			((CheckBox) wizard.findViewById(day)).setChecked(true);
		idle();
		wizard.findViewById(R.id.btDone).performClick();
		// Done saves and then launches the agenda, so follow must wait until the wizard is
		// finishing.
		TestUser.await(wizard::isFinishing);
		return (RemindersActivity) follow(wizard);
	}

	private RemindersActivity add(String name, String frequency, int... days) {
		RemindersActivity agenda = agenda();
		agenda.findViewById(R.id.btAdd).performClick();
		return wizard(follow(agenda), name, frequency, days);
	}

	/**
	 * A leftward drag from x 400 to 100 at a constant y, spread over 20 ms of event time.
	 */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private List<Reminder> onServer() {
		List<Reminder> got = new ArrayList<>();
		boolean[] done = new boolean[1];
		// The reminders are collected and a flag is set in the success callback; errors become
		// AssertionErrors.
		UserManager.getInstance_2().getReminders(ctx, new GetRemindersCallback() {
			public void onGetRemindersSuccess(Reminders r) { got.addAll(r.getReminders()); done[0] = true; }
			public void onGetRemindersHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
			public void onGetRemindersError(Exception e) { throw new AssertionError(e); }
		});
		TestUser.await(() -> done[0]);
		return got;
	}

	@Test
	public void dailyReminderAddedThroughTheWizardIsInTodaysAgenda() {
		RemindersActivity agenda = add("Take the pills", ctx.getString(R.string.daily));
		assertEquals(List.of("Take the pills"), shown(agenda));
		// The daily frequency is stored on the server as the spinner's own label.
		assertEquals(ctx.getString(R.string.daily), onServer().get(0).getFrequency());
	}

	@Test
	public void weeklyReminderIsShownOnItsWeekdayOnly() {
		RemindersActivity agenda = add("Weigh yourself", ctx.getString(R.string.weekly));
		assertEquals(List.of("Weigh yourself"), shown(agenda));
		ListView list = (ListView) agenda.findViewById(R.id.reminderList);
		// One swipe moves the agenda to a day on which the weekly reminder does not fall, so the
		// list is empty.
		swipeLeft(list);
		assertTrue(list.getAdapter().isEmpty());
		// Six more swipes make seven in all, one full week after the creation day, where the
		// reminder shows again.
		for (int day = 2; day <= 7; day++)
			swipeLeft(agenda.findViewById(R.id.reminderList));
		assertEquals(List.of("Weigh yourself"), shown(agenda));
	}

	@Test
	public void customSundayAndMondayReminderIsScheduledOnBothDays() {
		RemindersActivity agenda = add("Walk", ctx.getString(R.string.custom_element), R.id.cbSunday, R.id.cbMonday);
		// The test goes on only once the local reminders database returns a list.
		TestUser.await(() -> new RemindersDB(ctx).getAllReminders() != null);
		// The custom frequency is stored as ON_ followed by the checked days joined by
		// underscores, Sunday first.
		assertEquals("ON_Sunday_Monday", onServer().get(0).getFrequency());
		// button1 opens the list of scheduled reminders.
		agenda.findViewById(R.id.button1).performClick();
		ListView scheduled = (ListView) follow(agenda).findViewById(R.id.pastReminders);
		Set<Integer> days = new HashSet<>();
		for (int i = 0; i < scheduled.getAdapter().getCount(); i++) {
			ScheduledReminder s = (ScheduledReminder) scheduled.getAdapter().getItem(i);
			assertEquals("Walk", s.getDescription());
			days.add(s.getWhen().get(Calendar.DAY_OF_WEEK));
		}
		// The occurrences of "Walk" fall on exactly Sunday and Monday, no other weekday.
		assertEquals(Set.of(Calendar.SUNDAY, Calendar.MONDAY), days);
	}

	@Test
	public void reminderAddedThroughAddUserReminderActivityOpensItsLink() {
		Activity form = Robolectric.buildActivity(AddUserReminderActivity.class, new Intent(ctx, AddUserReminderActivity.class)).setup().get();
		((EditText) form.findViewById(R.id.etName)).setText("Stretch");
		((EditText) form.findViewById(R.id.etURLofContent)).setText("example.org");
		select(form, ctx.getString(R.string.custom_element));
		// All seven boxes give the seven-day ON_ frequency asserted below.
		for (int day : new int[] {R.id.cbSunday, R.id.cbMonday, R.id.cbTuesday, R.id.cbWednesday, R.id.cbThursday, R.id.cbFriday, R.id.cbSaturday})
			((CheckBox) form.findViewById(day)).setChecked(true);
		Screens.click(form.getWindow().getDecorView(), "Done");
		TestUser.await(form::isFinishing);
		assertEquals("ON_Sunday_Monday_Tuesday_Wednesday_Thursday_Friday_Saturday", onServer().get(0).getFrequency());

		RemindersActivity agenda = (RemindersActivity) follow(form);
		// Clicking the link field in the details dialog starts WebViewContentActivity with the
		// address as its url extra.
		details(agenda).getDialog().findViewById(R.id.etURLofContent).performClick();
		Intent web = shadowOf(agenda).getNextStartedActivity();
		assertEquals(WebViewContentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.org", web.getStringExtra("url"));
	}

	private static ReminderDetailsDialogFragment details(RemindersActivity agenda) {
		// shown waits for the list to be filled; the click at position 0 passes no view, and
		// idling lets the dialog fragment be added.
		shown(agenda);
		((ListView) agenda.findViewById(R.id.reminderList)).performItemClick(null, 0, 0);
		idle();
		return (ReminderDetailsDialogFragment) agenda.getFragmentManager().findFragmentByTag("reminder_details");
	}

	@Test
	public void reminderIsEditedThenDeleted() {
		RemindersActivity agenda = add("Drink water", ctx.getString(R.string.daily));
		// Modify opens the wizard for this reminder, and walking it again replaces the name and
		// frequency.
		details(agenda).getDialog().getWindow().findViewById(R.id.btModify).performClick();
		agenda = wizard(follow(agenda), "Drink more water", ctx.getString(R.string.weekly));
		assertEquals("Drink more water", onServer().get(0).getText());
		assertEquals(ctx.getString(R.string.weekly), onServer().get(0).getFrequency());

		details(agenda).getDialog().getWindow().findViewById(R.id.btErase).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUser.await(agenda::isFinishing);
		assertTrue(onServer().isEmpty());
		// The agenda it opens again sets the alarms again: none is left.
		follow(agenda);
		// Alarms are set again asynchronously by the reopened agenda, so the check waits for an
		// empty schedule.
		TestUser.await(() -> ReminderManager.getInstance(ctx).getScheduledReminders().isEmpty());
	}

	@Test
	public void recurrentReminderSavedWithoutAUnitOpensForEditing() {
		RemindersActivity agenda = add("Stretch", ctx.getString(R.string.recurrent_element));
		// A recurrent frequency with no unit chosen is stored as bare EVERY_; the edit below must
		// still open it and replace it with daily.
		assertEquals("EVERY_", onServer().get(0).getFrequency());
		details(agenda).getDialog().getWindow().findViewById(R.id.btModify).performClick();
		wizard(follow(agenda), "Stretch", ctx.getString(R.string.daily));
		assertEquals(ctx.getString(R.string.daily), onServer().get(0).getFrequency());
	}

	@Test
	public void alarmPostsNotificationWhoseAcknowledgementReachesTheServer() throws Exception {
		new Settings(ctx).newSetting("REMINDER_EXPIRES", "0", "");
		// The notification manager is a singleton: drop one an earlier test's application made.
		Field instance = DGHNotificationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next use create a manager for this test's
		// application.
		instance.set(null, null);
		// The test waits until the agenda lists the reminder before looking up the scheduled
		// alarm.
		shown(add("Measure the pulse", ctx.getString(R.string.daily)));

		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// The alarm that is due first is fired, and idling lets its handling post the
		// notification.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();
		List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Measure the pulse", shadowOf(posted.get(0)).getContentText());
		Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		// The notification's pending intent holds a stack of intents; the last one opens
		// ReminderActivity.
		Activity shownReminder = Robolectric.buildActivity(ReminderActivity.class, stack[stack.length - 1]).setup().get();
		// OK acknowledges the reminder; the server is queried below for the event this produces.
		shownReminder.findViewById(R.id.ok).performClick();
		TestUser.await(shownReminder::isFinishing);

		Event example = new Event();
		example.setType("REMINDER_ACKNOWLEDGEMENT");
		List<Event> acks = new ArrayList<>();
		// Events are looked up by example, here by type, until at least one acknowledgement
		// arrives.
		UserManager.getInstance_2().getEventsByExample(ctx, example, new GetEventsCallback() {
			public void onGetEventsSuccess(Events e) { acks.addAll(e.getEvents()); }
			public void onGetEventsError(Exception e) { throw new AssertionError(e); }
			public void onGetEventsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> !acks.isEmpty());
		assertEquals("Reminder", acks.get(0).getLabel());
		// The acknowledgement's first attribute holds the OK answer.
		assertEquals("OK", acks.get(0).getAttributes().getEntry().get(0).getValue().getValue());
	}

	@Test
	public void monthlyPeriodsCatchUpWithoutHanging() throws Exception {
		Reminders reminders = new Reminders();
		// A period the app doesn't know is skipped; the reminders after it are still scheduled.
		for (String frequency : new String[] {"EVERY_2_WEEKS", ctx.getString(R.string.monthly), "EVERY_2_MONTHS"}) {
			Reminder r = new Reminder();
			// Ids run 1, 2 and 3 in array order.
			r.setId(reminders.getReminders().size() + 1);
			r.setText(frequency);
			r.setFrequency(frequency);
			// The start lies 100 days back, so several periods have passed and the sync must move
			// forward to a future occurrence. 100L keeps the product in long: 100 × 24 × 3600 ×
			// 1000 = 8,640,000,000, above int's maximum of 2,147,483,647.
			r.setStartDate(DateUtils.toISO8601(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
			reminders.getReminders().add(r);
		}
		// The sync runs on another thread with a 20-second limit, so a loop that never catches up
		// fails the test with a TimeoutException instead of hanging the run.
		Executors.newSingleThreadExecutor().submit(() -> ReminderSync.getInstance(ctx).sync(ctx, reminders, new GregorianCalendar()))
				.get(20, TimeUnit.SECONDS);
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		List<ScheduledReminder> scheduled = ReminderManager.getInstance(ctx).getScheduledReminders();
		// EVERY_2_WEEKS is skipped, leaving the monthly reminder (30-day period) and
		// EVERY_2_MONTHS (60-day period).
		assertEquals(2, scheduled.size());
		for (ScheduledReminder s : scheduled) {
			assertEquals(s.getDescription(), s.getDescription().equals("EVERY_2_MONTHS") ? 60 * day : 30 * day, s.getPeriod());
			long ahead = s.getWhen().getTimeInMillis() - now;
			// The next occurrence lies after now and at most one period ahead. If occurrences step
			// by whole periods from the start 100 days back, monthly ones fall at −100, −70, −40,
			// −10 and +20 days, and two-monthly ones at −100, −40 and +20, both 20 days ahead.
			assertTrue(ahead > 0 && ahead <= s.getPeriod());
		}
	}
}
