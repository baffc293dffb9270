/*
 * Swaps a tab's fragment into the activity's fragment container when the tab is selected and
 * removes it when the tab is deselected. Both calls run resetWizard on the activity first, so
 * switching tabs starts the wizard over; reselecting a tab does nothing.
 */
package com.example.clientapp.selfreport;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.example.clientapp.R;

public class MeasurementQuestionsTabListener implements ActionBar.TabListener {
    Fragment fragment;
    SelfReportingActivity _sra;

    public MeasurementQuestionsTabListener(Fragment fragment, SelfReportingActivity sra) {
        this.fragment = fragment;
        _sra = sra;
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        _sra.resetWizard();
    	ft.replace(R.id.fragment_container, fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        _sra.resetWizard();
    	ft.remove(fragment);
    }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
