/*
 * Changes the logged-in user's password. submitForm checks the three fields locally, then starts
 * SubmitFormTask. The task posts the login ID, the current password and the new password as JSON,
 * and decides success from the reply text. Only one task runs at a time, because submitFormTask
 * stays non-null from launch until onPostExecute or onCancelled clears it. On success the server's
 * text is shown and confirming closes the screen; on failure that text or a fixed fallback is
 * shown and the form stays open.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PasswordChangeActivity extends AppCompatActivity {

    /**
     * Read from the private "TELETALK_PREF" preferences under "ID" in submitForm and sent by the
     * background task; null when that preference is absent.
     */
    private String LoginId;
    private View mProgressView;
    private EditText mCurrent;
    private EditText mNew;
    private EditText mConfirm;
    private SubmitFormTask submitFormTask = null;
    /**
     * Reply text written in doInBackground and read in onPostExecute; submitForm resets it to null
     * before each run.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_change);

        this.setTitle("Teletalk SIM Registration and ESAF");

        mProgressView = findViewById(R.id.submit_progress_changepass);
        mCurrent = findViewById(R.id.currentPass);
        mNew = findViewById(R.id.newPass);
        mConfirm = findViewById(R.id.confirmPass);

        Button btnSubmit = findViewById(R.id.btnPasswordSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitForm();
            }
        });
        Button btnBack = findViewById(R.id.btnPasswordBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void submitForm() {
        // Emptiness is tested on trimmed text, so a field holding only spaces counts as empty.
        if(mCurrent.getText().toString().trim().equals("") || mNew.getText().toString().trim().equals("") || mConfirm.getText().toString().trim().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teletalk BVS");
            builder.setMessage("Please check all input!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }

        // Length is also measured after trimming, so "abc12 " counts as 5 characters and is
        // rejected.
        if(mNew.getText().toString().trim().length() < 6){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teletalk BVS");
            builder.setMessage("Password must be at least 6 characters length!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }

        // Equality uses the untrimmed text, so "abcdef" and "abcdef " count as a mismatch.
        if (!mNew.getText().toString().equals(mConfirm.getText().toString())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teletalk BVS");
            builder.setMessage("New Password and Confirm Password Mismatch!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }


        SharedPreferences pref = getSharedPreferences("TELETALK_PREF", Context.MODE_PRIVATE);
        LoginId = pref.getString("ID", null);

        // A second tap while a request is running stops here without starting another.
        if (submitFormTask != null) {
            return;
        }

        showProgress(true);
        message = null;
        submitFormTask = new SubmitFormTask(mCurrent.getText().toString(), mNew.getText().toString(), mConfirm.getText().toString());
        submitFormTask.execute((Void) null);
    }


    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    public class SubmitFormTask extends AsyncTask<Void, Void, Boolean> {

        private final String currentPass;
        private final String newPass;
        private final String confirmPass;

        SubmitFormTask(String currentPass, String newPass, String confirmPass) {
            this.currentPass = currentPass;
            this.newPass = newPass;
            this.confirmPass = confirmPass;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String domain = Settings.getBaseUrl();
                String url = domain + "/api/Login/ChangePassword";

                URL object = new URL(url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setDoOutput(true);

                JSONObject obj = new JSONObject();
                obj.put("LoginId", LoginId);
                obj.put("Password", currentPass);
                // The new password is sent under the "OTP" key, and the current one under
                // "Password".
                obj.put("OTP", newPass);

                OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
                os.write(obj.toString());

                os.flush();
                os.close();

                // For an HTTP error status getInputStream throws, so control goes to the catch and
                // message stays null.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder responses = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    responses.append(inputLine);
                    // Every line is followed by '\r', so a non-empty reply ends with one; the (?s)
                    // flag below lets '.' cross these breaks.
                    responses.append('\r');
                }

                message = responses.toString();
                con.disconnect();
                if(!message.isEmpty()){
                    // Quotes are stripped so a JSON string reply reads as plain text; success is
                    // any reply with a word that starts with "SUCCESS" in any case, so
                    // "unsuccessful" is not.
                    message = message.replaceAll("\"", "");
                    // Example: the reply "Password changed successfully" upper-cases so that
                    // "SUCCESSFULLY" starts at a word boundary, and the task returns true.
                    if(message.toUpperCase().matches("(?s).*\\bSUCCESS.*"))
                        return true;
                    return false;
                }
                return false;

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the task first lets the user submit again after either outcome.
            submitFormTask = null;
            showProgress(false);

            // The success dialog shows the server's own text, and its OK button closes the
            // activity.
            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PasswordChangeActivity.this);
                builder.setTitle("Teletalk BVS");
                builder.setMessage(message);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            } else {
                showProgress(false);
                // message is null after an exception, as submitForm clears it, so a fixed
                // fallback text is shown instead.
                if(message == null || message.isEmpty()){
                    message = "Password Change Failed! Please Try Again.";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PasswordChangeActivity.this);
                builder.setTitle("Teletalk BVS");
                builder.setMessage(message);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Ok", null);
                builder.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the guard and the
            // progress view are reset here as well.
            submitFormTask = null;
            showProgress(false);
        }
    }
}
