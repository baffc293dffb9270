/*
 * Exercises ConditionManager's calls for conditions, goals, reminders, symptoms, workouts and
 * educational resources over HTTP. Each call becomes blocking by pairing its callback with an
 * Outcome and awaiting it. Setup points the app at AggregatorStandIn and registers a fresh user.
 * The helpers conditionNames, newCondition, symptoms and workouts wrap the calls several tests
 * repeat. Because await rethrows whatever error the callback reported, a failing request fails the
 * test at that call, and in a new condition get(0) and list sizes refer only to what the test
 * itself added.
 */
package com.valtazo.RESTLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.clientapp.AggregatorStandIn;
import com.valtazo.RESTLayer.callbacks.AddConditionCallback;
import com.valtazo.RESTLayer.callbacks.AddEducationalCallback;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.AddSymptomCallback;
import com.valtazo.RESTLayer.callbacks.AddWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.DeleteSymptomCallback;
import com.valtazo.RESTLayer.callbacks.DeleteWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.GetConditionsCallback;
import com.valtazo.RESTLayer.callbacks.GetEducationalsCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.callbacks.GetSymptomsCallback;
import com.valtazo.RESTLayer.callbacks.GetWorkoutsCallback;
import com.valtazo.RESTLayer.callbacks.ModifySymptomCallback;
import com.valtazo.RESTLayer.callbacks.ModifyWorkoutCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.Conditions;
import com.valtazo.RESTLayer.marshalling.model.Educational;
import com.valtazo.RESTLayer.marshalling.model.Educationals;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.RESTLayer.marshalling.model.Symptom;
import com.valtazo.RESTLayer.marshalling.model.Symptoms;
import com.valtazo.RESTLayer.marshalling.model.Workout;
import com.valtazo.RESTLayer.marshalling.model.Workouts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ConditionManager's jobs against the aggregator stand-in; the tests that change data use a condition of their own. */
@RunWith(RobolectricTestRunner.class)
public class ConditionManagerTest {

	/**
	 * JUnit makes a new test object for each test method, so this lookup runs once per test.
	 */
	private final ConditionManager cm = ConditionManager.getInstance_2();
	private Context ctx;

