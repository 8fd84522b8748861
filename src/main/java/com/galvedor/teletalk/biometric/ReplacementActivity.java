/*
 * Submits a SIM replacement request built from an NID, a date of birth, a phone number, an ICC ID
 * and a fingerprint capture. SubmitFormTask posts these as JSON together with the stored login ID.
 * When the launching intent carries a HistoryData extra, the fields are prefilled from it and its
 * SafId is added to the request. Fingerprints come from an external capture activity;
 * onActivityResult remaps their finger IDs and packs them into fingerData, which submitForm
 * requires before sending. An HTTP 200 counts as success whatever the body says, and confirming
 * that dialog clears the form and closes the screen.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ReplacementActivity extends AppCompatActivity {

    private String LoginId;
    private EditText mNidView;
    private EditText mDobDay;
    private Spinner mDobMonth;
    private EditText mDobYear;
    private EditText mMsisdn;
    private EditText mIccId;
    private View mProgressView;
    /**
     * Packed prints in the form "id,base64;..."; empty until a capture succeeds, and reset by
     * clearForm.
     */
    String fingerData = "";
    private SubmitFormTask submitFormTask = null;
    /**
     * Record this screen was opened with, or null; the background task reads it again to decide
     * whether SafId is sent.
     */
    HistoryData hd = null;
    ArrayList fingerprintDataList  ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replacement);

        this.setTitle("Teletalk SIM Registration and ESAF");

        mProgressView = findViewById(R.id.submit_progress1);
        mNidView = findViewById(R.id.nid1);
        mDobDay = findViewById(R.id.birth_date_day1);
        mDobMonth = findViewById(R.id.birth_date_month1);
        mDobYear = findViewById(R.id.birth_date_year1);

        mMsisdn = findViewById(R.id.phone_no_val1);
        mIccId = findViewById(R.id.icc_id1);

        hd = (HistoryData) getIntent().getSerializableExtra("HistoryData");

        if (hd != null) {

            mMsisdn.setText(hd.getMsisdn());
            mNidView.setText(hd.getNid());
            // The day is zero-padded to two digits, so 5 shows as "05".
            if(hd.getDob().getDate()<10){
                mDobDay.setText("0"+hd.getDob().getDate());
            }
            else{
                mDobDay.setText(""+hd.getDob().getDate());
            }
            // The month value is used directly as the spinner index, and the year value is added
            // to 1900, so 95 shows as 1995.
            mDobMonth.setSelection(hd.getDob().getMonth());
            mDobYear.setText(""+ (1900 + hd.getDob().getYear()));
            mIccId.setText(hd.getIccid());

        }

        Button finger = findViewById(R.id.capture_finger_mandatory1);
        finger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras set the token, the scanner, a quality floor of 60 and 4 attempts
                // under request code 100; without a handler a send chooser opens with code 1, and
                // its result lacks FINGERPRINT_DATA and ends in the error branch.
                Intent callIntent = new Intent("com.galratix.action.FINGERPRINT_CAPTURE");
                callIntent.putExtra("ACCESS_TOKEN", Settings.getAccessToken());
                callIntent.putExtra("SCANNER_ID", Settings.getScannerId());
                callIntent.putExtra("MIN_QUALITY_SCORE", 60);
                callIntent.putExtra("MIN_ATTEMPT",4);
                callIntent.putExtra("LANGUAGE", "en");
                if (callIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(callIntent, 100);
                } else {
                    callIntent = new Intent(Intent.ACTION_SEND);
                    callIntent.putExtra("count", 4);
                    startActivityForResult(Intent.createChooser(callIntent, null), 1);
                }
            }
        });


        Button btnSubmit = findViewById(R.id.submit_form1);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitForm();
            }
        });

        Button btnClear = findViewById(R.id.clear_form1);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clearForm();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Every request code and result code is handled alike; a null intent or a missing
            // extra makes size() throw before fingerData is assigned, so an earlier capture's
            // value is kept.
            fingerprintDataList = (ArrayList) data.getSerializableExtra("FINGERPRINT_DATA");

            System.out.println("omi:  "+fingerprintDataList.size());

            for (int i = 0; i <fingerprintDataList.size(); i++)
            {
                // Example: IDs 1, 2, 6 and 7 become 9, 8, 0 and 1, and other IDs pass through; the
                // objects are changed in place before packing.
                FingerprintData f = (FingerprintData) (fingerprintDataList.get(i));
                // Remap the scanner's finger IDs to the IDs expected by the server
                if(f.fingerID==1){
                    f.fingerID=9;
                }
                else if (f.fingerID==2){
                    f.fingerID=8;
                }
                else if (f.fingerID==6){
                    f.fingerID=0;
                }
                else if (f.fingerID==7){
                    f.fingerID=1;
                }


                System.out.println("omi   :"+f.fingerID);

            }


            super.onActivityResult(requestCode, resultCode, data);
            // An empty list makes the packer throw here, so fingerData keeps its previous value
            // and the button turns red.
            fingerData = new_convertFingerPrintDataListToFingerData(fingerprintDataList);

            Button finger = findViewById(R.id.capture_finger_mandatory1);
            finger.setBackgroundColor(Color.GREEN);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teletalk BVS");
            builder.setMessage("Error capturing fingerprint!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            Button finger = findViewById(R.id.capture_finger_mandatory1);
            finger.setBackgroundColor(Color.RED);
        }
    }

    /**
     * Joins each print as "id,base64" with ';' and drops the final ';', so IDs 9 and 0 give
     * "9,<b64>;0,<b64>"; an empty list makes substring(0, -1) throw.
     */
    public String new_convertFingerPrintDataListToFingerData(ArrayList<FingerprintData> fingerprintDataList) {
        String fingerString = "";
        for (FingerprintData fp : fingerprintDataList) {
            fingerString += fp.fingerID + "," + Base64.encodeToString(fp.fingerprintData, Base64.NO_WRAP) + ";";
        }
        fingerString = fingerString.substring(0, fingerString.length() - 1);

        return fingerString;
    }


    private void submitForm() {
        // Fields are checked after trimming, but the untrimmed text is what gets sent.
        if(mNidView.getText().toString().trim().equals("") || mDobDay.getText().toString().trim().equals("")
                || mDobYear.getText().toString().trim().equals("") || mMsisdn.getText().toString().trim().equals("")
                || mIccId.getText().toString().trim().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teletalk BVS");
            builder.setMessage("Please check all input!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }

        // The request is not sent without a successful capture.
        if(fingerData == null || fingerData.trim().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teletalk BVS");
            builder.setMessage("Fingerprint Not Captured!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }

        SharedPreferences pref = getSharedPreferences("TELETALK_PREF", Context.MODE_PRIVATE);
        LoginId = pref.getString("ID", null);

        // Blocks a second request while one is running; onPostExecute and onCancelled reset it.
        if (submitFormTask != null) {
            return;
        }

        showProgress(true);

        // Builds "dd-MMM-yyyy" from the spinner text; the task parses it with that pattern, so the
        // spinner labels must be English month abbreviations.
        String dob = mDobDay.getText().toString() + "-" + mDobMonth.getSelectedItem().toString() + "-" + mDobYear.getText().toString();
        // Example: day "05", spinner "Jan" and year "1995" give "05-Jan-1995".
        submitFormTask = new SubmitFormTask(mNidView.getText().toString(), dob, mMsisdn.getText().toString(), mIccId.getText().toString(), fingerData);
        submitFormTask.execute((Void) null);
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets fingerData as well as the fields, so the next submit needs a fresh capture; the
     * capture button goes back to its default colour.
     */
    private void clearForm(){
        mNidView.setText("");
        mDobDay.setText("");
        mDobMonth.setSelection(0);
        mDobYear.setText("");
        mMsisdn.setText("");
        mIccId.setText("");
        fingerData = "";
        Button finger = findViewById(R.id.capture_finger_mandatory1);
        finger.setBackgroundColor(Color.parseColor("#33b5e5"));
    }



    public class SubmitFormTask extends AsyncTask<Void, Void, Boolean> {

        private final String nid;
        private final String dob;
        private final String msisdn;
        private final String iccid;
        private final String finger;
        /**
         * Starts empty rather than null, so onPostExecute can call replaceAll on every path.
         */
        private String message = "";

        SubmitFormTask(String nid, String dob, String msisdn, String iccid, String finger) {
            this.nid = nid;
            this.dob = dob;
            this.msisdn = msisdn;
            this.iccid = iccid;
            this.finger = finger;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String domain = Settings.getBaseUrl();
                String url = domain + "/api/Saf/Replacement";

                URL object = new URL(url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setDoOutput(true);

                // The pattern is parsed in the default time zone, but the 'Z' in the output is a
                // literal, so midnight local time is labelled as UTC.
                DateFormat dateFormOrigin = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                SimpleDateFormat dateFormTarget = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

                JSONObject obj = new JSONObject();
                // SafId is sent only when the screen was opened from a history record; hd is the
                // outer activity's field.
                if(hd != null)
                obj.put("SafId", hd.getSafId());
                obj.put("Msisdn", msisdn);
                obj.put("Nid", nid);
                // Example: "05-Jan-1995" parses to local midnight and is written as
                // "1995-01-05T00:00:00Z"; text that does not fit the pattern throws
                // ParseException, which the catch below handles.
                obj.put("Dob", dateFormTarget.format(dateFormOrigin.parse(dob)));
                obj.put("Sim", iccid);
                obj.put("Finger", finger);
                obj.put("LoginId", LoginId);

                try(OutputStream os = con.getOutputStream()) {
                    byte[] input = obj.toString().getBytes();
                    os.write(input, 0, input.length);
                }

                // Only status 200 counts as success; the reply text is not checked for any success
                // word.
                int code = con.getResponseCode();
                if(code == HttpURLConnection.HTTP_OK){
                    try(BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            // Lines are trimmed and joined with no separator, so a multi-line
                            // reply becomes one line.
                            response.append(responseLine.trim());
                        }
                        message = response.toString();
                        return true;
                    }
                }
                else{
                    // The error body is read and then discarded, so every non-200 status shows the
                    // same fixed message.
                    try(BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream(),"utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine.trim());
                        }
                        message = "Server Error! Try again.";
                        return false;
                    }
                }

            } catch (Exception e) {
                // Network, JSON and date parsing failures all end here with the same text as a
                // server error.
                message = "Server Error! Try again.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            submitFormTask = null;
            showProgress(false);

            // Quotes are removed for display, so the reply "\"Done\"" shows as Done; OK clears the
            // form and closes the activity.
            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReplacementActivity.this);
                builder.setTitle("Teletalk BVS");
                builder.setMessage(message.replaceAll("\"", ""));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearForm();
                        finish();
                    }
                });
                builder.show();
            } else {
                showProgress(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(ReplacementActivity.this);
                builder.setTitle("Teletalk BVS");
                builder.setMessage(message.replaceAll("\"", ""));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Ok", null);
                builder.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute when the task is cancelled, so the guard and the
            // progress view are reset here too.
            submitFormTask = null;
            showProgress(false);
        }
    }
}
