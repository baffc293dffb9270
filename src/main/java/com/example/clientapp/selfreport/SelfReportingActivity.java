/*
 * Runs a paged report wizard in which one Event, held in _event, is filled in step by step by the
 * page fragments and then saved. The two action-bar tabs each get a
 * MeasurementQuestionsTabListener. Three pairs of next/previous handlers (measurement, symptom
 * question, workout) swap fragments in R.id.fragment_container and move the shared pageIndex
 * between 0 and 2. save and save_question first copy _event into an EventStruct stored through
 * EventsDB. If a network is connected they then send it with UserManager.addEvents; otherwise they
 * queue an "ADD" PendingOperation under the same key and return to MainActivity at once.
 */
package com.example.clientapp.selfreport;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.devices.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/*
 *
 * This modules implements subjective
 * self measurement report
 */
public class SelfReportingActivity extends Activity {

  /**
   * The report being built. Fragments write its label, start and end times and attributes straight
   * into it, and the save methods read it back. resetWizard sets it to null.
   */
  public Event _event;
  // This must be synched with the number of fragment pages
  int pageIndex;

  /**
   * Both tab fragments are built in the constructor, so onCreate can hand these same instances to
   * the tab listeners.
   */
  QuestionsFragmentTab questionsFragmentTab;
  MeasurementFragmentTab measurementFragmentTab;

  ActionBar.Tab Tab1 , Tab2 , Tab3;

  public SelfReportingActivity() {
    measurementFragmentTab = new MeasurementFragmentTab();
    questionsFragmentTab = new QuestionsFragmentTab();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Every wizard flow starts from page 0 when the activity is created.
    pageIndex = 0;
    setContentView(R.layout.self_report);

    ActionBar actionBar = getActionBar();
    // Hiding the home icon and the title leaves the action bar showing only the tabs.
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    Tab1 = actionBar.newTab().setText("Questions");
    Tab2 = actionBar.newTab().setText("Measurement");

    // Each listener gets its tab's fragment plus this activity.
    Tab1.setTabListener(new MeasurementQuestionsTabListener(questionsFragmentTab,this));
    Tab2.setTabListener(new MeasurementQuestionsTabListener(measurementFragmentTab, this));

    actionBar.addTab(Tab1);
    actionBar.addTab(Tab2);


  }

  /**
   * Puts the wizard back on page 0 and drops the event in progress. All three flows share
   * pageIndex, so a flow started with a non-zero index would open part way through its pages.
   */
  public void resetWizard()
  {
    pageIndex = 0 ;
    _event = null;  // reset event
  }

