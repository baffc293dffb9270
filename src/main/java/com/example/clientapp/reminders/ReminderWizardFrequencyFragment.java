/*
 * Lets the user choose how often a reminder repeats and converts between the on-screen controls
 * and the frequency string kept on the host ReminderWizardActivity's reminder. onCreateView fills
 * the spinner and wires a selection listener that shows either the day-of-week rows or the
 * recurrence panel. It then either stores the spinner's starting value for a new reminder or,
 * through setFrequencySpinner, restores the controls from the stored string. getFrequencyValue
 * encodes the controls as a plain spinner entry, as "ON" followed by underscore-joined day labels,
 * or as "EVERY_<count>_<MINUTES|HOURS|DAYS>", and done() saves that string before handing control
 * back to the activity.
 */
package com.example.clientapp.reminders;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.clientapp.R;

import java.util.Arrays;

public class ReminderWizardFrequencyFragment extends Fragment {

    /**
     * Inflated layout, kept so the listener, getFrequencyValue and setFrequencySpinner can look up
     * widgets after onCreateView returns; any of them called before it is assigned would throw a
     * NullPointerException.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.reminder_wizard_frequency, container, false);

        Button btNext = (Button) rootView.findViewById(R.id.btDone);
        btNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                done();
            }
        });

        final Spinner sFrequency = (Spinner) rootView.findViewById(R.id.sFrequency);
        // Entries come from the reminder_frequencies array, which setFrequencySpinner reads again
        // to recognise stored values that are plain entries, so both must use the same array.
        final ArrayAdapter<CharSequence> frequencies_adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.reminder_frequencies, R.layout.iplus_spinner);
        frequencies_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sFrequency.setAdapter(frequencies_adapter);

        // Panel visibility is set only in this listener, which runs when the spinner's selection
        // changes, whether the user changes it or setSelection does.
        sFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The chosen row's label is compared with the custom and recurrent resource strings;
            // any other entry hides both the day rows and the recurrence panel.
            String selected = (String) ((TextView) view).getText();
            String customElement = getResources().getString(R.string.custom_element);
            String recurrentElement = getResources().getString(R.string.recurrent_element);

            if (selected.equals(customElement)) {
                ((LinearLayout) rootView.findViewById(R.id.ll4Days)).setVisibility(View.VISIBLE);
                ((LinearLayout) rootView.findViewById(R.id.ll3Days)).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.recurrent).setVisibility(View.GONE);

            } else if (selected.equals(recurrentElement)) {
                ((LinearLayout) rootView.findViewById(R.id.ll4Days)).setVisibility(View.GONE);
                ((LinearLayout) rootView.findViewById(R.id.ll3Days)).setVisibility(View.GONE);
                rootView.findViewById(R.id.recurrent).setVisibility(View.VISIBLE);

            } else {
                ((LinearLayout) rootView.findViewById(R.id.ll4Days)).setVisibility(View.GONE);
                ((LinearLayout) rootView.findViewById(R.id.ll3Days)).setVisibility(View.GONE);
                rootView.findViewById(R.id.recurrent).setVisibility(View.GONE);
            }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // A new reminder gets the spinner's current selection stored at once, so it has a
        // frequency even if the user never changes this page; an existing reminder has its stored
        // string decoded into the controls instead.
        if (((ReminderWizardActivity) getActivity()).newReminder){
            ((ReminderWizardActivity) getActivity()).reminder.setFrequency(getFrequencyValue());
        } else {
            setFrequencySpinner(((ReminderWizardActivity) getActivity()).reminder.getFrequency(), frequencies_adapter);
        }
        return rootView;
    }

    /**
     * Custom starts at "ON" and appends "_" plus each checked box's label in Sunday-to-Saturday
     * order, so Monday and Friday boxes labelled Mon and Fri give "ON_Mon_Fri", and no checked box
     * leaves just "ON". Recurrent gives "EVERY_" plus the raw count text and the checked unit, so
     * 15 with Hours gives "EVERY_15_HOURS". Any other entry falls through to the spinner label
     * itself.
     */
    private String getFrequencyValue() {
        String freqString = "";
        final Spinner sFrequency = (Spinner) rootView.findViewById(R.id.sFrequency);
        String selElement = sFrequency.getSelectedItem().toString();
        String compareElement = getResources().getString(R.string.custom_element);

        if (selElement.equals(compareElement)) {
            freqString = "ON";
            CheckBox cbSunday = (CheckBox) rootView.findViewById(R.id.cbSunday);
            CheckBox cbMonday = (CheckBox) rootView.findViewById(R.id.cbMonday);
            CheckBox cbTuesday = (CheckBox) rootView.findViewById(R.id.cbTuesday);
            CheckBox cbWednesday = (CheckBox) rootView.findViewById(R.id.cbWednesday);
            CheckBox cbThursday = (CheckBox) rootView.findViewById(R.id.cbThursday);
            CheckBox cbFriday = (CheckBox) rootView.findViewById(R.id.cbFriday);
            CheckBox cbSaturday = (CheckBox) rootView.findViewById(R.id.cbSaturday);

            if(cbSunday.isChecked()) {
                freqString += "_" + cbSunday.getText().toString();
            }
            if(cbMonday.isChecked()) {
                // freqString already starts with "ON" here, so this check always passes and every
                // later day is preceded by an underscore.
                if (!"".equals(freqString)) {
                    freqString += "_";
                }
                freqString += cbMonday.getText().toString();
            }
            if(cbTuesday.isChecked()) {
                if (!"".equals(freqString)) {
                    freqString += "_";
                }
                freqString += cbTuesday.getText().toString();
            }
            if(cbWednesday.isChecked()) {
                if (!"".equals(freqString)) {
                    freqString += "_";
                }
                freqString += cbWednesday.getText().toString();
            }
            if(cbThursday.isChecked()) {
                if (!"".equals(freqString)) {
                    freqString += "_";
                }
                freqString += cbThursday.getText().toString();
            }
            if(cbFriday.isChecked()) {
                if (!"".equals(freqString)) {
                    freqString += "_";
                }
                freqString += cbFriday.getText().toString();
            }
            if(cbSaturday.isChecked()) {
                if (!"".equals(freqString)) {
                    freqString += "_";
                }
                freqString += cbSaturday.getText().toString();
            }
        } else if (sFrequency.getSelectedItem().toString().equals(getResources().getString(R.string.recurrent_element))) {
            // With no unit checked the result stays "EVERY_", which setFrequencySpinner still
            // reads as recurrent, leaving no unit ticked and an empty count.
            freqString = "EVERY_";
            EditText etEvery = (EditText) rootView.findViewById(R.id.etEvery);
            RadioButton rbMinutes = (RadioButton) rootView.findViewById(R.id.rbMinutes);
            RadioButton rbHours = (RadioButton) rootView.findViewById(R.id.rbHours);
            RadioButton rbDays = (RadioButton) rootView.findViewById(R.id.rbDays);
            if (rbMinutes.isChecked()) {
                freqString = String.format("EVERY_%s_MINUTES", etEvery.getText());
            } else if (rbHours.isChecked()) {
                freqString = String.format("EVERY_%s_HOURS", etEvery.getText());
            } else if (rbDays.isChecked()) {
                freqString = String.format("EVERY_%s_DAYS", etEvery.getText());
            }
        }
        // freqString is empty only when the selection is neither custom nor recurrent; the label
        // itself then becomes the stored value.
        if ("".equals(freqString)) {
            freqString = sFrequency.getSelectedItem().toString();
        }
        return freqString;
    }

