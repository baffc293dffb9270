/*
 * Shows the user preference screen and opens one dialog per preference from its handlers: distance
 * unit, height unit, weight and factoid time. Each handler takes the clicked View, the signature a
 * layout onClick attribute needs. Each handler creates a new fragment and shows it through the
 * fragment manager under its own tag. back closes this screen and starts MainActivity.
 */
package com.example.clientapp.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;

public class UserPreferencesActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_preferences_layout);				
	}
	
	public void distance(View view)
	{
		DistancePreferenceFragment distFragment = new DistancePreferenceFragment();
		// The tag is the name under which the fragment manager records this dialog.
		distFragment.show(getFragmentManager(), "DistancePreferenceFragment");
	}
	
	public void height(View view)
	{
		HeightPreferenceFragment heightFragment = new HeightPreferenceFragment();
		heightFragment.show(getFragmentManager(), "HeightPreferenceFragment");
	}		

	public void weight(View view)
	{
		WeightPreferenceFragment weightFragment = new WeightPreferenceFragment();
		weightFragment.show(getFragmentManager(), "WeightPreferenceFragment");
	}
	
	public void factoid(View view)
	{
		FactoidTimePreferenceFragment factoidFragment = new FactoidTimePreferenceFragment();
		// The tag starts with a lower-case letter, unlike the other three tags; code that looks
		// the dialog up by tag must match it exactly.
		factoidFragment.show(getFragmentManager(), "factoidPreferenceFragment");		
	}
	
	public void back(View view)
	{
		// finish only marks this activity to close, so startActivity below still runs from it.
		finish();
		Intent in = new Intent(this, MainActivity.class);
		startActivity(in);
	}
		
}
