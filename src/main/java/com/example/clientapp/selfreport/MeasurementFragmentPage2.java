/*
 * Second step of the measurement wizard: a seek bar lets the user pick a value for the measurement
 * chosen earlier, whose label is read from the activity's shared _event. onCreateView sets the
 * bar's range, start position and unit for each label (steps, Weight, Heart Pulse, Height), and
 * uses a stored unit setting for Weight and Height. The shown and stored value is progress plus
 * nMinValue. Each progress change redraws the text and writes the value into the first attribute
 * entry of _event, converted to that entry's unit; the end of a drag does the same write. It
 * relies on _event already holding a label and one attribute entry.
 */
package com.example.clientapp.selfreport;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.devices.Utils;

public class MeasurementFragmentPage2 extends Fragment implements SeekBar.OnSeekBarChangeListener {

	SeekBar mValueSelector;
	TextView tvSelectedValue;
	
	String mSelectedMeasurementLabel;
	String mSelectedUoM;
	
	/**
	 * Value shown at progress 0. Height divides progress + nMinValue by 100 for m or by 10 for ft;
	 * every other label uses it as is.
	 */
	int nMinValue;
	
	public MeasurementFragmentPage2() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.measurement_fragment_page_2,
				container, false);
		
		mValueSelector = (SeekBar)rootView.findViewById(R.id.sbValueSelector);
		tvSelectedValue = (TextView)rootView.findViewById(R.id.tvSRValue);

		// The listener is attached before any setProgress call below, so those calls can run
		// onProgressChanged, which reads mSelectedMeasurementLabel; that field is therefore
		// assigned before any setProgress.
		mValueSelector.setOnSeekBarChangeListener(this);
		
		Event ev = ((SelfReportingActivity)getActivity())._event;
    	mSelectedMeasurementLabel=ev.getLabel();
		
    	Settings st=new Settings(getActivity());
    	
    	int nMaxValue;
    	int nProgress;
    	
		// Only these four labels are handled. Any other label leaves the range and the text
		// untouched.
		if(ev.getLabel().equals("steps")){
			nMinValue = 0;
			mValueSelector.setEnabled(true);
			// With nMinValue 0, progress equals the step count, from 0 to 30000, starting at 5000.
			mValueSelector.setMax(30000);
			mValueSelector.setProgress(5000);
    		mSelectedUoM="";
    		
    		tvSelectedValue.setText(String.valueOf(mValueSelector.getProgress()+nMinValue)+" "+mSelectedUoM);
		} else if(ev.getLabel().equals("Weight")){
			nMinValue = 40;
			nMaxValue = 130;

			mValueSelector.setEnabled(true);

			SettingsDBEntry sdbe=st.getSettingFromKey("WEIGHT_UOM");
    		// The default start progress of 40 over a minimum of 40 shows 80 kg, and the bar spans
    		// 130 - 40 = 90 steps.
    		nProgress = 40;
			if(sdbe!=null)														//User used the app before. UOM is set
    		{
    			mSelectedUoM=sdbe.value1;																		
	    		// For any stored unit other than kg, the 40 and 130 kg bounds and the 40 kg start
	    		// are converted by Utils.convertValue into that unit and rounded to whole numbers,
	    		// so the range is expressed in the user's unit.
	    		if(mSelectedUoM.equals("kg")==false)					//User uses UOM different than initial
	    		{
	    			EntryValue minValue = new EntryValue();
	    			minValue.setValue("40");
	    			minValue.setDescriptor("kg");
	    			Utils.convertValue(minValue, sdbe.value1);
	    			double dMinValue = Double.parseDouble(minValue.getValue());
					nMinValue = (int)Math.round(dMinValue);
					
					EntryValue maxValue = new EntryValue();
					maxValue.setValue("130");
					maxValue.setDescriptor("kg");
					Utils.convertValue(maxValue, sdbe.value1);
					double dMaxValue = Double.parseDouble(maxValue.getValue());
					nMaxValue = (int)Math.round(dMaxValue);

					EntryValue progressValue = new EntryValue();
					progressValue.setValue("40");
					progressValue.setDescriptor("kg");
					Utils.convertValue(progressValue, sdbe.value1);
					double dProgressValue = Double.parseDouble(progressValue.getValue());
					nProgress = (int)Math.round(dProgressValue);
	    		}
    		}
    		else  															//User did not use app before
    		{
    			// UOM set to initial value
    			mSelectedUoM= ev.getAttributes().getEntry().get(0).getValue().getDescriptor(); 
    		}
			mValueSelector.setMax(nMaxValue-nMinValue);
	    	mValueSelector.setProgress(nProgress);
	    		
	    	tvSelectedValue.setText(String.valueOf(mValueSelector.getProgress()+nMinValue)+" "+mSelectedUoM);
		} else if(ev.getLabel().equals("Heart Pulse")){
			// Progress 0..180 over a minimum of 30 gives 30 to 210, starting at 30 + 30 = 60.
			nMinValue = 30;
			mValueSelector.setEnabled(true);
			mValueSelector.setMax(180);
			mValueSelector.setProgress(30);

	    	mSelectedUoM=ev.getAttributes().getEntry().get(0).getValue().getDescriptor();
	    	
    		tvSelectedValue.setText(String.valueOf(mValueSelector.getProgress()+nMinValue)+" "+mSelectedUoM);
		} else if(ev.getLabel().equals("Height")){
			// Height is counted in hundredths of a metre: a minimum of 150, a maximum of 220 and a
			// start progress of 20 give 1.5 to 2.2 m, starting at (20 + 150) / 100 = 1.7 m.
			nMinValue = 150;
			mValueSelector.setEnabled(true);
			nMaxValue = 220;
    		nProgress=20;
    		
	    	SettingsDBEntry sdbe=st.getSettingFromKey("HEIGHT_UOM");
	    	if(sdbe!=null)														//User used the app before. UOM is set
    		{
    			mSelectedUoM=sdbe.value1;										
	    		// Feet are counted in tenths: the metre bounds and start are converted to feet,
	    		// multiplied by 10 and rounded, and the display divides by 10 again.
	    		if(mSelectedUoM.equals("ft"))							//User uses UOM different than initial
	    		{
		    		EntryValue minValue = new EntryValue();
	    			minValue.setValue("1.5");
	    			minValue.setDescriptor("m");
	    			Utils.convertValue(minValue, sdbe.value1);
	    			double dMinValue = Double.parseDouble(minValue.getValue());
					nMinValue = (int)Math.round(dMinValue*10);
					
					EntryValue maxValue = new EntryValue();
					maxValue.setValue("2.2");
					maxValue.setDescriptor("m");
					Utils.convertValue(maxValue, sdbe.value1);
					double dMaxValue = Double.parseDouble(maxValue.getValue());
					nMaxValue = (int)Math.round(dMaxValue*10);


					EntryValue progressValue = new EntryValue();
					progressValue.setValue("0.2");
					progressValue.setDescriptor("m");
					Utils.convertValue(progressValue, sdbe.value1);
					double dProgressValue = Double.parseDouble(progressValue.getValue());
					nProgress = (int)Math.round(dProgressValue*10);
	    		}
    		}
    		else  															//User did not use app before
    		{
    			// UOM set to initial value
    			mSelectedUoM= ev.getAttributes().getEntry().get(0).getValue().getDescriptor(); 
    		}
			mValueSelector.setMax(nMaxValue-nMinValue);
			mValueSelector.setProgress(nProgress);
			
	    	// Only m and ft have a display format here; any other unit leaves the text as it is.
	    	if(mSelectedUoM.equals("m"))
    		{
    			tvSelectedValue.setText(String.valueOf((mValueSelector.getProgress()+nMinValue)/100.0)+" "+mSelectedUoM);
    		} else if (mSelectedUoM.equals("ft")){
    			tvSelectedValue.setText(String.valueOf((mValueSelector.getProgress()+nMinValue)/10.0)+" "+mSelectedUoM);
    		}
		}
		
		return rootView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Height is scaled back to metres or feet before display. Other labels show the integer
		// progress + nMinValue.
		if(mSelectedMeasurementLabel.equals("Height")){
			if(mSelectedUoM.equals("m"))
    		{
				tvSelectedValue.setText(String.valueOf((mValueSelector.getProgress()+nMinValue)/100.0)+" "+mSelectedUoM);
    		} else if (mSelectedUoM.equals("ft")){
    			tvSelectedValue.setText(String.valueOf((mValueSelector.getProgress()+nMinValue)/10.0)+" "+mSelectedUoM);
    		}
		} else {
			tvSelectedValue.setText(String.valueOf(mValueSelector.getProgress()+nMinValue)+" "+mSelectedUoM);
		}
		
		// The value is built in the unit shown to the user and is then converted to the unit of
		// the event's first entry, so a Weight picked in another unit is stored in that entry's
		// unit, kg when MeasurementFragmentTab set it.
		EntryValue ev = new EntryValue();
		ev.setValue(String.valueOf(mValueSelector.getProgress()+nMinValue));
		ev.setDescriptor(mSelectedUoM);
		
		if(mSelectedMeasurementLabel.equals("Height")){
			if(mSelectedUoM.equals("m"))
    		{
				ev.setValue(String.valueOf((mValueSelector.getProgress()+nMinValue)/100.0));
    		} else if (mSelectedUoM.equals("ft")){
    			ev.setValue(String.valueOf((mValueSelector.getProgress()+nMinValue)/10.0));
    		}
		}
		
		// Only the entry's value string is replaced; its descriptor keeps the unit the event was
		// created with.
		EntryValue converted = Utils.convertValue(ev, ((SelfReportingActivity)getActivity())._event.getAttributes().getEntry().get(0).getValue().getDescriptor());
		((SelfReportingActivity)getActivity())._event.getAttributes().getEntry().get(0).getValue().setValue(converted.getValue());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Repeats the write-back from onProgressChanged when the drag ends, with the same Height
		// scaling.
		EntryValue ev = new EntryValue();
		ev.setValue(String.valueOf(mValueSelector.getProgress()+nMinValue));
		ev.setDescriptor(mSelectedUoM);
		
		if(mSelectedMeasurementLabel.equals("Height")){
			if(mSelectedUoM.equals("m"))
    		{
				ev.setValue(String.valueOf((mValueSelector.getProgress()+nMinValue)/100.0));
    		} else if (mSelectedUoM.equals("ft")){
    			ev.setValue(String.valueOf((mValueSelector.getProgress()+nMinValue)/10.0));
    		}
		}
		
		EntryValue converted = Utils.convertValue(ev, ((SelfReportingActivity)getActivity())._event.getAttributes().getEntry().get(0).getValue().getDescriptor());
		((SelfReportingActivity)getActivity())._event.getAttributes().getEntry().get(0).getValue().setValue(converted.getValue());
	}

}
