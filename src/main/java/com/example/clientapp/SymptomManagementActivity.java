/*
 * Lets the user add, modify or delete one symptom of a clinical condition through
 * ConditionManager. onCreate reads the condition name and a JSON-encoded symptom from the starting
 * intent, fills four edit texts and hides the buttons that do not apply. The handlers done, modify
 * and delete copy the edit texts into the shared _symptom, open a progress dialog and hand it to a
 * callback. Each callback dismisses that dialog on every outcome, and on success clears the fields
 * and finishes the activity. cancel returns to DGHSettingsActivity.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHSettingsActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.callbacks.AddSymptomCallback;
import com.valtazo.RESTLayer.callbacks.DeleteSymptomCallback;
import com.valtazo.RESTLayer.callbacks.ModifySymptomCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Symptom;

public class SymptomManagementActivity extends Activity {

    /**
     * Read once in onCreate from the "condition" extra, shown in tvAssociatedCondition and passed
     * as the condition argument of every ConditionManager call.
     */
    String conditionName;
    /**
     * The symptom being edited. Both onCreate branches leave it non-null, so done, modify and
     * delete write into it without a check, overwriting its name, text, description and type from
     * the edit texts before each call.
     */
    Symptom _symptom;
    /**
     * Standard <code>onCreate</code> APIs from <code>Activity</code> class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.symptom_management);

        // Extract the Symptom params from the intent
        try {
            // Any exception from the extra lookup or the parse is caught and replaced by an empty
            // Symptom. The screen still opens, but because the value is non-null it takes the edit
            // branch below, with the add button hidden.
            ConditionManager cm = ConditionManager.getInstance_2();
            _symptom = cm.symptomFromJSON(getIntent().getStringExtra("symptom"));
        } catch (Exception e) {
            _symptom = new Symptom();
            e.printStackTrace();
        }

        // Setting a general text view to identify the selected condition
        conditionName = getIntent().getExtras().getString("condition");
        TextView tvValue = (TextView) findViewById(R.id.tvAssociatedCondition);
        tvValue.setText(conditionName);
        // Populate the page
        if (_symptom != null) {
            // Retrieve EditText views
            final EditText etName = (EditText) findViewById(R.id.etName);
            final EditText etText = (EditText) findViewById(R.id.etText);
            final EditText etDescription = (EditText) findViewById(R.id.etDescription);
            final EditText etType = (EditText) findViewById(R.id.etType);
            // Set edit texts
            etName.setText(_symptom.getName());
            etText.setText(_symptom.getText());
            etDescription.setText(_symptom.getDescription());
            etType.setText(_symptom.getType());
            // Getting the buttons
            Button btAdd = (Button) findViewById(R.id.btAdd);
            // An existing symptom is shown, so the add button is hidden
            btAdd.setVisibility(View.GONE);
        }
        else{
            // Reached only when symptomFromJSON returns null without throwing, since the catch
            // above already assigns a Symptom. This is add mode: a fresh Symptom receives the
            // typed values in done, and modify and delete are hidden because there is no stored
            // symptom to target.
            _symptom = new Symptom();
            Button btModify = (Button) findViewById(R.id.btModify);
            btModify.setVisibility(View.GONE);
            Button btDelete = (Button) findViewById(R.id.btDelete);
            btDelete.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the typed values as a new symptom of conditionName. The dialog is created
     * indeterminate (the final true) and passed into the callback, which is the only place it gets
     * dismissed.
     */
    public void done(View view) {

        // The user pressed a done button to finish symptom adding
        // Making the progress dialog
        ProgressDialog progress = ProgressDialog.show(this,
                getResources().getString(R.string.adding_symptom),
                getResources().getString(R.string.please_wait),
                true);
        // Customizing the progress dialog
        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
        // Retrieve EditText views
        final EditText etName = (EditText) findViewById(R.id.etName);
        final EditText etText = (EditText) findViewById(R.id.etText);
        final EditText etDescription = (EditText) findViewById(R.id.etDescription);
        final EditText etType = (EditText) findViewById(R.id.etType);


        // Gathering the symptom modifications
        _symptom.setName(etName.getText().toString());
        // Values are read at click time, so whatever is on screen is what gets sent; an empty
        // field becomes an empty string.
        _symptom.setText(etText.getText().toString());
        _symptom.setDescription(etDescription.getText().toString());
        _symptom.setType(etType.getText().toString());
        // Getting the condition manager to perform the remote call
        ConditionManager cm = ConditionManager.getInstance_2();
        // Calling the addSymptomToCondition method to the server
        cm.addSymptomToCondition(getApplicationContext(), conditionName, _symptom, new ActualAddSymptomCallback(progress));

    }

    /**
     * A non-static inner class, so findViewById, finish and getApplicationContext here act on the
     * enclosing activity. It owns the dialog opened by done and dismisses it in each of the three
     * outcomes.
     */
    final class ActualAddSymptomCallback extends AddSymptomCallback {

        ProgressDialog progress;

        public ActualAddSymptomCallback(ProgressDialog pd) {

            progress = pd;

        }

        /**
         * Success clears the fields, dismisses the dialog and then finishes. Dismissing before
         * finish() keeps the dialog from outliving its activity window, and the toast uses the
         * application context, which stays valid after finish().
         */
        @Override
        public void onAddSymptomSuccess() {
            Log.d("TEST", "onAddSymptomSuccess");
            final EditText etName = (EditText) findViewById(R.id.etName);
            final EditText etText = (EditText) findViewById(R.id.etText);
            final EditText etDescription = (EditText) findViewById(R.id.etDescription);
            final EditText etType = (EditText) findViewById(R.id.etType);
            etName.setText("");
            etText.setText("");
            etDescription.setText("");
            etType.setText("");
            progress.dismiss();
            finish();
            Toast.makeText(getApplicationContext(), "Symptom Succesfully Added!", Toast.LENGTH_SHORT).show();
        }

        /**
         * An HTTP failure leaves the activity open with the fields intact so the user can retry,
         * and the server's error message is appended to the toast.
         */
        @Override
        public void onAddSymptomHTTPError(HTTPException exception) {
            Log.d("ACT_SECRET", "onAddSymptomHTTPError");
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Adding Symptom Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * Any other failure shows a fixed message without exception details; the activity also
         * stays open.
         */
        @Override
        public void onAddSymptomError(Exception exception) {
            Log.d("ACT_SECRET", "onAddSymptomError");
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Adding Symptom Failed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the edited _symptom to replace the stored one under conditionName. The setters touch
     * only the four text fields, so the id from symptomFromJSON is kept. The dialog is handed off
     * as in done, and only ActualModifySymptomCallback dismisses it.
     */
    public void modify(View view) {

        // Making the progress dialog
        ProgressDialog progress = ProgressDialog.show(this,
                getResources().getString(R.string.modifying_symptom),
                getResources().getString(R.string.please_wait),
                true);
        // Customizing the progress dialog
        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
        // Retrieve EditText views
        final EditText etName = (EditText) findViewById(R.id.etName);
        final EditText etText = (EditText) findViewById(R.id.etText);
        final EditText etDescription = (EditText) findViewById(R.id.etDescription);
        final EditText etType = (EditText) findViewById(R.id.etType);

        // Gathering the symptom modifications
        _symptom.setName(etName.getText().toString());
        _symptom.setText(etText.getText().toString());
        _symptom.setDescription(etDescription.getText().toString());
        _symptom.setType(etType.getText().toString());
        // Getting the condition manager to perform the remote call
        ConditionManager cm = ConditionManager.getInstance_2();
        // Calling the modifySymptom method to the server
        cm.modifySymptom(getApplicationContext(), conditionName, _symptom, new ActualModifySymptomCallback(progress));

    }

    /**
     * Mirrors ActualAddSymptomCallback: it dismisses the dialog on all three outcomes and finishes
     * the activity only on success.
     */
    final class ActualModifySymptomCallback extends ModifySymptomCallback {

        ProgressDialog progress;

        public ActualModifySymptomCallback(ProgressDialog pd) {

            progress = pd;

        }

        @Override
        public void onModifySymptomSuccess() {
            Log.d("TEST", "onModifySymptomSuccess");
            final EditText etName = (EditText) findViewById(R.id.etName);
            final EditText etText = (EditText) findViewById(R.id.etText);
            final EditText etDescription = (EditText) findViewById(R.id.etDescription);
            final EditText etType = (EditText) findViewById(R.id.etType);
            etName.setText("");
            etText.setText("");
            etDescription.setText("");
            etType.setText("");
            progress.dismiss();
            finish();
            Toast.makeText(getApplicationContext(), "Symptom Succesfully Modified!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onModifySymptomHTTPError(HTTPException exception) {
            Log.d("ACT_SECRET", "onModifySymptomHTTPError");
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Modifying Symptom Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onModifySymptomError(Exception exception) {
            Log.d("ACT_SECRET", "onModifySymptomError");
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Modifying Symptom Failed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only the symptom's id, converted with String.valueOf (an id of 7 is sent as "7"), identifies
     * what is deleted. The four fields are still copied into _symptom but are not part of the
     * request.
     */
    public void delete(View view) {

        // Making the progress dialog
        ProgressDialog progress = ProgressDialog.show(this,
                getResources().getString(R.string.deleting_symptom),
                getResources().getString(R.string.please_wait),
                true);
        // Customizing the progress dialog
        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
        // Retrieve EditText views
        final EditText etName = (EditText) findViewById(R.id.etName);
        final EditText etText = (EditText) findViewById(R.id.etText);
        final EditText etDescription = (EditText) findViewById(R.id.etDescription);
        final EditText etType = (EditText) findViewById(R.id.etType);

        // Gathering the symptom modifications
        _symptom.setName(etName.getText().toString());
        _symptom.setText(etText.getText().toString());
        _symptom.setDescription(etDescription.getText().toString());
        _symptom.setType(etType.getText().toString());
        // Getting the condition manager to perform the remote call
        ConditionManager cm = ConditionManager.getInstance_2();
        // Calling the deleteSymptom method to the server
        cm.deleteSymptom(getApplicationContext(), conditionName, String.valueOf(_symptom.getId()), new ActualDeleteSymptomCallback(progress));

    }

    /**
     * Same pattern as the other two callbacks: every outcome dismisses the dialog, success clears
     * the fields and finishes, and failures leave the screen open for another try.
     */
    final class ActualDeleteSymptomCallback extends DeleteSymptomCallback {

        ProgressDialog progress;

        public ActualDeleteSymptomCallback(ProgressDialog pd) {

            progress = pd;

        }

        @Override
        public void onDeleteSymptomSuccess() {
            Log.d("TEST", "onDeleteSymptomSuccess");
            final EditText etName = (EditText) findViewById(R.id.etName);
            final EditText etText = (EditText) findViewById(R.id.etText);
            final EditText etDescription = (EditText) findViewById(R.id.etDescription);
            final EditText etType = (EditText) findViewById(R.id.etType);
            etName.setText("");
            etText.setText("");
            etDescription.setText("");
            etType.setText("");
            progress.dismiss();
            finish();
            Toast.makeText(getApplicationContext(), "Symptom Succesfully Deleted!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeleteSymptomHTTPError(HTTPException exception) {
            Log.d("ACT_SECRET", "onDeleteSymptomHTTPError");
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Deleting Symptom Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeleteSymptomError(Exception exception) {
            Log.d("ACT_SECRET", "onDeleteSymptomError");
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Deleting Symptom Failed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts DGHSettingsActivity and finishes this one, so pressing back does not return to the
     * symptom screen. Nothing is sent to the server.
     */
    public void cancel(View view){
        Intent in = new Intent(this, DGHSettingsActivity.class);
        startActivity(in);
        finish();
    }

}
