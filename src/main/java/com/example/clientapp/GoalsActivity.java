/*
 * Shows the user's goals in a list, reading them from the local GoalsDB cache on every resume and
 * fetching them from the server through UserManager only when the cache returns null or nothing.
 * Both paths fill the shared goalList, and initArrayListAdapter then binds a newly built adapter
 * to the ListView. Each row shows an icon picked by measurement unit, the name, a favourite star
 * backed by the FAVOURITE_GOAL setting, a progress label and bar, and a status icon. Tapping a row
 * stores it in selectedItem and opens a details dialog fragment; changing a star rewrites the
 * favourite and reloads the whole list.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHProgressBar;
import com.example.clientapp.goals.NewGoalWizard;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;

import java.util.ArrayList;
import java.util.List;

public class GoalsActivity extends Activity {

	/**
	 * Backing list for the adapter. It is created once in onCreate and cleared before every
	 * reload, so rows are not duplicated.
	 */
	ArrayList<GoalStruct> goalList;
	/**
	 * Null until the first initArrayListAdapter call, which builds a new adapter on every reload.
	 */
	ArrayAdapter<GoalStruct> adapter;
	/**
	 * Goal of the last tapped row, set just before the details fragment is shown and readable
	 * through getSelectedItem.
	 */
	GoalStruct selectedItem;

	public GoalStruct getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(GoalStruct selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goals_layout);

		// Must exist before onResume, which clears it and refills it.
		goalList = new ArrayList<GoalStruct>();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing first matters because updateGoalList only appends; without it each resume would
		// add another copy of every goal.
		goalList.clear();
		updateGoalList();

	}

	private void updateGoalList()
	{
		// A non-empty cache wins: the server is asked only when the cache returns null or an empty
		// list.
		GoalsDB gdb = new GoalsDB(getApplicationContext());
		List<GoalStruct> goals = gdb.getAllGoals();
		if (goals != null && !goals.isEmpty()) {
			for (GoalStruct goal : goals) {
				this.addGoalToListView(goal);
			}
			this.initArrayListAdapter();
		} else {
			getGoals();
		}
	}
	
	
	private void initArrayListAdapter() {
		ListView lv = (ListView) findViewById(R.id.goalList);

		// Each row is inflated anew and filled from the GoalStruct at its position; the recycled
		// view passed in is ignored.
		adapter = new ArrayAdapter<GoalStruct>(this, R.layout.goal_list_item_layout, goalList) {

			public View getView(int position, View view, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.goal_list_item_layout, null);

				
				/////// IMAGE
				// set image in function of the measurement unit of the goal
				int nImageID = R.drawable.goal;

				// Units must match exactly, except weight, which accepts two capitalisations; any
				// other unit keeps the generic goal icon.
				if ("steps".equals(this.getItem(position).goal.getMeasurementUnit()))
				{
					nImageID = R.drawable.steps;
				}

				else if ("weight".equals(this.getItem(position).goal.getMeasurementUnit()) 
						|| "Weight".equals(this.getItem(position).goal.getMeasurementUnit()))
				{
					nImageID = R.drawable.weight;
				}

				else if ("sleep".equals(this.getItem(position).goal.getMeasurementUnit()))
				{
					nImageID = R.drawable.sleep;
				}

				((ImageView) view.findViewById(R.id.tvGoalImage)).setImageResource(nImageID);



				/////////// NAME
				((TextView) view.findViewById(R.id.tvGoalName)).setText(this.getItem(position).goal.getName());


				
				////////// STAR
				
				
				RatingBar rb = (RatingBar) view.findViewById(R.id.favouriteGoal);
				
				// The favourite is stored by goal name in value1, so every goal with that name
				// shows a filled star.
				Settings _Settings = new Settings(getApplicationContext());
				
				SettingsDBEntry sr = _Settings.getSettingFromKey("FAVOURITE_GOAL");
				
				if (sr != null)
				{
				
					//Is this the favourite goal name?
					if (this.getItem(position).goal.getName().equals(sr.value1))
					{
						rb.setProgress(1);
					}
				}

			
				// Each listener holds its row's goal name. On any rating change it stores that
				// name as the favourite, then clears and reloads the list so every star is redrawn
				// against the new setting.
				final class MyRatingChangeListener implements RatingBar.OnRatingBarChangeListener {

				    private String mName;
				    
				    public MyRatingChangeListener(String name) {
				        mName = name;
				    }
				    
				    @Override
				    public void onRatingChanged(RatingBar ratingBar, float rating,
				            boolean fromUser) {
				    	Settings st = new Settings(getApplicationContext());
				    	st.newSetting("FAVOURITE_GOAL", mName, "");

				    	goalList.clear();
						updateGoalList();

				    	
				    }//onRatingChanged
				    
				}

				// Attached after the initial setProgress on a freshly inflated view, so marking
				// the current favourite does not itself fire this listener.
				rb.setOnRatingBarChangeListener(new MyRatingChangeListener(this.getItem(position).goal.getName()));

				
				////////// PROGRESS
				

				float fPerc = 0;
				// Progress arrives as text. For example, "42.6" shows "42.6%" with the bar at
				// Math.round, which gives 43. Unparsable text shows "0%" with bar 0, and null
				// shows just "%" with bar 0.
				String sPerc = this.getItem(position).goal.getProgress();
				
				if (sPerc != null)
				{
					try
					{ 
						fPerc = Float.parseFloat(sPerc);
					}
					catch(NumberFormatException nfe)
					{
						sPerc = "0";
						System.out.println("Could not parse " + nfe);
					}
				}
				else
				{
					sPerc = "";
				}

				((TextView) view.findViewById(R.id.tvGoalProgress)).setText(sPerc + "%");
				
				((DGHProgressBar) view.findViewById(R.id.tvGoalProgressBar)).setProgress(Math.round(fPerc));


				/////////// STATUS
				
				ImageView ivStatus = (ImageView) view.findViewById(R.id.tvGoalStatus);
				// A status other than the three known values leaves the status image as the layout
				// defines it.
				String sStatus = this.getItem(position).goal.getStatus();
				
				if (sStatus.equals("ACTIVE"))
				{
					ivStatus.setImageResource(R.drawable.active);
				}
				
				else if (sStatus.equals("COMPLETED"))
				{
					ivStatus.setImageResource(R.drawable.completed);
				}
				
				else if (sStatus.equals("CANCELLED"))
				{
					ivStatus.setImageResource(R.drawable.cancelled);
				}
				

				return view;
			}
		};

		lv.setAdapter(adapter);


		// Registered again on every adapter rebuild, replacing the previous click listener.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// open goalDetails panel 
				GoalDetailsDialogFragment gdfrag = new GoalDetailsDialogFragment();
				selectedItem = goalList.get(position);					

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Any dialog already under the "goal_details" tag is removed in the same
				// transaction that shows the new one, so only one is attached under that tag.
				GoalDetailsDialogFragment tPrev = (GoalDetailsDialogFragment) fragmentManager.findFragmentByTag("goal_details");

				if (tPrev != null) 
				{
					fragmentTransaction.remove(tPrev);
				}

				gdfrag.show(fragmentTransaction, "goal_details");




			}
		});

	}//initArrayListAdapter


	/**
	 * Before the first initArrayListAdapter the adapter is null and only the list grows; after
	 * that, the existing adapter is told to redraw.
	 */
	private void addGoalToListView(GoalStruct goal) {
		goalList.add(goal);

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	
	
	
	
	public void getGoals()
	{
		
		// Indeterminate dialog shown before the request; the callback below dismisses it on each
		// of its outcomes.
		final ProgressDialog progress = ProgressDialog.show(this, this.getResources().getString(R.string.getting_goals) ,this.getResources().getString(R.string.please_wait), true);
		
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		UserManager um = UserManager.getInstance_2();

		final class ActualGetGoalsCallback extends GetGoalsCallback
		{
			ProgressDialog progress;
			public ActualGetGoalsCallback(ProgressDialog pd)
			{
				this.progress = pd;
			}

			@Override
			public void onGetGoalsSuccess(Goals goals) {

				// Each fetched goal is saved to GoalsDB, and the id it returns becomes the
				// struct's localID, so the next resume finds the goals in the cache and does not
				// fetch again.
				if (goals != null && goals.getGoals().size()>0)
				{
					this.progress.dismiss();
					Toast.makeText(getApplicationContext(), "Goals retrieved " + String.valueOf(goals.getGoals().size()), Toast.LENGTH_LONG).show();
					
					Log.d("TEST", "Goals list retrieved: ");
					
					GoalsDB gdb = new GoalsDB(getApplicationContext());
					GoalStruct gs;
					
					for (Goal goal: goals.getGoals())
					{
						gs = new GoalStruct();
						gs.localID = gdb.newGoal(goal);
						gs.goal = goal;
						
						addGoalToListView(gs);
						Log.d("TEST",goal.getDescription());
					}
					
					// The adapter is built only after every goal has been appended.
					initArrayListAdapter();
				}
				else
				{
					// On this branch and on both error branches no adapter is created.
					this.progress.dismiss();
					Toast.makeText(getApplicationContext(), "No goals found!", Toast.LENGTH_LONG).show();
					Log.d("TEST","Goals list empty");
				}

			}

			public void onGetGoalsError(Exception exception)
			{
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetGoalsError");
			}

			public void onGetGoalsHTTPError(HTTPException exception)
			{
				this.progress.dismiss();

				// Shows only the HTTP status code, not the server message.
				Toast.makeText(getApplicationContext(), "Error: " + String.valueOf(exception.getStatusCode()), Toast.LENGTH_LONG).show();

				Log.d("TEST", "onGetGoalsHTTPError");

			}
		}

		um.getGoals(this.getApplicationContext(), new ActualGetGoalsCallback(progress));

	}
	
	
	/**
	 * Finishes after starting the wizard, so this screen is rebuilt, and reread from the cache,
	 * only when it is launched again.
	 */
	public void addGoal(View view) 
	{
		Intent in = new Intent(this, NewGoalWizard.class);
		
		startActivity(in);
		
		finish();
	}
	
	/**
	 * Both cancel and back just close this screen.
	 */
	public void cancel(View view) 
	{
		finish();
	}
	
	public void back(View view) 
	{
		finish();
	}


}
