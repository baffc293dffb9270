/*
 * Hosts login and sign-up as two action-bar tabs, each bound to its own fragment, and handles
 * their button clicks. loginClick and signUpClick first check for an active network and show an
 * error dialog if there is none. Otherwise they read the form fields and call UserManager, whose
 * success callbacks finish this activity and open MainActivity. A successful login also fetches
 * the linked device account secret, creates a device through DeviceManager, writes its credentials
 * and zeroed measurement timestamps into Settings, and starts two background alarms. The options
 * menu guards SettingsActivity behind a code derived from the current month and year.
 */
package com.example.clientapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHService;
import com.example.clientapp.dgh.DGHSleepMeasurementService;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.GetAccountCallback;
import com.valtazo.RESTLayer.callbacks.LoginCallback;
import com.valtazo.RESTLayer.callbacks.RegisterCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.SecretMap;
import com.valtazo.RESTLayer.marshalling.model.User;
import com.valtazo.devices.DeviceManager;
import com.valtazo.devices.IDevice;

import java.util.Calendar;

public class LoginSignUpActivity extends Activity{

	ActionBar.Tab Tab1, Tab2, Tab3;
	/**
	 * Created once per activity instance; each one is handed to the listener of one tab in
	 * onCreate.
	 */
	Fragment loginFragmentTab = new LoginFragmentTab();
	Fragment signupFragmentTab = new SignUpFragmentTab();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_signup_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tab order follows the addTab calls below: Login first, then Sign-Up.
		Tab1 = actionBar.newTab().setText("Login");
		Tab2 = actionBar.newTab().setText("Sign-Up");

		Tab1.setTabListener(new LoginSignUpTabListener(loginFragmentTab));
		Tab2.setTabListener(new LoginSignUpTabListener(signupFragmentTab));

