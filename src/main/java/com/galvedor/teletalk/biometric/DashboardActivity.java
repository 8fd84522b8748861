/*
 * Shows a home grid of ten actions above three counters, and runs two background server calls.
 * Tapping a cell opens another screen, starts a version check, or asks to log out. Screens opened
 * for a result trigger a fresh counter fetch when they return. CheckSummaryTask posts the login ID
 * to the history summary endpoint and fills the success, pending and error counters.
 * CheckUpdateTask posts the installed version; if the server answers with a different one, it
 * offers a download, checks the package signature against the installed app, and hands the file to
 * the system installer. Each task field also acts as a guard, so only one run of each kind is in
 * flight.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    /**
     * Non-null while a version check runs; checkUpdate starts no second check until onPostExecute
     * sets this back to null.
     */
    private CheckUpdateTask checkUpdateTask = null;
    /**
     * Same guard for the counter fetch, cleared in CheckSummaryTask.onPostExecute.
     */
    private CheckSummaryTask checkSummaryTask = null;
    /**
     * Read once in onCreate from the private preferences key "ID". It is null if nothing was
     * stored, and it is passed unchanged to both tasks.
     */
    private String LoginId;
    private TextView viewSuccess;
    private TextView viewPending;
    private TextView viewError;

    /**
     * The grid position given to onItemClick is the index into this array, so reordering entries
     * means reordering the switch cases to match.
     */
    IconData[] icons = new IconData[]{
            new IconData("New Prepaid",R.drawable.ic_action_new),
            new IconData("New Campaign",R.drawable.ic_campaign),
            new IconData("Replacement",R.drawable.ic_replacement),
            new IconData("Deregistration",R.drawable.ic_deregister),
            new IconData("Mnp" , R.drawable.ic_mnp),
            new IconData("History" , R.drawable.ic_action_history),
            new IconData("Change Password",R.drawable.ic_password),
            new IconData("Check Update",R.drawable.ic_checkupdate),
            new IconData("Settings" , R.drawable.ic_settings),
            new IconData("Logoff" , R.drawable.ic_action_logout)
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("Teletalk SIM Registration and ESAF");

        SharedPreferences pref = getSharedPreferences("TELETALK_PREF",MODE_PRIVATE);
        // Taken once here, so a login ID stored later is not seen until the activity is recreated.
        LoginId = pref.getString("ID",null);

        viewSuccess = findViewById(R.id.tvSuccess);
        viewPending = findViewById(R.id.tvPending);
        viewError = findViewById(R.id.tvError);
        GridView gv = findViewById(R.id.gv);
        final IconAdapter ia = new IconAdapter(this,icons);
        gv.setAdapter(ia);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case number is an index into icons. Request codes differ, but
                // onActivityResult ignores them. Only screens started for a result lead to a
                // counter refresh, so returning from password change or settings (started with
                // startActivity) does not refresh.
                switch (position){
                    case 0:
                        Intent i1 = new Intent(DashboardActivity.this, MainActivity.class);
                        startActivityForResult(i1,1);
                        break;
                    case 1:
                        Intent i2 = new Intent(DashboardActivity.this, MainActivity.class);
                        i2.putExtra("isCampaign",true);
                        startActivityForResult(i2,1);
                        break;
                    case 2:
                        Intent i6 = new Intent(DashboardActivity.this, ReplacementActivity.class);
                        startActivityForResult(i6,6);
                        break;
                    case 3:
                        Intent i5 = new Intent(DashboardActivity.this, DeregistrationActivity.class);
                        startActivityForResult(i5,5);
                        break;
                    case 4:
                        Intent i4 = new Intent(DashboardActivity.this, MnpActivity.class);
                        startActivityForResult(i4,1);
                        break;
                    case 5:
                        Intent i3 = new Intent(DashboardActivity.this, HistoryActivity.class);
                        startActivityForResult(i3,1);
                        break;
                    case 6:
                        Intent i7 = new Intent(DashboardActivity.this, PasswordChangeActivity.class);
                        i7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i7);
                        break;
                    case 7:
                        checkUpdate();
                        break;
                    case 8:
                        Intent i8 = new Intent(DashboardActivity.this, SettingsActivity.class);
                        i8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i8);
                        break;
                    case 9:
                        // Logout opens the login screen and finishes this one only after the user
                        // confirms; No just closes the dialog.
                        new AlertDialog.Builder(DashboardActivity.this)
                                .setTitle("Teletalk BVS")
                                .setMessage("Do you really want to log out?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent i = new Intent(DashboardActivity.this, LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                        break;

                }
                ia.notifyDataSetChanged();

            }
        });

        // Fetches the counters when the screen is first built; later refreshes come from
        // onActivityResult.
        checkSummary();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted so the activity finishes only on confirmation; super.onBackPressed
        // is never called.
        new AlertDialog.Builder(this)
                .setTitle("Teletalk BVS")
                .setMessage("Do you really want to exit?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs whatever the request or result code, so the counters pick up any submission made on
        // the child screen. If a fetch is still running, checkSummary drops this call.
        checkSummary();
    }

    private void checkUpdate() {
        // A second tap on Check Update while a check is running does nothing.
        if (checkUpdateTask != null) {
            return;
        }
        checkUpdateTask = new CheckUpdateTask(LoginId,Settings.getAppModel(),Settings.getAppVersion());
        checkUpdateTask.execute((Void) null);
    }

    /**
     * Returns true only when all of these hold: the downloaded archive parses, it declares this
     * app's package name, and its signature array equals the installed one element by element
     * (same count and same order). A null archive or null signatures on either side returns false,
     * and so does a NameNotFoundException.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts login ID, device model and installed version, then reads the server's current version
     * as plain text. onPostExecute runs on the UI thread, shows the result and, on confirmation,
     * drives the download and install.
     */
    public class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

        private final String loginId;
        private final String deviceType;
        private final String currentVersion;
        /**
         * Empty before the call, the server's version after a readable reply, and null after any
         * exception. onPostExecute uses null to tell a failed call from an up-to-date app.
         */
        private String newVersion= "";

        CheckUpdateTask(String loginId,String device_type,String current_version) {
            this.loginId = loginId;
            this.deviceType = device_type;
            this.currentVersion = current_version;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String serverString = Settings.getBaseUrl()+"/api/Application/GetCurrentVersion";
                URL url = new URL(serverString);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);

                JSONObject o = new JSONObject();
                o.put("LoginId",this.loginId);
                o.put("DeviceId",this.deviceType);
                o.put("AppVersion",this.currentVersion);

                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(o.toString());
                out.flush();
                out.close();

                // HttpURLConnection throws here for HTTP error statuses, so a server error goes to
                // the catch and sets newVersion to null.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder response = new StringBuilder();

                String currentLine;

                while ((currentLine = in.readLine()) != null)
                    response.append(currentLine).append('\r');

                String json = response.toString();
                connection.disconnect();

                if(!json.isEmpty()){
                    // Quotes are removed and the ends trimmed: a body of "2.1" with quotes and a
                    // line end becomes 2.1. Any value that is not equal to the installed version,
                    // older or newer, counts as an update.
                    newVersion = json.replaceAll("\"","").trim();
                    if(newVersion.equals(currentVersion)){
                        return false;
                    }
                    else {
                        return true;
                    }
                }
                else
                {
                    // An empty body leaves newVersion as the empty string, which onPostExecute
                    // reports as already up to date.
                    return false;
                }
            } catch (Exception ex) {
                newVersion = null;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before any dialog is shown, so the user can start another check as soon as
            // this one reports.
            checkUpdateTask = null;
            if (success) {
                new AlertDialog.Builder(DashboardActivity.this).
                        setTitle("Teletalk BVS").
                        setMessage("A new version is available on server. Do you want to update?").
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try{
                            // The package goes to the public downloads directory, named with the
                            // version from the server, for example TeletalkBVS-2.1.apk.
                            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/";
                            String fileName="TeletalkBVS-"+newVersion+".apk";
                            destination+=fileName;
                            final String apkPath = destination;
                            // One file URI serves both as the download destination and as the
                            // installer's data, so the two always point at the same file.
                            final Uri uri = Uri.parse("file://" + destination);

                            //Delete update file if exists
                            File file = new File(destination);
                            if (file.exists())
                                file.delete();

                            //set download manager
                            String url = "http://downloads.example/"+ fileName;
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setDescription("Teletalk BVS New Release Update. Version: "+newVersion);
                            request.setTitle("Teletalk BVS");

                            //set destination
                            request.setDestinationUri(uri);

                            // get download service and enqueue file
                            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            // The returned ID is captured by the receiver below so it reacts to
                            // this download only.
                            final long downloadId = manager.enqueue(request);
                            // Registered against the activity and removed inside onReceive on both
                            // the reject path and the install path.
                            BroadcastReceiver onComplete = new BroadcastReceiver() {
                                public void onReceive(Context ctxt, Intent intent) {
                                    // The completion broadcast covers every download manager job,
                                    // so other jobs are ignored and the receiver stays registered
                                    // for this one.
                                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                                        return;
                                    }
                                    // The file is handed to the installer only if it carries this
                                    // app's package name and the same signatures; otherwise the
                                    // receiver is removed and an error is shown.
                                    if (!isSignedLikeThisApp(apkPath)) {
                                        unregisterReceiver(this);
                                        new AlertDialog.Builder(DashboardActivity.this).
                                                setTitle("Teletalk BVS").
                                                setMessage("Couldn't update! Please try again later.").
                                                setIcon(android.R.drawable.ic_dialog_alert).
                                                setPositiveButton("Ok",null).show();
                                        return;
                                    }
                                    // Launches the system installer for the file URI with the
                                    // package archive MIME type; NEW_TASK lets it start outside
                                    // this activity's task.
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.setDataAndType(uri,
                                            "application/vnd.android.package-archive");
                                    startActivity(install);
                                    unregisterReceiver(this);
                                    // The dashboard closes once the installer has been launched.
                                    finish();
                                }
                            };
                            //register receiver for when .apk download is compete
                            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                        }catch (Exception ex){
                            // Any failure while setting up the download, such as a missing
                            // download service, ends here with no receiver registered.
                            new AlertDialog.Builder(DashboardActivity.this).
                                    setTitle("Teletalk BVS").
                                    setMessage("Couldn't update! Please try again later.").
                                    setIcon(android.R.drawable.ic_dialog_alert).
                                    setPositiveButton("Ok",null).show();
                        }
                    }
                }).setNegativeButton("No",null).show();
            }
            else{
                new AlertDialog.Builder(DashboardActivity.this).
                        setTitle("Teletalk BVS").
                        setMessage(newVersion == null ? "Couldn't update! Please try again later." : "You have latest version installed.").
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setPositiveButton("Ok",null).show();
            }

        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Same single-run guard as checkUpdate, so a refresh requested while one is running is
     * dropped, not queued.
     */
    private void checkSummary() {
        if (checkSummaryTask != null) {
            return;
        }
        checkSummaryTask = new CheckSummaryTask(LoginId);
        checkSummaryTask.execute((Void) null);
    }

    /**
     * Posts the login ID with empty password and device fields and reads three integer counts. The
     * counts are written on the background thread and read in onPostExecute after it finishes.
     */
    public class CheckSummaryTask extends AsyncTask<Void, Void, Boolean> {

        private final String loginId;
        /**
         * Stay 0 unless the reply parses; they are shown only when the task reports success.
         */
        private int Success = 0;
        private int Error = 0;
        private int Pending = 0;

        CheckSummaryTask(String loginId) {
            this.loginId = loginId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String serverString = Settings.getBaseUrl()+"/api/History/Summary";
                URL url = new URL(serverString);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);

                JSONObject o = new JSONObject();
                o.put("LoginId",this.loginId);
                o.put("Password","");
                o.put("DeviceId","");

                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(o.toString());
                out.flush();
                out.close();

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder response = new StringBuilder();

                String currentLine;

                while ((currentLine = in.readLine()) != null)
                    response.append(currentLine).append('\r');

                String json = response.toString();
                connection.disconnect();

                if(!json.isEmpty()){
                    // The body must be one JSON object with integer Success, Error and Pending. A
                    // missing or non-numeric key throws, and the task returns false.
                    JSONObject resp = new JSONObject(json);
                    Success=resp.getInt("Success");
                    Error=resp.getInt("Error");
                    Pending=resp.getInt("Pending");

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
            // Cleared first so the next onActivityResult can start a new fetch.
            checkSummaryTask = null;

            // On failure the three counters keep whatever text they already had.
            if (success) {
                viewSuccess.setText(""+Success);
                viewPending.setText(""+Pending);
                viewError.setText(""+Error);
            }

        }

        @Override
        protected void onCancelled() {
        }
    }


}
