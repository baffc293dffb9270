/*
 * Device built by name that takes a context, a WebView and an event source from the catalog under
 * the keys "context", "www" and "wwwDone", and keeps them privately.
 */
package com.evrizo.devices.fitbit;

import android.content.Context;
import android.webkit.WebView;

import com.valtazo.devices.BaseDevice;
import com.valtazo.devices.ICatalog;
import com.valtazo.devices.IEventSource;

public class FitbitDevice extends BaseDevice {

	private WebView mWww;
	private IEventSource mWwwDone;
	private Context mContext;
	
	public FitbitDevice(String name, ICatalog catalog) {
		super(name);
		mContext = (Context)catalog.require("context");
		mWww = (WebView)catalog.require("www");
		mWwwDone = (IEventSource)catalog.require("wwwDone");
	}
	
	

}
