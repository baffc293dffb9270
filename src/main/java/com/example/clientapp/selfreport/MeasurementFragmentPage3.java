/*
 * Third wizard step: picks the date and time of the measurement and writes it as both the start
 * and the end time of the shared _event. Both times are set to the current moment when the view is
 * created, so the event has a time even if the picker is never opened. The button shows the time
 * as year-month-day hours:minutes, while _event receives the ISO 8601 string.
 */
package com.example.clientapp.selfreport;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.clientapp.DateTimePickerFragment;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class MeasurementFragmentPage3 extends Fragment {

	private String measurementDate;
	private Button dateEtxt; 
	DateTimePickerFragment dateTimePickerFragment;

	public MeasurementFragmentPage3(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.measurement_fragment_page_3, container, false);
		
		dateEtxt = (Button)rootView.findViewById(R.id.btDate);
		dateEtxt.setInputType(InputType.TYPE_NULL);  // we don't want to display a soft keyboard when an edit text gets focus

		//initialize start and end time with today
	    Calendar c = Calendar.getInstance(); 
	    Date measDate = c.getTime();
	    measurementDate = DateUtils.toISO8601(measDate);
	    
	    dateEtxt.setText(DateUtils.toFormat(measDate,DateUtils.getYearMonthDayHoursMinutesFormat()));
	    
	    ((SelfReportingActivity)getActivity())._event.setStartTime(measurementDate);
		((SelfReportingActivity)getActivity())._event.setEndTime(measurementDate);
		
		dateEtxt.setOnClickListener(new View.OnClickListener() {  
		
			@Override
			public void onClick(View v) {
				openDatePicker();
			}
		});
				
		return rootView;
	}
	
	/**
	 * Opens a DateTimePickerFragment. onSet formats the chosen Calendar as ISO 8601, redraws the
	 * button from that string and updates both event times; onCancel keeps the previous values.
	 */
	public void openDatePicker(){
		dateTimePickerFragment = new DateTimePickerFragment(getActivity(), new DateTimePickerFragment.IDateTimePickerListener() {
			@Override
			public void onSet(Dialog dialog, Calendar calendarSelected) 
			{					
				measurementDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
				dateEtxt.setText(DateUtils.toFormat(measurementDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				((SelfReportingActivity)getActivity())._event.setStartTime(measurementDate);
				((SelfReportingActivity)getActivity())._event.setEndTime(measurementDate);
			}
			@Override
			public void onCancel() 
			{ }
		 });
		
		dateTimePickerFragment.show(getFragmentManager(),"picker");
	}

}
