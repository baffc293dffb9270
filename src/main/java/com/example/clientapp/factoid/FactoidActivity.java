/*
 * Shows one factoid per day. Each time the screen resumes, it loads the cached educational
 * resources of type "factoid" and picks one by the day of the year. It then fills the title and
 * two text views from that entry, and the OK button closes the screen.
 */
package com.example.clientapp.factoid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourceStruct;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourcesDB;

import java.util.Calendar;
import java.util.List;

public class FactoidActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView( R.layout.factoid_layout );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Get current day of year
		Calendar c = Calendar.getInstance();
		// Day of year (1 to 366) is the selector, so the same factoid stays all day and the choice
		// moves on daily.
		int nRandom = c.get(Calendar.DAY_OF_YEAR);
		
		EducationalResourcesDB esDB = new EducationalResourcesDB( getApplicationContext() );
		List<EducationalResourceStruct> esList = esDB.getAllEducationalsofType("factoid");
		
		// With no cached factoids the views keep their layout defaults.
		if( esList == null || esList.size() == 0 )
			return;
		
		// Wraps the day into the list's index range; e.g. day 45 with 7 factoids gives 45 % 7 = 3.
		nRandom = nRandom % esList.size();
		
		if( nRandom < esList.size() )
		{
			EducationalResourceStruct esr = esList.get(nRandom);
			
			this.setTitle( esr.educational.getName() );
			((TextView)findViewById(R.id.tvFact)).setText( esr.educational.getText() );
			((TextView)findViewById(R.id.tvSuggestion)).setText( esr.educational.getDescription() );
		}
	}
	
	public void press_ok( View view )
	{
		this.finish();
	}
	

}
