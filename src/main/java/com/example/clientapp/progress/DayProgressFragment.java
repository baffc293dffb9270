/*
 * Shows one day's activity for today or up to seven days back: distance, calories and a pie chart
 * of steps against a daily goal. A day offset, nDays, is changed by tapping a seven-slot selector
 * image or by swiping the chart. Every change goes through changeDate, which sets the title, the
 * selector image and the date key sDate. It then calls LoadcurrentActivityData, which reads the
 * cached events for that key and redraws the views. onCreateView must run first, because both
 * methods use the views it binds.
 */
package com.example.clientapp.progress;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.clientapp.OnSwipeTouchListener;
import com.example.clientapp.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.devices.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DayProgressFragment extends Fragment    {
    PieChart mPieChart;
    TextView tvCalories,tvDistance,tvDayTitle;
    /**
     * Slice labels handed to the chart data; cleared and refilled on every load, so the chart
     * always gets one label per slice.
     */
    ArrayList<String> mxVals;
    PieDataSet mDataSet;
    /**
     * Date key prefix set by changeDate from the Utils day values; the loader appends ".distance",
     * ".calories" or ".steps" to it.
     */
    String sDate;
    ImageView ivSwipeSelector;
    /**
     * Offset in days from today: 0 is today, -1 yesterday, down to -7. Swipes keep it in that
     * range, and the selector sets it between -6 and 0.
     */
    int nDays=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.today_layout, container, false);
        // Reset each time the view is created, so the day shown always starts at today.
        nDays=0;
        mPieChart = (PieChart) rootView.findViewById(R.id.today_pie_chart);
        tvDistance= (TextView)rootView.findViewById(R.id.tvDistanceValue);
        tvCalories= (TextView)rootView.findViewById(R.id.tvCaloriesValue);
        tvDayTitle =(TextView)rootView.findViewById(R.id.tvDayTitle);
        ivSwipeSelector=(ImageView)rootView.findViewById(R.id.swipeSelector);
        ivSwipeSelector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x=event.getX();
                // the selector is split into seven slots, the rightmost one being today
                int div=v.getWidth()/7;
                // The clamp keeps a touch at the far right edge, where x/div can reach 7, on slot
                // 6, which is today. On a 700-px selector, div is 100, so x=250 gives slot 2 and
                // nDays=-(6-2)=-4.
                int nSelection=Math.min((int)(x/div),6);
                nDays=-(6-nSelection);
                changeDate();

                // Returning false does not consume the touch, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        tvDistance.setText("");
        tvCalories.setText("");
        mPieChart.setHoleColor(0xffcccccc);
        mPieChart.setHoleRadius(60f);
        mPieChart.setDescription("");
        mPieChart.setDrawYValues(true);
        mPieChart.setDrawCenterText(true);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setDrawXValues(true);
        mPieChart.setRotationEnabled(true);
        mPieChart.setUsePercentValues(true);
        // display percentage values
        mPieChart.setUnit(" steps");
        // display a decription string to prepend or
        // append the values
        mPieChart.setCenterText("Your Steps Today");
        mPieChart.setCenterTextSize(16);
        mPieChart.setValueTextSize(16);
        mPieChart.animateXY(1500, 1500);

        mPieChart.spin(2000, 0, 360);

        mPieChart.setDrawLegend(false);

        mxVals = new ArrayList<String>();

        // A right swipe steps one day further back and stops at -7; a left swipe steps forward and
        // stops at today (0).
        mPieChart.setOnTouchListener(new OnSwipeTouchListener(getActivity().getBaseContext()) {
            public void onSwipeRight() {
                Log.d("SWIPE_TEST","Right");
                if(nDays>-7){
                    nDays--;
                    changeDate();
                }

            }
            public void onSwipeLeft() {
                Log.d("SWIPE_TEST","Left");
                if(nDays<0) {
                    nDays++;
                    changeDate();
                }

            }
        });
        // Loads today's data once all chart settings are in place.
        changeDate();
        return rootView;
    }

    /**
     * Maps nDays to a title, a date from Utils and the matching selector image, from sel7 for
     * today down to sel1 for six days ago, then reloads. At -7 the selector image is not changed.
     * Any offset outside 0..-7 keeps the previous sDate and reloads that same day.
     */
    public void changeDate(){
        if(nDays==0) {
            tvDayTitle.setText("Today");
            sDate=String.valueOf(Utils.today());
            ivSwipeSelector.setImageResource(R.drawable.sel7);
        }
        else if(nDays==-1){
            tvDayTitle.setText("Yesterday");
            sDate=String.valueOf(Utils.yesterday());
            ivSwipeSelector.setImageResource(R.drawable.sel6);
        }
        else if(nDays==-2){
            tvDayTitle.setText("Two Days ago");
            sDate=String.valueOf(Utils.nDaysAgo(2));
            ivSwipeSelector.setImageResource(R.drawable.sel5);
        }
        else if(nDays==-3){
            tvDayTitle.setText("Three Days ago");
            sDate=String.valueOf(Utils.nDaysAgo(3));
            ivSwipeSelector.setImageResource(R.drawable.sel4);
        }
        else if(nDays==-4){
            tvDayTitle.setText("Four Days ago");
            sDate=String.valueOf(Utils.nDaysAgo(4));
            ivSwipeSelector.setImageResource(R.drawable.sel3);

        }
        else if(nDays==-5) {
            tvDayTitle.setText("Five Days ago");
            sDate=String.valueOf(Utils.nDaysAgo(5));
            ivSwipeSelector.setImageResource(R.drawable.sel2);
        }
        else if(nDays==-6) {
            tvDayTitle.setText("Six Days ago");
            ivSwipeSelector.setImageResource(R.drawable.sel1);
            sDate=String.valueOf(Utils.nDaysAgo(6));
        }
        else if(nDays==-7) {
            tvDayTitle.setText("Seven Days ago");
            sDate=String.valueOf(Utils.nDaysAgo(7));
        }
        LoadcurrentActivityData();
    }
    /**
     * Looks up the distance, calories and steps events for sDate in EventsDB and writes them into
     * the two text views and the pie chart. Each missing event gets a placeholder: "-- m", "--
     * kcal" or a single-slice "NO DATA" chart.
     */
    private void LoadcurrentActivityData() {
        EventStruct es;
        Settings st = new Settings(this.getActivity().getApplicationContext());
        EventsDB evDB = new EventsDB(this.getActivity().getApplicationContext());
        es = evDB.getEventFromKey(sDate+".distance");
        if (es != null) {
            // Distance is converted to the unit stored under DISTANCE_UOM, falling back to km when
            // no such setting exists. The converted value and descriptor are then read back from
            // ev.
            SettingsDBEntry pref = st.getSettingFromKey("DISTANCE_UOM");
            String distance_UoM = "km";
            if (pref != null)
                distance_UoM = pref.value1;

            EntryValue ev = new EntryValue();
            ev.setValue(es.value);
            ev.setDescriptor(es.descriptor);
            Utils.convertValue(ev, distance_UoM);
            tvDistance.setText(getResources().getString(R.string.distance)+": "+ev.getValue() + " "
                    + ev.getDescriptor());
        } else
            tvDistance.setText("-- m");
        es = evDB.getEventFromKey(sDate+".calories");
        if (es != null)
            tvCalories.setText(getResources().getString(R.string.calories)+": "+es.value + " kcal");
        else
            tvCalories.setText("-- kcal");
        es = evDB.getEventFromKey(sDate+".steps");
        // slice labels are rebuilt for every chart
        mxVals.clear();
        if (es != null) {
            mxVals.add(getResources().getString(R.string.completed));
            mxVals.add(getResources().getString(R.string.missing));
            // Float.parseFloat throws NumberFormatException if the stored step value is not a
            // number.
            float dCurrY = Float.parseFloat(es.value);
            // The goal defaults to 10000 steps. It is replaced by the target of each steps goal
            // whose notification frequency is DAILY, so with several such goals the last one in
            // the list wins.
            float dTargetValue=10000f;

            GoalsDB goalscache = new GoalsDB(this.getActivity().getApplicationContext());
            List<GoalStruct> goals = goalscache
                    .getAllGoalsByMeasurementType("steps");
            if(goals!=null){
                for (GoalStruct g : goals) {
                    if("DAILY".equals(g.goal.getNotificationFrequency()))
                        dTargetValue=Float.parseFloat(g.goal.getTargetMeasurement());
                }
            }
            // Example: 7500 steps against 10000 gives 75.0% completed and 25.0% missing. At or
            // above the goal the missing slice stays 0, and slice labels and values are hidden.
            float dCurrYPerc = (dCurrY / dTargetValue) * 100;
            float dNotCurry = 0;
            if (dCurrYPerc < 100) {
                dNotCurry = (float) (100-dCurrYPerc);
                mPieChart.setDrawYValues(true);
                mPieChart.setDrawXValues(true);
            }
            else {
                mPieChart.setDrawXValues(false);
                mPieChart.setDrawYValues(false);
            }
            mPieChart.setCenterText(String.valueOf((int)dCurrY)+" Steps \n"+String.format("%.1f", dCurrYPerc)+"%");
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            // Both percentages are rounded through a Locale.US string, so the decimal point parses
            // back with Float.parseFloat in any device locale. The center text above uses the
            // default locale instead.
            float fPercRounded=Float.parseFloat
                    (String.format(Locale.US,"%.1f",dCurrYPerc));
            float fNotPercRounded=Float.parseFloat
                    (String.format(Locale.US,"%.1f",dNotCurry));
            // Slice 0 is completed (green) and slice 1 is missing (red), in the same order as the
            // labels in mxVals.
            yVals1.add(new Entry(fPercRounded, 0));
            yVals1.add(new Entry(fNotPercRounded, 1));

            PieDataSet set1 = new PieDataSet(yVals1, "Your Steps");
            set1.setSliceSpace(3f);

            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(Color.rgb(12, 198, 23));
            colors.add(Color.rgb(198, 12, 23));

            set1.setColors(colors);


            PieData data = new PieData(mxVals, set1);
            mPieChart.setData(data);
            mPieChart.animateXY(1500, 1500);
            mPieChart.spin(2000, 0, 360);

            // Clears any slice highlight left from the previously shown day.
            mPieChart.highlightValues(null);
            mPieChart.invalidate();
        }else{
            // With no steps event, the chart shows one full amber slice labelled as completed,
            // with labels and values hidden, under a "NO DATA" center text.
            mPieChart.setCenterText("NO DATA ");

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            mxVals.add(getResources().getString(R.string.completed));
            yVals1.add(new Entry(100, 0));


            PieDataSet set1 = new PieDataSet(yVals1, "Your Steps");
            set1.setSliceSpace(3f);

            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(Color.rgb(255, 198, 0));
            set1.setColors(colors);


            PieData data = new PieData(mxVals, set1);
            mPieChart.setData(data);
            mPieChart.setDrawXValues(false);
            mPieChart.setDrawYValues(false);
            mPieChart.animateXY(1500, 1500);

            mPieChart.spin(2000, 0, 360);

            mPieChart.highlightValues(null);
            mPieChart.invalidate();
        }

    }
}
