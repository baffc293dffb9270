/*
 * Drives the goal screens from MainActivity's Goals button. The @Before method logs in, and
 * addOnServer seeds goals directly through UserManager. next and settle carry the test across
 * activity launches that follow HTTP calls. row and details reach list rows and the details
 * dialog. serverGoals reads the goals back, so edits and deletions are checked where they were
 * stored. openGoals, next, settle and serverGoals are public and static, so other test classes can
 * use them.
 */
package com.example.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The goal list, its details dialog, favourite, edit and delete, from MainActivity against the aggregator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoalsActivityTest {

	private Context ctx;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
	}

	/** MainActivity's Goals button, then the list once fetched. */
	public static GoalsActivity openGoals() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btGoals).performClick();
		return (GoalsActivity) next(main);
	}

	/** Once the given activity's work is done, starts the activity it started last and lets that one settle too. */
	public static Activity next(Activity from) {
		// Settling first matters because the launch usually follows the end of an HTTP call;
		// reading the intent earlier would find nothing.
		settle();
		Intent in = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the intent itself, so any activity can be built; callers cast
			// or check its type.
			Activity a = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the latest progress dialog is gone (the app's HTTP calls end by dismissing it). */
	public static void settle() {
		// Idling first lets pending work show its progress dialog. If the latest dialog is not a
		// ProgressDialog, or there is none, the wait ends at once. The dialog is captured once, so
		// one shown later is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		TestUser.await(() -> !(d instanceof ProgressDialog) || !d.isShowing());
	}

	public static List<Goal> serverGoals(Context ctx) {
		// A one-element array lets the callback pass the goals out; errors become AssertionErrors.
		final Goals[] got = new Goals[1];
		UserManager.getInstance_2().getGoals(ctx, new GetGoalsCallback() {
			public void onGetGoalsSuccess(Goals g) { got[0] = g; }
			public void onGetGoalsError(Exception e) { throw new AssertionError(e); }
			public void onGetGoalsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> got[0] != null);
		return got[0].getGoals();
	}

	private void addOnServer(String name, String importance, String status) {
		Goal g = new Goal();
		g.setName(name);
		g.setDescription("");
		// Start and end are both now, and importance and status are stored as given; the edit test
		// relies on this.
		g.setStartDate(DateUtils.toISO8601(new Date()));
		g.setEndDate(g.getStartDate());
		g.setMeasurementUnit("calories");
		g.setImportance(importance);
		g.setStatus(status);
		Goals gs = new Goals();
		gs.getGoals().add(g);
		final boolean[] done = new boolean[1];
		UserManager.getInstance_2().addGoals(ctx, gs, new AddGoalCallback() {
			public void onAddGoalSuccess() { done[0] = true; }
			public void onAddGoalError(Exception e) { throw new AssertionError(e); }
			public void onAddGoalHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> done[0]);
	}

	private static View row(GoalsActivity ga, int position) {
		ListView lv = (ListView) ga.findViewById(R.id.goalList);
		// getView with a null convertView builds a fresh row from the adapter's current state
		// rather than returning the one on screen, so the later reads check what the adapter would
		// render.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Taps a goal of the list and returns its details dialog. */
	private static Dialog details(GoalsActivity ga, int position) {
		ListView lv = (ListView) ga.findViewById(R.id.goalList);
		// The position is also passed as the item id.
		lv.performItemClick(row(ga, position), position, position);
		// The details fragment is added asynchronously, so it is looked up only once it exists.
		TestUser.await(() -> ga.getFragmentManager().findFragmentByTag("goal_details") != null);
		return ((GoalDetailsDialogFragment) ga.getFragmentManager().findFragmentByTag("goal_details")).getDialog();
	}

	@Test
	public void favouriteStarIsKept() {
		addOnServer("Walk", "1", "ACTIVE");
		addOnServer("Swim", "1", "ACTIVE");
		GoalsActivity ga = openGoals();
		// The assertion pins Swim to position 1, so the favourite set next is known to be the
		// second goal.
		assertEquals("Swim", ((TextView) row(ga, 1).findViewById(R.id.tvGoalName)).getText().toString());
		((RatingBar) row(ga, 1).findViewById(R.id.favouriteGoal)).setRating(1);
		assertEquals("Swim", new Settings(ctx).getSettingFromKey("FAVOURITE_GOAL").value1);
		// Rows built afresh show the star only on the favourite goal.
		assertEquals(0, ((RatingBar) row(ga, 0).findViewById(R.id.favouriteGoal)).getProgress());
		assertEquals(1, ((RatingBar) row(ga, 1).findViewById(R.id.favouriteGoal)).getProgress());
	}

	@Test
	public void editKeepsImportanceAndStatus() {
		// Importance 3 and COMPLETED differ from the ACTIVE goals of the other tests, so an edit
		// that reset them would fail the asserts below.
		addOnServer("Burn", "3", "COMPLETED");
		GoalsActivity ga = openGoals();
		details(ga, 0).getWindow().findViewById(R.id.btModify).performClick();
		// Modify launches the edit screen, and next builds it once the launch has happened.
		Activity edit = next(ga);
		((EditText) edit.findViewById(R.id.etDescription)).setText("Burn 500 kcal");
		Screens.click(edit.getWindow().getDecorView(), "Done");
		settle();
		Goal g = serverGoals(ctx).get(0);
		assertEquals("Burn 500 kcal", g.getDescription());
		assertEquals("3", g.getImportance());
		assertEquals("COMPLETED", g.getStatus());
		// After saving, the edit screen goes back to the goal list.
		assertTrue(next(edit) instanceof GoalsActivity);
	}

	@Test
	public void deleteRemovesTheGoal() {
		addOnServer("Burn", "1", "ACTIVE");
		GoalsActivity ga = openGoals();
		details(ga, 0).getWindow().findViewById(R.id.btErase).performClick();
		// Deletion takes effect only after the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, serverGoals(ctx).size());
	}
}
