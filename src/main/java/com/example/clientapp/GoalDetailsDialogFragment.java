/*
 * Shows one goal in a dialog with a custom title bar and lets the user delete or edit it.
 * onCreateView takes the goal from the hosting GoalsActivity, keeps it in g, fills the progress
 * bar and text fields, and wires the title-bar buttons to delete and modify. modify picks a
 * destination from the goal's measurement unit: a steps, weight or sleep wizard, or
 * AddUserGoalActivity with the goal as JSON for any other unit. delete asks for confirmation, then
 * removes the goal on the server when online, with ActualDeleteGoalCallback handling the result.
 * When offline it queues a pending DELETE and marks the goal deleted locally. Both delete paths
 * end by dismissing the dialog and starting GoalsActivity again.
 */
package com.example.clientapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.example.clientapp.dgh.DGHProgressBar;
import com.example.clientapp.goals.NewSleepGoalWizard;
import com.example.clientapp.goals.NewStepsGoalWizard;
import com.example.clientapp.goals.NewWeightGoalWizard;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.callbacks.DeleteGoalCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;

import java.util.ArrayList;
import java.util.List;

public class GoalDetailsDialogFragment extends DialogFragment {
	/**
	 * Filled in onCreateView and read later by the erase and modify listeners, so those buttons
	 * act on the goal that was shown.
	 */
	GoalStruct g;
	/**
	 * Holds the progress dialog opened in delete so that each of the three outcomes can dismiss
	 * it.
	 */
	final class ActualDeleteGoalCallback extends DeleteGoalCallback {

		ProgressDialog progress;
		
		public ActualDeleteGoalCallback(ProgressDialog pd) {
			this.progress = pd;
		}
		
		@Override
		public void onDeleteGoalSuccess() {
			Log.d("TEST","onDeleteGoalSuccess");
			// delete the previous lists
			GoalsDB gdb = new GoalsDB(getDialog().getContext());
			// Removes every locally stored goal, not only the deleted one.
			gdb.deleteAllGoals();
			// re-run this activity
			Intent in = new Intent(getDialog().getContext(), GoalsActivity.class);
			// The intent is built from the dialog's context before the dialog is dismissed.
			GoalDetailsDialogFragment.this.getDialog().dismiss();
			startActivity(in);
			this.progress.dismiss();
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.goal_deletion_success),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeleteGoalHTTPError(HTTPException exception) {
			Log.d("ACT_SECRET","onDeleteGoalHTTPError");
			this.progress.dismiss();
			// The server's error message is appended directly after the resource text, with no
			// separator added here.
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.goal_deletion_failed)+exception.getErrorMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeleteGoalError(Exception exception) {
			Log.d("ACT_SECRET","onDeleteGoalError");
			this.progress.dismiss();
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.goal_deletion_failed),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    final Dialog dialog = super.onCreateDialog(savedInstanceState);

	    // The custom-title feature has to be requested before setContentView; setFeatureInt then
	    // places custom_dialog_title in the title area.
	    dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    dialog.setContentView(R.layout.goal_details_layout);
	    dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_dialog_title);

	    // this is a hack to restyle the divider in the custom dialog
	    try {
	    	Context context = dialog.getContext();
	    	// Looks up the platform divider by name at runtime. If the id or the view is absent,
	    	// the resulting exception is caught and printed, and the dialog is returned without
	    	// restyling.
	    	int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
	    	View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
	    	divider.setBackgroundColor(Color.parseColor("#ff9600"));
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    }

	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    final View rootView = inflater.inflate(
	            R.layout.goal_details_layout, container, false);

	    // retrieve the goal we have to show
	    GoalsActivity ga = (GoalsActivity)getActivity();
	    g = ga.getSelectedItem();

	    // set the dialog title
 	    TextView title = (TextView)getDialog().getWindow().findViewById(R.id.title);
  	    title.setText(g.goal.getName());
  		getDialog().setTitle(g.goal.getName());
	    
	    // fill the ProgressBar
	    DGHProgressBar pb = (DGHProgressBar)rootView.findViewById(R.id.pbGoal);
	    if (g.goal.getProgress() != null && !"".equals(g.goal.getProgress())) {
	    	try {
	    		// The progress text is parsed and rounded, so "67.5" fills the bar to 68 while the
	    		// label still shows "67.5%". Text that cannot be parsed is caught silently, and
	    		// the bar and label keep their layout state.
	    		int progress = Math.round(Float.parseFloat(g.goal.getProgress()));
	    		pb.setProgress(progress);
	    		TextView etProgress = (TextView)rootView.findViewById(R.id.etProgressLabel);
	    		etProgress.setText(g.goal.getProgress()+"%");
	    	}
	    	catch (Exception ex) {}
	    }

	    // fill the text elements
	    TextView etDescription = (TextView)rootView.findViewById(R.id.etDescription);
	    TextView etStartDate = (TextView)rootView.findViewById(R.id.etStartDate);
	    TextView etEndDate = (TextView)rootView.findViewById(R.id.etEndDate);
	    TextView etMeasUnits = (TextView)rootView.findViewById(R.id.etMeasurementUnits);
	    TextView etInitialMeas = (TextView)rootView.findViewById(R.id.etInitialMeasurement);
	    TextView etTargetMeas= (TextView)rootView.findViewById(R.id.etTargetMeasurement);
	    TextView etImportance = (TextView)rootView.findViewById(R.id.etImportance);
	    ImageView ivStatus = (ImageView)rootView.findViewById(R.id.ivStatus);
	    TextView etFrequency = (TextView)rootView.findViewById(R.id.etFrequency);
	    
