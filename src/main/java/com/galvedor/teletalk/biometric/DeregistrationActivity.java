/*
 * Collects a subscriber's ID number, birth date and phone number, plus captured fingerprints, and
 * posts them as a deregistration request. When started with a HistoryData extra, the form is
 * prefilled from it and its SafId is added to the request. The capture button opens an external
 * fingerprint capture screen. onActivityResult remaps the finger IDs and packs the templates into
 * one string in fingerData, which submitForm requires before it starts SubmitFormTask. Any
 * non-empty server reply counts as success; the form is then cleared and the screen closed.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galratix.helper.FingerprintData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class DeregistrationActivity extends AppCompatActivity {
    private String LoginId;
    private EditText mNidView;
    private EditText mDobDay,mDobYear;
    private Spinner mDobMonth;
    private EditText mMsisdn;
    /**
     * Raw list from the capture result; its elements are cast to FingerprintData when remapped and
     * packed.
     */
    ArrayList fingerprintDataList;
    /**
     * Empty until a capture succeeds. submitForm treats empty or null as not captured, and
     * clearForm sets it back to empty.
     */
    String fingerData= "";
    private View mProgressView;
    private SubmitFormTask submitFormTask=null;
    /**
     * Null when the screen is opened without a history record; when set, it prefills the form and
     * adds SafId to the request.
     */
    HistoryData hd=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deregistration);
        setTitle("Teletalk SIM Registration and ESAF");

        // Set up the submit progress.
        mProgressView = findViewById(R.id.submit_progress2);


        mNidView = findViewById(R.id.nid2);
        mDobDay = findViewById(R.id.birth_date_day2);
        mDobMonth = findViewById(R.id.birth_date_month2);
        mDobYear = findViewById(R.id.birth_date_year2);
        mMsisdn = findViewById(R.id.phone_no_val2);

        hd = (HistoryData)getIntent().getSerializableExtra("HistoryData");

        if(hd!=null){
            mMsisdn.setText(hd.getMsisdn());
            mNidView.setText(hd.getNid());

            // Uses the old Date getters: getDate is the day of month, getMonth is zero-based, and
            // getYear counts from 1900. A birth date of 5 March 1990 fills in 05, spinner position
            // 2 and 1990.
            if(hd.getDob().getDate()<10){
                mDobDay.setText("0"+hd.getDob().getDate());
            }
            else{
                mDobDay.setText(""+hd.getDob().getDate());
            }
            // The zero-based month doubles as the spinner index, so the month entries must be in
            // calendar order starting at January.
            mDobMonth.setSelection(hd.getDob().getMonth());
            mDobYear.setText(""+(hd.getDob().getYear()+1900));

        }

        Button captureFingerButton = findViewById(R.id.capture_finger_mandatory2);
        captureFingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the external capture screen for at least four attempts at a minimum quality
                // score of 60; its result arrives with request code 100.
                Intent i = new Intent("com.galratix.action.FINGERPRINT_CAPTURE");
                i.putExtra("ACCESS_TOKEN", Settings.getAccessToken());
                i.putExtra("SCANNER_ID", Settings.getScannerId());
                i.putExtra("MIN_QUALITY_SCORE", 60);
                i.putExtra("MIN_ATTEMPT", 4);
                i.putExtra("LANGUAGE", "en");
                PackageManager pm = getPackageManager();
                // If no installed app handles the capture action, a share chooser is opened with
                // request code 1. Its result also reaches onActivityResult.
                if (i.resolveActivity(pm)!= null) {
                    startActivityForResult(i, 100);
                } else {
                    Intent fakeIntent = new Intent(Intent.ACTION_SEND);
                    fakeIntent.putExtra("count", 4);
                    startActivityForResult(Intent.createChooser(fakeIntent, null), 1);
                }
            }
        });


        Button submitFormButton = findViewById(R.id.submit_form2);
        submitFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        Button clearFormButton = findViewById(R.id.clear_form2);
        clearFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearForm();
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            // Neither requestCode nor resultCode is checked, so any returning result is parsed. A
            // null intent or a missing extra throws, which shows the error dialog and turns the
            // button red.
            fingerprintDataList = (ArrayList)data.getSerializableExtra("FINGERPRINT_DATA");
            System.out.println("omi:  "+fingerprintDataList.size());
            // Remap the scanner's finger IDs to the server's numbering
            for (FingerprintData datum : (ArrayList<FingerprintData>) fingerprintDataList) {

                // The else-if chain maps 1 to 9, 2 to 8, 6 to 0 and 7 to 1 and leaves any other ID
                // as it is. Each element changes at most once, so a new 1 is not mapped again to
                // 9.
                if(datum.fingerID==1){
                    datum.fingerID =9;
                }
                else if(datum.fingerID==2){
                    datum.fingerID =8;
                }
                else if(datum.fingerID==6){
                    datum.fingerID =0;
                }
                else if(datum.fingerID==7){
                    datum.fingerID =1;
                }

                System.out.println("omi   :"+datum.fingerID);

            }

            super.onActivityResult(requestCode, resultCode, data);
            // Packing runs after remapping, so the string carries the renumbered IDs.
            fingerData = new_convertFingerPrintDataListToFingerData(fingerprintDataList );
            Button capture_finger = findViewById(R.id.capture_finger_mandatory2);
            // Green marks a usable capture; clearForm restores the default blue.
            capture_finger.setBackgroundColor(Color.GREEN);

        }
        catch (Exception ex){
            new AlertDialog.Builder(this).
                    setTitle("Teletalk BVS").
                    setMessage("Error capturing fingerprint!").
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setPositiveButton("Ok",null).show();
            Button capture_finger = findViewById(R.id.capture_finger_mandatory2);
            capture_finger.setBackgroundColor(Color.RED);
        }

    }


    /**
     * Builds id,base64 pairs joined by semicolons. For entries with IDs 9 and 0 and templates
     * encoding to AAA and BBB, the loop yields 9,AAA;0,BBB; and the substring drops the final
     * semicolon. NO_WRAP keeps line breaks out of the base64 text.
     */
    public String new_convertFingerPrintDataListToFingerData(ArrayList<FingerprintData> fingerPrintDataList) {
        String fingerData = "";
        for (FingerprintData fpData : fingerPrintDataList) {
            fingerData += fpData.fingerID +","+Base64.encodeToString(fpData.fingerprintData, Base64.NO_WRAP)+";";
        }
        // An empty list makes this substring(0, -1), which throws; in onActivityResult that lands
        // in the catch and shows the capture error.
        fingerData=fingerData.substring(0,fingerData.length()-1);

        return fingerData;
    }


    private void submitForm(){
        // Input that is only whitespace counts as empty. The month is not checked here.
        if(mNidView.getText().toString().trim().equals("")||mDobDay.getText().toString().trim().equals("") ||mDobYear.getText().toString().trim().equals("")||mMsisdn.getText().toString().trim().equals(""))
        {
            new AlertDialog.Builder(this).
                    setTitle("Teletalk BVS").
                    setMessage("Please check all input!").
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setPositiveButton("Ok",null).show();
        }
        else if(fingerData==null || fingerData.trim().equals("")){
            new AlertDialog.Builder(this).
                    setTitle("Teletalk BVS").
                    setMessage("Fingerprint Not Captured!").
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setPositiveButton("Ok",null).show();
        }
        else {
            SharedPreferences pref = getSharedPreferences("TELETALK_PREF", MODE_PRIVATE);
            // Re-read on each submit, before the guard. The task reads this field while it runs
            // rather than taking a copy.
            LoginId = pref.getString("ID", null);
            // A second tap while a request is in flight is ignored, after the progress view has
            // already been shown for the first one.
            if (submitFormTask != null) {
                return;
            }
            showProgress(true);

            // Builds day-month-year from the spinner's text, for example 05-Mar-1990. The task
            // parses it with the pattern dd-MMM-yyyy in US locale, so the spinner entries must be
            // English month abbreviations.
            String dob = mDobDay.getText().toString()+"-"+mDobMonth.getSelectedItem().toString()+"-"+mDobYear.getText().toString();
            submitFormTask = new SubmitFormTask(mNidView.getText().toString(),dob,mMsisdn.getText().toString(),fingerData);
            submitFormTask.execute((Void) null);
        }

    }

    private void showProgress(boolean p){
        mProgressView.setVisibility(p?View.VISIBLE:View.GONE);
    }

    private void clearForm(){
        mNidView.setText("");
        mDobDay.setText("");
        mDobMonth.setSelection(0);
        mDobYear.setText("");
        mMsisdn.setText("");
        fingerData="";
        Button capture_finger = findViewById(R.id.capture_finger_mandatory2);
        capture_finger.setBackgroundColor(Color.parseColor("#33b5e5"));
    }


    /**
     * Posts the form as JSON to the deregistration endpoint and reports only whether a body came
     * back; the reply's content is not read.
     */
    public class SubmitFormTask extends AsyncTask<Void, Void, Boolean> {

        private final String nid;
        private final String dob;
        private final String msisdn;
        private final String finger;

        SubmitFormTask(String nid, String dob,String msisdn,String finger) {
            this.nid = nid;
            this.dob = dob;
            this.msisdn = msisdn;
            this.finger = finger;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String serverString = Settings.getBaseUrl()+"/api/Saf/Deregister";
                URL url = new URL(serverString);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);

                // A birth date of 05-Mar-1990 is parsed as local midnight and sent as
                // 1990-03-05T00:00:00Z. The Z is a literal character, and the formatter uses the
                // same default time zone as the parser.
                DateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

                JSONObject o = new JSONObject();
                if(hd!=null) {
                    o.put("SafId", hd.getSafId());
                }
                o.put("Msisdn",this.msisdn);
                o.put("Nid",this.nid);
                // A date that does not fit the input pattern throws ParseException, and the task
                // returns false.
                o.put("Dob",dateFormatter.format(inputFormat.parse(this.dob)));
                o.put("Finger",this.finger);
                o.put("LoginId",LoginId);

                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(o.toString());
                out.flush();
                out.close();

                // For HTTP error statuses this throws, so a rejected request reaches the catch and
                // returns false.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder response = new StringBuilder();

                String currentLine;

                while ((currentLine = in.readLine()) != null)
                    response.append(currentLine).append('\r');

                String json = response.toString();
                connection.disconnect();

                // Any non-empty body counts as success, whatever it contains.
                if(!json.isEmpty()){
                    return true;
                }
                else
                {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            // The guard is cleared before the dialogs so the user can submit again after an error.
            submitFormTask = null;
            showProgress(false);
            if(success){
                new AlertDialog.Builder(DeregistrationActivity.this).
                        setTitle("Teletalk BVS").
                        setMessage("De-registration data submitted.").
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On success the form is cleared and the screen closed only when
                                // the user taps OK.
                                clearForm();
                                finish();
                            }}).show();
            }
            else{
                showProgress(false);
                new AlertDialog.Builder(DeregistrationActivity.this).
                        setTitle("Teletalk BVS").
                        setMessage("Invalid De-registration data.").
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setPositiveButton("Ok",null).show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also releases the guard and hides the progress view, so the form
            // stays usable.
            submitFormTask = null;
            showProgress(false);
        }
    }

}