  /**
   * Back step of the measurement flow. Each case commits a fresh fragment for the page before and
   * then lowers pageIndex. For example, at index 2 it shows MeasurementFragmentPage2 and leaves
   * the index at 1. At index 0 the transaction is begun but never committed, so nothing changes.
   */
  public void previous(View view)
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    switch (pageIndex)
    {
      case 0: /* Do nothing we already in the first page */ break;
      case 1: { MeasurementFragmentTab mft = new MeasurementFragmentTab();

                  ft.replace(R.id.fragment_container,mft);
                  ft.commit();
                  pageIndex--;
      } break;
      case 2: {MeasurementFragmentPage2 mfp2 = new MeasurementFragmentPage2();

                  ft.replace(R.id.fragment_container,mfp2);
                  ft.commit();
                  pageIndex--;
      }break;
    }
   }

  /**
   * Forward step of the measurement flow: index 0 shows MeasurementFragmentPage2 and becomes 1,
   * index 1 shows MeasurementFragmentPage3 and becomes 2, and index 2 stays put. Any other index
   * falls through the switch with no effect.
   */
  public void next(View view)
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    switch (pageIndex)
    {
      case 0: {MeasurementFragmentPage2 mfp2 = new MeasurementFragmentPage2();

                  ft.replace(R.id.fragment_container,mfp2);
                  ft.commit();
                  pageIndex++;
      } break;
      case 1: {MeasurementFragmentPage3 mfp3 = new MeasurementFragmentPage3();

                  ft.replace(R.id.fragment_container,mfp3);
                  ft.commit();
                  pageIndex++;
      }break;
      case 2: /* This is the last page */break;
    }

  }

  /**
   * Back step of the symptom flow. Its first page is QuestionsFragmentTab, not a symptom page, so
   * going back from index 1 returns to the question tab.
   */
  public void previousQuestion(View view)
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    switch (pageIndex)
    {
      case 0: /* Do nothing, we already in the first page */ break;
      case 1: { QuestionsFragmentTab mft = new QuestionsFragmentTab();
        ft.replace(R.id.fragment_container,mft);
        ft.commit();
        pageIndex--;
      } break;
      case 2: { SymptomFragmentPage2 mfp2 = new SymptomFragmentPage2();
        ft.replace(R.id.fragment_container,mfp2);
        ft.commit();
        pageIndex--;
      }break;
    }
  }
  /**
   * Forward step of the symptom flow. SymptomFragmentPage2 calls it with a null view when a row is
   * tapped, which works because the view argument is never read.
   */
  public void nextQuestion(View view)
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    switch (pageIndex)
    {
      case 0: { SymptomFragmentPage2 mfp2 = new SymptomFragmentPage2();

        ft.replace(R.id.fragment_container,mfp2);
        ft.commit();
        pageIndex++;
      } break;
      case 1: { SymptomFragmentPage3 mfp3 = new SymptomFragmentPage3();

        ft.replace(R.id.fragment_container,mfp3);
        ft.commit();
        pageIndex++;
      }break;
      case 2: /* This is the last page */break;
    }

  }


  /**
   * Back step of the workout flow. It follows the same pattern as the symptom flow and also
   * returns to QuestionsFragmentTab from index 1.
   */
  public void previousWorkoutFragment(View view)
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    switch (pageIndex)
    {
      case 0: /* Do nothing we already in the first page */ break;
      case 1: { QuestionsFragmentTab mft = new QuestionsFragmentTab();
        ft.replace(R.id.fragment_container,mft);
        ft.commit();
        pageIndex--;
      } break;
      case 2: { WorkoutFragmentPage2 mfp2 = new WorkoutFragmentPage2();
        ft.replace(R.id.fragment_container,mfp2);
        ft.commit();
        pageIndex--;
      }break;
    }
  }
  /**
   * Forward step of the workout flow: index 0 leads to WorkoutFragmentPage2 and index 1 leads to
   * WorkoutFragmentPage3.
   */
  public void nextWorkoutFragment(View view)
  {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    switch (pageIndex)
    {
      case 0: { WorkoutFragmentPage2 mfp2 = new WorkoutFragmentPage2();

        ft.replace(R.id.fragment_container,mfp2);
        ft.commit();
        pageIndex++;
      } break;
      case 1: { WorkoutFragmentPage3 mfp3 = new WorkoutFragmentPage3();

        ft.replace(R.id.fragment_container,mfp3);
        ft.commit();
        pageIndex++;
      }break;
      case 2: /* This is the last page */break;
    }

  }



  /**
   * Leaves the wizard without saving. The unsaved _event goes away with the finished activity.
   */
  public void cancel(View view)
  {
    finish();
    Intent in = new Intent(this,MainActivity.class);
    startActivity(in);
  }

  /**
   * Returns true only when an active network exists and reports itself connected. A null
   * NetworkInfo, meaning no active network, gives false.
   */
  protected boolean connected() {

    ConnectivityManager connMgr = (ConnectivityManager)
            getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

    return networkInfo != null && networkInfo.isConnected();
  }


  /**
   * Saves the measurement or workout report. The progress dialog is shown before any work starts,
   * and each outcome below dismisses it.
   */
  public void save(View view)
  {
    final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.adding_event), getResources().getString(R.string.please_wait), true);
    StyleUtils.progressDialogRestyling(getApplicationContext(),progress);

    // On success this callback closes the wizard and opens MainActivity. Both error callbacks only
    // dismiss the dialog and show a toast, so the wizard stays open and the user can try saving
    // again.
    final class ActualAddEventsCallback extends AddEventsCallback{
      ProgressDialog progress;

      public ActualAddEventsCallback(ProgressDialog pd){
        progress = pd;
      }

      @Override
      public void onAddEventsSuccess() {
        progress.dismiss();
        Toast.makeText(getApplicationContext(),"Report done!",Toast.LENGTH_LONG).show();
        Log.d("TEST", "Event Added");

        finish();
        Intent in = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(in);

      }
      @Override
      public void onAddEventsHTTPError(HTTPException he) {
        progress.dismiss();
        Log.d("TEST", "onAddEventsHTTPError");
        Toast.makeText(getApplicationContext(),he.getErrorMessage(),Toast.LENGTH_LONG).show();
      }
      @Override
      public void onAddEventsError(Exception exception) {
        progress.dismiss();
        Toast.makeText(getApplicationContext(),"An error occurs on adding sample events!",Toast.LENGTH_LONG).show();
        Log.d("TEST","onAddEventsError");
      }
    }

    // The REST call takes an Events wrapper, so the single event is placed in a fresh one.
    Events evs = new Events();
    evs.getEvents().add(_event);
    EventsDB evsdb = new EventsDB(getApplicationContext());
    EventStruct es = new EventStruct();
    // A "steps" event is keyed by the day its start time falls on: a day value, a dot, then the
    // label. This gives each day its own key. Any other label is used alone as the key.
    if (_event.getLabel().equals("steps"))
    {
      try {
        int nDiff = Utils.daysDiffernceFromToday(DateUtils.toMillis(_event.getStartTime()));

        es.key = String.valueOf(Utils.nDaysAgo(-nDiff))+"."+_event.getLabel();
      } catch (ParseException e) {
        // If the start time cannot be parsed, the key falls back to today's day value.
        es.key = String.valueOf(Utils.today()) + "." + _event.getLabel();
        e.printStackTrace();
      }
    }
    else es.key = _event.getLabel();
    es.type = _event.getType();
    es.label = _event.getLabel();
    es.startDate = _event.getStartTime();
    es.endDate = _event.getEndTime();

    // Only the first attribute entry is copied into the cache, so _event must already hold at
    // least one entry when save runs.
    es.value = _event.getAttributes().getEntry().get(0).getValue().getValue();
    es.descriptor = _event.getAttributes().getEntry().get(0).getValue().getDescriptor();
    // The event is cached locally before the connectivity check, so it is stored whichever branch
    // runs next.
    evsdb.newEvent(es);

    if (connected())
    {
      UserManager um = UserManager.getInstance_2();
      // The send is asynchronous. The dialog stays up until one of the callback methods dismisses
      // it.
      um.addEvents(this.getApplicationContext(), evs, new ActualAddEventsCallback(progress));
    }
    else
    {
      // While offline, an ADD for entity "event" is recorded. Its ID is es.key, the same key the
      // cached event was stored under.
      PendingOperationsDB poDB = new PendingOperationsDB(getApplicationContext());
      PendingOperation po = new PendingOperation();
      po.entity_name = "event";
      po.entity_ID = es.key;
      po.operation = "ADD";
      List<PendingOperation> ops = new ArrayList<PendingOperation>();
      ops.add(po);
      poDB.addPendingOperations(ops);

      progress.dismiss();
      Toast.makeText(getApplicationContext(),"Report saved on local cache.",Toast.LENGTH_LONG).show();
      Log.d("TEST", "Event Added");

      finish();
      Intent in = new Intent(getApplicationContext(),MainActivity.class);
      startActivity(in);
    }

  }


  /**
   * Saves a symptom question report. It is the same as save, except that the cache key is always
   * today's day value, a dot and the label, whatever the start time is. So two reports of the same
   * symptom on one day get the same key.
   */
  public void save_question(View view)
  {
    final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.adding_event), getResources().getString(R.string.please_wait), true);
    StyleUtils.progressDialogRestyling(getApplicationContext(),progress);

    final class ActualAddEventsCallback extends AddEventsCallback{
      ProgressDialog progress;

      public ActualAddEventsCallback(ProgressDialog pd){
        progress = pd;
      }

      @Override
      public void onAddEventsSuccess() {
        progress.dismiss();
        Toast.makeText(getApplicationContext(),"Report done!",Toast.LENGTH_LONG).show();
        Log.d("TEST", "Event Added");

        finish();
        Intent in = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(in);

      }
      @Override
      public void onAddEventsHTTPError(HTTPException he) {
        progress.dismiss();
        Log.d("TEST", "onAddEventsHTTPError");
        Toast.makeText(getApplicationContext(),he.getErrorMessage(),Toast.LENGTH_LONG).show();
      }
      @Override
      public void onAddEventsError(Exception exception) {
        progress.dismiss();
        Toast.makeText(getApplicationContext(),"An error occurs on adding sample events!",Toast.LENGTH_LONG).show();
        Log.d("TEST","onAddEventsError");
      }
    }

    Events evs = new Events();
    evs.getEvents().add(_event);
    EventsDB evsdb = new EventsDB(getApplicationContext());
    EventStruct es = new EventStruct();
    es.key = String.valueOf(Utils.today()) + "." + _event.getLabel();
    es.type = _event.getType();
    es.label = _event.getLabel();
    es.startDate = _event.getStartTime();
    es.endDate = _event.getEndTime();

    es.value = _event.getAttributes().getEntry().get(0).getValue().getValue();
    es.descriptor = _event.getAttributes().getEntry().get(0).getValue().getDescriptor();
    evsdb.newEvent(es);

    // Online and offline handling works the same as in save. Here the attribute read above is the
    // pain level set on SymptomFragmentPage3.
    if (connected())
    {
      UserManager um = UserManager.getInstance_2();
      um.addEvents(this.getApplicationContext(), evs, new ActualAddEventsCallback(progress));
    }
    else
    {
      PendingOperationsDB poDB = new PendingOperationsDB(getApplicationContext());
      PendingOperation po = new PendingOperation();
      po.entity_name = "event";
      po.entity_ID = es.key;
      po.operation = "ADD";
      List<PendingOperation> ops = new ArrayList<PendingOperation>();
      ops.add(po);
      poDB.addPendingOperations(ops);

      progress.dismiss();
      Toast.makeText(getApplicationContext(),"Report saved on local cache.",Toast.LENGTH_LONG).show();
      Log.d("TEST", "Event Added");

      finish();
      Intent in = new Intent(getApplicationContext(),MainActivity.class);
      startActivity(in);
    }

  }


}
