/*
 * Shows the reminder currently selected in the hosting RemindersActivity and lets the user open
 * its content URL, edit it in ReminderWizardActivity, or delete it. onCreateDialog installs the
 * custom title layout, and onCreateView then looks up the title and the erase and modify buttons
 * in that dialog window, so the title layout must be in place before onCreateView runs. The field
 * r is filled in onCreateView and shared by the button handlers and the frequency display.
 * Deleting asks for confirmation first. When online, the delete goes to the server through
 * UserManager and ActualDeleteReminderCallback finishes the work; when offline, a pending DELETE
 * is queued and the reminder is removed locally.
 */
package com.example.clientapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.example.clientapp.reminders.ReminderWizardActivity;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.callbacks.DeleteReminderCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReminderDetailsDialogFragment extends DialogFragment 
{
	/**
	 * Set in onCreateView from the host activity's selection and read by every handler and by
	 * setFrequencySpinner, so onCreateView must run before any of them.
	 */
	ReminderStruct r;

	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
	
		// Android requires window features to be requested before content is set, so this call has
		// to precede setContentView.
		dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(R.layout.reminder_details_layout);
		// This title layout holds the title TextView and the erase and modify buttons that
		// onCreateView looks up in the dialog window rather than in rootView.
		dialog.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_dialog_title );
  
		try
		{
			// Looks the platform's title divider up by name; if it is absent, getIdentifier
			// returns 0, the lookup yields null, and the exception is caught below, leaving the
			// default colour.
			int titleDividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
			titleDivider.setBackgroundColor(Color.parseColor("#ff9600"));			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return dialog;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		final View rootView = inflater.inflate(R.layout.reminder_details_layout, container, false);
		
		// The hosting activity must be a RemindersActivity, or this cast throws.
		r = ((RemindersActivity)getActivity()).getSelectedItem();
		
		TextView title = (TextView)getDialog().getWindow().findViewById(R.id.title);
		title.setText(r.rm.getText());
		getDialog().setTitle(r.rm.getText());
		
		final TextView etDescription = (TextView)rootView.findViewById(R.id.etDescription);
		final TextView etStartDate = (TextView)rootView.findViewById(R.id.etStartDate);
		final TextView etEndDate = (TextView)rootView.findViewById(R.id.etEndDate);
		TextView etURL = (TextView)rootView.findViewById(R.id.etURLofContent);
		
		etDescription.setText(r.rm.getDescription());
		etStartDate.setText(DateUtils.toFormat(r.rm.getStartDate(), DateUtils.getYearMonthDayHoursMinutesFormat()));
		etEndDate.setText(DateUtils.toFormat(r.rm.getEndDate(), DateUtils.getYearMonthDayHoursMinutesFormat()));
		// The underline spans the whole URL; an empty URL gives a zero-length span and shows
		// nothing.
		SpannableString content = new SpannableString(r.rm.getUrlOfContent());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		etURL.setText(content);
		etURL.setTextColor(getResources().getColor(R.color.apptheme_color));
		
		setFrequencySpinner(rootView);
		
		ImageButton eraseButton = (ImageButton)getDialog().getWindow().findViewById(R.id.btErase);
		eraseButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				delete(r);
			}
		});
		
		ImageButton modifyButton = (ImageButton)getDialog().getWindow().findViewById(R.id.btModify);
		modifyButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				modify(r);
			}
		});
		
		etURL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				open();
			}
		});
		
    	return rootView;
    }
	
	public void open()
	{
		// Reads the URL back from the displayed view rather than from r.
		TextView etURL = (TextView)getDialog().findViewById(R.id.etURLofContent);
		String url = etURL.getText().toString();
		
		if(url.equals(""))
			return;
		if(!(url.startsWith("http://")||url.startsWith("https://")))
			url = "http://" + url;
		if(URLUtil.isValidUrl(url))
		{
			try
			{
				Intent in = new Intent(getActivity(), WebViewContentActivity.class);
				in.putExtra("url", url);
				
				// The dialog is dismissed before the web view activity starts.
				getDialog().dismiss();
				startActivity(in);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
	}
	
	public void modify(ReminderStruct r)
	{
		Intent in = new Intent(getActivity(),ReminderWizardActivity.class);
		// The reminder travels as JSON together with its local database ID.
		in.putExtra("newReminder", false);
		UserManager um = UserManager.getInstance_2();
		
		try
		{
			// If serialising throws, the dialog stays open and the host activity is not finished,
			// because every step after it is skipped.
			in.putExtra("reminder", um.reminderToJSON(r.rm));
			in.putExtra("reminder_localID", r.localID);
			getDialog().dismiss();
			// Finishes the host list screen before starting the wizard.
			getActivity().finish();
			startActivity(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void delete(final ReminderStruct r)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		        switch (which)
		        {
		        case DialogInterface.BUTTON_POSITIVE:
		        	// The progress dialog is shown for both branches; the online branch passes it
		        	// to the callback, which dismisses it, and the offline branch dismisses it
		        	// itself.
		        	ProgressDialog progress = ProgressDialog.show(getDialog().getContext(), getResources().getString(R.string.deleting_reminder), getResources().getString(R.string.please_wait), true);
					StyleUtils.progressDialogRestyling(getDialog().getContext(), progress);
					
					if(DGHConnectivityChangeListener.isOnline(getActivity()))
					{
						UserManager um = UserManager.getInstance_2();
				    	um.deleteReminder(getDialog().getContext(), r.rm, new ActualDeleteReminderCallback(progress));
					}
					else
					{
						PendingOperationsDB poDB = new PendingOperationsDB(getActivity());
						PendingOperation po = new PendingOperation();
						po.entity_name = "reminder";
						// The queued operation names the reminder by its local database ID, not by
						// its server ID.
						po.entity_ID = String.valueOf(r.localID);
						po.operation = "DELETE";
						List<PendingOperation> ops = new ArrayList<PendingOperation>();
						ops.add(po);
						poDB.addPendingOperations(ops);
						
						RemindersDB rdb = new RemindersDB(getActivity());
						// Removing it locally right away lets the restarted list reflect the
						// deletion before the queued operation runs.
						rdb.deleteReminderOffline(r);
						
						Toast.makeText(getActivity(), getResources().getString(R.string.reminder_deletion_cache), Toast.LENGTH_LONG).show();
						Log.d("TEST", "Reminder Deleted");
						// The intent is built from the dialog's context before the dialog is
						// dismissed, and the list activity is finished and started again to reload
						// it.
						Intent in = new Intent(getDialog().getContext(), RemindersActivity.class);
						getDialog().dismiss();
						getActivity().finish();
						startActivity(in);
						progress.dismiss();
					}
					
		            break;

		        // Choosing "no" only closes the confirmation dialog.
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getDialog().getContext());
		// One listener serves both buttons and branches on which.
		builder.setMessage(R.string.deleting_reminder_confirmation).setPositiveButton(R.string.yes, dialogClickListener)
			.setNegativeButton(R.string.no, dialogClickListener).show();
	}
	
	private void setFrequencySpinner(View rootView)
	{
		ArrayAdapter<CharSequence> frequencies_adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.reminder_frequencies, R.layout.iplus_spinner);
		frequencies_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		final TextView tvFrequency = (TextView)rootView.findViewById(R.id.tvFrequency);
		String remFrequency = r.rm.getFrequency();
		String selectedItem;
		
		
		
		// There are three cases. A value found in the predefined frequency array is shown as plain
		// text. A value not starting with "EVERY_" is read as a set of day names, which reveals
		// the day rows. Any other value is an interval and reveals the recurrent panel.
		if(Arrays.asList(getResources().getStringArray(R.array.reminder_frequencies)).contains(remFrequency))
		{
			selectedItem = remFrequency;
			tvFrequency.setText(selectedItem);
		}
		else 
			if(!remFrequency.startsWith("EVERY_"))
		{
			tvFrequency.setVisibility(View.GONE);
			
			rootView.findViewById(R.id.ll4Days).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll3Days).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.recurrent).setVisibility(View.GONE);
			
			String customElement = getResources().getString(R.string.custom_element);
			
			
			CheckBox cbSunday = (CheckBox)rootView.findViewById(R.id.cbSunday);
			CheckBox cbMonday = (CheckBox)rootView.findViewById(R.id.cbMonday);
			CheckBox cbTuesday = (CheckBox)rootView.findViewById(R.id.cbTuesday);
			CheckBox cbWednesday = (CheckBox)rootView.findViewById(R.id.cbWednesday);
			CheckBox cbThursday = (CheckBox)rootView.findViewById(R.id.cbThursday);
			CheckBox cbFriday = (CheckBox)rootView.findViewById(R.id.cbFriday);
			CheckBox cbSaturday = (CheckBox)rootView.findViewById(R.id.cbSaturday);
			
			// This is a substring test, so a value holding both the Monday and Friday strings
			// checks both boxes.
			if(remFrequency.contains(getResources().getString(R.string.sunday)))
				cbSunday.setChecked(true);
			if(remFrequency.contains(getResources().getString(R.string.monday)))
				cbMonday.setChecked(true);
			if(remFrequency.contains(getResources().getString(R.string.tuesday)))
				cbTuesday.setChecked(true);
			if(remFrequency.contains(getResources().getString(R.string.wednesday)))
				cbWednesday.setChecked(true);
			if(remFrequency.contains(getResources().getString(R.string.thursday)))
				cbThursday.setChecked(true);
			if(remFrequency.contains(getResources().getString(R.string.friday)))
				cbFriday.setChecked(true);
			if(remFrequency.contains(getResources().getString(R.string.saturday)))
				cbSaturday.setChecked(true);
		} 
		else if (remFrequency.startsWith("EVERY_"))
		{
			tvFrequency.setVisibility(View.GONE);
			
			rootView.findViewById(R.id.ll4Days).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll3Days).setVisibility(View.GONE);
			rootView.findViewById(R.id.recurrent).setVisibility(View.VISIBLE);
			
			String recurrentElement = getResources().getString(R.string.recurrent_element);
			
			// For example, "EVERY_15_MINUTES" checks the minutes button and shows 15 in etEvery. A
			// suffix other than the three leaves no unit checked, and a value of just "EVERY_" gives
			// an empty count.
			if(remFrequency.endsWith("_MINUTES"))
				((RadioButton)rootView.findViewById(R.id.rbMinutes)).setChecked(true);
			else if(remFrequency.endsWith("_HOURS"))
				((RadioButton)rootView.findViewById(R.id.rbHours)).setChecked(true);
			else if(remFrequency.endsWith("_DAYS"))
				((RadioButton)rootView.findViewById(R.id.rbDays)).setChecked(true);
			
			((TextView)rootView.findViewById(R.id.etEvery)).setText(remFrequency.split("_", -1)[1]);
		}
	}
  
	/**
	 * Handles the result of the online delete and holds the progress dialog so that each outcome
	 * can dismiss it.
	 */
	final class ActualDeleteReminderCallback extends DeleteReminderCallback 
	{
		ProgressDialog progress;
		
		public ActualDeleteReminderCallback(ProgressDialog pd)
		{
			progress = pd;
		}
		
		@Override
		public void onDeleteReminderSuccess() 
		{
			Log.d("TEST", "onDeleteReminderSuccess");
			RemindersDB rdb = new RemindersDB(getDialog().getContext());
			// On success every locally cached reminder is cleared, not only the deleted one,
			// before the list activity is restarted.
			rdb.deleteAllReminders();
			
			Intent in = new Intent(getDialog().getContext(), RemindersActivity.class);
			// Restarts RemindersActivity with UPDATE_REMINDER set to true.
			in.putExtra("UPDATE_REMINDER", true);
			getDialog().dismiss();
			getActivity().finish();
			startActivity(in);
			progress.dismiss();
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.reminder_deleted), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeleteReminderHTTPError(HTTPException exception) 
		{ 
			Log.d("ACT_SECRET", "onDeleteReminderHTTPError");
			progress.dismiss();
			// The server's error message is appended directly after the localised failure prefix.
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.failed_to_remove_reminder) + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeleteReminderError(Exception exception) 
		{
			Log.d("ACT_SECRET", "onDeleteGoalError");
			progress.dismiss();
			// Unlike the HTTP case, this toast carries no detail from the exception.
			Toast.makeText(getDialog().getContext(), getResources().getString(R.string.failed_to_remove_reminder), Toast.LENGTH_SHORT).show();
		}
	}
}
