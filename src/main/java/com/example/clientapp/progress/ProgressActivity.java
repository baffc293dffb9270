/*
 * Hosts the week, day and month progress views as three action-bar tabs, each tab handing its
 * fragment instance to a ProgressTabListener. The fragments are created once with the activity and
 * reused on every tab switch. Two public handlers that take a View close the screen and redraw the
 * month chart, the second only while a network connection is active.
 */
package com.example.clientapp.progress;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.example.clientapp.R;

public class ProgressActivity extends Activity {
    ActionBar.Tab Tab1, Tab2, Tab3;
    Fragment weekFragmentTab = new WeekProgressFragment();
    /**
     * Declared with its own type so drawChart can call its drawChart() (which routes sleep to its own chart).
     */
    MonthProgressFragment monthFragmentTab = new MonthProgressFragment();
    Fragment dayFragmentTab = new DayProgressFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_layout);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Tab1 = actionBar.newTab().setText(getResources().getString(R.string.week));
        Tab2 = actionBar.newTab().setText(getResources().getString(R.string.day));
        Tab3 = actionBar.newTab().setText(getResources().getString(R.string.month));

        // Each listener gets the same fragment instance for the whole life of the activity.
        Tab1.setTabListener(new ProgressTabListener(weekFragmentTab));
        Tab2.setTabListener(new ProgressTabListener(dayFragmentTab));
        Tab3.setTabListener(new ProgressTabListener(monthFragmentTab));

        // Tabs appear in the order they are added: week, day, month. The first tab added becomes
        // the selected one.
        actionBar.addTab(Tab1);
        actionBar.addTab(Tab2);
        actionBar.addTab(Tab3);
    }

    /**
     * The single View parameter matches the signature Android needs for an onClick handler named
     * in a layout.
     */
    public void back(View v) {
        finish();
    }

    protected boolean connected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // False when there is no active network or when it is not connected yet.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Asks the month fragment to redraw only when online. Otherwise it shows a cancelable error
     * dialog whose OK button just dismisses it.
     */
    public void drawChart(View v) {
        if (connected()) {
            monthFragmentTab.drawChart();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Internet Connection  Required");
            builder1.setCancelable(true);
            builder1.setTitle("Error");

            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            AlertDialog alert11 = builder1.create();
            alert11.show();

        }
    }
}
