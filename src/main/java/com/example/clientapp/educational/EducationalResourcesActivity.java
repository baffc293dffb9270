/*
 * Hosts the article and video fragments as two action-bar tabs. On each resume while online, it
 * fetches the educational resources for the logged-in user's condition from the server. A
 * successful fetch is written into EducationalResourcesDB, and then the attached fragment reloads
 * from that database. Both lists therefore read only cached data, and the network call only
 * refreshes the cache.
 */
package com.example.clientapp.educational;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.example.clientapp.R;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.example.clientapp.progress.ProgressTabListener;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourceStruct;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourcesDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.GetEducationalsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Educationals;

public class EducationalResourcesActivity extends Activity {

	ArrayAdapter<EducationalResourceStruct> adapter;
	EducationalResourceStruct selectedItem;	
	/**
	 * Both fragments are created once with the activity and reused by the tab listeners, which is
	 * what lets updateFragment check which one is attached.
	 */
	ArticlesResourcesFragment articlesFragmentTab = new ArticlesResourcesFragment();
	VideoResourcesFragment videoFragmentTab = new VideoResourcesFragment();
	Fragment selectedFragment = null;
			
    ActionBar.Tab Tab1, Tab2, Tab3;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.educationals_activity);

		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        Tab1 = actionBar.newTab().setText(getResources().getString(R.string.articles));
        Tab2 = actionBar.newTab().setText(getResources().getString(R.string.videos));

        Tab1.setTabListener(new ProgressTabListener(articlesFragmentTab));
        Tab2.setTabListener(new ProgressTabListener(videoFragmentTab));

        actionBar.addTab(Tab1);
        actionBar.addTab(Tab2);
        
        // Articles starts as the selection, matching Tab1 being the first tab added.
        selectedFragment = articlesFragmentTab;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.updateEducationalList();
	}
	
	private void updateEducationalList()
	{		
		// When offline nothing is fetched, and the fragments keep showing what the database
		// already holds.
		if (DGHConnectivityChangeListener.isOnline(getApplicationContext()))
			this.getEducationals();
	}
	
	public void updateFragment()
	{
		// The tab listener removes the unselected tab's fragment, so the one still added is the tab showing.
		if (articlesFragmentTab.isAdded())
		{
			articlesFragmentTab.update();
		}
		else if (videoFragmentTab.isAdded())
		{
			videoFragmentTab.update();
		}
	}
	
	private void getEducationals()
	{
		// Get username and condition
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		if (!usr.isLoggedIn())
			return;
		// A condition that is null, empty or the literal text "null" stops the fetch, since the
		// condition is the key sent with the request.
		if (usr.condition == null || usr.condition.equals("null") || usr.condition.length() == 0)
			return;
				
		ConditionManager cm = ConditionManager.getInstance_2();
		
		final class GetEduRSC extends GetEducationalsCallback
		{				
			/**
			 * Application context captured at construction and used to open the database when the
			 * callback fires.
			 */
			Context context = null;
			public GetEduRSC(Context ctx)
			{	
				context = ctx;
			}
			
			@Override
			public void onGetEducationalsSuccess(Educationals educationals) {	
				EducationalResourcesDB eDB = new EducationalResourcesDB(context);
				eDB.updateEducationals(educationals.getEducationals());
				// The refresh runs only after the database write, so the visible list reloads the
				// new rows.
				updateFragment();
			}
				
			@Override
			public void onGetEducationalsHTTPError(HTTPException exception) {
				// Failures are only logged, and the cached list stays as it was.
				Log.d("TEST", "Error on getting resources. ");
			}
			@Override
			public void onGetEducationalsError(Exception exception) {
				Log.d("TEST", "Error on getting resources. ");
			}			
		}		
		
		// Get the educational resources list
		cm.getEducationals(this.getApplicationContext(), usr.condition, new GetEduRSC(this.getApplicationContext()));						
	}
	
	public void selectedFragment(Fragment fragment)
	{
		selectedFragment = fragment;
	}
}
