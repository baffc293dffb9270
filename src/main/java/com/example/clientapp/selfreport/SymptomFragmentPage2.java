/*
 * Shows the symptom-choice page of the question flow. When created, it stamps the activity's
 * _event with the current time as both start and end time, in ISO 8601 form. It then fills a list
 * of symptoms. The list is fetched from the server through ConditionManager when the SymptomsDB
 * cache is empty or the device is online, and read from the cache otherwise. A successful fetch
 * with at least one symptom replaces the whole cache. Tapping a row sets the event label to the
 * symptom name and advances with nextQuestion.
 */
package com.example.clientapp.selfreport;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.SymptomsDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.GetSymptomsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Symptom;
import com.valtazo.RESTLayer.marshalling.model.Symptoms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SymptomFragmentPage2  extends Fragment
{
  ListView symptomLV;
  Symptom selectedItem;
  /**
   * The adapter's backing list. It is cleared and refilled in place rather than replaced.
   */
  ArrayList<Symptom> symptomList;
  ArrayAdapter<Symptom> adapter;
  /**
   * A single timestamp is used for both ends, so a symptom report covers one instant.
   */
  private String measurementDate;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.symptom_fragment_page_2, container, false);// Inflate the layout for this fragment

    symptomLV = (ListView)rootView.findViewById(R.id.symptoms);
    Calendar c = Calendar.getInstance();
    Date measDate = c.getTime();
    measurementDate = DateUtils.toISO8601(measDate);
    ((SelfReportingActivity)getActivity())._event.setStartTime(measurementDate);
    ((SelfReportingActivity)getActivity())._event.setEndTime(measurementDate);
    symptomList = new ArrayList<Symptom>();
    updateSymptomList();
    return rootView;
  }


  /**
   * Chooses where the symptoms come from. An empty or null cache always triggers a fetch, even
   * without a network. Being online also triggers a fetch, so cached symptoms are shown only when
   * offline.
   */
  private void updateSymptomList()
  {
    // Clearing first prevents duplicate rows when the view is created again.
    symptomList.clear();
    SymptomsDB rdb = new SymptomsDB(getActivity());
    List<Symptom> symptoms = rdb.getAllSymptoms();
    if (symptoms == null || symptoms.isEmpty())
    {
      getSymptoms();
    }
    else
    if (DGHConnectivityChangeListener.isOnline(getActivity()))
    {
      getSymptoms();
    }
    else
    {
      // Offline: show the cached symptoms
      for (Symptom rs : symptoms) {
        addSymptomToListView(rs);
      }
      initArrayListAdapter();
    }
  }
  /**
   * Before initArrayListAdapter runs, adapter is null, so early rows are only added to the list
   * without a refresh.
   */
  private void addSymptomToListView(Symptom symptom)
  {
    symptomList.add(symptom);
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }

  /**
   * Fetches the condition's symptoms for the logged-in user. If no user is logged in, the dialog
   * is dismissed at once and the list stays empty.
   */
  public void getSymptoms() {
    final ProgressDialog progress = ProgressDialog.show(getActivity(),
            getResources().getString(R.string.getting_symptoms),
            getResources().getString(R.string.please_wait), true);
    StyleUtils.progressDialogRestyling(getActivity(), progress);
    UserDBEntry usr = new UserDBEntry(getActivity());
    if (usr.isLoggedIn())
    {
      final class ActualGetSymptomsCallback extends GetSymptomsCallback {
        ProgressDialog progress;

        public ActualGetSymptomsCallback(ProgressDialog pd) {
          progress = pd;
        }

        @Override
        public void onGetSymptomsSuccess(Symptoms symptoms) {

          // A null or empty answer leaves both the cache and the list untouched. Otherwise every
          // cached symptom is deleted before each new one is inserted, so the cache matches the
          // server list exactly.
          if (symptoms!= null && (symptoms.getSymptoms().size() > 0)) {
            progress.dismiss();
            Toast.makeText(getActivity(),
                    "Symptoms retrieved " + String.valueOf(symptoms.getSymptoms().size()),
                    Toast.LENGTH_LONG).show();
            Log.d("TEST", "Symptoms list retrieved: ");
            SymptomsDB sdb = new SymptomsDB(getActivity());
            sdb.deleteAllSymptoms();
            for ( Symptom symptom : symptoms.getSymptoms() )
            {
              sdb.newSymptom(symptom);
              addSymptomToListView(symptom);
              Log.d("TEST",symptom.getName());
            }
            // The adapter is built only after the list is filled.
            initArrayListAdapter();
          } else {
            progress.dismiss();
            Toast.makeText(getActivity(), "No symptoms found!", Toast.LENGTH_LONG).show();
            Log.d("TEST", "Symptoms list empty");

          }
        }
        @Override
        public void onGetSymptomsHTTPError(HTTPException exception) {
          progress.dismiss();
          Toast.makeText(getActivity(),
                  "Error: " + String.valueOf(exception.getStatusCode()),
                  Toast.LENGTH_LONG).show();
          Log.d("TEST", "onGetSymptomsHTTPError");
        }

        @Override
        public void onGetSymptomsError(Exception exception) {
          progress.dismiss();
          Toast.makeText(getActivity(), "An Error occured!", Toast.LENGTH_LONG)
                  .show();
          Log.d("TEST", "onGetSymptomsError");
        }
      }
      ConditionManager cm = ConditionManager.getInstance_2();
      // The request is scoped to the condition stored for the logged-in user.
      cm.getSymptoms(getActivity(), usr.condition,
              new ActualGetSymptomsCallback(progress));
    }
    else
      progress.dismiss();
  }

  /**
   * Creates a new adapter over symptomList and attaches the click handler. It runs after each
   * load, whether from the server or the cache.
   */
  private void initArrayListAdapter()
  {
    adapter = new ArrayAdapter<Symptom>(this.getActivity(),
            R.layout.symptom_list_item_layout, symptomList) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated for every position; convertView is not reused.
        View view = inflater.inflate(R.layout.symptom_list_item_layout, null);

        // Names are lower-cased before comparing. "Cough" or "COUGH" gets the cough icon, and
        // every other name keeps the headache icon set as the default here.
        int nImageID = R.drawable.headache_bt;
        if ("headache".equals(getItem(position).getName().toLowerCase()))
          nImageID = R.drawable.headache_bt;
        if ("cough".equals(getItem(position).getName().toLowerCase()))
          nImageID = R.drawable.cough_bt;

        ImageView ivSymptom = (ImageView) view.findViewById(R.id.tvSymptomImage);
        ivSymptom.setImageResource(nImageID);


        TextView listItemText = (TextView) view.findViewById(R.id.tvSymptomName);
        listItemText.setText(getItem(position).getName());

        TextView listItemDescription = (TextView) view.findViewById(R.id.tvSymptomDescription);
        listItemDescription.setText(getItem(position).getDescription());

        return view;
      }
    };
    symptomLV.setAdapter(adapter);
    symptomLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the chosen symptom name as the event label and then moves to the pain-level
        // page.
        selectedItem = symptomList.get(position);
        ((SelfReportingActivity)getActivity())._event.setLabel(selectedItem.getName());
        ((SelfReportingActivity)getActivity()).nextQuestion(null);
      }
    });
  }
}