    /**
     * A value listed in reminder_frequencies is selected as is. Any other value not starting with
     * "EVERY_" is treated as custom and ticks the day boxes. An "EVERY_" value selects the
     * recurrent entry, ticks the unit from its suffix and puts the second underscore-separated
     * part in the count field, so "EVERY_15_HOURS" splits into EVERY, 15 and HOURS and gives 15.
     */
    private void setFrequencySpinner(String freqString, ArrayAdapter<CharSequence> frequencies_adapter) {
        final Spinner sFrequency = (Spinner) rootView.findViewById(R.id.sFrequency);
        String[] freqArray = getResources().getStringArray(R.array.reminder_frequencies);
        String selectedItem = null;
        if (Arrays.asList(freqArray).contains(freqString)) {
            selectedItem = freqString;
        } else if (!freqString.startsWith("EVERY_")) {
            selectedItem = getResources().getString(R.string.custom_element);
            CheckBox cbSunday = (CheckBox) rootView.findViewById(R.id.cbSunday);
            CheckBox cbMonday = (CheckBox) rootView.findViewById(R.id.cbMonday);
            CheckBox cbTuesday = (CheckBox) rootView.findViewById(R.id.cbTuesday);
            CheckBox cbWednesday = (CheckBox) rootView.findViewById(R.id.cbWednesday);
            CheckBox cbThursday = (CheckBox) rootView.findViewById(R.id.cbThursday);
            CheckBox cbFriday = (CheckBox) rootView.findViewById(R.id.cbFriday);
            CheckBox cbSaturday = (CheckBox) rootView.findViewById(R.id.cbSaturday);

            // A day box is ticked when that day's name resource string appears anywhere in the
            // stored value.
            if (freqString.contains(getResources().getString(R.string.sunday))) {
                cbSunday.setChecked(true);
            }
            if (freqString.contains(getResources().getString(R.string.monday))) {
                cbMonday.setChecked(true);
            }
            if (freqString.contains(getResources().getString(R.string.tuesday))) {
                cbTuesday.setChecked(true);
            }
            if (freqString.contains(getResources().getString(R.string.wednesday))) {
                cbWednesday.setChecked(true);
            }
            if (freqString.contains(getResources().getString(R.string.thursday))) {
                cbThursday.setChecked(true);
            }
            if (freqString.contains(getResources().getString(R.string.friday))) {
                cbFriday.setChecked(true);
            }
            if (freqString.contains(getResources().getString(R.string.saturday))) {
                cbSaturday.setChecked(true);
            }
        } else if (freqString.startsWith("EVERY_")) {
            selectedItem = getResources().getString(R.string.recurrent_element);
            if (freqString.endsWith("_MINUTES")) {
                ((RadioButton) rootView.findViewById(R.id.rbMinutes)).setChecked(true);
            } else if (freqString.endsWith("_HOURS")) {
                ((RadioButton) rootView.findViewById(R.id.rbHours)).setChecked(true);
            } else if (freqString.endsWith("_DAYS")) {
                ((RadioButton) rootView.findViewById(R.id.rbDays)).setChecked(true);
            }
            ((EditText) rootView.findViewById(R.id.etEvery)).setText(freqString.split("_", -1)[1]);
        }
        // getPosition finds the entry equal to selectedItem, and setSelection then lets the
        // selection listener show the matching panel.
        int nChild = sFrequency.getCount();
        if (nChild > 0) {
            int spinnerPostion = frequencies_adapter.getPosition(selectedItem);
            sFrequency.setSelection(spinnerPostion);
        }
    }

    /**
     * The frequency is written to the reminder before the activity's done runs, so the activity
     * sees the final value.
     */
    public void done (){
        ((ReminderWizardActivity) getActivity()).reminder.setFrequency(getFrequencyValue());

        ((ReminderWizardActivity) getActivity()).done(null);
    }
}
