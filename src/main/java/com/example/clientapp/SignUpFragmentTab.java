package com.example.clientapp;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.ConditionsDB;
import com.valtazo.RESTLayer.callbacks.GetConditionsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.Conditions;

import java.util.ArrayList;
import java.util.List;

public class SignUpFragmentTab extends Fragment {
    ArrayAdapter<CharSequence> adapter;
    Spinner                 conditionSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.signup_fragment_tab, container, false);
        conditionSpinner = (Spinner) rootView.findViewById(R.id.sign_up_condition_spinner);
        // After inflating the layout, we try to populate string array for spinners from the database
        ConditionsDB cdb = new ConditionsDB(getActivity());
        List<ClinicalCondition> conds = cdb.getConditions();
        // Only a null result triggers the server fetch. A non-null list, even an empty one, is
        // used as is, so the spinner can stay empty without any remote call.
        if (conds != null){
            List<CharSequence> list = new ArrayList<CharSequence>();
            for (ClinicalCondition ccnd : conds) {
                list.add(ccnd.getValue());
            }
            // Spinner entries are the getValue() strings, in the order the DB returned them. The
            // adapter is kept in a field so the callback can replace it.
            adapter = new ArrayAdapter<CharSequence>(getActivity(),R.layout.iplus_spinner, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conditionSpinner.setAdapter(adapter);
        }
        // If no conditions are stored in the DB, we perform a remote call to get them
        else {
            getConditions();
        }

        return rootView;

    }

    /**
     * Method used to get the available clinical conditions from the server. On success the
     * conditions are stored in the DB and used to populate the spinner adapter.
     */
    public void getConditions(){

        // Building the progress dialog
        ProgressDialog progress = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.getting_conditions), getResources()
                        .getString(R.string.please_wait), true);
        // customizing the progress dialog
        StyleUtils.progressDialogRestyling(getActivity().getApplicationContext(), progress);

        // Getting the condition manager to perform the remote call
        ConditionManager cm = ConditionManager.getInstance_2();
        // Calling the getConditions method to the server
        cm.getConditions(getActivity(), new ActualGetConditionsCallback(progress));
    }

    /**
     * Holds the dialog opened in getConditions(), since that method keeps no reference to it;
     * every outcome dismisses it.
     */
    final class ActualGetConditionsCallback extends GetConditionsCallback{

        ProgressDialog progress;

        public ActualGetConditionsCallback(ProgressDialog pd){

            progress = pd;

        }

        @Override
        public void onGetConditionsSuccess(Conditions conds) {
            Log.d("TEST", "onGetConditionsSuccess");
            progress.dismiss();
            // A null result dismisses the dialog but leaves the spinner and the DB untouched, and
            // shows no toast.
            if(conds != null) {
                List<CharSequence> list = new ArrayList<CharSequence>();
                // Starting the DB to store the clinical conditions
                ConditionsDB cdb = new ConditionsDB(getActivity());
                for (ClinicalCondition ccnd : conds.getConditions()){
                    list.add(ccnd.getValue());
                    // Each condition is stored with its own timestamp taken at insert time, so
                    // items from one fetch can differ by a few milliseconds.
                    cdb.newCondition(ccnd, DateUtils.toISO8601(System.currentTimeMillis()));
                }
                // A new adapter replaces whatever the spinner held, so the stored list and the
                // shown list both come from the same loop.
                adapter = new ArrayAdapter<CharSequence>(getActivity(),R.layout.iplus_spinner, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                conditionSpinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "Conditions Succesfully Retrieved", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onGetConditionsHTTPError(HTTPException exception) {
            Log.d("ACT_SECRET", "onGetConditionsHTTPError");
            progress.dismiss();
            Toast.makeText(getActivity(), "Conditions retrieve failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetConditionsError(Exception exception) {
            Log.d("ACT_SECRET", "onGetConditionsError");
            progress.dismiss();
            Toast.makeText(getActivity(), "Conditions retrieve " + " Failed.", Toast.LENGTH_SHORT).show();
        }

    }

}
