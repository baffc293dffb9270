/*
 * Binds one fragment to one action bar tab. Selecting the tab puts the fragment in
 * fragment_container in place of its current content, unselecting removes it, and reselecting does
 * nothing. Each operation is queued on the transaction that the action bar passes in.
 */
package com.example.clientapp;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows a tab's fragment in the shared container.
 */
public class LoginSignUpTabListener implements ActionBar.TabListener {
    Fragment fragment;

    public LoginSignUpTabListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	ft.replace(R.id.fragment_container, fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    	ft.remove(fragment);
    }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
