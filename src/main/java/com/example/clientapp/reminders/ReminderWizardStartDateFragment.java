/*
 * Wizard page for the reminder's start date and time. The value is kept in fromDate as an ISO 8601
 * string and shown on a button in a readable day-of-week format. It is written to the activity's
 * reminder both when the page is built and whenever the picker reports a new choice, so the
 * reminder holds a start date even if the user never opens the picker. Tapping the button opens
 * DateTimePickerFragment, seeded with the current value.
 */
package com.example.clientapp.reminders;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.clientapp.DateTimePickerFragment;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ReminderWizardStartDateFragment extends Fragment implements View.OnClickListener{

    private Button fromDateEtxt;
    private String fromDate;
    DateTimePickerFragment dateTimePickerFragment;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.reminder_wizard_startdate, container, false);

        Button btNext = (Button) rootView.findViewById(R.id.btNext);
        btNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                next();
            }
        });

        fromDateEtxt = (Button) rootView.findViewById(R.id.etStartDate);

        // TYPE_NULL keeps the soft keyboard from opening, so the value changes only through the
        // picker.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.setOnClickListener(this);

        // A new reminder defaults to the current moment; an existing one reuses its stored start
        // date.
        if (((ReminderWizardActivity) getActivity()).newReminder){
            Calendar c = Calendar.getInstance();
            Date startDate = c.getTime();
            fromDate = DateUtils.toISO8601(startDate);
            Log.d("TEST NEW REMINDER", fromDate);

        } else {
            fromDate = ((ReminderWizardActivity) getActivity()).reminder.getStartDate();
        }

        fromDateEtxt.setText (DateUtils.toFormat(fromDate, DateUtils.getDayOfWeekDayMonthYearHoursMinutesFormat()));

        ((ReminderWizardActivity) getActivity()).reminder.setStartDate(fromDate);

        return rootView;
    }

    public void onClick(View v){

        if (v == fromDateEtxt){
            dateTimePickerFragment = new DateTimePickerFragment(getActivity(), new DateTimePickerFragment.IDateTimePickerListener() {

                @Override
                public void onSet(Dialog dialog, Calendar calendarSelected) {
                    // The chosen time is first converted to ISO 8601 and then reformatted from
                    // that string for display, so the display and the stored value come from the
                    // same text.
                    fromDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
                    fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getDayOfWeekDayMonthYearHoursMinutesFormat()));
                    //Save fromDate
                    ((ReminderWizardActivity) getActivity()).reminder.setStartDate(fromDate);
                }

                @Override
                public void onCancel() {

                }
            });

            Bundle bundle = new Bundle();
            // The current value is passed to the picker under the "ActualDate" key.
            bundle.putString ("ActualDate", fromDate);
            dateTimePickerFragment.setArguments(bundle);

            dateTimePickerFragment.show(getFragmentManager(), "picker");
        }
    }

    /**
     * Nothing is saved here because every change was already written to the reminder.
     */
    public void next (){
        ((ReminderWizardActivity) getActivity()).next(null);
    }
}