		actionBar.addTab(Tab1);
		actionBar.addTab(Tab2);
	}


	/**
	 * Shows a toast only; no request is made.
	 */
	public void forgotPassword(View v)
	{
		Toast.makeText(this.getApplicationContext(), "Not implemented yet!", Toast.LENGTH_LONG).show();

	}

	public void loginClick(View v)
	{
		// Without an active network no request is made; a cancelable dialog with a single OK
		// button reports the problem instead.
		if(connected()){
			EditText tveMail = (EditText) this.findViewById(R.id.etEmail);
			EditText tvPWD = (EditText) this.findViewById(R.id.etPassword);

			login(tveMail.getText().toString(),tvPWD.getText().toString());
		}
		else{

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("Internet Connection  Required");
			builder1.setCancelable(true);
			builder1.setTitle("Error");
			builder1.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();

		}
	}


	/**
	 * True only when an active network exists and reports itself connected; null network info
	 * counts as offline.
	 */
	protected boolean connected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
		{
			return true;
		}
		return false;
	}




	public void signUpClick(View v)
	{

		if(connected()){
			EditText tvName=(EditText) this.findViewById(R.id.etSignUpName);
			EditText tvSurname=(EditText) this.findViewById(R.id.etSignUpSurname);
			EditText tveMail = (EditText) this.findViewById(R.id.etSignUpEmail);
			EditText tvPWD = (EditText) this.findViewById(R.id.etSignUpPassword);
			Spinner cSpinner = (Spinner) this.findViewById(R.id.sign_up_condition_spinner);


			// Stays empty when the spinner has no selection, and the empty value is still sent
			// with the registration.
			String condition = "";

			if (cSpinner.getSelectedItem()!=null)
			{
				condition = cSpinner.getSelectedItem().toString();
			}

			signup(tvName.getText().toString(),tvSurname.getText().toString(),tveMail.getText().toString(),tvPWD.getText().toString(),condition);
		}
		else{

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("Internet Connection  Required");
			builder1.setCancelable(true);
			builder1.setTitle("Error");
			builder1.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();

		}
	}

	public void signup(String name,String surname,String mail,String password,String condition)
	{

		// The dialog is passed into the callback, which is responsible for dismissing it.
		final ProgressDialog progress = ProgressDialog.show(this, this.getResources().getString(R.string.signing_up) ,this.getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		UserManager mml = UserManager.getInstance_2();
		final class ActualRegisterCallback extends RegisterCallback
		{
			ProgressDialog progress;
			public ActualRegisterCallback(ProgressDialog pd)
			{
				this.progress = pd;
			}

			@Override
			public void onRegisterSuccess(User user) {
				Log.d("TEST","ActualGetCallback onDataReceived");

				if (user != null)
				{


					this.progress.dismiss();

					// reset the Withings last measure timestamps
					Settings s = new Settings(getApplicationContext());
					// Registration resets the four per-device last-measure timestamps to "0"
					// before MainActivity opens.
					s.newSetting("devices.WITHINGS.ACTIVITY_LAST_MEASURE_TIMESTAMP", "0", "");
					s.newSetting("devices.WITHINGS.BODY_LAST_MEASURE_TIMESTAMP", "0", "");
					s.newSetting("devices.WITHINGS.SLEEP_LAST_MEASURE_TIMESTAMP", "0", "");
					s.newSetting("devices.WITHINGS.SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP", "0", "");

					// Finishing first removes this activity from the back stack, so pressing back
					// from MainActivity does not return here.
					finish();
					Intent in = new Intent(LoginSignUpActivity.this, MainActivity.class);
					startActivity(in);
					
					
					Toast.makeText(getApplicationContext(), "You are now registered as: " + user.getPersonalData().getFirstName() + " - " + user.getPersonalData().getLastName(), Toast.LENGTH_LONG).show();


					Log.d("TEST","nome utente recuperato: " + user.getPersonalData().getFirstName());
					Log.d("TEST","cognome utente recuperato: " + user.getPersonalData().getLastName());

				}

			}

			@Override
			public void onRegisterHTTPError(HTTPException exception)
			{
				String strMessage = exception.getErrorMessage();

				// A 409 Conflict status replaces the server message with a fixed one.
				if (exception.getStatusCode() == 409)
				{
					strMessage = "You are already registered!";
					this.progress.dismiss();
				}
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();

				Log.d("TEST", "onRegisterHTTPError");
			}

			@Override
			public void onRegisterError(Exception exception)
			{

				Toast.makeText(getApplicationContext(), "Registration failed!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onRegisterError");
				this.progress.dismiss();
			}


		}

		mml.register(getApplicationContext(), name, surname, mail, password, condition, new ActualRegisterCallback(progress));

	}


	private IDevice createWithingsDevice()
	{
		// Creates the device through DeviceManager from its type key and implementation class
		// name.
		return DeviceManager.getInstance(getApplicationContext()).newDevice("WITHINGS","com.valtazo.devices.withings.WithingsDevice");
	}

	public void login(final String email,final String pwd)
	{

		final ProgressDialog progress = ProgressDialog.show(this, this.getResources().getString(R.string.logging_in) ,this.getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		UserManager mml = UserManager.getInstance_2();
		final class ActualLoginCallback extends LoginCallback
		{
			ProgressDialog progress;

			public ActualLoginCallback(ProgressDialog pd)
			{
				this.progress = pd;
			}

			@Override
			public void onLoginSuccess(User user) {
				Log.d("TEST","ActualGetCallback onDataReceived");

				if (user != null)
				{


					// Login runs as two asynchronous steps: the credential check, then a lookup of
					// the device account. Every outcome of the second step, including its errors,
					// still counts as a successful login and opens MainActivity.
					UserManager.getInstance_2().getAccount(getApplicationContext(), "WITHINGS", new GetAccountCallback()
					{
						@Override
						public void onGetAccountSuccess(SecretMap.Secret secret) 
						{
							Log.d("ACT_SECRET",secret.getKey() + "/" + secret.getValue().getDescriptor());

							// The application context is registered with DeviceManager before the
							// device is created and the manager is serialised.
							DeviceManager.getInstance(getApplicationContext()).addComponent("context", getApplicationContext());


							IDevice dev = createWithingsDevice();

							Settings st = new Settings(getApplicationContext());

							st.newSetting("DEVICEMANAGER_DEVICES", DeviceManager.getInstance(getApplicationContext()).toText(), "");


							// The secret value must hold at least five "::"-separated fields.
							// Fields 0 and 1 go to the API key setting, 2 and 3 to the access
							// token secret, and 4 to the user id. For example, "a::b::c::d::e"
							// stores (a, b), (c, d) and e.
							String[] parts = secret.getValue().getValue().split("::");

							st.newSetting(dev.getPropertyName("AccessTokenSecret"),parts[2], parts[3]);
							st.newSetting(dev.getPropertyName("UserId"), parts[4], "");
							st.newSetting("WITHINGS_API_KEY", parts[0], parts[1]);
							// Property names come from the device, and all four last-measure
							// timestamps start at "0".
							st.newSetting(dev.getPropertyName("ACTIVITY_LAST_MEASURE_TIMESTAMP"), "0", "");
							st.newSetting(dev.getPropertyName("BODY_LAST_MEASURE_TIMESTAMP"), "0", "");
							st.newSetting(dev.getPropertyName("SLEEP_LAST_MEASURE_TIMESTAMP"), "0", "");
							st.newSetting(dev.getPropertyName("SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP"), "0", "");



							/////////////// Tag new login

							st.newSetting("PENDING_LOGIN", "true", "false");

							// Both alarms start only after every setting above has been written.
							DGHService.startInvocationAlarm(getApplicationContext());
							DGHSleepMeasurementService.startSleepMeasurementInvocationAlarm(getApplicationContext());


							try {
								// Pauses three seconds after starting the alarms, before
								// dismissing the dialog and leaving; an interrupt only prints its
								// stack trace and carries on.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Qualified with ActualLoginCallback.this because the anonymous
							// GetAccountCallback is the innermost this; progress is a field of the
							// outer callback.
							ActualLoginCallback.this.progress.dismiss();

							Toast.makeText(getApplicationContext(), "Login Succesful. Withings Account Found.", Toast.LENGTH_SHORT).show();

							finish();

							Intent in = new Intent(LoginSignUpActivity.this, MainActivity.class);
							startActivity(in);

						}

						@Override
						public void onGetAccountHTTPError(HTTPException exception) 
						{
							Log.d("ACT_SECRET","onGetAccountHTTPError");

							// Still reported as a successful login, with the server's error text
							// appended.
							Toast.makeText(getApplicationContext(), "Login Successful. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
							finish();

							Intent in = new Intent(LoginSignUpActivity.this, MainActivity.class);
							startActivity(in);


						}

						@Override
						public void onGetAccountError(Exception exception) 
						{
							Log.d("ACT_SECRET","onGetAccountError");

							Toast.makeText(getApplicationContext(), "Login Successful. No device account found", Toast.LENGTH_SHORT).show();

							finish();

							Intent in = new Intent(LoginSignUpActivity.this, MainActivity.class);
							startActivity(in);

						}

					});


					Log.d("TEST","nome utente recuperato: " + user.getPersonalData().getFirstName());
					Log.d("TEST","cognome utente recuperato: " + user.getPersonalData().getLastName());


				}

			}

			@Override
			public void onLoginHTTPError(HTTPException exception)
			{
				// Server error text is shown as it is; String.valueOf makes the log call print
				// "null" rather than pass a null message.
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_LONG).show();
				this.progress.dismiss();
				Log.d("TEST",String.valueOf(exception.getErrorMessage()));
			}

			@Override
			public void onLoginError(Exception exception)
			{

				Toast.makeText(getApplicationContext(), "Login failed!", Toast.LENGTH_LONG).show();
				this.progress.dismiss();
				Log.d("TEST",String.valueOf(exception.getMessage()));
			}


		}

		mml.login(getApplicationContext(), email, pwd, new ActualLoginCallback(progress));
		Log.d("TEST","message");

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{

		// Offers only the reduced settings menu; every selection is reported as handled by
		// returning true.
		getMenuInflater().inflate(R.menu.reduced_settings_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.itSettings)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Resctricted Access");
			alert.setMessage("Please enter password");

			// Set an EditText view to get user input 
			final EditText input = new EditText(this);
			alert.setView(input);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					Editable value = input.getText();

					// the password is derived from the current month and year
					Calendar c = Calendar.getInstance();
					// Calendar.MONTH is zero-based, hence the +1.
					int nMonth = c.get(Calendar.MONTH) + 1;
					int nYear = c.get(Calendar.YEAR);

					// The expected code is ((month + year) * 327) % 9999, so it changes every
					// month and lies between 0 and 9998. Input is compared with its plain decimal
					// text, which has no leading zeros.
					int pwd = ((nMonth + nYear)*327) % 9999;

					if (value.toString().equalsIgnoreCase(String.valueOf(pwd)))
					{
						dialog.cancel();

						Log.d("TEST","Right Password");

						Intent in = new Intent(LoginSignUpActivity.this, SettingsActivity.class);

						startActivity(in);
					}
					else
					{
						// A wrong code just closes the dialog, with no message to the user.
						dialog.cancel();
						Log.d("TEST","Wrong password");
					}

				}
			});


			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.cancel();
				}
			});

			AlertDialog ad = alert.show();

			// The restyling helper used for progress dialogs is also applied to this alert, after
			// it is shown.
			StyleUtils.progressDialogRestyling(getApplicationContext(), ad);
		}
		return true;

	}




}
