/*
 * Walks the add-goal wizards from the goal list's add button and checks the goals the server then
 * holds, using navigation helpers from GoalsActivityTest. wizard() reaches a wizard's first
 * screen, and pick() sets a value through the number dialog. choose() picks a spinner entry and
 * moves on, and next() follows to the activity each step starts. The tests cover the steps wizard
 * and the generic goal's chain of screens. A third test saves a sleep goal without a network and
 * replays it once the connection returns.
 */
package com.example.clientapp.goals;

import static com.example.clientapp.GoalsActivityTest.next;
import static com.example.clientapp.GoalsActivityTest.openGoals;
import static com.example.clientapp.GoalsActivityTest.serverGoals;
import static com.example.clientapp.GoalsActivityTest.settle;
import static com.example.clientapp.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.clientapp.GoalsActivity;
import com.example.clientapp.R;
import com.example.clientapp.TestUser;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.marshalling.model.Goal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The add-goal wizards, from MainActivity's Goals button against the aggregator stand-in, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class GoalWizardsTest {

	private Context ctx;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
		// Each test starts with DATA_LABELING stored as FALSE in the local settings.
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
	}

	/** From the goal list's add button through the wizard's first screen to the button with the given text. */
	private static Activity wizard(String choice) {
		// The goal list, the type chooser and the wizard screen are separate activities, each
		// reached through the intent the previous one started.
		GoalsActivity goals = openGoals();
		click(goals.getWindow().getDecorView(), "Add goal");
		Activity chooser = next(goals);
		click(chooser.getWindow().getDecorView(), choice);
		return next(chooser);
	}

	/** Opens the number dialog with the button of the given id, turns its picker to index and presses OK. */
	private static void pick(Activity a, int button, int index) {
		a.findViewById(button).performClick();
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker np = (NumberPicker) d.findViewById(R.id.npCacheUpdateRate);
		np.setValue(index);
		// NumberPicker.setValue does not notify the value-change listener, so the listener is
		// called by hand, with 0 as the old value, to let the screen record the choice.
		shadowOf(np).getOnValueChangeListener().onValueChange(np, 0, index);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	/** Selects the spinner entry with the given text and presses the button with the given text. */
	private static Activity choose(Activity a, String entry, String button) {
		Spinner s = (Spinner) a.findViewById(R.id.goal_type_spinner);
		// Entries are compared with equals on the item object, so they must be the exact strings;
		// each match is selected, the last one winning.
		for (int i = 0; i < s.getCount(); i++)
			if (entry.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		// Any request the selection started finishes before the button is pressed.
		settle();
		click(a.getWindow().getDecorView(), button);
		return next(a);
	}

	@Test
	public void stepsGoalIsAddedAndListed() {
		Activity steps = wizard("Steps goal");
		// Picker index 23 must produce the target 12000 asserted below.
		pick(steps, R.id.btStepsGoal, 23);
		click(steps.getWindow().getDecorView(), "Save");
		settle();
		Goal g = serverGoals(ctx).get(0);
		assertEquals("steps", g.getMeasurementUnit());
		assertEquals("12000", g.getTargetMeasurement());
		// After saving, the wizard returns to the goal list, whose first row must read "Steps".
		ListView list = (ListView) next(steps).findViewById(R.id.goalList);
		assertEquals("Steps", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvGoalName)).getText().toString());
	}

	@Test
	public void genericGoalGoesThroughTheChain() {
		// Generic path: type Measured, then unit calories, each on its own screen.
		Activity a = choose(choose(wizard("Other goal"), "Measured", "Next"), "calories", "Next");
		// Here the index is the value itself: 700 becomes the target and 100 the initial
		// measurement.
		pick(a, R.id.btStepsGoal, 700);
		click(a.getWindow().getDecorView(), "Save");
		a = next(a);
		pick(a, R.id.btStepsGoal, 100);
		click(a.getWindow().getDecorView(), "Save");
		a = next(a);
		// The third screen is saved without a pick; the frequency is chosen on the last screen.
		click(a.getWindow().getDecorView(), "Save");
		choose(next(a), "WEEKLY", "Next");
		Goal g = serverGoals(ctx).get(0);
		assertEquals("Generic Goal", g.getName());
		assertEquals("Measured", g.getType());
		assertEquals("calories", g.getMeasurementUnit());
		assertEquals("700", g.getTargetMeasurement());
		assertEquals("100", g.getInitialMeasurement());
		assertEquals("WEEKLY", g.getNotificationFrequency());
	}

	@Test
	public void goalAddedOfflineReachesTheServerOnReplay() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline save.
		NetworkInfo online = cm.getActiveNetworkInfo();
		Activity sleep = wizard("Sleep goal");
		// The wizard opens online and the network is dropped only before saving, so only the save
		// runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		pick(sleep, R.id.btSleepGoal, 7);
		click(sleep.getWindow().getDecorView(), "Save");
		settle();
		// Nothing reaches the server while offline.
		assertEquals(0, serverGoals(ctx).size());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Replays the operations queued while offline, now that a network is active again.
		DGHConnectivityChangeListener.doPendingOperations(ctx);
		TestUser.await(() -> serverGoals(ctx).size() == 1);
		assertEquals("sleep", serverGoals(ctx).get(0).getMeasurementUnit());
		// Seven on the picker is stored in seconds: 7 × 3600 = 25200.
		assertEquals(String.valueOf(7 * 3600), serverGoals(ctx).get(0).getTargetMeasurement());
	}
}
