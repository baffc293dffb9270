package com.example.clientapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHService;
import com.example.clientapp.dgh.DGHSleepMeasurementService;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.AddAccountCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.SecretMap;
import com.valtazo.RESTLayer.marshalling.model.SecretValue;
import com.valtazo.devices.DefaultDeviceCallback;
import com.valtazo.devices.DeviceManager;
import com.valtazo.devices.IConsequences;
import com.valtazo.devices.IDevice;
import com.valtazo.devices.IEventListener;
import com.valtazo.devices.IEventSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Links a Withings account: OAuth 1.0a in the WebView www. The device "WITHINGS" gets the WebView as "www" and the
 * page loads as "wwwDone"; once the access token is in, the account is saved on the server as the WITHINGS secret that
 * login reads, the sync and sleep alarms are armed and the home screen comes back.
 */
public class AddDeviceActivity extends Activity {

	/** Where the Withings login page sends the user back; the device watches the page loads for it. */
	static final String REDIRECT_URL = "http://localhost/withings-linked";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_layout);

		final Settings s = new Settings(getApplicationContext());
		s.newSetting("WITHINGS_API_KEY", getString(R.string.withings_api_key), getString(R.string.withings_secret_key));
		s.newSetting("WITHINGS_REDIRECT_URL", REDIRECT_URL, "");

		WebView www = (WebView) findViewById(R.id.www);
		www.getSettings().setJavaScriptEnabled(true);
		PageLoads wwwDone = new PageLoads();
		www.setWebViewClient(wwwDone);

		DeviceManager dm = DeviceManager.getInstance(getApplicationContext());
		dm.addComponent("context", getApplicationContext());
		dm.addComponent("www", www);
		dm.addComponent("wwwDone", wwwDone);
		// The name must be WITHINGS: the settings devices.WITHINGS.* are named after it.
		dm.newDevice("WITHINGS", "com.valtazo.devices.withings.WithingsDevice");
		s.newSetting("DEVICEMANAGER_DEVICES", dm.toText(), "");

		dm.prepare("WITHINGS", new DefaultDeviceCallback() {
			@Override
			public void data(IDevice sender, String devName, String evtName, Object result, IConsequences consequences) {
				SettingsDBEntry cks = s.getSettingFromKey("WITHINGS_API_KEY");
				SettingsDBEntry ats = s.getSettingFromKey(sender.getPropertyName("AccessTokenSecret"));
				SecretValue value = new SecretValue();
				value.setValue(cks.value1 + "::" + cks.value2 + "::" + ats.value1 + "::" + ats.value2 + "::"
						+ s.getSettingFromKey(sender.getPropertyName("UserId")).value1);
				value.setDescriptor("consumerKey::consumerSecret::accessToken::accessSecret::userid");
				SecretMap.Secret secret = new SecretMap.Secret();
				secret.setKey("WITHINGS");
				secret.setValue(value);
				UserManager.getInstance_2().addAccount(getApplicationContext(), secret, new AddAccountCallback() {
					public void onAddAccountSuccess() {
					}

					public void onAddAccountError(Exception e) {
						Toast.makeText(getApplicationContext(), "Withings account not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}

					public void onAddAccountHTTPError(HTTPException e) {
						Toast.makeText(getApplicationContext(), "Withings account not saved: " + e.getErrorMessage(), Toast.LENGTH_LONG).show();
					}
				});
				DGHService.startInvocationAlarm(getApplicationContext());
				DGHSleepMeasurementService.startSleepMeasurementInvocationAlarm(getApplicationContext());
				finish();
				startActivity(new Intent(AddDeviceActivity.this, MainActivity.class));
			}

			@Override
			public void error(IDevice sender, String devName, String evtName, Throwable throwable, IConsequences consequences) {
				Toast.makeText(getApplicationContext(), "Withings device not linked: " + evtName, Toast.LENGTH_LONG).show();
			}
		});
		// Each tick queues one step of the chain (access token, user authorization, request token); the later steps
		// then run from the completion of the earlier ones.
		for (int i = 0; i < 15; i++)
			dm.tick();
	}

	/** The WebView's client as the device's "wwwDone": tells the listeners each URL the WebView starts loading. */
	static class PageLoads extends WebViewClient implements IEventSource {
		private final List<IEventListener> listeners = new CopyOnWriteArrayList<IEventListener>();

		@Override
		public void addListener(IEventListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeListener(IEventListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			for (IEventListener listener : listeners)
				listener.happened(this, url);
		}
	}
}
