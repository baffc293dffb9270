/*
 * Runs a five-step wizard that either creates a reminder or edits one passed in as JSON, swapping
 * step fragments into one container. The step fragments read and write the shared reminder and
 * newReminder fields directly, and call next to move on; pageIndex picks which fragment next
 * shows. When online, done sends the reminder to the server through UserManager, and the callbacks
 * clear the local reminder cache and reopen RemindersActivity on success. When offline, it writes
 * the reminder to RemindersDB and queues a pending ADD or MODIFY operation instead. The progress
 * dialog shown at the start of each save is dismissed on every outcome.
 */
package com.example.clientapp.reminders;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.clientapp.R;
import com.example.clientapp.RemindersActivity;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.ModifyReminderCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;

import java.util.ArrayList;
import java.util.List;

public class ReminderWizardActivity extends Activity {

	/**
	 * Counts the steps already shown, and next uses it to pick the following fragment. onCreate
	 * leaves it at 1 because it shows the name step itself, so the first next call shows the
	 * description step. A call made when it is 5 or more shows nothing.
	 */
	int pageIndex;
	/**
	 * Holds the reminder being built or edited. The step fragments write their fields into it
	 * directly, and done sends it.
	 */
	Reminder reminder;
	/**
	 * Decides whether done calls addReminder or modifyReminder. It also lets the fragments prefill
	 * their fields when an existing reminder is being edited.
	 */
	boolean newReminder;
	/**
	 * Holds the RemindersDB row id of the edited reminder, used only when an edit is saved
	 * offline. It is 0 if the intent carries no such extra.
	 */
	long reminder_localID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageIndex =0;
		setContentView(R.layout.reminders_wizard);

