/*
 * Checks the JSON helpers on UserManager and ConditionManager without any server: each object is
 * written to JSON, read back and written again, and the two strings must match, so a field the
 * reader drops or changes shows up as a difference. One parsed field per object is then checked
 * directly.
 */
package com.valtazo.RESTLayer;

import static org.junit.Assert.assertEquals;

import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Symptom;
import com.valtazo.RESTLayer.marshalling.model.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {

	@Test
	public void goalAndReminderSurviveTheRoundTrip() throws Exception {
		UserManager um = UserManager.getInstance_2();
		Goal goal = new Goal();
		goal.setId(7);
		goal.setName("steps");
		goal.setDescription("Walk more");
		goal.setTargetMeasurement("10000");
		goal.setStatus("ACTIVE");
		// One attribute entry is attached so the nested map, its key, value and descriptor are
		// part of the round trip too.
		AttributeMap.Entry entry = new AttributeMap.Entry();
		entry.setKey("steps");
		EntryValue value = new EntryValue();
		value.setValue("1234");
		value.setDescriptor("steps");
		entry.setValue(value);
		AttributeMap attributes = new AttributeMap();
		attributes.getEntry().add(entry);
		goal.setAttributes(attributes);
		String json = um.goalToJSON(goal);
		assertEquals(json, um.goalToJSON(um.goalFromJSON(json)));
		// The nested value is read off the parsed goal, so the attribute map is rebuilt and not
		// only echoed in the string.
		assertEquals("1234", um.goalFromJSON(json).getAttributes().getEntry().get(0).getValue().getValue());

		Reminder reminder = new Reminder();
		reminder.setId(3);
		reminder.setText("Pills");
		reminder.setFrequency("EVERY_DAY");
		// An ISO 8601 start date with an offset puts a date field into the reminder's round trip.
		reminder.setStartDate("2014-04-07T12:00:00.000+0200");
		json = um.reminderToJSON(reminder);
		assertEquals(json, um.reminderToJSON(um.reminderFromJSON(json)));
		assertEquals("EVERY_DAY", um.reminderFromJSON(json).getFrequency());
	}

	@Test
	public void symptomAndWorkoutSurviveTheRoundTrip() throws Exception {
		ConditionManager cm = ConditionManager.getInstance_2();
		Symptom symptom = new Symptom();
		symptom.setId(4);
		symptom.setName("Cough");
		symptom.setText("Dry cough");
		symptom.setType("pain");
		// The symptom's text and type are set alongside id and name so those fields are covered by
		// the string comparison.
		String json = cm.symptomToJSON(symptom);
		assertEquals(json, cm.symptomToJSON(cm.symptomFromJSON(json)));
		assertEquals(4, cm.symptomFromJSON(json).getId());

		Workout workout = new Workout();
		workout.setId(5);
		workout.setName("Stairs");
		// The instructional content address is the workout field the string comparison covers
		// besides id and name.
		workout.setUrlOfInstructionalContent("http://127.0.0.1/stairs");
		json = cm.workoutToJSON(workout);
		assertEquals(json, cm.workoutToJSON(cm.workoutFromJSON(json)));
		assertEquals("Stairs", cm.workoutFromJSON(json).getName());
	}
}
