package com.example.clientapp.dgh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DGHSleepServiceAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//here we have access to application context only and no access
		//to the MainActivity, so we will start an Intent Service instead
		//of immediate download.
		Intent myService = new Intent(context,
				DGHSleepMeasurementService.class);
		// Each alarm starts the service. IntentService queues the intents and handles them one at
		// a time on its worker thread.
		context.startService(myService);
	}
}