		// If the extra is missing, the wizard runs in create mode.
		newReminder = getIntent().getBooleanExtra("newReminder", true);
		if (newReminder) {
			reminder = new Reminder();
			reminder.setUrlOfContent("");
		} else {
			try {
				UserManager um = UserManager.getInstance_2();

				// If parsing throws, the stack trace is printed and reminder stays null.
				reminder = um.reminderFromJSON(this.getIntent().getStringExtra("reminder"));
				reminder_localID =this.getIntent().getLongExtra("reminder_localID", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Add the first fragment
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Shows the first step here rather than through next, which is why pageIndex is then
		// raised to 1.
		ReminderWizardNameFragment mft = new ReminderWizardNameFragment();

		ft.replace(R.id.reminder_wizard_container, mft);
		ft.commit();
		pageIndex ++;

	}
	

	public void resetWizard(){
		// After this, the next call shows the name step again.
		pageIndex =0;
	}
	/**
	 * Goes to the next step
	 */
	public void next(View view){

		FragmentManager fm = getFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		// The view argument is not read, which is why the fragments pass null. For example, with
		// pageIndex 3 this call shows the end-date fragment and sets pageIndex to 4.
		switch(pageIndex){
		case 0:
			ReminderWizardNameFragment rwnf = new ReminderWizardNameFragment();

			ft.replace(R.id.reminder_wizard_container, rwnf);
			ft.commit();

			pageIndex ++;
			break;
		case 1:
			ReminderWizardDescriptionFragment rwdf = new ReminderWizardDescriptionFragment();

			ft.replace(R.id.reminder_wizard_container, rwdf);
			ft.commit();

			pageIndex ++;
			break;
		case 2:
			ReminderWizardStartDateFragment rwsdf = new ReminderWizardStartDateFragment();

			ft.replace(R.id.reminder_wizard_container, rwsdf);
			ft.commit();

			pageIndex ++;
			break;
		case 3:
			ReminderWizardEndDateFragment rwedf = new ReminderWizardEndDateFragment();

			ft.replace(R.id.reminder_wizard_container, rwedf);
			ft.commit();

			pageIndex ++;
			break;
		case 4:
			ReminderWizardFrequencyFragment rwff = new ReminderWizardFrequencyFragment();

			ft.replace(R.id.reminder_wizard_container, rwff);
			ft.commit();

			pageIndex ++;
			break;
		}
	}

	public void done(View view){
		// Picks the save path from the mode that onCreate read from the intent.
		if(newReminder){
			addReminder(view);
		}else{
			modifyReminder(view);
		}
	}
	
	public void addReminder(View view){

		ProgressDialog progress = ProgressDialog.show(this,this.getResources().getString(R.string.adding_reminder),this.getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(this.getApplicationContext(), progress);
		
		Reminders reminders = new Reminders();
		// addReminders takes a batch, so the single reminder is wrapped in a one-element
		// Reminders.
		reminders.getReminders().add(reminder);
		
		// The online path is asynchronous: the dialog stays up until ActualAddReminderCallback
		// dismisses it.
		if(DGHConnectivityChangeListener.isOnline(getApplicationContext())){
			UserManager um = UserManager.getInstance_2();
			um.addReminders(getApplicationContext(), reminders, new ActualAddReminderCallback(progress));
		}else{
			RemindersDB rdb = new RemindersDB(getApplicationContext());
			// The local row id returned here becomes the pending operation's entity_ID, which lets
			// the queued ADD refer back to this cached row.
			long entity_ID = rdb.newReminder(reminder);

			PendingOperationsDB poDB = new PendingOperationsDB(this);

			PendingOperation po = new PendingOperation();

			po.entity_name = "reminder";
			po.entity_ID = String.valueOf(entity_ID);
			po.operation = "ADD";

			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);

			poDB.addPendingOperations(ops);

			Toast.makeText(this, this.getResources().getString(R.string.reminder_modify_cache), Toast.LENGTH_LONG).show();
			Log.d("TEST","Reminder Added");
			// The activity finishes first and then reopens the reminder list; the dialog is
			// dismissed last.
			finish();

			Intent in = new Intent(this,RemindersActivity.class);
			startActivity(in);
			progress.dismiss();
		}
	}
	
	public void modifyReminder(View view){
		
		ProgressDialog progress = ProgressDialog.show(this,this.getResources().getString(R.string.modifying_reminder),this.getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(this.getApplicationContext(), progress);
		
		if(DGHConnectivityChangeListener.isOnline(getApplicationContext())){
			UserManager um = UserManager.getInstance_2();
			um.modifyReminder(getApplicationContext(), reminder, new ActualModifyReminderCallback(progress));
		}else{

			// Offline edits queue a MODIFY that points at reminder_localID and then overwrite that
			// cached row with the edited reminder.
			PendingOperationsDB poDB = new PendingOperationsDB(this);

			PendingOperation po = new PendingOperation();

			po.entity_name = "reminder";
			po.entity_ID =String.valueOf( reminder_localID);
			po.operation = "MODIFY";

			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);

			poDB.addPendingOperations(ops);

			ReminderStruct rs = new ReminderStruct();
			rs.localID=reminder_localID;
			rs.rm = reminder;

			RemindersDB rdb = new RemindersDB(getApplicationContext());
			rdb.updateReminder(rs);

			Toast.makeText(this, this.getResources().getString(R.string.reminder_modify_cache), Toast.LENGTH_LONG).show();
			Log.d("TEST","Reminder Updated");
			finish();

			Intent in = new Intent(this,RemindersActivity.class);
			startActivity(in);
			progress.dismiss();
		}
	}
	
	/**
	 * Receives the server's answer to modifyReminder and owns the dialog shown before the request.
	 */
	final class ActualModifyReminderCallback extends ModifyReminderCallback
	{
		ProgressDialog progress;
		public ActualModifyReminderCallback( ProgressDialog pd) {
			progress=pd;
		}
		@Override
		public void onModifyReminderSuccess()
		{
			Log.d("TEST","onModifyReminderSuccess");

			RemindersDB rdb = new RemindersDB(getApplicationContext());
			// Once the server accepts the change, the whole local reminder cache is cleared. The
			// list is then reopened with UPDATE_REMINDER set to true.
			rdb.deleteAllReminders();
			finish();

			Intent in = new Intent(ReminderWizardActivity.this,RemindersActivity.class);
			in.putExtra("UPDATE_REMINDER", true);
			startActivity(in);
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Reminder Succesfully Modified!", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onModifyReminderHTTPError(HTTPException exception)
		{
			Log.d("ACT_SECRET", "onModifyReminderHTTPError");
			// On failure, only the dialog is closed and the activity stays open, so done can be
			// pressed again with the same reminder.
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Reminder Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onModifyReminderError(Exception exception)
		{
			Log.d("ACT_SECRET", "onModifyGoalError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Reminder Failed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles the answer to addReminders the same way the modify callback does: clear the cache
	 * and reopen the list on success, or stay open on error.
	 */
	public class ActualAddReminderCallback extends AddReminderCallback
	{
		ProgressDialog progress;
		public ActualAddReminderCallback( ProgressDialog pd) {
			progress=pd;

		}
		@Override
		public void onAddReminderSuccess() {
			Log.d("TEST","onAddMeasurableReminderSuccess");
			RemindersDB rdb = new RemindersDB(getApplicationContext());
			rdb.deleteAllReminders();
			progress.dismiss();
			finish();

			Intent in = new Intent(ReminderWizardActivity.this,RemindersActivity.class);
			in.putExtra("UPDATE_REMINDER", true);
			startActivity(in);
			Toast.makeText(getApplicationContext(), "Reminder Succesfully Added!", Toast.LENGTH_SHORT).show();


		}

		@Override
		public void onAddReminderHTTPError(HTTPException exception) {
			Log.d("ACT_SECRET", "onAddMeasurableReminderHTTPError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Reminder Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onAddReminderError(Exception exception) {
			Log.d("ACT_SECRET", "onAddMeasurableReminderError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Reminder Failed.", Toast.LENGTH_SHORT).show();
		}

	}
}