	@Before
	public void signUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The server is chosen before registering, because register sends a request and, per its
		// own comment, leaves the new user logged in for every call that follows.
		AggregatorStandIn.use(ctx);
		// newMail gives a new address each time, so no test runs into the 409 that a repeated
		// address gets.
		UserManagerTest.register(ctx, UserManagerTest.newMail(), "secret");
	}

	private List<String> conditionNames() throws Exception {
		Outcome<Conditions> o = new Outcome<>();
		// The callback's three outcomes map onto ok or fail; await idles the main looper until one
		// arrives, for up to 30 seconds, and the first report wins.
		cm.getConditions(ctx, new GetConditionsCallback() {
			public void onGetConditionsSuccess(Conditions c) { o.ok(c); }
			public void onGetConditionsError(Exception e) { o.fail(e); }
			public void onGetConditionsHTTPError(HTTPException e) { o.fail(e); }
		});
		List<String> names = new ArrayList<>();
		// Names come from each condition's value field, in the order the server lists them.
		for (ClinicalCondition c : o.await().getConditions())
			names.add(c.getValue());
		return names;
	}

	private String newCondition() throws Exception {
		// nanoTime keeps names distinct from one test to the next, so each test gets a condition
		// nobody else has written to.
		String name = "Condition " + System.nanoTime();
		Outcome<Void> o = new Outcome<>();
		cm.addCondition(ctx, name, "Made by a test", new AddConditionCallback() {
			public void onAddConditionSuccess() { o.ok(null); }
			public void onAddConditionError(Exception e) { o.fail(e); }
			public void onAddConditionHTTPError(HTTPException e) { o.fail(e); }
		});
		// await returns only on success, so the condition exists before the caller attaches
		// anything to it.
		o.await();
		return name;
	}

	private List<Symptom> symptoms(String condition) throws Exception {
		Outcome<Symptoms> o = new Outcome<>();
		cm.getSymptoms(ctx, condition, new GetSymptomsCallback() {
			public void onGetSymptomsSuccess(Symptoms s) { o.ok(s); }
			public void onGetSymptomsError(Exception e) { o.fail(e); }
			public void onGetSymptomsHTTPError(HTTPException e) { o.fail(e); }
		});
		return o.await().getSymptoms();
	}

	private List<Workout> workouts(String condition) throws Exception {
		Outcome<Workouts> o = new Outcome<>();
		cm.getWorkouts(ctx, condition, new GetWorkoutsCallback() {
			public void onGetWorkoutsSuccess(Workouts w) { o.ok(w); }
			public void onGetWorkoutsError(Exception e) { o.fail(e); }
			public void onGetWorkoutsHTTPError(HTTPException e) { o.fail(e); }
		});
		return o.await().getWorkouts();
	}

	@Test
	public void conditionsAreListedAndAdded() throws Exception {
		// containsAll allows the server to hold other conditions besides these three.
		assertTrue(conditionNames().containsAll(List.of("COPD", "Stroke", "Dementia")));
		String added = newCondition();
		// The new name must show up in a fresh listing, read after newCondition has waited for the
		// add to succeed.
		assertTrue(conditionNames().contains(added));
	}

	@Test
	public void aConditionHasGoalsAndReminders() throws Exception {
		// The new condition holds only the goal and the reminder added here, so get(0) is each of
		// them.
		String condition = newCondition();
		Goal goal = new Goal();
		goal.setName("steps");
		goal.setDescription("Walk 5000 steps a day");
		Outcome<Void> goalAdded = new Outcome<>();
		cm.addGoalToCondition(ctx, condition, goal, new AddGoalCallback() {
			public void onAddGoalSuccess() { goalAdded.ok(null); }
			public void onAddGoalError(Exception e) { goalAdded.fail(e); }
			public void onAddGoalHTTPError(HTTPException e) { goalAdded.fail(e); }
		});
		goalAdded.await();
		Outcome<Goals> goals = new Outcome<>();
		cm.getGoals(ctx, condition, new GetGoalsCallback() {
			public void onGetGoalsSuccess(Goals g) { goals.ok(g); }
			public void onGetGoalsError(Exception e) { goals.fail(e); }
			public void onGetGoalsHTTPError(HTTPException e) { goals.fail(e); }
		});
		assertEquals("Walk 5000 steps a day", goals.await().getGoals().get(0).getDescription());

		Reminder reminder = new Reminder();
		reminder.setText("Take the inhaler");
		reminder.setFrequency("DAILY");
		Outcome<Void> reminderAdded = new Outcome<>();
		cm.addReminderToCondition(ctx, condition, reminder, new AddReminderCallback() {
			public void onAddReminderSuccess() { reminderAdded.ok(null); }
			public void onAddReminderError(Exception e) { reminderAdded.fail(e); }
			public void onAddReminderHTTPError(HTTPException e) { reminderAdded.fail(e); }
		});
		reminderAdded.await();
		Outcome<Reminders> reminders = new Outcome<>();
		cm.getReminders(ctx, condition, new GetRemindersCallback() {
			public void onGetRemindersSuccess(Reminders r) { reminders.ok(r); }
			public void onGetRemindersError(Exception e) { reminders.fail(e); }
			public void onGetRemindersHTTPError(HTTPException e) { reminders.fail(e); }
		});
		assertEquals("Take the inhaler", reminders.await().getReminders().get(0).getText());
	}

	@Test
	public void symptomsAreAddedListedModifiedAndDeleted() throws Exception {
		String condition = newCondition();
		// Each add is awaited before the next starts, so Cough is sent before Breathlessness; the
		// test relies on the list coming back in that order, with Cough at index 0.
		for (String name : new String[] {"Cough", "Breathlessness"}) {
			Symptom symptom = new Symptom();
			symptom.setName(name);
			Outcome<Void> added = new Outcome<>();
			cm.addSymptomToCondition(ctx, condition, symptom, new AddSymptomCallback() {
				public void onAddSymptomSuccess() { added.ok(null); }
				public void onAddSymptomError(Exception e) { added.fail(e); }
				public void onAddSymptomHTTPError(HTTPException e) { added.fail(e); }
			});
			added.await();
		}
		// The symptom is taken from the server's list rather than built locally, so it carries the
		// server's id, used below for the delete.
		Symptom cough = symptoms(condition).get(0);
		cough.setDescription("Dry cough");
		Outcome<Void> modified = new Outcome<>();
		cm.modifySymptom(ctx, condition, cough, new ModifySymptomCallback() {
			public void onModifySymptomSuccess() { modified.ok(null); }
			public void onModifySymptomError(Exception e) { modified.fail(e); }
			public void onModifySymptomHTTPError(HTTPException e) { modified.fail(e); }
		});
		modified.await();
		// Reread from the server so the check sees the stored description, not the local object's.
		assertEquals("Dry cough", symptoms(condition).get(0).getDescription());
		Outcome<Void> deleted = new Outcome<>();
		// The symptom is deleted by its id turned into a string, not by passing the object.
		cm.deleteSymptom(ctx, condition, String.valueOf(cough.getId()), new DeleteSymptomCallback() {
			public void onDeleteSymptomSuccess() { deleted.ok(null); }
			public void onDeleteSymptomError(Exception e) { deleted.fail(e); }
			public void onDeleteSymptomHTTPError(HTTPException e) { deleted.fail(e); }
		});
		deleted.await();
		List<Symptom> left = symptoms(condition);
		// One symptom left, and it being Breathlessness, shows the delete removed only the one
		// with that id.
		assertEquals(1, left.size());
		assertEquals("Breathlessness", left.get(0).getName());
	}

	@Test
	public void workoutsAreAddedListedModifiedAndDeleted() throws Exception {
		String condition = newCondition();
		// Walking is sent and awaited before Stretching, so it is expected at index 0 of the
		// listing.
		for (String name : new String[] {"Walking", "Stretching"}) {
			Workout workout = new Workout();
			workout.setName(name);
			Outcome<Void> added = new Outcome<>();
			cm.addWorkoutToCondition(ctx, condition, workout, new AddWorkoutCallback() {
				public void onAddWorkoutSuccess() { added.ok(null); }
				public void onAddWorkoutError(Exception e) { added.fail(e); }
				public void onAddWorkoutHTTPError(HTTPException e) { added.fail(e); }
			});
			added.await();
		}
		// Fetched from the server so it holds the id the delete below turns into a string.
		Workout walking = workouts(condition).get(0);
		walking.setText("30 minutes");
		Outcome<Void> modified = new Outcome<>();
		cm.modifyWorkout(ctx, condition, walking, new ModifyWorkoutCallback() {
			public void onModifyWorkoutSuccess() { modified.ok(null); }
			public void onModifyWorkoutError(Exception e) { modified.fail(e); }
			public void onModifyWorkoutHTTPError(HTTPException e) { modified.fail(e); }
		});
		modified.await();
		// Reread after the modify so the stored text is checked, not the local copy.
		assertEquals("30 minutes", workouts(condition).get(0).getText());
		Outcome<Void> deleted = new Outcome<>();
		cm.deleteWorkout(ctx, condition, String.valueOf(walking.getId()), new DeleteWorkoutCallback() {
			public void onDeleteWorkoutSuccess() { deleted.ok(null); }
			public void onDeleteWorkoutError(Exception e) { deleted.fail(e); }
			public void onDeleteWorkoutHTTPError(HTTPException e) { deleted.fail(e); }
		});
		deleted.await();
		List<Workout> left = workouts(condition);
		// Exactly Stretching remains, so the delete hit only Walking's id.
		assertEquals(1, left.size());
		assertEquals("Stretching", left.get(0).getName());
	}

	@Test
	public void aConditionHasEducationalResources() throws Exception {
		// A single resource goes into the new condition, so the listing's get(0) is that resource.
		String condition = newCondition();
		Educational video = new Educational();
		video.setName("Breathing exercises");
		video.setType("video");
		video.setUrlOfContent("https://example.org/breathing.mp4");
		Outcome<Void> added = new Outcome<>();
		cm.addEducationalToCondition(ctx, condition, video, new AddEducationalCallback() {
			public void onAddEducationalSuccess() { added.ok(null); }
			public void onAddEducationalError(Exception e) { added.fail(e); }
			public void onAddEducationalHTTPError(HTTPException e) { added.fail(e); }
		});
		added.await();
		Outcome<Educationals> o = new Outcome<>();
		cm.getEducationals(ctx, condition, new GetEducationalsCallback() {
			public void onGetEducationalsSuccess(Educationals e) { o.ok(e); }
			public void onGetEducationalsError(Exception e) { o.fail(e); }
			public void onGetEducationalsHTTPError(HTTPException e) { o.fail(e); }
		});
		// Type and content address are compared as read back from the server, after the add has
		// been awaited.
		Educational listed = o.await().getEducationals().get(0);
		assertEquals("video", listed.getType());
		assertEquals("https://example.org/breathing.mp4", listed.getUrlOfContent());
	}
}
