/*
 * Shows and edits the signed-in user's profile: name, date of birth and clinical condition.
 * onCreate fills the form from the locally stored user entry and the cached condition list, and
 * falls back to getConditions to download and cache the list when none is cached. A date-of-birth
 * picker keeps the field sdob in the machine format while the text field shows a readable one.
 * save sends the form through UserManager and, on any outcome except a success that returns no
 * user, leaves for MainActivity; cancel leaves without saving.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.ConditionsDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.GetConditionsCallback;
import com.valtazo.RESTLayer.callbacks.UpdateUserCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.Conditions;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserProfileActivity extends Activity implements View.OnClickListener {

	Spinner conditionSpinner;
	EditText etDOB;
	/**
	 * Date of birth in the form that is sent on save, kept apart from the display text in etDOB;
	 * set in onCreate from the local entry, replaced by the picker, read by save.
	 */
	private String sDOB;
	ArrayAdapter<CharSequence> adapter;
	/**
	 * Kept as a field because the picker's listener writes back into sDOB and etDOB after onClick
	 * has returned.
	 */
	DateTimePickerFragment dateTimePickerFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		
		etDOB = (EditText) findViewById(R.id.etDOB);
		// TYPE_NULL stops the soft keyboard from editing the date, so the only way to change it is
		// the click that opens the picker.
		etDOB.setInputType(InputType.TYPE_NULL);
		etDOB.setOnClickListener(this);
		// Cleared first so that, if formatting the stored date throws below, the field shows
		// nothing rather than the layout's text.
		etDOB.setText("");
		
		// GET ALL INFORMATIONS FROM DB
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		
		//SET GIVEN NAME AND SURNAME
		EditText tvName = (EditText) findViewById(R.id.etName);
		EditText tvSurname = (EditText) findViewById(R.id.etSurname);
		tvName.setText(usr.firstName);
		tvSurname.setText(usr.lastName);
		
		// SET GIVEN DATE OF BIRTH
		try
		{
			sDOB = usr.dateOfBirth;
			etDOB.setText(DateUtils.toFormat(sDOB , DateUtils.getYearMonthDayFormat()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// When the stored date can't be formatted, sDOB is reset so that save sends an empty
			// date instead of that value.
			sDOB = "";
		}
		
		// COMBO - MUST BE FILLED WITH CONDITIONS
		conditionSpinner = (Spinner) findViewById(R.id.condition_spinner);
		ConditionsDB cdb = new ConditionsDB(getApplicationContext());
		// A null result means nothing is cached, so the list is fetched from the server instead; a
		// non-null empty list gives an empty spinner and no fetch.
		List<ClinicalCondition> conds = cdb.getConditions();
		
		if(conds != null)
		{
			List<CharSequence> list = new ArrayList<CharSequence>();
			for (ClinicalCondition ccnd : conds)
			{
				list.add(ccnd.getValue());
			}
			adapter = new ArrayAdapter<CharSequence>(this, R.layout.iplus_spinner, list); 
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			conditionSpinner.setAdapter(adapter);
			
			// Must run after setAdapter, because the position it selects comes from this adapter.
			selectCurrentCondition();
		}
		else
		{
			getConditions();
		}
	}
	
	// SELECT ON SPINNER - THE CURRENT CONDITION FOR 
	// THE EXISTING USER
	private void selectCurrentCondition() {
		
		// A fresh entry is read here; the spinner items are condition values, so usr.condition has
		// to hold the same text for a match.
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		int nChild = adapter.getCount();
		if(nChild > 0)
		{
			// getPosition returns the index of the first item equal to the stored condition.
			int spinnerPostion = adapter.getPosition(usr.condition);
			conditionSpinner.setSelection(spinnerPostion);
		}
	}

	@Override
	public void onClick(View view) {
		
		// Only etDOB registers this activity as its click listener.
		if(view == etDOB)
		{
			dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {

	            @Override
	            public void onSet(Dialog dialog,Calendar calendarSelected) {
	            	DateFormat.getDateFormat(getApplicationContext());
	            	// The picked Calendar becomes an ISO 8601 string kept in sDOB, and the display
	            	// text is derived from that same string, so what is shown and what save sends
	            	// stay in step.
	            	sDOB = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
	            	etDOB.setText(DateUtils.toFormat(sDOB, DateUtils.getYearMonthDayFormat()));
	            }
	            
	            // Cancelling leaves both sDOB and the field unchanged.
	            @Override
	            public void onCancel() {
	            	
	            }
	        });
			// Only the date matters here, so the time part of the picker is hidden.
			dateTimePickerFragment.hideTimePicker();
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}
	}

	/**
	 * Downloads the condition list behind a non-cancelable progress dialog, caches it and fills
	 * the spinner when the callback fires.
	 */
	public void getConditions() {
		
		ProgressDialog progress;
	    progress = ProgressDialog.show(
	    this , getResources().getString(R.string.getting_conditions), getResources().getString(R.string.please_wait), true);
	    StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	    ConditionManager cm = ConditionManager.getInstance_2();
	    
	    // Local callback class holding the dialog it must dismiss on every outcome.
	    final class ActualGetConditionsCallback extends GetConditionsCallback
	    {
			ProgressDialog progress;
			
			public ActualGetConditionsCallback(ProgressDialog pd) {
				progress = pd;
			}
			
			@Override
			public void onGetConditionsSuccess(Conditions conds) 
			{
				Log.d("TEST", "onGetConditionsSuccess");
				progress.dismiss();
				
				// With a null result the dialog is already gone, but the spinner stays without an
				// adapter and no message is shown.
				if(conds != null)
				{
					List<CharSequence> list = new ArrayList<CharSequence>();
					ConditionsDB cdb = new ConditionsDB(getApplicationContext());
					for (ClinicalCondition ccnd : conds.getConditions())
					{
						list.add(ccnd.getValue());
						// Each condition is cached with the current time, so the next onCreate
						// finds a list in ConditionsDB and skips this download.
						cdb.newCondition(ccnd, DateUtils.toISO8601(System.currentTimeMillis()));
					}
					
					// The outer activity is named explicitly because inside the callback this
					// refers to the callback object.
					adapter = new ArrayAdapter<CharSequence>(UserProfileActivity.this, R.layout.iplus_spinner, list); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					conditionSpinner.setAdapter(adapter);
					
					adapter.notifyDataSetChanged();
					
					selectCurrentCondition();
					
					Toast.makeText(getApplicationContext(), "Conditions Succesfully Retrieved", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetConditionsHTTPError(HTTPException exception)
			{
				Log.d("ACT_SECRET", "onGetConditionsHTTPError");
				progress.dismiss();
				
				Toast.makeText(getApplicationContext(), "Conditions retrieve failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onGetConditionsError(Exception exception)
			{
				Log.d("ACT_SECRET", "onGetConditionsError");
				progress.dismiss();
				
				Toast.makeText(getApplicationContext(), "Conditions retrieve Failed.", Toast.LENGTH_SHORT).show();
			}
	    }
	    
		cm.getConditions(getApplicationContext(), new ActualGetConditionsCallback(progress));
	}

	/**
	 * Sends name, surname, date of birth and the chosen condition to the server; the outcome
	 * arrives in the local callback.
	 */
	public void save(View view)
	{	
		// TODO add check routine for last name, first name, dob
		EditText tvName = (EditText) findViewById(R.id.etName);
		EditText tvSurname = (EditText) findViewById(R.id.etSurname);
		
		ProgressDialog progress;
	    progress = ProgressDialog.show(this , getResources().getString(R.string.saving_data), getResources().getString(R.string.please_wait), true);
	    StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		String strName = tvName.getText().toString();
		String strSurname = tvSurname.getText().toString();
		Object selectedCondition = conditionSpinner.getSelectedItem();
		// No item is selected when the spinner is empty, as after a failed download; the dialog
		// shown above must then be dismissed before returning.
		if(selectedCondition == null)
		{
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "No condition selected.", Toast.LENGTH_SHORT).show();
			return;
		}
		String strCondition = selectedCondition.toString();
		// sDOB is sent rather than etDOB's text, so the server gets the ISO form, or "" when no
		// valid date was ever set.
		String strDOB = sDOB;
		
		ConditionsDB cdb = new ConditionsDB(getApplicationContext());
	    UserManager mml = UserManager.getInstance_2();
	    
	    final class ActualUpdateUserCallback extends UpdateUserCallback {
			ProgressDialog progress;

			public ActualUpdateUserCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onUpdateUserSuccess(User user) {
				Log.d("TEST", "onUpdateUserSuccess");
				
				if(user != null)
				{
					progress.dismiss();
					// Keep the returned date of birth in the local user entry
					UserDBEntry usr = new UserDBEntry(getApplicationContext());
					// The returned date is copied onto the dateOfBirth field of a fresh local
					// entry object.
					usr.dateOfBirth = user.getPersonalData().getDateOfBirth();
					
					Toast.makeText(getApplicationContext(), "Your profile has been succesfully updated: " + user.getPersonalData().getFirstName() + " - " + user.getPersonalData().getLastName(), Toast.LENGTH_LONG).show();
					// finish before starting MainActivity, so Back from the main screen does not
					// return to this form.
					finish();
					
					// All went right, back to the main screen
					Intent in = new Intent(UserProfileActivity.this, MainActivity.class);
					startActivity(in);
				
					Log.d("TEST", "nome utente recuperato: " + user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: " + user.getPersonalData().getLastName());
				}
			}

			@Override
			public void onUpdateUserHTTPError(HTTPException exception) {
				progress.dismiss();
				// On failure the screen is also closed, so the unsaved edits are lost and the user
				// lands back on MainActivity.
				finish();
				Toast.makeText(getApplicationContext(), "An Error occcurred " + exception.getStatusCode(), Toast.LENGTH_LONG).show();
				
				// Something went wrong, back to the main screen
				Intent in = new Intent(UserProfileActivity.this, MainActivity.class);
				startActivity(in);
				Log.d("TEST", "onUpdateUserHTTPError");
			}
			
			@Override
			public void onUpdateUserError(Exception exception) {
				progress.dismiss();
				finish();
				Toast.makeText(getApplicationContext(), "An Error occcurred ", Toast.LENGTH_LONG).show();
				
				// Something went wrong, back to the main screen
				Intent in = new Intent(UserProfileActivity.this, MainActivity.class);
				startActivity(in);
				Log.d("TEST", "onUpdateUserError");
			}
		}

		// The spinner holds only labels, so ConditionsDB maps the chosen label back to the
		// condition object the update needs.
		mml.updatePersonalData(getApplicationContext(), strName, strSurname, strDOB, cdb.getConditionFromLabel(strCondition), new ActualUpdateUserCallback(progress));
	}
	
	public void cancel(View view)
	{
		// Leaves without saving; the form contents are discarded.
		finish();
	
		Intent in = new Intent(this, MainActivity.class);
		startActivity(in);
	}
}
