/*
 * Second wizard step: shows an edit box for the reminder's description and prefills it when the
 * host ReminderWizardActivity is editing an existing reminder. Tapping the next button or pressing
 * the keyboard's done action copies the text into the shared reminder. It then asks the activity
 * to show the following step.
 */
package com.example.clientapp.reminders;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.clientapp.R;

public class ReminderWizardDescriptionFragment extends Fragment {
	/**
	 * Kept so that next can find the edit box after onCreateView has returned.
	 */
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reminder_wizard_description, container, false);

		Button 	btNext  = (Button) rootView.findViewById(R.id.btNext);

		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ReminderWizardDescriptionFragment.this.next();

			}
		});

		final EditText edit_txt=(EditText) rootView.findViewById(R.id.etDescription);	
		edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				// Only the done action is consumed. The keyboard is hidden first, and any
				// exception there, such as having no focused view, is ignored so the step still
				// advances.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					try
					{
						ReminderWizardDescriptionFragment.this.getActivity(); 
						InputMethodManager inputManager = (InputMethodManager)  						
								ReminderWizardDescriptionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow(ReminderWizardDescriptionFragment.this.getActivity().getCurrentFocus().getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);
					}catch(Exception e){}

					next();
					return true;
				}  
				return false;  
			}  
		});
		// Assumes the host is ReminderWizardActivity, because it casts to reach its mode and
		// reminder.
		if(!((ReminderWizardActivity) getActivity()).newReminder){
			edit_txt.setText(((ReminderWizardActivity) getActivity()).reminder.getDescription());
		}

		return rootView;
	}
	/**
	 * Goes to the next step
	 */
	public void next(){

		// The text is stored even when empty. The activity's next does not read its view argument,
		// so null is passed.
		EditText etDescription = (EditText) rootView.findViewById(R.id.etDescription);

		if(etDescription.getText().toString() != null){
			((ReminderWizardActivity) getActivity()).reminder.setDescription(etDescription.getText().toString());
		}else{
			((ReminderWizardActivity) getActivity()).reminder.setDescription("");
		}
		((ReminderWizardActivity) getActivity()).next(null);

	}
}
