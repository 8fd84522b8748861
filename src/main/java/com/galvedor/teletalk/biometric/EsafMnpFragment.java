/*
 * Collects a customer's number-porting registration form, pre-fills it from a history record
 * passed to the activity when there is one, and posts it with a captured fingerprint to a server.
 * On creation the fragment binds its form fields, some from its own layout and some from the
 * hosting activity, then starts a background task that downloads districts and thanas into shared
 * lists and fills the two spinners. Picking a district refills the thana spinner and the thanaIds
 * list, and the submit task later indexes both id lists by spinner position. Submit checks the
 * input, reads the fingerprint from the activity's intent and allows one request at a time. The
 * result appears in a dialog, and on success confirming it clears the form and finishes the
 * activity.
 */
package com.galvedor.teletalk.biometric;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvedor.teletalk.biometric.model.Location;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EsafMnpFragment extends Fragment {

    /**
     * The NID, birth date, MSISDN, package, donor and ICC id views are looked up in the activity's
     * view tree, not in this fragment's layout, so they must already exist when onCreateView runs.
     */
    private EditText mNidView;
    private EditText mDobDay;
    private Spinner mDobMonth;
    private EditText mDobYear;
    private EditText mMsisdn;
    private EditText mCustomer;
    private Spinner mGender;
    private EditText mAddress;
    private Spinner mDistrict;
    private Spinner mThana;
    private Spinner mDonor;
    private Spinner mPackage;
    private EditText mIccId;

    private View mProgressView;
    /**
     * Non-null only while a submit request is running; submitForm returns early while it is set,
     * and onPostExecute or onCancelled set it back to null.
     */
    private SubmitFormTask submitFormTask = null;
    /**
     * Read from shared preferences on each submit and sent as is, so it is null when no "ID" entry
     * is stored.
     */
    private String LoginId;
    /**
     * Filled in the background by LoadLocationTask, which receives these same list objects.
     * distIds runs parallel to districts, so distIds.get(i) is the id of the district at spinner
     * position i.
     */
    ArrayList<Location> districts = new ArrayList<Location>();
    ArrayList<Location> thanas = new ArrayList<Location>();
    ArrayList<Integer> distIds = new ArrayList<Integer>();
    /**
     * Parallel to the entries currently shown in the thana spinner; the district listener rebuilds
     * it on each selection.
     */
    ArrayList<Integer> thanaIds = new ArrayList<Integer>();
    /**
     * Record from the intent extra "HistoryData"; null for a new form. When set it pre-fills the
     * fields, picks the district and supplies the SafId sent on submit.
     */
    HistoryData hd = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_esaf_mnp, container, false);

        mProgressView = view.findViewById(R.id.submit_progress);
        mNidView = getActivity().findViewById(R.id.nid);
        mDobDay = getActivity().findViewById(R.id.birth_date_day);
        mDobMonth = getActivity().findViewById(R.id.birth_date_month);
        mDobYear = getActivity().findViewById(R.id.birth_date_year);
        mMsisdn = getActivity().findViewById(R.id.phone_no_val);
        mCustomer = view.findViewById(R.id.customername);
        mGender = view.findViewById(R.id.gender);
        mAddress = view.findViewById(R.id.address);
        mDistrict = view.findViewById(R.id.district);
        mThana = view.findViewById(R.id.thana);
        mPackage = getActivity().findViewById(R.id.packagetype);
        mDonor = getActivity().findViewById(R.id.donor);
        mIccId = getActivity().findViewById(R.id.icc_id1);
        hd = (HistoryData) getActivity().getIntent().getSerializableExtra("HistoryData");
        if(hd != null)
        {
            mMsisdn.setText(hd.getMsisdn());
            mNidView.setText(hd.getNid());
            // Date.getDate gives the day of month, padded to two digits, so 5 becomes "05" and
            // matches the dd part of the dd-MMM-yyyy parse on submit.
            if(hd.getDob().getDate() < 10)
                mDobDay.setText("0" + hd.getDob().getDate());
            else
                mDobDay.setText(""+hd.getDob().getDate());
            // Date.getMonth is zero-based, with January as 0, and is used directly as the spinner
            // position.
            mDobMonth.setSelection(hd.getDob().getMonth());
            // Date.getYear counts from 1900, so a stored 95 is shown as 1995.
            mDobYear.setText(""+(hd.getDob().getYear()+1900));

            mCustomer.setText(hd.getSubscriber());
            // Gender text maps to spinner positions 0 and 1, and any other non-null value selects
            // position 2.
            if(hd.getGender().equals("Male"))
                mGender.setSelection(0);
            else if(hd.getGender().equals("Female"))
                mGender.setSelection(1);
            else
                mGender.setSelection(2);

            mAddress.setText(hd.getAddress());
            mIccId.setText(hd.getIccid());
        }

        // Runs asynchronously, so the district spinner stays empty until the task finishes and the
        // listener below may run while distIds is still empty.
        loadLocations();

        Button mSubmitBtn = view.findViewById(R.id.submit_form);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        Button mClearBtn = view.findViewById(R.id.clear_form);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearForm();
            }
        });

        Spinner districtSp = view.findViewById(R.id.district);
        districtSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // distId stays 0 when no districts are loaded yet, so only thanas whose ParentId
                // is 0 are listed. Otherwise the id an ArrayAdapter reports is the item position,
                // and distIds turns it into a district id: position 2 gives distIds.get(2).
                int distId = 0;
                if(distIds.size() > 0)
                    distId = distIds.get( (int) id);

                // Show only the thanas that belong to the selected district
                List locationList = new ArrayList<>();
                // Rebuilt in the same order as locationList, so thana spinner position k maps to
                // thanaIds.get(k). If the second listed thana has id 57, position 1 sends 57.
                thanaIds.clear();
                for(int i=0; i< thanas.size(); i++)
                {
                    if(thanas.get(i).getParentId() == distId) {
                        locationList.add(thanas.get(i).getLocationName());
                        thanaIds.add(thanas.get(i).getId());
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, locationList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Looked up through the activity, but it is the same view as mThana.
                Spinner thSp = getActivity().findViewById(R.id.thana);
                thSp.setAdapter(adapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * Checks the required text first and then the fingerprint stored by the activity in the
     * "FingerData" intent extra, which clearForm removes. Each failure shows a dialog and sends
     * nothing.
     */
    private void submitForm()
    {
        String nid = mNidView.getText().toString();
        String dob = mDobDay.getText().toString();
        String mobile = mMsisdn.getText().toString();
        String customer = mCustomer.getText().toString();
        String address = mAddress.getText().toString();
        String iccid = mIccId.getText().toString();
        String fingerData = getActivity().getIntent().getStringExtra("FingerData");
        // Text made only of spaces counts as empty. Only the day and year boxes of the birth date
        // are checked here.
        if (nid.trim().equals("") || dob.trim().equals("") || mDobYear.getText().toString().trim().equals("") || mobile.trim().equals("")
                || customer.trim().equals("") || address.trim().equals("") || iccid.trim().equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Biometric")
                    .setMessage("Please check all input!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", null)
                    .show();

        } else if(fingerData == null || fingerData.trim().equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Biometric")
                    .setMessage("Fingerprint Not Captured!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", null)
                    .show();

        } else {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("TELETALK_PREF", Context.MODE_PRIVATE);
            LoginId = sharedPreferences.getString("ID", null);
            // Prevents a second request while one is in flight; the progress indicator is shown
            // only after passing this check.
            if (submitFormTask != null) {
                return;
            }
            showProgress(true);
            // Builds text such as "05-Jan-1995", which the task parses with dd-MMM-yyyy in the US
            // locale. The month item text therefore has to be an English month name, or parsing
            // fails and the task reports a server error.
            String dobDate = mDobDay.getText().toString() + "-" + mDobMonth.getSelectedItem().toString() + "-"+mDobYear.getText().toString();
            // District and thana are passed as selected spinner positions and turned into ids
            // inside the task. Text is read again without trimming, so any surrounding spaces are
            // sent.
            submitFormTask = new SubmitFormTask(
                    mNidView.getText().toString(),
                    dobDate,
                    mMsisdn.getText().toString(),
                    mCustomer.getText().toString(),
                    mGender.getSelectedItem().toString(),
                    mAddress.getText().toString(),
                    mDistrict.getSelectedItemId(),
                    mThana.getSelectedItemId(),
                    mDonor.getSelectedItem().toString(),
                    mPackage.getSelectedItem().toString(),
                    Settings.getDeviceImei(),
                    mIccId.getText().toString(),
                    Settings.getAppModel(),
                    fingerData);

            // doInBackground runs off the main thread, while onPostExecute and onCancelled run
            // back on it.
            submitFormTask.execute((Void) null);
        }
    }

    /**
     * On API 13 and later the indicator fades. Visibility is set both at the start and again in
     * onAnimationEnd, so the final state holds even if the animation is interrupted. Older
     * versions only switch visibility.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Holds the form values captured when submit was pressed, but reads hd, LoginId, distIds and
     * thanaIds from the fragment while it runs. message carries the text the result dialog shows.
     */
    public class SubmitFormTask extends AsyncTask<Void, Void, Boolean> {

        private final String nid;
        private final String dob;
        private final String msisdn;
        private final String customer;
        private final String gender;
        private final String address;
        private final long district;
        private final long thana;
        private final String finger;
        private final String donor;
        private final String packageType;
        private final String imei;
        private final String iccid;
        private final String deviceType;
        private String message = "";


        SubmitFormTask(String nid, String dob, String mobile, String customer, String gender, String address,
                       long district, long thana, String donor, String packageCode, String imei, String iccid, String deviceType, String finger) {
            this.nid = nid;
            this.dob = dob;
            this.msisdn = mobile;
            this.customer = customer;
            this.gender = gender;
            this.address = address;
            this.district = district;
            this.thana = thana;
            this.finger = finger;
            this.donor = donor;
            this.packageType = packageCode;
            this.imei = imei;
            this.iccid = iccid;
            this.deviceType = deviceType;
        }

        /**
         * Builds a JSON body, POSTs it to the base URL plus the registration path, and returns
         * true only on HTTP 200, keeping the response body as the message. Any other status or any
         * exception, such as a date parse failure or a position outside distIds or thanaIds,
         * returns false with the generic error message.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                // Uses the device's default time zone with a literal Z appended, so a parsed date
                // at local midnight is sent as, for example, "1995-01-05T00:00:00Z".
                SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

                final String baseUrl = Settings.getBaseUrl();
                String url = baseUrl + "/api/Saf/RegisterMnp";

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Accept", "text/plain");
                connection.setDoOutput(true);
                connection.setDoInput(true);


                JSONObject json = new JSONObject();
                // SafId is sent only when the form came from a history record; a new form omits
                // the key.
                if(hd != null)
                    json.put("SafId", hd.getSafId());
                json.put("Msisdn", msisdn);
                json.put("Nid", nid);
                json.put("SubscriberName", customer);
                json.put("Dob",  requiredFormat.format(dateFormatter.parse(dob)));
                json.put("Gender", gender);
                // district is a spinner position; distIds maps it to the server id. A position
                // outside the list throws, and the outer catch returns false.
                json.put("DistrictId", distIds.get((int)district) );
                json.put("ThanaId", thanaIds.get((int)thana));
                json.put("Address", address);
                json.put("Finger", finger);
                json.put("LoginId", LoginId);
                json.put("Imei", imei);
                json.put("Sim", iccid);
                json.put("DeviceType", deviceType);
                // The donor and package spinner text go out under the Campaign keys.
                json.put("CampaignMsisdn", donor);
                json.put("CampaignOtp", packageType);

                // Try-with-resources closes the output stream once the body is written.
                try(OutputStream os = connection.getOutputStream()) {
                    byte[] input = json.toString().getBytes();
                    os.write(input, 0, input.length);
                }

                // getResponseCode completes the request and reads the status line.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    try(BufferedReader br = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        // Each line is trimmed and the lines are joined with no separator, so a
                        // multi-line body becomes a single string.
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine.trim());
                        }
                        message = response.toString();
                        return true;
                    }
                }
                else {
                    // The error body is read and then dropped in favour of the generic message. If
                    // the connection has no error stream, the reader constructor throws and the
                    // outer catch gives the same result.
                    try(BufferedReader br = new BufferedReader(
                            new InputStreamReader(connection.getErrorStream(), "utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine.trim());
                        }
                        message = "Server Error! Try again.";
                        return false;
                    }
                }

            } catch (Exception ex) {
                message = "Server Error! Try again.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before the detach check, so a later submit is not blocked even when the
            // result is thrown away.
            submitFormTask = null;
            // The screen was left while the request ran, and the form is gone with it.
            if (getActivity() == null) {
                return;
            }
            showProgress(false);
            if (success) {
                // Double quotes are stripped because the body may be a JSON string, so
                // "\"Registered\"" shows as Registered.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Example Telecom")
                        .setMessage(message.replaceAll("\"","" ))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Clears the form and the stored fingerprint, then closes the host
                            // activity.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                clearForm();
                                getActivity().finish();
                            }
                        })
                        .show();
                // The OK result is set as soon as the dialog is shown, not when it is dismissed,
                // so leaving through Back still returns RESULT_OK.
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);

            } else {
                showProgress(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Example Telecom")
                        .setMessage(message.replaceAll("\"","" ))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Lets a later submit start and hides the indicator if the request is cancelled.
            submitFormTask = null;
            showProgress(false);
        }

    }


    /**
     * Resets the text fields and the activity-level spinners to their first entries, returns the
     * pager to its first page and removes the fingerprint extra, so the next submit needs a fresh
     * capture. The capture button's colour is reset. Gender, district and thana keep their
     * selections.
     */
    private void clearForm()
    {
        mNidView.setText("");
        mDobDay.setText("");
        mDobMonth.setSelection(0);
        mDobYear.setText("");
        mMsisdn.setText("");
        mCustomer.setText("");
        mAddress.setText("");
        mIccId.setText("");
        mPackage.setSelection(0);
        mDonor.setSelection(0);
        ViewPager vp = getActivity().findViewById(R.id.pager);
        vp.setCurrentItem(0);
        getActivity().getIntent().removeExtra("FingerData");
        Button mCaptureBtn = getActivity().findViewById(R.id.capture_finger_mandatory);
        mCaptureBtn.setBackgroundColor(Color.parseColor("#33b5e5"));
    }

    /**
     * Clears the shared lists first so that a repeat call does not add duplicates. thanaIds is not
     * cleared here because the district listener rebuilds it.
     */
    private void loadLocations()
    {
        districts.clear();
        thanas.clear();
        distIds.clear();
        showProgress(true);
        // The task fills the same list objects in the background; the UI reads them only after
        // onPostExecute has set the adapters.
        LoadLocationTask locationTask = new LoadLocationTask(districts, thanas);
        locationTask.execute((Void) null);
    }

    /**
     * Makes two sequential POSTs, first for districts and then for thanas. Each returns a JSON
     * array of objects with Id, ParentId and Location fields.
     */
    public class LoadLocationTask extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<Location> districts;
        private final ArrayList<Location> thanas;
        /**
         * Reused to hold the item text for each spinner adapter in turn.
         */
        List locationList = new ArrayList<>();

        LoadLocationTask(ArrayList<Location> districts, ArrayList<Location> thanas) {
            this.districts = districts;
            this.thanas = thanas;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final String baseUrl = Settings.getBaseUrl();
                String url = baseUrl+"/api/Location/District";

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // getInputStream throws on an error status, and the catch below turns that into a
                // false result.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined with a carriage return, which the JSON parser treats as
                    // whitespace.
                    stringBuilder.append(line).append('\r');
                }

                String result = stringBuilder.toString();
                connection.disconnect();
                // An empty body leaves the list empty, and loading still goes on to the thana
                // request.
                if(!result.isEmpty())
                {
                    JSONArray array = new JSONArray(result);
                    for(int i=0; i < array.length(); i++)
                    {
                        JSONObject json = array.getJSONObject(i);
                        Location location = new Location();
                        location.setId(json.getInt("Id"));
                        location.setParentId(json.getInt("ParentId"));
                        location.setLocationName(json.getString("Location"));
                        districts.add(location);
                        // Added in the same order as districts, keeping position-to-id lookups
                        // aligned.
                        distIds.add(location.getId());
                    }
                }

                // If the thana request fails after districts were parsed, the task returns false
                // and neither spinner gets an adapter.
                url = baseUrl+"/api/Location/Thana";

                HttpURLConnection thanaConnection = (HttpURLConnection) new URL(url).openConnection();
                thanaConnection.setRequestMethod("POST");
                BufferedReader thanaReader = new BufferedReader(new InputStreamReader(thanaConnection.getInputStream()));
                StringBuilder thanaBuilder = new StringBuilder();

                String thanaLine;
                while ((thanaLine = thanaReader.readLine()) != null)
                {
                    thanaBuilder.append(thanaLine).append('\r');
                }

                result = thanaBuilder.toString();
                thanaConnection.disconnect();
                if(!result.isEmpty())
                {
                    JSONArray array = new JSONArray(result);
                    for(int i=0; i < array.length(); i++)
                    {
                        JSONObject json = array.getJSONObject(i);
                        Location location = new Location();
                        location.setId(json.getInt("Id"));
                        location.setParentId(json.getInt("ParentId"));
                        location.setLocationName(json.getString("Location"));
                        // Thana ids are not collected here; the district listener builds thanaIds
                        // from this list.
                        thanas.add(location);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The fragment is no longer attached to an activity, so there is no UI to update.
            if (getActivity() == null) {
                return;
            }
            showProgress(false);
            if (success) {

                locationList = new ArrayList<>();
                for(int i=0; i< districts.size(); i++)
                {
                    locationList.add(districts.get(i).getLocationName());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, locationList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner districtSp = getActivity().findViewById(R.id.district);
                // Setting a non-empty adapter normally selects position 0 after layout, which runs
                // the district listener and replaces the thana list below with a filtered one.
                districtSp.setAdapter(adapter);

                // The thana spinner first shows every thana unfiltered until the district listener
                // replaces its adapter.
                locationList = new ArrayList<>();
                for(int i=0; i< thanas.size(); i++)
                {
                    locationList.add(thanas.get(i).getLocationName());
                }

                adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, locationList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner thSp = getActivity().findViewById(R.id.thana);
                thSp.setAdapter(adapter);

                // Selects the stored district by matching ids, which in turn makes the listener
                // refresh the thana list. The stored thana is not selected.
                if(hd != null) {
                    for(int i=0; i<districts.size(); i++)
                    {
                        if(districts.get(i).getId() == hd.getDistrict())
                        {
                            mDistrict.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                // On failure both spinners stay without adapters; the user sees only this dialog.
                showProgress(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Example Telecom")
                        .setMessage("Server Error! Try again.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            submitFormTask = null;
            // Hides the indicator that loadLocations turned on.
            showProgress(false);
        }

    }

}
