/*
 * Builds an AlertDialog around a date picker and a 24-hour time picker, set from the "ActualDate"
 * argument or else from the current time. OK hands the listener a Calendar that holds only the
 * picked fields, and Cancel calls onCancel. hideTimePicker has to be called before the dialog is
 * created, because onCreateDialog and the OK handler both read the flag.
 */
package com.example.clientapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valtazo.RESTLayer.DateUtils;

import java.util.Calendar;

/**
 * Dialog with a date and a time picker. The "ActualDate" argument (ISO 8601) presets the pickers;
 * hideTimePicker() leaves only the date.
 */
public class DateTimePickerFragment extends DialogFragment {

	/**
	 * onSet receives the fragment's dialog and the picked moment; onCancel takes no arguments.
	 */
	public interface IDateTimePickerListener {
		void onSet(Dialog dialog, Calendar calendarSelected);
		void onCancel();
	}

	private IDateTimePickerListener listener;
	private boolean timePickerHidden = false;

	/**
	 * With this constructor listener stays null, so both buttons only close the dialog.
	 */
	public DateTimePickerFragment() {
	}

	/**
	 * ctx is not used; only the listener is stored.
	 */
	public DateTimePickerFragment(Context ctx, IDateTimePickerListener listener) {
		this.listener = listener;
	}

	public void hideTimePicker() {
		timePickerHidden = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rootView = inflater.inflate(R.layout.date_time_picker_fragment, null);
		final DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.DatePicker);
		final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.TimePicker);

		// Starts at now, and a missing or unparsable ActualDate leaves it there because the
		// exception is swallowed.
		Calendar actual = Calendar.getInstance();
		if (getArguments() != null && getArguments().getString("ActualDate") != null) {
			try {
				actual.setTime(DateUtils.toDate(getArguments().getString("ActualDate")));
			} catch (Exception e) {
				// Not a date: the pickers start from now.
			}
		}
		// Calendar.MONTH is zero-based, the same as DatePicker expects, so it is passed on
		// unchanged.
		datePicker.updateDate(actual.get(Calendar.YEAR), actual.get(Calendar.MONTH), actual.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(actual.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(actual.get(Calendar.MINUTE));
		if (timePickerHidden)
			timePicker.setVisibility(View.GONE);

		return new AlertDialog.Builder(getActivity())
				.setView(rootView)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Calendar selected = Calendar.getInstance();
						// clear() zeroes every field first, so seconds and milliseconds are 0, and
						// with the time hidden the result is the picked day at 00:00:00.000.
						selected.clear();
						if (timePickerHidden)
							selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						else
							selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
									timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						if (listener != null)
							listener.onSet(getDialog(), selected);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (listener != null)
							listener.onCancel();
					}
				})
				.create();
	}
}
