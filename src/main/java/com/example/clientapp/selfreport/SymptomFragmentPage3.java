/*
 * Shows the pain-level page. Its six image buttons work as a single-choice scale: a tap clears
 * every button, selects the tapped one and maps it to an even level from "0" to "10". The level
 * goes into a new attribute map on _event holding one entry, keyed by the event's label, with an
 * empty descriptor. save_question later reads that entry back as entry 0.
 */
package com.example.clientapp.selfreport;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;

public class SymptomFragmentPage3 extends Fragment implements View.OnClickListener{
  ImageButton hurtsEvenMore, hurtsLittleBit, hurtsLittleMore, hurtsWholeLot, hurtsWorst, noHurt;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.symptom_fragment_page_3, container, false);// Inflate the layout for this fragment

    noHurt = (ImageButton) rootView.findViewById(R.id.bt_no_hurt);
    noHurt.setOnClickListener(this);
    hurtsLittleBit = (ImageButton) rootView.findViewById(R.id.bt_hurts_little_bit);
    hurtsLittleBit.setOnClickListener(this);
    hurtsLittleMore = (ImageButton) rootView.findViewById(R.id.bt_hurts_little_more);
    hurtsLittleMore.setOnClickListener(this);
    hurtsEvenMore = (ImageButton) rootView.findViewById(R.id.bt_hurts_even_more);
    hurtsEvenMore.setOnClickListener(this);
    hurtsWholeLot = (ImageButton) rootView.findViewById(R.id.bt_hurts_whole_lot);
    hurtsWholeLot.setOnClickListener(this);
    hurtsWorst = (ImageButton) rootView.findViewById(R.id.bt_hurts_worst);
    hurtsWorst.setOnClickListener(this);

    return rootView;
  }

  @Override
  public void onClick(View v) {
    EntryValue evalue = new EntryValue();
    AttributeMap.Entry atme = new AttributeMap.Entry();
    AttributeMap am = new AttributeMap();
    deselectAllLevel();
    // deselectAllLevel has just cleared v, so this toggle always leaves the tapped button
    // selected.
    v.setSelected(!v.isSelected());

    // Each button maps to its level in steps of two. For example, bt_hurts_little_more gives "4"
    // and bt_hurts_worst gives "10".
    switch(v.getId()){
    	case R.id.bt_no_hurt:
        evalue.setValue("0");
        break;
      case R.id.bt_hurts_little_bit:
        evalue.setValue("2");
        break;
      case R.id.bt_hurts_little_more:
        evalue.setValue("4");
        break;
      case R.id.bt_hurts_even_more:
        evalue.setValue("6");
        break;
      case R.id.bt_hurts_whole_lot:
         evalue.setValue("8");
        break;
      case R.id.bt_hurts_worst:
        evalue.setValue("10");
        break;
    }
    evalue.setDescriptor("");
    atme.setKey(((SelfReportingActivity)getActivity())._event.getLabel());
    atme.setValue(evalue);
    // Each tap builds a fresh map, so only the most recent level stays on the event.
    am.getEntry().add(atme);
    ((SelfReportingActivity)getActivity())._event.setAttributes(am);
  }


  /**
   * Clears the selected state of all six buttons. onClick calls it before marking the tapped one.
   */
  public void deselectAllLevel(){
  	noHurt.setSelected(false);
  	hurtsLittleBit.setSelected(false);
  	hurtsLittleMore.setSelected(false);
  	hurtsEvenMore.setSelected(false);
  	hurtsWholeLot.setSelected(false);
  	hurtsWorst.setSelected(false);
  }

}
