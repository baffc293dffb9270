/*
 * Shows a list of workouts for the user to pick from and records the pick on the hosting
 * SelfReportingActivity's event. When the view is built, the event's start and end are stamped
 * with the current time. The list is then filled either from the local WorkoutsDB cache or from a
 * remote fetch through ConditionManager, and that fetch also rewrites the cache. All rows land in
 * workoutList, which backs the ArrayAdapter, so rows and click positions index the same list.
 * Tapping a row sets the event label to the workout's name and asks the activity to move to the
 * next step.
 */
package com.example.clientapp.selfreport;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.cache.persistence.WorkoutsDB;
import com.valtazo.RESTLayer.callbacks.GetWorkoutsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Workout;
import com.valtazo.RESTLayer.marshalling.model.Workouts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/* Selection of a specific workout */
public class WorkoutFragmentPage2 extends Fragment {

	// Workout List
	ListView workoutLV;
	/**
	 * Backing list for the adapter; it is created in onCreateView just before the first fill, so
	 * updateWorkoutList must not run earlier.
	 */
	ArrayList<Workout> workoutList;
	/**
	 * Null until initArrayListAdapter first runs, which is why addWorkoutToListView checks it
	 * before notifying.
	 */
	ArrayAdapter<Workout> adapter;
	Workout selectedItem;

	private String measurementDate;
	
	public WorkoutFragmentPage2() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.workout_fragment_page_2, container,
				false);


		workoutLV = (ListView) rootView.findViewById(R.id.workouts);

		//Set current event date ant time
		final Calendar c = Calendar.getInstance();
		// Start and end get the same instant, the moment the view is created; for example, a page
		// opened at 10:15 stamps both times as 10:15.
		final Date measDate = c.getTime();
		measurementDate = DateUtils.toISO8601(measDate);
		((SelfReportingActivity) getActivity())._event.setStartTime(measurementDate);
		((SelfReportingActivity) getActivity())._event.setEndTime(measurementDate);

		workoutList= new ArrayList<Workout>();
		updateWorkoutList();

		return rootView;
	}
	
	private void updateWorkoutList(){
		// Cleared first so that a refill does not append duplicates of rows already shown.
		workoutList.clear(); 			
		//Get the workouts from local Model
		WorkoutsDB rdb =  new WorkoutsDB(getActivity());
		List<Workout> workouts=rdb.getAllWorkouts();
		
		// A missing or empty cache always triggers a fetch. A filled cache is only displayed when
		// offline; when online it is refreshed from the server instead.
		if (workouts==null || workouts.isEmpty()) { 
			getWorkouts(); 
		}else {
			if (DGHConnectivityChangeListener.isOnline(getActivity())) {
				//Update local workouts
				getWorkouts();
			} else {

				for (Workout rs : workouts) {
					addWorkoutToListView(rs);
				}
				// The adapter is built after the loop, so on a first fill the notify inside
				// addWorkoutToListView is skipped because the adapter is still null.
				initArrayListAdapter();
			}
		}
	}

	private void addWorkoutToListView(Workout workout){
		workoutList.add(workout); 
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a blocking progress dialog, then starts the remote request. The dialog is dismissed on
	 * each path: at once when no user is logged in, otherwise in whichever callback fires.
	 */
	public void getWorkouts() {
		//Getting response
		final ProgressDialog progress = ProgressDialog.show(getActivity(), 
				getResources().getString(R.string.getting_workouts), getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getActivity(), progress);

		UserDBEntry usr = new UserDBEntry(getActivity());
		if(usr.isLoggedIn())
		{

			// The callback keeps its own reference to the dialog, because it must close it when
			// the asynchronous result arrives.
			final class ActualGetWorkoutsCallback extends GetWorkoutsCallback
			{
				ProgressDialog progress;

				public ActualGetWorkoutsCallback(ProgressDialog pd) {
					progress=pd;
				}

				@Override
				public void onGetWorkoutsSuccess(Workouts workouts) {
					// On a non-empty result the cache is replaced wholesale: all rows are deleted,
					// then each fetched workout is stored and appended to the visible list. A null
					// or empty result leaves both the cache and the list untouched.
					if (workouts != null && workouts.getWorkouts().size()>0) {
						progress.dismiss();
						Toast.makeText(getActivity(),"Workouts retrieved " + 
								String.valueOf(workouts.getWorkouts().size()), Toast.LENGTH_LONG).show();
						Log.d("TEST", "Workouts list retrieved: ");
						WorkoutsDB wdb =  new WorkoutsDB(getActivity());
						wdb.deleteAllWorkouts();

						for (Workout workout : workouts.getWorkouts()) {
							wdb.newWorkout(workout);
							addWorkoutToListView(workout);
							Log.d("TEST", workout.getName());
						}
						// A new adapter is created on each successful fetch, replacing any earlier
						// one on the ListView.
						initArrayListAdapter();
					} else {
						progress.dismiss();
						Toast.makeText(getActivity(),"No workouts found!", Toast.LENGTH_LONG).show();
						Log.d("TEST", "Workouts list empty");
					}}

				@Override
				public void onGetWorkoutsHTTPError(HTTPException exception) {
					progress.dismiss();
					Toast.makeText(getActivity(),"Error: " + 
							String.valueOf(exception.getStatusCode()), Toast.LENGTH_LONG).show();
					Log.d("TEST", "onGetWorkoutsHTTPError");
				}

				@Override
				public void onGetWorkoutsError(Exception exception) {
					progress.dismiss();
					Toast.makeText(getActivity(),"An Error occured!", Toast.LENGTH_LONG).show();
					Log.d("TEST", "onGetWorkoutsError");
				}
			}

			ConditionManager cm=ConditionManager.getInstance_2();
			cm.getWorkouts(getActivity(), usr.condition, new ActualGetWorkoutsCallback(progress));
		} else {
			progress.dismiss();
		}
	}
	
	private void initArrayListAdapter(){
		adapter = new ArrayAdapter<Workout>(getActivity(),
				R.layout.workout_list_item_layout, workoutList) {
			// Inflates a fresh row for each position and fills the name and description from the
			// workout at that position; every row shows the same walk_bt image.
			public View getView(int position, View convertView, ViewGroup parent) {
				// inflate a new list item view
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.workout_list_item_layout, null);

				// set the placeholder image represent to workout_item.
				int nImageID = R.drawable.walk_bt;
				ImageView imageview = ((ImageView) v.findViewById(R.id.tvWorkoutImage));
				imageview.setImageResource(nImageID);

				// set the workout name.
				TextView tvWorkoutName = (TextView) v.findViewById(R.id.tvWorkoutName);
				tvWorkoutName.setText(getItem(position).getName());
				
				// set the workout description.
				TextView tvWorkoutDescription = (TextView) v.findViewById(R.id.tvWorkoutDescription);
				tvWorkoutDescription.setText(getItem(position).getDescription());

				return v;
			}
		};

		workoutLV.setAdapter(adapter);

		workoutLV.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The position maps straight into workoutList because that list backs the adapter.
				selectedItem=workoutList.get(position);

				// Set current event label (workout name)
				((SelfReportingActivity) getActivity())._event.
				setLabel(selectedItem.getName());

				//Forwarding to next step
				((SelfReportingActivity) getActivity()).nextWorkoutFragment(null);
			}
		});
	}

}
