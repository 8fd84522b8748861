/*
 * Shows the logged-in user's past registration requests in a list and lets failed ones be
 * reopened. onCreate connects a RecyclerView to historyDataList through an adapter subclass, reads
 * the login ID from the TELETALK_PREF preferences, and calls LoadHistory. LoadHistoryTask fetches
 * a JSON array from the History endpoint off the main thread, and onPostExecute moves its rows
 * into the shared list and refreshes the adapter. The refresh menu item and any RESULT_OK from an
 * opened record call LoadHistory again, and the loadHistoryTask field allows only one request at a
 * time.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    /**
     * Read from the preference key ID in onCreate and null if that key is absent; string
     * concatenation then sends it as the text null in the query.
     */
    private String LoginId;

    /**
     * The adapter holds this same list by reference, so it is changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<HistoryData> historyDataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private HistoryDataAdapter mAdapter;

    private View mProgressView;
    /**
     * Non-null only while a fetch runs; LoadHistory uses it as a guard, and the task clears it
     * when it finishes or is cancelled.
     */
    private LoadHistoryTask loadHistoryTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle("Teletalk SIM Registration and ESAF");

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_history);
        mProgressView = findViewById(R.id.history_progress);

        recyclerView = findViewById(R.id.recyclerView);
        // An anonymous subclass lets the click handling reach this activity's list and start
        // activities for a result.
        mAdapter = new HistoryDataAdapter(this, historyDataList) {
            @Override
            public void onBindViewHolder(SingleItemRowHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                // The holder attaches this listener to its retry button only, so a row reacts just
                // when that button is visible, which the adapter allows only for status 99.
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record type picks the screen and request code: 1 opens MainActivity,
                        // 6 opens ReplacementActivity and 5 opens DeregistrationActivity, each
                        // with the record as the HistoryData extra; any other type does nothing.
                        HistoryData hd = historyDataList.get(position);
                        if (hd.getType() == 1) {
                            Intent myIntent = new Intent(HistoryActivity.this, MainActivity.class);
                            myIntent.putExtra("HistoryData", historyDataList.get(position));
                            startActivityForResult(myIntent, 1);
                        } else if (hd.getType() == 6) {
                            Intent myIntent = new Intent(HistoryActivity.this, ReplacementActivity.class);
                            myIntent.putExtra("HistoryData", historyDataList.get(position));
                            startActivityForResult(myIntent, 6);
                        } else if (hd.getType() == 5) {
                            Intent myIntent = new Intent(HistoryActivity.this, DeregistrationActivity.class);
                            myIntent.putExtra("HistoryData", historyDataList.get(position));
                            startActivityForResult(myIntent, 5);
                        }
                    }
                });
            }
        };
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnuHistoryRefresh:
                        LoadHistory();
                        break;
                }
                // Returning false tells BottomNavigationView not to show the refresh item as
                // selected.
                return false;
            }
        });

        // This must run before LoadHistory, because the task copies the login ID when it is built.
        SharedPreferences pref = getSharedPreferences("TELETALK_PREF", MODE_PRIVATE);
        LoginId = pref.getString("ID", null);
        LoadHistory();
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A call made while a task is running is ignored, not queued.
     */
    public void LoadHistory() {
        if (loadHistoryTask != null) {
            return;
        }

        showProgress(true);
        loadHistoryTask = new LoadHistoryTask(LoginId);
        loadHistoryTask.execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            LoadHistory();
        }
    }

    /**
     * A non-static inner class, so onPostExecute can reach the activity's list, adapter and guard
     * field.
     */
    public class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copied at construction, so the request uses the ID that was current when LoadHistory
         * ran.
         */
        private final String LoginId;
        // Filled off the main thread; the shown list takes it on the main thread.
        private List<HistoryData> loaded;

        LoadHistoryTask(String loginId) {
            LoginId = loginId;
        }

        /**
         * Returns false on any exception, whether from the network, JSON or date parsing, and
         * onPostExecute then shows an error dialog; it returns true otherwise, even for an empty
         * body.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = Settings.getBaseUrl() + "/api/History/?LoginId=" + LoginId;
                HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
                con.setRequestMethod("GET");

                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Line breaks come back as carriage returns between lines, which the JSON
                    // parser skips as whitespace between tokens.
                    sb.append(line + '\r');
                }

                String response = sb.toString();
                con.disconnect();

                // An empty body leaves loaded null, so onPostExecute keeps the rows already shown.
                if (!response.isEmpty()) {
                    JSONArray jsonArr = new JSONArray(response);

                    // The rows go into a new list, so a parse error partway through returns false
                    // before the shown list is touched.
                    loaded = new ArrayList<>();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject obj = jsonArr.getJSONObject(i);

                        HistoryData hd = new HistoryData();
                        hd.setSafId(obj.getInt("Id"));
                        hd.setType(obj.getInt("Type"));
                        hd.setMsisdn(obj.getString("Msisdn"));
                        hd.setNid(obj.getString("Nid"));
                        // The server puts a T between date and time; a space makes the text fit
                        // the pattern, so 1990-05-01T00:00:00 becomes 1990-05-01 00:00:00.
                        hd.setDob(sdf.parse(obj.getString("DateOfBirth").replace("T", " ")));
                        hd.setSubscriber(obj.getString("SubscriberName"));
                        hd.setGender(obj.getString("Gender"));
                        hd.setAddress(obj.getString("Address"));
                        hd.setDistrict(obj.getInt("District"));
                        hd.setThana(obj.getInt("Thana"));
                        hd.setIccid(obj.getString("Iccid"));
                        String remarks = obj.getString("Remarks");
                        // org.json gives the text null for a JSON null value, so that case is
                        // shown as an empty remark.
                        if (remarks == null || remarks.trim().equals("null")) {
                            remarks = "";
                        }
                        hd.setRemarks(remarks);
                        hd.setStatus(obj.getInt("Status"));
                        loaded.add(hd);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so the next LoadHistory call can start a new task.
            loadHistoryTask = null;
            showProgress(false);

            if (success) {
                // A success with an empty body leaves loaded null, and the existing rows stay
                // unchanged.
                if (loaded != null) {
                    historyDataList.clear();
                    historyDataList.addAll(loaded);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                new AlertDialog.Builder(HistoryActivity.this)
                        .setTitle("Teletalk BVS").setMessage("Server Error! Try again.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", null).show();
            }
        }

        @Override
        protected void onCancelled() {
            // The same reset as in onPostExecute, so a cancelled task does not keep LoadHistory
            // blocked.
            loadHistoryTask = null;
            showProgress(false);
        }
    }
}
