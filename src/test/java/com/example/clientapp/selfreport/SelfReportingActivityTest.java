/*
 * Drives the app's self-report screens under Robolectric and checks what reaches the server. Each
 * test logs in, opens SelfReportingActivity through the main screen's button and walks a wizard by
 * clicking views by their text, running queued main-looper tasks by hand after each click. It then
 * reads the stored events back with a query by example, waiting for server replies through
 * TestUser.await. The symptom and workout tests first add a uniquely named item to the COPD
 * condition so the wizard's list holds it. The offline test hides the network so the report lands
 * in PendingOperationsDB until the queue is replayed.
 */
package com.example.clientapp.selfreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.Screens;
import com.example.clientapp.TestUser;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.AddSymptomCallback;
import com.valtazo.RESTLayer.callbacks.AddWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.Symptom;
import com.valtazo.RESTLayer.marshalling.model.Workout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The self-report wizards, opened from MainActivity's button, against the aggregator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfReportingActivityTest {

	private Context ctx;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
		// Written during setup, before open() builds any activity, so every test starts with this
		// setting at FALSE.
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
	}

	private SelfReportingActivity open() {
		// setup() takes MainActivity through create, start and resume, so its button is attached
		// and can be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btSelfreport).performClick();
		// Robolectric does not launch the activity a click starts; it records the intent, and the
		// wizard is built from that recorded intent so it receives whatever extras MainActivity
		// put in it.
		return Robolectric.buildActivity(SelfReportingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Clicks the view showing text, then lets the fragment transactions run. */
	private static void click(SelfReportingActivity a, String text) {
		Screens.click(a.getWindow().getDecorView(), text);
		// Idling the main looper runs the tasks the click queued, such as fragment transactions,
		// so the next step's views exist before the caller looks them up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the list the server fills, then taps the row showing name. */
	private static void pick(ListView list, String name) {
		// The list is filled from a server reply, so rows are counted only after an adapter has
		// been set.
		TestUser.await(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built straight from the adapter rather than taken from the ListView's
			// children, which need not be laid out in a test; the first row whose texts include
			// name is clicked, with i passed as both position and id.
			View row = list.getAdapter().getView(i, null, list);
			if (Screens.texts(row).contains(name)) {
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no row shows name, for example when the item added before open() was
		// not in the server's list.
		fail(name + " not listed");
	}

	/** The measurement wizard: type, slider position, today's date, save; returns the value the slider showed. */
	private String measure(int radio, int progress) {
		SelfReportingActivity a = open();
		// Tab index 1 is the second tab; idling lets its fragment come up before the radio button
		// is clicked.
		a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(radio).performClick();
		click(a, "Next");
		((SeekBar) a.findViewById(R.id.sbValueSelector)).setProgress(progress);
		// Read right after setProgress and before the next click, while this step's label is still
		// on screen; it is the value the user saw, not the stored one.
		String shown = ((TextView) a.findViewById(R.id.tvSRValue)).getText().toString();
		click(a, "Next");
		click(a, "Save");
		// Waiting for isFinishing keeps the caller from checking the server or the pending queue
		// before the save step is over.
		TestUser.await(a::isFinishing);
		return shown;
	}

	/** Values of the user's events of that type and label on the server. */
	private List<String> onServer(String type, String label) {
		Event example = new Event();
		example.setType(type);
		example.setLabel(label);
		// A one-element array holds the reply because the anonymous callback may only write to
		// effectively final locals; the await below polls it until the callback fills it.
		Events[] found = new Events[1];
		UserManager.getInstance_2().getEventsByExample(ctx, example, new GetEventsCallback() {
			public void onGetEventsSuccess(Events e) { found[0] = e; }
			// A failed query throws AssertionError from within the callback instead of leaving
			// found[0] null.
			public void onGetEventsError(Exception e) { throw new AssertionError(e); }
			public void onGetEventsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> found[0] != null);
		List<String> values = new ArrayList<>();
		for (Event e : found[0].getEvents())
			values.add(e.getAttributes().getEntry().get(0).getValue().getValue());
		return values;
	}

	@Test
	public void weightIsReportedInKgAndInLbAndStoredInKg() {
		// This first report is made before WEIGHT_UOM is written, so it is shown in kg.
		assertEquals("75 kg", measure(R.id.radio1, 35));
		new Settings(ctx).newSetting("WEIGHT_UOM", "lb", "");
		assertEquals("220 lb", measure(R.id.radio1, 132));
		// Both reports are stored in kg: the kg report as 75.0, and 220 lb × 0.4536 ≈ 99.79, kept
		// as 99.8.
		assertEquals(List.of("75.0", "99.8"), onServer("SELF_REPORT", "Weight"));
	}

	@Test
	public void symptomIsReportedWithItsPainLevel() {
		// nanoTime makes the name unique, so pick finds this symptom alone and onServer matches
		// only this report's events.
		String name = "Cough " + System.nanoTime();
		Symptom symptom = new Symptom();
		symptom.setName(name);
		boolean[] added = new boolean[1];
		ConditionManager.getInstance_2().addSymptomToCondition(ctx, "COPD", symptom, new AddSymptomCallback() {
			public void onAddSymptomSuccess() { added[0] = true; }
			public void onAddSymptomError(Exception e) { throw new AssertionError(e); }
			public void onAddSymptomHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		// The symptom has to be on the COPD condition before open(), because the wizard's list
		// comes from the server.
		TestUser.await(() -> added[0]);

		SelfReportingActivity a = open();
		click(a, "Report a symptom");
		pick((ListView) a.findViewById(R.id.symptoms), name);
		// Clicking worst and then a little more checks that the pain buttons act as one choice:
		// the later click selects its button and clears the earlier one.
		a.findViewById(R.id.bt_hurts_worst).performClick();
		a.findViewById(R.id.bt_hurts_little_more).performClick();
		assertTrue(a.findViewById(R.id.bt_hurts_little_more).isSelected());
		assertFalse(a.findViewById(R.id.bt_hurts_worst).isSelected());
		click(a, "Save");
		TestUser.await(a::isFinishing);
		// The report is stored with type symptom and the symptom's name as label, its value coming
		// from the button that stayed selected.
		assertEquals(List.of("4"), onServer("symptom", name));
	}

	@Test
	public void workoutIsReportedWithItsRepetitions() {
		String name = "Walking " + System.nanoTime();
		Workout workout = new Workout();
		workout.setName(name);
		boolean[] added = new boolean[1];
		ConditionManager.getInstance_2().addWorkoutToCondition(ctx, "COPD", workout, new AddWorkoutCallback() {
			public void onAddWorkoutSuccess() { added[0] = true; }
			public void onAddWorkoutError(Exception e) { throw new AssertionError(e); }
			public void onAddWorkoutHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> added[0]);

		SelfReportingActivity a = open();
		click(a, "Report a workout");
		pick((ListView) a.findViewById(R.id.workouts), name);
		((NumberPicker) a.findViewById(R.id.npWoRepetitions)).setValue(12);
		click(a, "Save");
		TestUser.await(a::isFinishing);
		// Stored with type workout and the workout's name as label; the picker's 12 comes back as
		// the value.
		assertEquals(List.of("12"), onServer("workout", name));
	}

	@Test
	public void offlineReportIsQueuedAndSentOnReplay() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so it can be put back after the offline report.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the save goes into the pending queue instead of to the server, as
		// the two checks below confirm.
		shadowOf(cm).setActiveNetworkInfo(null);
		measure(R.id.radio2, 40);
		shadowOf(cm).setActiveNetworkInfo(network);
		PendingOperationsDB queue = new PendingOperationsDB(ctx);
		// Exactly one pending operation, and nothing yet under Heart Pulse, show the report was
		// queued and not sent.
		assertEquals(1, queue.getAllPendingOperations().size());
		assertTrue(onServer("SELF_REPORT", "Heart Pulse").isEmpty());

		DGHConnectivityChangeListener.doPendingOperations(ctx);
		// Replaying the queue sends the stored report; the test waits until the queue is empty
		// before reading the value back, so the check does not run ahead of the upload.
		TestUser.await(() -> queue.getAllPendingOperations().isEmpty());
		assertEquals(List.of("70.0"), onServer("SELF_REPORT", "Heart Pulse"));
	}
}
