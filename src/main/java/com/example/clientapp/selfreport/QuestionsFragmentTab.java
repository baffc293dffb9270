/*
 * Questions tab: offers symptom and workout reports, each reachable from two buttons. Creating the
 * view gives the activity a new Event. A click sets that event's type to symptom or workout and
 * then asks the activity to show the next question or the workout fragment.
 */
package com.example.clientapp.selfreport;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.marshalling.model.Event;

public class QuestionsFragmentTab extends Fragment implements View.OnClickListener{

public QuestionsFragmentTab() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.questions_fragment_tab,
				container, false);
		
		Button btSymp = (Button)rootView.findViewById(R.id.buttonSymptom);
		btSymp.setOnClickListener(this);
		
		Button tvSymp = (Button)rootView.findViewById(R.id.tvSymptoms);
		tvSymp.setOnClickListener(this);
		
		Button btWo = (Button)rootView.findViewById(R.id.buttonWorkout);
		btWo.setOnClickListener(this);
		
		Button tvWo = (Button)rootView.findViewById(R.id.tvWorkout);
		tvWo.setOnClickListener(this);
		
		((SelfReportingActivity)getActivity())._event = new Event();
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The button and the text-style button of each pair run the same handler; any other id is
		// ignored.
		switch(v.getId()){
			case R.id.buttonSymptom:
			case R.id.tvSymptoms:
				symptomClick(null);
				break;
			case R.id.buttonWorkout:
			case R.id.tvWorkout:
				workoutClick(null);
				break;
		}
	}
	/**
	 * The view argument is not read, which lets onClick pass null. The type is set on _event
	 * before the activity moves on.
	 */
	public void symptomClick(View view)
    {
    	((SelfReportingActivity)getActivity())._event.setType("symptom");
    	((SelfReportingActivity)getActivity()).nextQuestion(null);
    }
    public void workoutClick(View view)
    {
    	((SelfReportingActivity)getActivity())._event.setType("workout");
    	((SelfReportingActivity)getActivity()).nextWorkoutFragment(null);
    }
}
