/*
 * Lets the user add a named condition with a description through ConditionManager. addCondition
 * reads both text fields, rejects an empty name, shows a progress dialog and sends the request
 * with a local callback. Each callback outcome dismisses the dialog and shows a toast, and success
 * also clears both fields. cancel returns to DGHSettingsActivity and closes this screen.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHSettingsActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.callbacks.AddConditionCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;

public class ConditionManagementActivity extends Activity {
	            

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.condition_management);
	    }
	    
	    public void addCondition(View view){
	        
	        
	        EditText tvValue = (EditText)findViewById(R.id.etConditionName);
	        EditText tvDescription = (EditText)findViewById(R.id.etConditionDescription);
	        
	        // Only an exactly empty name is rejected below; a name made only of spaces passes, and
	        // the description may be empty.
	        String strName = tvValue.getText().toString();
	        String strDescription = tvDescription.getText().toString();
	        
	      //ADD CHECK EMPTY
	        if(strName.equals("")){
	            // The check runs before the dialog is shown, so nothing needs dismissing on this
	            // early return.
	            Toast.makeText(getApplicationContext(), "Set the Condition name!", Toast.LENGTH_SHORT).show();
	            return;
	        }
	            
	        //SHOW LOADING
	        final ProgressDialog progress = ProgressDialog.show(ConditionManagementActivity.this, getResources().getString(R.string.adding_condition), getResources().getString(R.string.please_wait), true);
	        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	        // IMPLEMENTATION OF CUSTOM CALLBACK 
	        final class ActualAddConditionCallback extends AddConditionCallback {
	            
	            /**
	             * The dialog shown for this request; every outcome dismisses it.
	             */
	            ProgressDialog progress;
	            public ActualAddConditionCallback(ProgressDialog pd){
	                this.progress = pd;
	            }
	            
	            @Override
	            public void onAddConditionSuccess() {
	                Log.d("TEST","ActualAddConditionCallback onAddConditionSuccess");
	                
                	//CLEAN EDIT TEXT
	                EditText tvValue = (EditText)findViewById(R.id.etConditionName);
	                EditText tvDescription = (EditText)findViewById(R.id.etConditionDescription);
	                
	                // Empties both fields after a successful add so the next condition starts
	                // blank.
	                tvValue.setText("");
	                tvDescription.setText("");
	                
	                //stop loading
	                progress.dismiss();
	                
	                Toast.makeText(getApplicationContext(), "Condition Succesfully Added", Toast.LENGTH_SHORT).show();
	            }

	            @Override
	            public void onAddConditionHTTPError(HTTPException exception) {
	                Log.d("ACT_SECRET", "onAddConditionHTTPError");
	                progress.dismiss();
	                // Only the HTTP failure path adds the exception's error message to the toast.
	                Toast.makeText(getApplicationContext(), "Adding Condition Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
	            }

	            @Override
	            public void onAddConditionError(Exception exception) {
	                Log.d("ACT_SECRET", "onAddConditionError");
	                progress.dismiss();
	                Toast.makeText(getApplicationContext(), "Adding Condition Failed.", Toast.LENGTH_SHORT).show();
	            }
	        }
	        
	        ConditionManager cm = ConditionManager.getInstance_2();
	        // Name and description are sent exactly as entered, without trimming.
	        cm.addCondition(getApplicationContext(), strName, strDescription, new ActualAddConditionCallback(progress));
	        
	        

	    }
	    
	    public void cancel(View view){
	            
	            
	            // Finishing after starting the settings screen removes this activity, so Back does
	            // not return here.
	            Intent in = new Intent(this, DGHSettingsActivity.class);
	            
	           startActivity(in);
	           finish();
	        
	    }
	    
	    
	}
