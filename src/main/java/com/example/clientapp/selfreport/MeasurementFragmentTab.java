/*
 * First step of the measurement wizard: a radio group chooses which measurement to record.
 * Creating the view replaces the activity's _event with a new Event, which drops any earlier
 * input. Each selection then sets the type SELF_REPORT, the label, and one attribute entry whose
 * key matches the label, whose descriptor is the default unit and whose value starts at "0". The
 * later pages read that label and the entry's unit.
 */
package com.example.clientapp.selfreport;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;

public class MeasurementFragmentTab extends Fragment implements RadioGroup.OnCheckedChangeListener{

	String mSelectedMeasurementLabel;
	String mSelectedUoM;
	
	RadioGroup radioGroup;
	
	public MeasurementFragmentTab() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.measurement_fragment_tab,
				container, false);

		radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(this);
		
		mSelectedMeasurementLabel = "";
		mSelectedUoM = "";
		
		((SelfReportingActivity)getActivity())._event = new Event();
		return rootView;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		((SelfReportingActivity)getActivity())._event.setType("SELF_REPORT");
		
		EntryValue evalue = new EntryValue();
		AttributeMap.Entry atme = new AttributeMap.Entry();
		AttributeMap am = new AttributeMap();
		
		// Default unit for each choice: none for steps, kg, bpm, and m for Height. An id outside
		// these four sets neither label nor key, but an entry with value "0" is still stored.
		switch(checkedId){
			case R.id.radio0:
				((SelfReportingActivity)getActivity())._event.setLabel("steps");
				evalue.setDescriptor("");
				atme.setKey("steps");
				break;
			case R.id.radio1:
				((SelfReportingActivity)getActivity())._event.setLabel("Weight");
				evalue.setDescriptor("kg");
				atme.setKey("Weight");
				break;
			case R.id.radio2:
				((SelfReportingActivity)getActivity())._event.setLabel("Heart Pulse");
				evalue.setDescriptor("bpm");
				atme.setKey("Heart Pulse");
				break;
			case R.id.radio3:
				((SelfReportingActivity)getActivity())._event.setLabel("Height");
				evalue.setDescriptor("m");
				atme.setKey("Height");
				break;
		}
		evalue.setValue("0");
		atme.setValue(evalue);
		// A new map is built on each change, so the event keeps exactly one entry, the one for the
		// last selection.
		am.getEntry().add(atme);
		((SelfReportingActivity)getActivity())._event.setAttributes(am);
	}
}
