/*
 * First wizard page, which captures the reminder's text. When an existing reminder is edited, the
 * field is prefilled from the activity's reminder. The Next button and the keyboard's Done action
 * both call next(), which copies the field into the reminder and then asks the activity to
 * advance.
 */
package com.example.clientapp.reminders;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.clientapp.R;

public class ReminderWizardNameFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.reminder_wizard_name, container, false);

        Button btNext = (Button) rootView.findViewById(R.id.btNext);
        btNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                next();
            }
        });

        EditText edit_txt = (EditText) rootView.findViewById(R.id.etName);

        // Returning true consumes the Done action; other actions return false, so their default
        // handling still applies.
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                    return true;
                }
                return false;
            }
        });

        if (!((ReminderWizardActivity) getActivity()).newReminder){
            edit_txt.setText(((ReminderWizardActivity) getActivity()).reminder.getText());
        }

        return rootView;
    }

    /**
     * The text is saved before the activity's next is called, so later pages and the stored
     * reminder see it.
     */
    public void next (){
        EditText etName = (EditText) rootView.findViewById(R.id.etName);
        if(etName.getText().toString() != null) {
            ((ReminderWizardActivity) getActivity()).reminder.setText(etName.getText().toString());
        } else {
            ((ReminderWizardActivity) getActivity()).reminder.setText("");
        }

        ((ReminderWizardActivity) getActivity()).next(rootView.findViewById(android.R.id.content));
    }
}
