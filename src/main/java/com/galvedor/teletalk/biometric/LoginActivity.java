/*
 * Shows the login form. On a tap it checks that both fields are non-blank, then posts the id, the
 * password and the device model as JSON to the server's Login endpoint on a background task. The
 * reply counts as success when its text, with quotes removed, holds a word starting with SUCCESS
 * in any case. On success the id is stored in the shared preferences and the dashboard replaces
 * this screen; on failure the reply or a fixed message is shown. The single task field keeps a
 * second tap from starting another request while one runs.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.Intent;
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

/**
 * The start: checks the agent's login id and password with the server, keeps the id under "ID" and
 * opens the dashboard.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mLoginId;
    private EditText mPassword;
    private View mProgressView;
    /**
     * Non-null only while a request runs. onPostExecute and onCancelled both reset it, so a later
     * attempt is allowed.
     */
    private UserLoginTask loginTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Teletalk SIM Registration and ESAF");

        // The device type saved in Settings is applied again on each start.
        String deviceType = getSharedPreferences("TELETALK_PREF", MODE_PRIVATE).getString("DEVICETYPE", null);
        // The type is applied only when one was stored; otherwise whatever Settings already holds
        // stays in force.
        if (deviceType != null) {
            Settings.GetSettings(deviceType, Settings.getAppVersion());
        }

        mProgressView = findViewById(R.id.login_progress);
        mLoginId = findViewById(R.id.loginId);
        mPassword = findViewById(R.id.password);

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // The fields are trimmed only for this check, and the untrimmed text is what gets sent. A
        // password of two spaces is rejected here, before any request.
        if (mLoginId.getText().toString().trim().equals("") || mPassword.getText().toString().trim().equals("")) {
            showMessage("Please check all input!");
            return;
        }

        // A tap during a running request is ignored, not queued.
        if (loginTask != null) {
            return;
        }

        showProgress(true);
        loginTask = new UserLoginTask(mLoginId.getText().toString(), mPassword.getText().toString());
        loginTask.execute((Void) null);
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Teletalk BVS")
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", null).show();
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String loginId;
        private final String password;
        private String message;

        UserLoginTask(String loginId, String password) {
            this.loginId = loginId;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL url = new URL(Settings.getBaseUrl() + "/api/Login");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Needed so the connection accepts a request body.
                con.setDoOutput(true);

                JSONObject obj = new JSONObject();
                obj.put("LoginId", loginId);
                obj.put("Password", password);
                obj.put("DeviceId", Settings.getAppModel());

                OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
                os.write(obj.toString());
                // Closing the writer flushes the JSON body before the reply is read.
                os.close();

                // For an error status, getInputStream throws and the catch returns false with
                // message still null, so the fixed failure text is shown.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responses = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    responses.append(inputLine);
                }
                con.disconnect();

                // A JSON string reply reads as plain text once its quotes are stripped.
                message = responses.toString().replaceAll("\"", "").trim();
                // Example: the reply "Login Success" uppercases to LOGIN SUCCESS and matches.
                // "Invalid login ID or password." does not match and is shown as it stands.
                // UNSUCCESSFUL fails because no word boundary comes before its SUCCESS.
                return message.toUpperCase().matches("(?s).*\\bSUCCESS.*");
            } catch (Exception e) {
                // Any failure here, in the connection or in building the JSON, gives false.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            loginTask = null;
            showProgress(false);

            if (success) {
                SharedPreferences.Editor edit = getSharedPreferences("TELETALK_PREF", MODE_PRIVATE).edit();
                edit.putString("ID", loginId);
                // commit writes synchronously, so the id is stored before the next screen starts.
                edit.commit();

                startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                finish();
            } else {
                // A null or empty reply falls back to the fixed text.
                showMessage(message == null || message.isEmpty() ? "Login Failed! Please Try Again." : message);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task frees the field too; otherwise every later tap would be ignored.
            loginTask = null;
            showProgress(false);
        }
    }
}
