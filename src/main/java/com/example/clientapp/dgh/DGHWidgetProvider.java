package com.example.clientapp.dgh;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.devices.Utils;

public class DGHWidgetProvider extends AppWidgetProvider {

	//called by the system to update widget data
	@Override
	public void onUpdate(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget id gets its own RemoteViews and update.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {  
			//build an intent to launch the MainActivity, 
			//used below with PendingIntent
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, MainActivity.class);
        	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
        			intent, 0);
        	//connect the views for the widget
        	RemoteViews views = new RemoteViews(context.getPackageName(),
        			R.layout.dgh_appwidget_layout);
        	views.setOnClickPendingIntent(R.id.tvWidgetHello, pendingIntent);
        	views.setOnClickPendingIntent(R.id.tvWidget, pendingIntent);
        	EventsDB st = new EventsDB(context);
        	// Today's step count is read from the events cache key Utils.today() + ".steps". Its value must
        	// parse as a float.
        	EventStruct sr = st.getEventFromKey(Utils.today()+ ".steps") ;
        	if(sr!=null ) {
        		Log.d("WIDGET_UPDATE", "update");
				float dCurrY = Float.parseFloat(sr.value);
				// Percentage of 10000 steps, e.g. 7500 steps shows "7500 (75%)", and 12000 shows
				// over 100%.
				float dCurrYPerc = dCurrY/10000f*100;

				int nRound = Math.round(dCurrYPerc);
        		UserDBEntry usr = new UserDBEntry(context);
        		// The greeting is set only for a logged-in user; otherwise the layout's own text
        		// stays.
        		if (usr.isLoggedIn())
        			views.setTextViewText(R.id.tvWidgetHello, "Hello "+usr.firstName+"!");

        		views.setTextViewText(R.id.tvWidget, String.valueOf(Math.round(dCurrY))+ " ("+ String.valueOf(Math.round(dCurrYPerc))+"%)");

        	}else {
        		UserDBEntry usr = new UserDBEntry(context);
        		if (usr.isLoggedIn())
        			views.setTextViewText(R.id.tvWidgetHello, "Hello "+usr.firstName+"!");

        		// With no entry for today the count shows "0".
        		views.setTextViewText(R.id.tvWidget, "0");
        	}

        	//let the AppWidgetManager know to execute the updated views
        	appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

}
