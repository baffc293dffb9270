/*
 * Final step of recording a workout: the user picks a repetition count from 0 to 100 and a start
 * and end date-time, and these are then written into the hosting SelfReportingActivity's event
 * before the activity is asked to save. Both times start at the current moment. Focusing a date
 * field opens a DateTimePickerFragment, whose choice updates the stored ISO 8601 string and the
 * field's shorter display text. The event's times are not touched again until Save, which copies
 * the latest strings, builds a one-entry attribute map and calls save_question.
 */
package com.example.clientapp.selfreport;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.example.clientapp.DateTimePickerFragment;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class WorkoutFragmentPage3 extends Fragment 
implements View.OnClickListener, View.OnFocusChangeListener {

	private Button btSave;
	private EditText fromDateEtxt;
	private EditText toDateEtxt;
	/**
	 * Kept in ISO 8601 form for the event, while the matching EditText shows the same instant in
	 * year-month-day-hours-minutes form.
	 */
	private String fromDate;
	private String toDate;
	private DateTimePickerFragment dateTimePickerFragment;
	private NumberPicker np; 

	public WorkoutFragmentPage3() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.workout_fragment_page_3, container, false);

		btSave = (Button)rootView.findViewById(R.id.buttonSave);
		btSave.setOnClickListener(this);

		np = (NumberPicker)rootView.findViewById(R.id.npWoRepetitions);
		np.setMaxValue(100);
		np.setMinValue(0);
		// The boolean result is ignored; if the reflective lookup fails, the picker keeps its
		// default text color.
		setNumberPickerTextColor(np, getResources().getColor(android.R.color.white));

		fromDateEtxt = (EditText)rootView.findViewById(R.id.etStartDate);
		toDateEtxt = (EditText)rootView.findViewById(R.id.etEndDate);
		// TYPE_NULL keeps the soft keyboard from opening, so the fields can only be changed
		// through the picker opened on focus.
		fromDateEtxt.setInputType(InputType.TYPE_NULL);
		toDateEtxt.setInputType(InputType.TYPE_NULL);
		fromDateEtxt.setOnFocusChangeListener(this);
		toDateEtxt.setOnFocusChangeListener(this);

		//Get date  and time and parse them
		Calendar c = Calendar.getInstance();
		Date measDate = c.getTime();
		// Both strings come from the same instant, so start and end are equal until the user
		// changes one.
		fromDate = DateUtils.toFormat(measDate,DateUtils.getISO8601DateFormat());
		toDate = DateUtils.toFormat(measDate,DateUtils.getISO8601DateFormat());

		fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
		toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));

		//Set current event date ant time
		((SelfReportingActivity) getActivity())._event.setStartTime(fromDate);
		((SelfReportingActivity) getActivity())._event.setEndTime(toDate);

		return rootView;
	}

	/**
	 * Times are copied again here because picker choices only update the fields' strings, not the
	 * event.
	 */
	@Override
	public void onClick(View v) {
		((SelfReportingActivity) getActivity())._event.setStartTime(fromDate);
		((SelfReportingActivity) getActivity())._event.setEndTime(toDate);

		EntryValue evalue = new EntryValue();
		AttributeMap.Entry atme = new AttributeMap.Entry();
		AttributeMap am = new AttributeMap();

		// The repetition count becomes a decimal string (12 becomes "12"). It is keyed by the
		// event label, which WorkoutFragmentPage2 sets to the chosen workout's name, and its
		// descriptor is left empty.
		evalue.setValue(String.valueOf(np.getValue()));

		evalue.setDescriptor("");
		atme.setKey(((SelfReportingActivity) getActivity())._event.getLabel());
		atme.setValue(evalue);
		am.getEntry().add(atme);
		((SelfReportingActivity) getActivity())._event.setAttributes(am);

		((SelfReportingActivity) getActivity()).save_question(null);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only when a field gains focus; losing focus does nothing. Cancelling the picker
		// keeps the previous value.
		if (v == fromDateEtxt && hasFocus) {
			dateTimePickerFragment = new DateTimePickerFragment(getActivity(), new DateTimePickerFragment.IDateTimePickerListener(){
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected) {
					fromDate=DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
					fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}

				@Override
				public void onCancel() {
				}

			});
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		} else if(v == toDateEtxt && hasFocus){
			dateTimePickerFragment = new DateTimePickerFragment(getActivity(), new DateTimePickerFragment.IDateTimePickerListener(){
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected) {
					toDate=DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
					toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}

				@Override
				public void onCancel() {
				}

			});
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}
	}

	/**
	 * Recolors both the selector wheel's private Paint, read through reflection from the field
	 * mSelectorWheelPaint, and the picker's inner EditText. It returns true at the first EditText
	 * child whose recolor succeeds. A reflection failure is logged and the loop moves on to later
	 * children; false means no child was recolored.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
		final int count = numberPicker.getChildCount();
		for(int i = 0; i < count; i++){
			View child = numberPicker.getChildAt(i);
			if(child instanceof EditText){
				try{
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText)child).setTextColor(color);
					// Forces a redraw so the wheel picks up the new paint color.
					numberPicker.invalidate();
					return true;
				}
				catch(NoSuchFieldException e){
					Log.w("setNumberPickerTextColor", e);
				}
				catch(IllegalAccessException e){
					Log.w("setNumberPickerTextColor", e);
				}
				catch(IllegalArgumentException e){
					Log.w("setNumberPickerTextColor", e);
				}
			}
		}
		return false;
	}
}
