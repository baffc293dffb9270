/*
 * Lets the user pick a clinical condition and browse the goals, reminders, symptoms and workouts
 * stored for it, fetched through the ConditionManager singleton. onResume loads condition names
 * into the condition spinner, and each selection there starts four separate requests, each behind
 * its own progress dialog. Every request gets a local callback class that dismisses its dialog,
 * fills one spinner and shows a toast. The symptom and workout callbacks also refill symptomList
 * and workoutList in spinner order, so the edit handlers can turn a spinner position back into a
 * model object and pass it on as JSON. The navigation handlers forward the selected condition name
 * under the "condition" extra.
 */
package com.example.clientapp.dgh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.clientapp.ConditionManagementActivity;
import com.example.clientapp.GoalManagementActivity;
import com.example.clientapp.R;
import com.example.clientapp.ReminderManagementActivity;
import com.example.clientapp.SettingsActivity;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.SymptomManagementActivity;
import com.example.clientapp.WorkoutManagementActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.callbacks.GetConditionsCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.callbacks.GetSymptomsCallback;
import com.valtazo.RESTLayer.callbacks.GetWorkoutsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.Conditions;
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

/**
 * The callbacks are local classes inside the fetch methods, so they reach this activity's views
 * through findViewById and write its fields directly.
 */
public class DGHSettingsActivity extends Activity {

	/**
	 * Its current selection drives the four per-condition fetches and is read by every navigation
	 * handler that sends a "condition" extra.
	 */
	private Spinner conditionSpinner;
	/**
	 * Shared by all five success callbacks, each of which replaces it, so it holds whichever list
	 * was bound most recently, not the adapter of any one spinner.
	 */
	private ArrayAdapter<String> adapter;


	/**
	 * After onGetWorkoutsSuccess, entry i is the workout shown at position i of the workout
	 * spinner; workoutEditActivity depends on this match.
	 */
	ArrayList<Workout> workoutList;
	/**
	 * After onGetSymptomsSuccess, entry i is the symptom shown at position i of the symptom
	 * spinner; symptomEditActivity depends on this match.
	 */
	ArrayList<Symptom> symptomList;
	Symptom selectedSymptom;
	Symptom selectedWorkout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call, since every view lookup in this class reads from
		// this layout.
		setContentView(R.layout.dgh_settings);

        // Created here so the symptom and workout callbacks can clear and refill them without a
        // null check.
        symptomList = new ArrayList<Symptom>();
        workoutList = new ArrayList<Workout>();

		conditionSpinner = (Spinner) findViewById(R.id.condition_spinner);
		// Each selection change fires four independent requests, so up to four progress dialogs
		// can be showing at once, and their callbacks may arrive in any order.
		conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// null is passed for the View argument, which these fetch methods never read.
				DGHSettingsActivity.this.getGoals(null);

                DGHSettingsActivity.this.getReminders(null);
                
                DGHSettingsActivity.this.getSymptoms(null);

                DGHSettingsActivity.this.getWorkouts(null);

