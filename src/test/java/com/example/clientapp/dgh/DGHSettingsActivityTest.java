/*
 * Drives the condition administration screens end to end under Robolectric for a logged-in test
 * user. Each test checks the effects twice: on the settings screen's spinners and through direct
 * ConditionManager requests. A test first creates a condition of its own with newCondition. It
 * then opens the settings screen with settings(), enters a management form with open(), fills it
 * with type() and submits it with click(). Each step that talks to the server is followed by
 * settle(), so assertions run only after the answer came back. The settings screen is rebuilt
 * after every change, so its spinners show what the server now holds.
 */
package com.example.clientapp.dgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.clientapp.R;
import com.example.clientapp.TestUser;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.callbacks.GetConditionsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.callbacks.GetWorkoutsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.Conditions;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.RESTLayer.marshalling.model.Workouts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Condition administration on DGHSettingsActivity and the management screens it opens, each test on a new condition. */
@RunWith(RobolectricTestRunner.class)
public class DGHSettingsActivityTest {

	/**
	 * Set by logIn before each test and passed to the direct ConditionManager requests.
	 */
	private Context ctx;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
	}

	/** Waits until every request the screens started has come back (each shows a progress dialog until then). */
	private static void settle() {
		// With no dialog shown yet the stream is empty and noneMatch is true, so this returns at
		// once; it only waits on dialogs already shown.
		TestUser.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/**
	 * Entries are taken through toString; a spinner without an adapter gives an empty list, which
	 * is what the tests expect after a delete.
	 */
	private static List<String> items(Activity a, int spinner) {
		Adapter adapter = ((Spinner) a.findViewById(spinner)).getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			items.add(adapter.getItem(i).toString());
		return items;
	}

	/** The settings screen with the condition picked (null: the one it shows first). */
	private static DGHSettingsActivity settings(String condition) {
		DGHSettingsActivity a = Robolectric.buildActivity(DGHSettingsActivity.class).setup().get();
		// The screen loads its condition list as it is created, so the spinner is read only after
		// settling.
		settle();
		if (condition != null) {
			((Spinner) a.findViewById(R.id.condition_spinner)).setSelection(items(a, R.id.condition_spinner).indexOf(condition));
			// Selecting a condition can start requests of its own, hence the second settle.
			settle();
		}
		return a;
	}

	/** Clicks the (visible) view and returns the screen it opens. */
	private static Activity open(Activity a, int id) {
		// A hidden view fails here, so a click on a button the user could not see never passes.
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
		// The click only records the intent; the target activity is built by hand from its
		// component class name with that same intent, so its extras reach the new screen.
		Intent in = shadowOf(a).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
		} catch (ClassNotFoundException e) {
			// A component naming no loadable class fails the test.
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first search from v for the first TextView, buttons included, whose text equals the
	 * string exactly; null when none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The button is found by its label anywhere under the decor view; settle then waits for any
	 * request the click started.
	 */
	private static void click(Activity a, String button) {
		withText(a.getWindow().getDecorView(), button).performClick();
		settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * System.nanoTime makes each name different, so every test works on a condition whose goal,
	 * reminder, symptom and workout lists start empty.
	 */
	private String newCondition() {
		Activity form = open(settings(null), R.id.button_add_condition);
		String name = "Condition " + System.nanoTime();
		type(form, R.id.etConditionName, name);
		type(form, R.id.etConditionDescription, "Made by a test");
		click(form, "Add");
		assertEquals("", text(form, R.id.etConditionName)); // cleared once the server took it
		return name;
	}

	@Test
	public void anAddedConditionIsOfferedAtSignUp() {
		String name = newCondition();
		// The list the sign-up tab offers, fetched as SignUpFragmentTab does.
		final List<String> offered = new ArrayList<>();
		// Each condition's value is collected; either error callback fails the test with an
		// AssertionError.
		ConditionManager.getInstance_2().getConditions(ctx, new GetConditionsCallback() {
			public void onGetConditionsSuccess(Conditions conds) {
				for (ClinicalCondition c : conds.getConditions())
					offered.add(c.getValue());
			}
			public void onGetConditionsError(Exception e) { throw new AssertionError(e); }
			public void onGetConditionsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		// Only a non-empty answer ends the wait; the contains check then needs the new name among
		// them.
		TestUser.await(() -> !offered.isEmpty());
		assertTrue(offered.contains(name));
	}

	@Test
	public void aGoalAndAReminderAreAddedToACondition() {
		String condition = newCondition();
		Activity goal = open(settings(condition), R.id.button_associate_goal);
		// The goal form shows the condition it attaches to.
		assertEquals(condition, text(goal, R.id.tvAssociatedCondition));
		type(goal, R.id.etName, "Walk");
		type(goal, R.id.etDescription, "Walk every day");
		type(goal, R.id.etFrequency, "DAILY");
		click(goal, "Done");
		Activity reminder = open(settings(condition), R.id.button_associate_reminder);
		type(reminder, R.id.etName, "Take the inhaler");
		type(reminder, R.id.etFrequency, "WEEKLY");
		click(reminder, "Done");

		// A fresh settings screen shows what came back from the server: exactly the one goal and
		// one reminder added to this new condition.
		DGHSettingsActivity a = settings(condition);
		assertEquals(List.of("Walk"), items(a, R.id.goal_spinner));
		assertEquals(List.of("Take the inhaler"), items(a, R.id.reminder_spinner));
		// A one-element array lets the anonymous callback hand its result to the test.
		final Reminders[] reminders = new Reminders[1];
		ConditionManager.getInstance_2().getReminders(ctx, condition, new GetRemindersCallback() {
			public void onGetRemindersSuccess(Reminders r) { reminders[0] = r; }
			public void onGetRemindersError(Exception e) { throw new AssertionError(e); }
			public void onGetRemindersHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> reminders[0] != null);
		// The spinner shows only names, so the frequency is read from the server's answer.
		assertEquals("WEEKLY", reminders[0].getReminders().get(0).getFrequency());
	}

	/** Adds, renames and deletes one symptom or workout, each time checking the settings screen's list. */
	private void addEditDelete(String condition, int addButton, int spinner, int editButton, String name, String newName) {
		// Only the name is filled in and checked.
		Activity form = open(settings(condition), addButton);
		type(form, R.id.etName, name);
		click(form, "Add");
		DGHSettingsActivity a = settings(condition);
		// Exactly one entry, since the condition was created empty.
		assertEquals(List.of(name), items(a, spinner));

		form = open(a, editButton);
		// The edit form opens prefilled with the selected entry, the only one here.
		assertEquals(name, text(form, R.id.etName));
		type(form, R.id.etName, newName);
		click(form, "Modify");
		a = settings(condition);
		assertEquals(List.of(newName), items(a, spinner));

		// Delete on a freshly opened edit form must leave the list empty.
		click(open(a, editButton), "Delete");
		assertEquals(List.of(), items(settings(condition), spinner));
	}

	@Test
	public void symptomsAndWorkoutsAreAddedEditedAndDeleted() {
		String condition = newCondition();
		addEditDelete(condition, R.id.button_associate_symptom, R.id.symptom_spinner, R.id.button_edit_symptom, "Cough", "Dry cough");
		addEditDelete(condition, R.id.button_associate_workout, R.id.workout_spinner, R.id.button_edit_workout, "Walking", "Brisk walking");
	}

	@Test
	public void aWorkoutsEditedUrlReachesTheServer() {
		String condition = newCondition();
		Activity form = open(settings(condition), R.id.button_associate_workout);
		type(form, R.id.etName, "Walking");
		click(form, "Add");
		form = open(settings(condition), R.id.button_edit_workout);
		// Only the URL is changed; the name typed at creation stays.
		type(form, R.id.etUrlOfInstructionalContent, "http://example.org/walking");
		click(form, "Modify");

		final Workouts[] workouts = new Workouts[1];
		ConditionManager.getInstance_2().getWorkouts(ctx, condition, new GetWorkoutsCallback() {
			public void onGetWorkoutsSuccess(Workouts w) { workouts[0] = w; }
			public void onGetWorkoutsError(Exception e) { throw new AssertionError(e); }
			public void onGetWorkoutsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> workouts[0] != null);
		// get(0) is the only workout of this new condition, so it carries the edited URL.
		assertEquals("http://example.org/walking", workouts[0].getWorkouts().get(0).getUrlOfInstructionalContent());
	}
}
