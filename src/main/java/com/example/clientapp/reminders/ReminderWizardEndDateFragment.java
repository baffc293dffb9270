/*
 * Fourth wizard step: shows the reminder's end date on a button and lets the user change it with a
 * DateTimePickerFragment. The date is kept as an ISO 8601 string in toDate. It is written into the
 * host activity's shared reminder both when the view is built and after each pick, so moving on
 * needs no extra copying.
 */
package com.example.clientapp.reminders;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.clientapp.DateTimePickerFragment;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ReminderWizardEndDateFragment extends Fragment implements View.OnClickListener {
	View rootView;
	private Button toDateEtxt;
	/**
	 * Holds the ISO 8601 form of the end date; the same string is given to the picker and stored
	 * in the reminder.
	 */
	private String toDate;
	DateTimePickerFragment dateTimePickerFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reminder_wizard_enddate, container, false);

		
		Button 	btNext  = (Button) rootView.findViewById(R.id.btNext);
		
		btNext.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
		
				ReminderWizardEndDateFragment.this.next();
				
			}
		});
		
		toDateEtxt = (Button) rootView.findViewById(R.id.etEndDate);
		// TYPE_NULL keeps the soft keyboard from opening, so the button responds only to clicks.
		toDateEtxt.setInputType(InputType.TYPE_NULL);
		toDateEtxt.setOnClickListener(this);
		
		if(((ReminderWizardActivity) getActivity()).newReminder){
			// A new reminder defaults to the current day and time ten years ahead.
			Calendar c = Calendar.getInstance(); 
			c.add(Calendar.YEAR, 10);
			Date endDate = c.getTime();
			toDate=DateUtils.toISO8601(endDate);
			Log.d("TEST NEW REMINDER", toDate);
		
		}else{
			toDate = ((ReminderWizardActivity) getActivity()).reminder.getEndDate();
			
		}
		// The shown or default date is stored in the reminder right away, so it is kept even if
		// the picker is never opened.
		toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getDayOfWeekDayMonthYearHoursMinutesFormat()));
		((ReminderWizardActivity) getActivity()).reminder.setEndDate(toDate);
		
		return rootView;
	}
	@Override
	public void onClick(View v) {
		if(v == toDateEtxt) {
			// The picker starts from the current toDate, passed as "ActualDate". A pick is
			// formatted back to ISO 8601 and updates the label and the reminder; cancelling leaves
			// both unchanged.
			dateTimePickerFragment = new DateTimePickerFragment(getActivity(), new DateTimePickerFragment.IDateTimePickerListener() {
				
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected) {
					toDate = DateUtils.toFormat(calendarSelected.getTime(),DateUtils.getISO8601DateFormat());
					toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getDayOfWeekDayMonthYearHoursMinutesFormat()));
					((ReminderWizardActivity) getActivity()).reminder.setEndDate(toDate);
				}
				
				@Override
				public void onCancel() {
				}
			});
			Bundle bundle = new Bundle();
			bundle.putString("ActualDate", toDate);
			dateTimePickerFragment.setArguments(bundle);
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}
	}

	/**
	 * Goes to the next step
	 */
	public void next(){
		
		((ReminderWizardActivity) getActivity()).next(null);
			
	}
}
