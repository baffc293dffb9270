/*
 * Each broadcast this receiver gets, whatever its intent holds, becomes a start request for
 * DGHService through a fresh explicit intent.
 */
package com.example.clientapp.dgh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DGHAlarmReceiver extends BroadcastReceiver {

	public DGHAlarmReceiver() {}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
         Intent myService = new Intent(context, DGHService.class);
         context.startService(myService);
	}
}