                // Hide the symptom and workout edit buttons until this condition's lists arrive;
                // the callbacks show them again only for a non-empty result.
                ImageButton btEditSymptom = (ImageButton)findViewById(R.id.button_edit_symptom);
                btEditSymptom.setVisibility(View.GONE);
                ImageButton btEditWorkout = (ImageButton)findViewById(R.id.button_edit_workout);
                btEditWorkout.setVisibility(View.GONE);

            }

			// When nothing is selected, the dependent spinners keep their current entries.
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the condition list is fetched again each time the user returns
		// from one of the management screens.
		getConditions(null);
	}

	/**
	 * Shows a modal progress dialog, sends the request through ConditionManager and leaves the
	 * result to the callback; the View parameter lets a layout click handler call it and is not
	 * used.
	 */
	public void getConditions(View view) {

		// The final true makes the dialog indeterminate, with no progress value to update.
		final ProgressDialog progress = ProgressDialog.show(this,
				getResources().getString(R.string.getting_conditions),
				getResources().getString(R.string.please_wait), true);

		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		ConditionManager cm = ConditionManager.getInstance_2();

		// The dialog goes in through the constructor so each callback dismisses the dialog of its
		// own request.
		final class ActualGetConditionsCallback extends GetConditionsCallback
		{

			ProgressDialog progress;

			public ActualGetConditionsCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onGetConditionsSuccess(Conditions conds) {
				Log.d("TEST",  "ActualGetConditionsCallback onGetConditionsSuccess");
				// Dismissed before the null check, so a null result closes the dialog but leaves
				// the spinner unchanged and shows no toast.
				progress.dismiss();

				if (conds != null) {
					conditionSpinner = (Spinner) findViewById(R.id.condition_spinner);
					List<String> list = new ArrayList<String>();
					for (ClinicalCondition ccnd : conds.getConditions())
						list.add(ccnd.getValue());

					// Spinner positions follow the order of conds.getConditions(), and each item
					// shows the condition's getValue() text.
					adapter = new ArrayAdapter<String>(DGHSettingsActivity.this,R.layout.iplus_spinner, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					conditionSpinner.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					Toast.makeText(getApplicationContext(),"Conditions Succesfully Retrieved",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetConditionsHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetConditionsHTTPError");
				progress.dismiss();
				// The HTTP failure toast includes the exception's error message; the generic
				// failure toast below shows no detail.
				Toast.makeText(getApplicationContext(),"Conditions retrieve failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetConditionsError(Exception exception) {
				Log.d("ACT_SECRET", "onGetConditionsError");
				progress.dismiss();
				Toast.makeText(getApplicationContext(),"Conditions retrieve  Failed.", Toast.LENGTH_SHORT).show();
			}
		}

		cm.getConditions(getApplicationContext(), new ActualGetConditionsCallback(progress));
	}


	/**
	 * Precondition: the condition spinner has a selection, because getSelectedItem() is
	 * dereferenced; the onItemSelected listener calls this only after a selection exists.
	 */
	public void getGoals(View view) {

		final ProgressDialog progress = ProgressDialog.show(this,
				getResources().getString(R.string.getting_goals),
				getResources().getString(R.string.please_wait), true);

		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		Spinner sCondition = (Spinner)findViewById(R.id.condition_spinner);

		// The selected condition's display string is the key sent with the goals request.
		String strName = sCondition.getSelectedItem().toString();
		ConditionManager cm = ConditionManager.getInstance_2();

		final class ActualGetGoalsCallback extends GetGoalsCallback
		{

			private ProgressDialog progress;

			public ActualGetGoalsCallback(ProgressDialog progr) {
				this.progress = progr;
			}

			@Override
			public void onGetGoalsSuccess(Goals goals) {

				Log.d("ACT_SECRET", "onGetGoalsSuccess");

				// A null result is handled like an empty one: the dialog closes and "No Goals
				// found!" is shown, but the spinner keeps the old goals.
				if (goals != null) {
					Spinner goalSpinner = (Spinner) findViewById(R.id.goal_spinner);
					List<String> list = new ArrayList<String>();
					for (Goal goal : goals.getGoals())
						list.add(goal.getName());

					// An empty list still binds an empty adapter, which clears goals left from the
					// previously selected condition.
					adapter = new ArrayAdapter<String>(DGHSettingsActivity.this, R.layout.iplus_spinner, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					goalSpinner.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Dismissed only after the spinner is rebound, so the dialog covers the whole
					// update.
					progress.dismiss();


					if (goals.getGoals().isEmpty())
						Toast.makeText(getApplicationContext(), "No Goals found!", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(),"Goals Succesfully Retrieved",Toast.LENGTH_SHORT).show();
				}
				else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "No Goals found!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetGoalsHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetGoalsHTTPError");
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "HTTP error during Goals request!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetGoalsError(Exception exception) {
				Log.d("ACT_SECRET", "onGetGoalsError");
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "Error during Goals request!", Toast.LENGTH_SHORT).show();
			}
		}

		cm.getGoals(getApplicationContext(), strName, new ActualGetGoalsCallback(progress));

	}


    /**
     * Fetches reminders for the selected condition in the same pattern as getGoals, with the same
     * precondition that a condition is selected; each spinner item shows the reminder's getText().
     */
    public void getReminders(View view) {

        final ProgressDialog progress = ProgressDialog.show(this,
                getResources().getString(R.string.getting_reminders),
                getResources().getString(R.string.please_wait), true);

        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

        Spinner sCondition = (Spinner)findViewById(R.id.condition_spinner);

        String strName = sCondition.getSelectedItem().toString();
        ConditionManager cm = ConditionManager.getInstance_2();

        final class ActualGetRemindersCallback extends GetRemindersCallback
        {

            private ProgressDialog progress;

            public ActualGetRemindersCallback(ProgressDialog progr) {
                this.progress = progr;
            }

            @Override
            public void onGetRemindersSuccess(Reminders reminders) {

                Log.d("ACT_SECRET", "onGetRemindersSuccess");

                // A null result closes the dialog without rebinding, so reminders from the earlier
                // condition stay visible.
                if (reminders != null) {
                    Spinner reminderSpinner = (Spinner) findViewById(R.id.reminder_spinner);
                    List<String> list = new ArrayList<String>();
                    for (Reminder reminder : reminders.getReminders())
                        list.add(reminder.getText());

                    adapter = new ArrayAdapter<String>(DGHSettingsActivity.this, R.layout.iplus_spinner, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    reminderSpinner.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    progress.dismiss();

                    if (reminders.getReminders().isEmpty())
                        Toast.makeText(getApplicationContext(), "No Reminders found!", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "Reminders Succesfully Retrieved", Toast.LENGTH_SHORT).show();
                }
                else {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "No Reminders found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetRemindersHTTPError(HTTPException exception) {
                Log.d("ACT_SECRET", "onGetRemindersHTTPError");
                this.progress.dismiss();

                Toast.makeText(getApplicationContext(),"HTTP error during Reminders request!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetRemindersError(Exception exception) {
                Log.d("ACT_SECRET", "onGetRemindersError");
                this.progress.dismiss();
                Toast.makeText(getApplicationContext(), "Error during Reminders request!", Toast.LENGTH_SHORT).show();
            }
        }

        cm.getReminders(getApplicationContext(), strName, new ActualGetRemindersCallback(progress));

    }



    /**
     * Fetches symptoms for the selected condition and, unlike goals and reminders, keeps the model
     * objects in symptomList for later editing.
     */
    public void getSymptoms(View view) {

		final ProgressDialog progress = ProgressDialog.show(this,
				getResources().getString(R.string.getting_symptoms),
				getResources().getString(R.string.please_wait), true);

		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		Spinner sCondition = (Spinner)findViewById(R.id.condition_spinner);

		String strName = sCondition.getSelectedItem().toString();
		ConditionManager cm = ConditionManager.getInstance_2();

		final class ActualGetSymptomsCallback extends GetSymptomsCallback
		{

			private ProgressDialog progress;

			public ActualGetSymptomsCallback(ProgressDialog progr) {
				this.progress = progr;
			}

			@Override
			public void onGetSymptomsSuccess(Symptoms symptoms) {

				Log.d("ACT_SECRET", "onGetSymptomsSuccess");

				if (symptoms != null) {
					Spinner symptomSpinner = (Spinner) findViewById(R.id.symptom_spinner);
					List<String> list = new ArrayList<String>();
					// keep symptomList in step with the spinner positions
					symptomList.clear();
					// Both lists are filled in one pass. For a result [Cough, Fever], symptomList
					// becomes [Cough, Fever] and the spinner shows "Cough" and "Fever", so
					// position 1 maps to symptomList.get(1), Fever.
					for (Symptom symptom : symptoms.getSymptoms()){
						symptomList.add(symptom);
						list.add(symptom.getName());
					}

					// The edit button, hidden by onItemSelected, returns only when this condition
					// has at least one symptom.
					if (!list.isEmpty()) {
						ImageButton btEditSymptom = (ImageButton)findViewById(R.id.button_edit_symptom);
						btEditSymptom.setVisibility(View.VISIBLE);
					}

					adapter = new ArrayAdapter<String>(DGHSettingsActivity.this, R.layout.iplus_spinner, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					symptomSpinner.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					progress.dismiss();

					if (symptoms.getSymptoms().isEmpty())
                        Toast.makeText(getApplicationContext(), "No Symptoms found!", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(),"Symptoms Succesfully Retrieved",Toast.LENGTH_SHORT).show();
				}
				else {
					// On a null result symptomList is not cleared, and the button stays hidden
					// because onItemSelected hid it.
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "No Symptoms found!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetSymptomsHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetSymptomsHTTPError");
				this.progress.dismiss();

				Toast.makeText(getApplicationContext(),"HTTP error during Symptoms request!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetSymptomsError(Exception exception) {
				Log.d("ACT_SECRET", "onGetSymptomsError");
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "Error during Symptoms request!", Toast.LENGTH_SHORT).show();
			}
		}

		cm.getSymptoms(getApplicationContext(), strName, new ActualGetSymptomsCallback(progress));

	}


	/**
	 * Fetches workouts for the selected condition, keeping the model objects in workoutList so
	 * workoutEditActivity can serialize the selected one.
	 */
	public void getWorkouts(View view) {

		final ProgressDialog progress = ProgressDialog.show(this,
				getResources().getString(R.string.getting_workouts),
				getResources().getString(R.string.please_wait), true);

		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		Spinner sCondition = (Spinner)findViewById(R.id.condition_spinner);

		String strName = sCondition.getSelectedItem().toString();
		ConditionManager cm = ConditionManager.getInstance_2();

		final class ActualGetWorkoutsCallback extends GetWorkoutsCallback
		{

			private ProgressDialog progress;

			public ActualGetWorkoutsCallback(ProgressDialog progr) {
				this.progress = progr;
			}

			@Override
			public void onGetWorkoutsSuccess(Workouts workouts) {

				Log.d("ACT_SECRET", "onGetWorkoutsSuccess");

				if (workouts != null) {
					Spinner workoutSpinner = (Spinner) findViewById(R.id.workout_spinner);
					List<String> list = new ArrayList<String>();
					// keep workoutList in step with the spinner positions
					workoutList.clear();
					// Same pairing as the symptoms: entry i of workoutList and item i of the
					// spinner describe the same workout.
					for (Workout workout : workouts.getWorkouts()) {
						workoutList.add(workout);
						list.add(workout.getName());
					}

                    // Made visible only when at least one workout was returned; onItemSelected
                    // hides it again.
                    if (!list.isEmpty()) {
                        ImageButton btEditWorkout = (ImageButton)findViewById(R.id.button_edit_workout);
                        btEditWorkout.setVisibility(View.VISIBLE);
                    }


					adapter = new ArrayAdapter<String>(DGHSettingsActivity.this, R.layout.iplus_spinner, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					workoutSpinner.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Dismissed after the adapter is bound, matching the other success callbacks.
					progress.dismiss();

					if (workouts.getWorkouts().isEmpty())
						Toast.makeText(getApplicationContext(), "No Workouts found!", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(),"Workouts Succesfully Retrieved",Toast.LENGTH_SHORT).show();
				}
				else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "No Workouts found!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetWorkoutsHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetWorkoutsHTTPError");
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "HTTP error during Workouts request!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetWorkoutsError(Exception exception) {
				Log.d("ACT_SECRET", "onGetWorkoutsError");
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "Error during Workouts request!", Toast.LENGTH_SHORT).show();
			}

		}

		cm.getWorkouts(getApplicationContext(), strName, new ActualGetWorkoutsCallback(progress));

	}


	/**
	 * Adds no extras, so it works even when no condition is selected.
	 */
	public void conditionActivity(View view) {

		Intent in = new Intent(DGHSettingsActivity.this, ConditionManagementActivity.class);
		startActivity(in);


  }

  /**
   * Opens goal management for the selected condition, passing its name under "condition".
   */
  public void goalActivity(View view) {

      Intent in = new Intent(DGHSettingsActivity.this, GoalManagementActivity.class);

      Spinner sCondition = (Spinner) findViewById(R.id.condition_spinner);

      // With no condition selected, for example before the first list arrives or when it came back
      // empty, the tap does nothing.
      if (sCondition.getSelectedItem() == null)
          return;

      String strName = sCondition.getSelectedItem().toString();

      Bundle b = new Bundle();

      b.putString("condition", strName);
      in.putExtras(b);


      startActivity(in);


  }


    /**
     * Same as goalActivity but opens reminder management; it also returns without navigating when
     * no condition is selected.
     */
    public void reminderActivity(View view) {

        Intent in = new Intent(DGHSettingsActivity.this, ReminderManagementActivity.class);

        Spinner sCondition = (Spinner) findViewById(R.id.condition_spinner);

        if (sCondition.getSelectedItem() == null)
            return;

        String strName = sCondition.getSelectedItem().toString();

        Bundle b = new Bundle();

        b.putString("condition", strName);
        in.putExtras(b);


        startActivity(in);


    }



	/**
	 * Opens symptom management with only the condition name, with no symptom extra.
	 */
	public void symptomActivity(View view) {

        Intent in = new Intent(DGHSettingsActivity.this, SymptomManagementActivity.class);

        Spinner sCondition = (Spinner) findViewById(R.id.condition_spinner);

        if (sCondition.getSelectedItem() == null)
            return;

        String strName = sCondition.getSelectedItem().toString();

        Bundle b = new Bundle();

        b.putString("condition", strName);
        in.putExtras(b);


        startActivity(in);


	}


	/**
	 * Opens the same screen as symptomActivity but also adds the selected symptom as JSON under
	 * "symptom".
	 */
	public void symptomEditActivity(View view) {

        Intent in = new Intent(DGHSettingsActivity.this, SymptomManagementActivity.class);

        Spinner sCondition = (Spinner) findViewById(R.id.condition_spinner);

        if (sCondition.getSelectedItem() == null)
            return;

        String strName = sCondition.getSelectedItem().toString();

        Bundle b = new Bundle();

        b.putString("condition", strName);

        Spinner symptomSpinner = (Spinner) findViewById(R.id.symptom_spinner);

        // Used as an index into symptomList, which is valid because the success callback filled
        // the list and the spinner in the same order; it is -1 when the spinner has no items.
        int selItem = symptomSpinner.getSelectedItemPosition();

        // With no symptom selected the "symptom" extra is left out and the screen opens with the
        // condition only.
        if (selItem >= 0) {

            ConditionManager cm = ConditionManager.getInstance_2();

            try {
                // The symptom goes in as a JSON string made by ConditionManager, since the Bundle
                // takes the string rather than the object.
                b.putString("symptom", cm.symptomToJSON(symptomList.get(selItem)));
            }
            catch (Exception e) {
                // A failure here is only printed; the activity still starts, just without the
                // "symptom" extra.
                e.printStackTrace();
            }
        }
        in.putExtras(b);


        startActivity(in);

	}


	/**
	 * Opens workout management with only the condition name, with no workout extra.
	 */
	public void workoutActivity(View view) {

        Intent in = new Intent(DGHSettingsActivity.this, WorkoutManagementActivity.class);

        Spinner sCondition = (Spinner) findViewById(R.id.condition_spinner);

        if (sCondition.getSelectedItem() == null)
            return;

        String strName = sCondition.getSelectedItem().toString();

        Bundle b = new Bundle();

        b.putString("condition", strName);
        in.putExtras(b);


        startActivity(in);




    }


    /**
     * Same as symptomEditActivity but for workouts: adds the selected workout as JSON under
     * "workout", read through workoutList at the spinner's position.
     */
    public void workoutEditActivity(View view) {

        Intent in = new Intent(DGHSettingsActivity.this, WorkoutManagementActivity.class);

        Spinner sCondition = (Spinner) findViewById(R.id.condition_spinner);

        if (sCondition.getSelectedItem() == null)
            return;

        String strName = sCondition.getSelectedItem().toString();

        Bundle b = new Bundle();

        b.putString("condition", strName);

        Spinner workoutSpinner = (Spinner) findViewById(R.id.workout_spinner);

        int selItem = workoutSpinner.getSelectedItemPosition();

        if (selItem >= 0) {

            ConditionManager cm = ConditionManager.getInstance_2();

            try {
                // If serializing throws, the stack trace is printed and the screen opens with the
                // condition only.
                b.putString("workout", cm.workoutToJSON(workoutList.get(selItem)));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        in.putExtras(b);


        startActivity(in);




    }


    /**
     * Goes to SettingsActivity and calls finish(), so this screen is removed from the back stack
     * and Back does not return to it.
     */
    public void cancel(View view) {

        Intent in = new Intent(DGHSettingsActivity.this, SettingsActivity.class);
        startActivity(in);
        finish();
    }



}
