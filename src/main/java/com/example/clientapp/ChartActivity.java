/*
 * Plots a time series of one chosen measurement on a line chart. Choosing an item in the spinner
 * stores its text in mSelected and goes through drawChart, which checks for an active network and
 * either runs chart() or shows an error dialog. chart() shows a progress dialog and asks
 * UserManager for events whose label matches the selection. The nested callback sorts the events
 * by start time, turns each matching attribute into a point, may append today's stored value from
 * EventsDB, and redraws the chart. mHPDataSet and mxVals are rebuilt on every chart() call and are
 * filled by the callback when the response arrives.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.LimitLine;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.devices.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChartActivity extends Activity implements AdapterView.OnItemSelectedListener{
	
	LineChart mLineChart;
	/**
	 * chart() reuses mHPDataSet for whichever measurement is selected; mWeightDataSet is only
	 * filled by loadData.
	 */
	LineDataSet mHPDataSet, mWeightDataSet;
	/**
	 * X-axis labels; the label at index n belongs to the entry whose x index is n.
	 */
	ArrayList<String> mxVals;
	Spinner mSelectedValue;
	/**
	 * Measurement name used three ways: as the series label, as the example event's label and as
	 * the attribute key to match. It starts as Heart Pulse and is replaced on each spinner
	 * selection.
	 */
	String mSelected="Heart Pulse";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_chart);
        
        mLineChart = (LineChart) findViewById(R.id.chart);
        mSelectedValue = (Spinner) findViewById(R.id.measure_spinner);
        
        // The spinner's choices come from the all_measurements array resource, and this activity
        // receives its selection events.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.all_measurements, R.layout.spinner_item);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSelectedValue.setAdapter(adapter);
        mSelectedValue.setOnItemSelectedListener(this);
        mLineChart.setBackgroundColor(Color.BLACK);
        mLineChart.getYLabels().setTextColor(Color.WHITE);
        
        
        
    }
	
	
	/**
	 * Builds a fixed two-series chart with eight placeholder x labels and two sample points per
	 * series, then makes the same connectivity check as drawChart.
	 */
	public void loadData() {
		
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		ArrayList<Entry> valsComp2 = new ArrayList<Entry>();
		

		mHPDataSet = new LineDataSet(valsComp1, "Heart Pulse");
		mWeightDataSet = new LineDataSet(valsComp2, "Weight");

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(mHPDataSet); // add the datasets
		dataSets.add(mWeightDataSet);
		

		mxVals = new ArrayList<String>();
		mxVals.add("1.Q");
		mxVals.add("2.Q");
		mxVals.add("3.Q");
		mxVals.add("4.Q");
		mxVals.add("5.Q");
		mxVals.add("6.Q");
		mxVals.add("7.Q");
		mxVals.add("8.Q");
		
		LineData data = new LineData(mxVals, dataSets);
		
		mLineChart.setData(data);

		// Entry takes (value, x index), so these place 0.3 and 0.5 under labels 1.Q and 2.Q.
		Entry c1e1 = new Entry(0.3f, 0); 
		Entry c1e2 = new Entry(0.5f, 1);
		mHPDataSet.addEntry(c1e1);
		mHPDataSet.addEntry(c1e2); 
		
		Entry c2e1 = new Entry(0.1f, 0);
		Entry c2e2 = new Entry(0.2f, 1);
		
		mWeightDataSet.addEntry(c2e1);
		mWeightDataSet.addEntry(c2e2);
		mLineChart.invalidate();
		if(connected()){
			chart();
		}
		else{
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage("Internet Connection  Required");
		    builder1.setCancelable(true);
            builder1.setTitle("Error");
		    builder1.setPositiveButton(
		            "OK",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                     dialog.cancel();
		                }
		            });

		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		    
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected; a null NetworkInfo (no
	 * active network) gives false.
	 */
	protected boolean connected() {
	    ConnectivityManager connMgr = (ConnectivityManager) 
	            getSystemService(Activity.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Offline, this only shows a cancelable dialog and leaves the chart as it is.
	 */
	public void drawChart(View view) {
		if(connected()){
			chart();
		}
		else{
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage("Internet Connection  Required");
		    builder1.setCancelable(true);
            builder1.setTitle("Error");
		    builder1.setPositiveButton(
		            "OK",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                     dialog.cancel();
		                }
		            });

		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		    
		}
	}
	
	/**
	 * Starts an asynchronous load; the chart is only redrawn inside ActualGetEventsCallback once
	 * the request completes.
	 */
	public void chart() {
		
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		ArrayList<Entry> valsComp2 = new ArrayList<Entry>();
		

		// A fresh series and label list replace the previous ones. The callback adds to these same
		// objects, so they must exist before the request is sent.
		mHPDataSet = new LineDataSet(valsComp1, mSelected);
		mHPDataSet.setLineWidth(5f);
		mxVals = new ArrayList<String>();

		
		//SHOW LOADING
		final ProgressDialog progress = ProgressDialog.show(ChartActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true);
        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
		
		
		
		//EVENT EXAMPLE
		Event example = new Event();
		example.setLabel(mSelected);
		
		UserManager um = UserManager.getInstance_2();
        
        
         
         
         
         // Keeps the progress dialog so that each of the three outcomes can dismiss it.
         final class ActualGetEventsCallback extends GetEventsCallback {
			
			ProgressDialog progress;
			public ActualGetEventsCallback(ProgressDialog pd){
				this.progress = pd;
			}
			
			@Override
			public void onGetEventsSuccess(Events evts) {
				
				// Both bounds start at 0, so the computed Y range always includes zero; with
				// values 60 and 80, minY stays 0 and maxY becomes 80.
				Float minY=0f;
				Float maxY=0f;

				// A null or empty result clears the chart instead of drawing it.
				if(evts != null && evts.getEvents().size() > 0){
					int i=0;
					
					ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
					dataSets.add(mHPDataSet); 
					
					/* SORT EVENTS ON START TIME */
					  List<Event> evList = evts.getEvents();
					  // Orders events by start time in whole seconds; if either time fails to
					  // parse, the pair compares as equal (0).
					  Collections.sort(evList, new Comparator<Event>() {
						    @Override
						    public int compare(Event lhs, Event rhs) {
						    	try {
						    		Long ls = com.valtazo.RESTLayer.DateUtils.toMillis(lhs.getStartTime())/1000;
						    		Long rs = com.valtazo.RESTLayer.DateUtils.toMillis(rhs.getStartTime())/1000;						    		
						    		int dif = (int) (ls-rs);
						    		Log.d("GRAPH_DEBUG","ls: " +ls+" rs: " +rs+" diff: " +String.valueOf(dif));
									return (int) dif;
								} catch (ParseException e) {
									e.printStackTrace();
									Log.d("GRAPH_DEBUG","AAAAAAAAAhhhhhhhhhhHI");
								}
						    	return 0;
						    }

						});
					  
					  
					  
					// i counts only the points actually added, so each entry's x index matches the
					// position of the label appended with it.
					for(Event ev : evList){
						try{
							// Parses the start time first, so an event with an unparseable time
							// throws here. The empty catch then skips it before any label or point
							// is added.
							DateUtils.toMillis(ev.getStartTime());
							Float y = 0f;
						  // APPEND ATTRIBUTES	
			  			for(AttributeMap.Entry item : ev.getAttributes().getEntry()){
			  				String key = item.getKey();		
			  				// Every attribute whose key equals the selection becomes a point, so
			  				// an event with two matching attributes adds two.
			  				if(key.equals(mSelected)){
			  					// A value that fails to parse throws before its label is added,
			  					// and the catch skips the rest of that event's attributes.
			  					y = Float.parseFloat(item.getValue().getValue());
			  					mxVals.add(ev.getStartTime());
					    		Entry c1e1 = new Entry(y, i);

					    		if(y>maxY)
					    			maxY=y;
			  				
					    		if(y<minY)
					    			minY=y;
			  				
			  				
					    		mHPDataSet.addEntry(c1e1);
					    	
					    	
					    		Log.d("GRAPH_DEBUG",String.valueOf(DateUtils.toMillis(ev.getStartTime()))+"  "+String.valueOf(i)+" "+item.getValue().getValue());
					    		
					    		i++;
					    	}
			  				
			  				
			  			}
					    }catch(Exception e){
							
						}
					}
					  
					
					EventsDB s = new EventsDB(getApplicationContext());
					//APPEND TODAY VALUE
					if(!mSelected.contains("sleep") && !mSelected.contains("wakeupduration") && !mSelected.contains("wakeupcount")){
						EventStruct sr=s.getEventFromKey(Utils.today()+"."+mSelected);
					    if(sr != null){
					    	mxVals.add(sr.startDate);
					    	// Today's point takes index i, the next free position, and is not
					    	// counted in minY or maxY.
					    	float dCurrY = Float.parseFloat(sr.value);
							Entry curre1 = new Entry(dCurrY, i);
							mHPDataSet.addEntry(curre1);
							Log.d("GRAPH_DEBUG", "TODAY "+" "+String.valueOf(i) +" "+sr.value);
					    }
					}
					  
					// The chart data is built only after every label and point is in place, from
					// the same mxVals and series.
					LineData data = new LineData(mxVals, dataSets);

					mLineChart.setData(data); 

					// Dashed reference lines: a green one at 10000 for steps; green, yellow and
					// red ones at 50, 85 and 95 for Heart Pulse; other measurements get none.
					if(mSelected.equals("steps")){
						LimitLine ll = new LimitLine(10000f);
						ll.setLineColor(Color.GREEN);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);
						data.addLimitLine(ll);
					}
					else if(mSelected.equals("Heart Pulse")){
						LimitLine ll = new LimitLine(50f);
						ll.setLineColor(Color.GREEN);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);
						data.addLimitLine(ll);
						
						 ll = new LimitLine(85f);
						ll.setLineColor(Color.YELLOW);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);
						data.addLimitLine(ll);
						
						 ll = new LimitLine(95f);
						ll.setLineColor(Color.RED);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);
						data.addLimitLine(ll);
					}
					
					// Pads the range by 10% of its span on both sides; with minY 0 and maxY 80 the
					// padding is 8 and the axis runs from -8 to 88.
					float range = (maxY-minY)*0.1f;
					mLineChart.setYRange(minY-range, maxY+range, true);
					
					com.github.mikephil.charting.utils.Legend leg = mLineChart.getLegend();

					//SETTINGS
					mLineChart.setBackgroundColor(Color.GRAY);
					mLineChart.getXLabels().setTextColor(Color.WHITE);
					mLineChart.getPaint(5).setColor(Color.WHITE);
					leg.setTextColor(Color.WHITE);

					mLineChart.invalidate(); 
				}
				else
					mLineChart.clear();
					
				
				progress.dismiss();
			}

			@Override
			public void onGetEventsHTTPError(HTTPException exception) {
				progress.dismiss();
				mLineChart.clear();
				Toast.makeText(getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
			}

			@Override
			public void onGetEventsError(Exception exception) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}
		}
        
        
        um.getEventsByExample(getApplicationContext(), example, new ActualGetEventsCallback(progress));
        
		
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the chosen item's text before drawing, so chart() reads the new selection.
		mSelected = (String) parent.getItemAtPosition(position);
		drawChart(view);
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