	    etDescription.setText(g.goal.getDescription());
    	// Both dates are reformatted to year-month-day for display.
    	etStartDate.setText(DateUtils.toFormat(g.goal.getStartDate(), DateUtils.getYearMonthDayFormat()));
    	etEndDate.setText(DateUtils.toFormat(g.goal.getEndDate(), DateUtils.getYearMonthDayFormat()));
	    etMeasUnits.setText(g.goal.getMeasurementUnit());
	    etInitialMeas.setText(g.goal.getInitialMeasurement());
	    etTargetMeas.setText(g.goal.getTargetMeasurement());
	    etImportance.setText(g.goal.getImportance());
		String sStatus = g.goal.getStatus();
		// The comparison is case-sensitive. Any status other than these three exact strings leaves
		// the image as laid out, and a null status throws.
		if (sStatus.equals("ACTIVE")) {
			ivStatus.setImageResource(R.drawable.active);
		}
		else if (sStatus.equals("COMPLETED")) {
			ivStatus.setImageResource(R.drawable.completed);
		}
		else if (sStatus.equals("CANCELLED")) {
			ivStatus.setImageResource(R.drawable.cancelled);
		}
	    etFrequency.setText(g.goal.getNotificationFrequency());
	    
	    // setup listeners
	    ImageButton eraseButton = (ImageButton)getDialog().getWindow().findViewById(R.id.btErase);
	    eraseButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		delete(g);
	    	}
	    });
	    ImageButton modifyButton = (ImageButton)getDialog().getWindow().findViewById(R.id.btModify);
	    modifyButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		modify(g);
	    	}
	    });
	    
	    return rootView;
	}

	public void modify(GoalStruct g) {
		// Matching ignores case, so "Steps" opens the steps wizard; the three wizard intents carry
		// no data about this goal.
		if ("steps".equals(g.goal.getMeasurementUnit().toLowerCase())) {
			// open a Steps goal wizard
			Intent in = new Intent(this.getActivity(), NewStepsGoalWizard.class);
			this.getDialog().dismiss();
			startActivity(in);
		}
		else if ("weight".equals(g.goal.getMeasurementUnit().toLowerCase())) {
			// open a Weight goal wizard
			Intent in = new Intent(this.getActivity(), NewWeightGoalWizard.class);
			this.getDialog().dismiss();
			startActivity(in);
		}
		else if ("sleep".equals(g.goal.getMeasurementUnit().toLowerCase())) {
			// open a Sleep goal wizard
			Intent in = new Intent(this.getActivity(), NewSleepGoalWizard.class);
			this.getDialog().dismiss();
			startActivity(in);
		}
		else {
			// just ask important information about the goal
			Intent in = new Intent(this.getActivity(), AddUserGoalActivity.class);
			
			// fill a JSON representation of the goal
			in.putExtra("newGoal", false);
			UserManager um = UserManager.getInstance_2();
			try {
				// If serialization throws, the exception is only printed: the dialog stays open
				// and nothing is started.
				in.putExtra("goal", um.goalToJSON(g.goal));
				// this is the unique local ID as it comes from SQLite
				in.putExtra("goal_local_id", g.localID); 
				this.getDialog().dismiss();
				startActivity(in);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void delete(final GoalStruct g) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // One listener serves both buttons of the confirmation; which tells them apart.
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:	  	
	        		// show a progress dialog
	        		final ProgressDialog progress = ProgressDialog.show(getDialog().getContext(), 
	        				getResources().getString(R.string.deleting_goal), 
	        				getResources().getString(R.string.please_wait), true);
	        		StyleUtils.progressDialogRestyling(getDialog().getContext(), progress);
	        		// Connectivity decides between an immediate server delete and a queued offline
	        		// delete.
	        		if (DGHConnectivityChangeListener.isOnline(getActivity())) {
	        			UserManager um = UserManager.getInstance_2();
	        			// The progress dialog is dismissed later by whichever callback method
	        			// runs.
	        			um.deleteGoal(getDialog().getContext(), g.goal, new ActualDeleteGoalCallback(progress));
	        		}
	        		else {
	        			PendingOperationsDB poDB = new PendingOperationsDB(getActivity());
	        			PendingOperation po = new PendingOperation();
	        			po.entity_name = "goal";
	        			// The queued operation refers to the goal by its local SQLite ID, stored
	        			// as a string.
	        			po.entity_ID = String.valueOf(g.localID);
	        			po.operation = "DELETE";
	        			List<PendingOperation> ops = new ArrayList<PendingOperation>();
	        			ops.add(po);
	        			// addPendingOperations takes a list, so the single operation is wrapped in
	        			// one.
	        			poDB.addPendingOperations(ops);        			
	        			// mark the goal eliminated on the local DB as well
	        			GoalsDB gdb = new GoalsDB(getActivity());
	        			gdb.deleteGoalOffline(g);
	        			Toast.makeText(getActivity(), getResources().getString(R.string.goal_deletion_cache),
	        					Toast.LENGTH_LONG).show();
	        			Log.d("TEST","Goal Deleted");
	        			// re-run this activity
	        			Intent in = new Intent(getDialog().getContext(), GoalsActivity.class);
	        			GoalDetailsDialogFragment.this.getDialog().dismiss();
	        			startActivity(in);
	        			// In this path the progress dialog is dismissed here, because no callback
	        			// is involved.
	        			progress.dismiss();
	        		}
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	                //No button clicked
	                break;
	            }
	        }
	    };

	    // The confirmation is built on the detail dialog's context so that it appears above that
	    // dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(getDialog().getContext());
	    builder.setMessage(R.string.deleting_goal_confirmation).setPositiveButton(R.string.yes, dialogClickListener)
	        .setNegativeButton(R.string.no, dialogClickListener).show();
	}
}
