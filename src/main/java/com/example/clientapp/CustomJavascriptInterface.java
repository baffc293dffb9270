/*
 * Object whose getIds method, marked @JavascriptInterface, can be called from WebView JavaScript;
 * it logs the string it receives.
 */
package com.example.clientapp;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class CustomJavascriptInterface {
	
    Context mContext;

    /** Instantiate the interface and set the context */
    CustomJavascriptInterface(Context c) {
        mContext = c;
    }   

    @JavascriptInterface
    public void getIds(String myIds){
        Log.d("TEST",myIds);
    }
    	    
}
