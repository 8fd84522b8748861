/*
 * Runs a registration form that sends a subscriber's details and fingerprint to the server. Some
 * fields live in the hosting activity's layout and others in this fragment's layout. On creation
 * it can prefill the form from a HistoryData extra and starts LoadLocationTask, which fetches
 * districts and thanas and fills the two spinners; picking a district refilters the thanas.
 * Submitting validates the input and starts SubmitFormTask, which posts JSON and reports the
 * reply. The lists distIds and thanaIds turn spinner positions into location ids, and
 * submitFormTask allows only one submission at a time.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EsafFragment extends Fragment {

    /**
     * Stays non-null while a submission runs, so submitForm returns early on repeated taps;
     * onPostExecute and onCancelled set it back to null.
     */
    private SubmitFormTask submitFormTask = null;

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
    private EditText mCampaignMsisdn;
    private EditText mCampaignOtp;

    private View mProgressView;
    private String LoginId;

    /**
     * Every location loaded by LoadLocationTask, in server order; the district list's order also
     * fixes the district spinner's order.
     */
    ArrayList<Location> districts = new ArrayList<Location>();
    ArrayList<Location> thanas = new ArrayList<Location>();
    /**
     * distIds is index-matched to districts and the district spinner, and thanaIds to the thana
     * spinner's current filtered list, so the spinner position i maps to ids.get(i).
     */
    ArrayList<Integer> distIds = new ArrayList<Integer>();
    ArrayList<Integer> thanaIds = new ArrayList<Integer>();

    /**
     * Record passed in the intent when an earlier entry is edited; it prefills the form, picks the
     * district after loading and adds SafId to the request.
     */
    HistoryData hd = null;
    boolean isCampaign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_esaf, container, false);

        try {
            // Any failure reading the extra falls back to a non-campaign form, so the campaign
            // fields are not required.
            isCampaign = getActivity().getIntent().getBooleanExtra("isCampaign",false);
        }catch (Exception e){
            isCampaign = false;
        }

        mProgressView = rootView.findViewById(R.id.submit_progress);

        // These views are looked up in the activity, not in rootView, so they must already be in
        // the activity's layout when this runs.
        mNidView = getActivity().findViewById(R.id.nid);

        mDobDay = getActivity().findViewById(R.id.birth_date_day);
        mDobMonth = getActivity().findViewById(R.id.birth_date_month);
        mDobYear = getActivity().findViewById(R.id.birth_date_year);
        mMsisdn = getActivity().findViewById(R.id.phone_no_val);
        mCustomer = rootView.findViewById(R.id.customername);
        mGender = rootView.findViewById(R.id.gender);
        mAddress = rootView.findViewById(R.id.address);
        mDistrict = rootView.findViewById(R.id.district);
        mThana = rootView.findViewById(R.id.thana);

        mCampaignMsisdn = getActivity().findViewById(R.id.phone_no_campaign);
        mCampaignOtp = getActivity().findViewById(R.id.otp_campaign);

        hd = (HistoryData) getActivity().getIntent().getSerializableExtra("HistoryData");

        //Load History Data

        if(hd != null) {

            mMsisdn.setText(hd.getMsisdn());
            mNidView.setText(hd.getNid());

            // Pads the day of the month to two digits, e.g. 5 becomes "05", to fit the dd part of
            // the date that is parsed on submission.
            if(hd.getDob().getDate() < 10)
                mDobDay.setText("0" + hd.getDob().getDate());
            else
                mDobDay.setText("" + hd.getDob().getDate());

            // Date.getMonth is zero-based, so January selects position 0; this relies on the month
            // spinner listing the months in order from January.
            mDobMonth.setSelection(hd.getDob().getMonth());

            // Date.getYear counts from 1900, so a stored 95 shows as 1995.
            mDobYear.setText("" + (hd.getDob().getYear() + 1900));

            mCustomer.setText(hd.getSubscriber());

            // Male maps to position 0, Female to 1 and any other value to 2, which must match the
            // order of the gender spinner's entries.
            if(hd.getGender().equals("Male"))
                mGender.setSelection(0);
            else if(hd.getGender().equals("Female"))
                mGender.setSelection(1);
            else
                mGender.setSelection(2);

            mAddress.setText(hd.getAddress());
        }

        // Loading runs in the background, so the history district is selected later, in
        // LoadLocationTask.onPostExecute, once the spinner has items.
        loadLocations();


        Button button = rootView.findViewById(R.id.submit_form);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        button = rootView.findViewById(R.id.clear_form);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearForm();
            }
        });

        Spinner dropdown = rootView.findViewById(R.id.district);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's item id matches its position with an ArrayAdapter. distIds was
                // filled in the same order as the district names, so the item id picks the id of
                // the shown district. Before the districts load, distIds is empty and 0 is used, so
                // only thanas whose ParentId is 0 would appear.
                int distId = distIds.size() > 0 ? distIds.get((int)id) : 0;
                // thanaIds is cleared and refilled in step with list, so position i in the new
                // thana spinner maps to thanaIds.get(i). A district with no thanas leaves both
                // empty.
                List<String> list = new ArrayList<String>();
                thanaIds.clear();
                for(int i=0;i<thanas.size();i++){
                    if(thanas.get(i).getParentId() == distId){
                        list.add(thanas.get(i).getLocationName());
                        thanaIds.add(thanas.get(i).getId());
                    }
                }
                ArrayAdapter<String> dataAdapter = new  ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner dropdown = getActivity().findViewById(R.id.thana);
                dropdown.setAdapter(dataAdapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        return rootView;
    }

    /**
     * Checks run in a fixed order and each one stops with its own dialog: required text fields,
     * then the campaign number and OTP (only when isCampaign), then the fingerprint kept in the
     * activity intent as FingerData.
     */
    private void submitForm(){
        String fingerStringEncoded = getActivity().getIntent().getStringExtra("FingerData");

        if (mNidView.getText().toString().trim().equals("") || mDobDay.getText().toString().trim().equals("") || mDobYear.getText().toString().trim().equals("") ||
                mMsisdn.getText().toString().trim().equals("") || mCustomer.getText().toString().trim().equals("") || mAddress.getText().toString().trim().equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Biometric").setMessage("Please check all input!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", null)
                    .show();
            return;
        }

        if(isCampaign && (mCampaignMsisdn.getText().toString().trim().equals("") || mCampaignOtp.getText().toString().trim().equals(""))){
            new AlertDialog.Builder(getActivity())
                    .setTitle("Biometric").setMessage("Must enter campaign MSISDN and OTP!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", null)
                    .show();
            return;
        }

        if (fingerStringEncoded == null || fingerStringEncoded.trim().equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Biometric").setMessage("Fingerprint Not Captured!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", null)
                    .show();
            return;
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("TELETALK_PREF", Context.MODE_PRIVATE);
        // LoginId is null if no ID was saved under TELETALK_PREF; it is sent as it is in the
        // request.
        LoginId = sharedPreferences.getString("ID", null);

        if (submitFormTask != null) {
            return;
        }

        showProgress(true);

        // Builds a date like "05-Jan-1995"; the month is the spinner's text, which must be a month
        // name that Locale.US parsing accepts, or the parse in doInBackground throws and the
        // submission fails.
        String dob = (mDobDay.getText().toString() + "-" + mDobMonth.getSelectedItem().toString() + "-" + mDobYear.getText().toString());

        // Field values are copied here on the UI thread; district and thana are passed as spinner
        // positions, and doInBackground maps them to ids through distIds and thanaIds.
        submitFormTask = new SubmitFormTask(mNidView.getText().toString(), dob, mMsisdn.getText().toString(), mCustomer.getText().toString(),
                mGender.getSelectedItem().toString(), mAddress.getText().toString(), mDistrict.getSelectedItemId(), mThana.getSelectedItemId(),
                isCampaign, mCampaignMsisdn.getText().toString(), mCampaignOtp.getText().toString(),
                Settings.getDeviceImei(),  Settings.getAppModel(), fingerStringEncoded);

        submitFormTask.execute((Void) null);
    }

    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again when the fade ends, so the final state matches
            // show even if the animation is cut short.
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
     * Posts one registration and reports the result. Besides its own copies of the inputs, it
     * reads hd, distIds, thanaIds and LoginId from the fragment while running.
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
        private final boolean isCampaign;
        private final String campaignMsisdn;
        private final String campaignOtp;
        private final String imei;
        private final String deviceType;

        /**
         * Holds the response body after a 200 reply, or a fixed error text otherwise;
         * onPostExecute shows it.
         */
        private String message = "";

        SubmitFormTask(String nid, String dob, String msisdn, String customer, String gender, String address, long district, long thana,
                       boolean isCampaign, String campaignMsisdn,String campaignOtp, String imei, String deviceType, String finger){
            this.nid = nid;
            this.dob = dob;
            this.msisdn = msisdn;
            this.customer = customer;
            this.gender = gender;
            this.address = address;
            this.district = district;
            this.thana = thana;
            this.finger = finger;
            this.isCampaign = isCampaign;
            this.campaignMsisdn = campaignMsisdn;
            this.campaignOtp = campaignOtp;
            this.imei = imei;
            this.deviceType = deviceType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // Sends one POST with a JSON body and waits for the status code before reading
                // either the input stream or the error stream.
                URL url = new URL( Settings.getBaseUrl() + "/api/Saf/Register");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                httpURLConnection.setRequestProperty("Accept", "text/plain");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                // Locale.US makes English month abbreviations parse, and the date go out in ASCII
                // digits, whatever the device language is.
                DateFormat originalFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

                JSONObject jsonObject = new JSONObject();

                if(hd != null) {
                    jsonObject.put("SafId", hd.getSafId());
                }
                jsonObject.put("Msisdn", msisdn);
                jsonObject.put("Nid", nid);
                jsonObject.put("SubscriberName", customer);
                // Reformats the date, e.g. "05-Jan-1995" becomes "1995-01-05T00:00:00Z". The Z is
                // literal text and no time zone conversion is made.
                jsonObject.put("Dob", targetFormat.format(originalFormat.parse(dob)));
                jsonObject.put("Gender", gender);
                // A position outside the id list throws IndexOutOfBoundsException, which the catch
                // below turns into the "Server Error! Try again." message.
                jsonObject.put("DistrictId", distIds.get((int)district));
                jsonObject.put("ThanaId", thanaIds.get((int)thana));
                jsonObject.put("Address", address);
                jsonObject.put("Finger", finger);
                jsonObject.put("LoginId", LoginId);
                jsonObject.put("Imei", imei);
                jsonObject.put("DeviceType", deviceType);
                jsonObject.put("IsCampaign", isCampaign);
                jsonObject.put("CampaignMsisdn", campaignMsisdn);
                jsonObject.put("CampaignOtp", campaignOtp);

                try (OutputStream os = httpURLConnection.getOutputStream()) {
                    // getBytes uses the platform charset, which on Android is UTF-8, matching the
                    // Content-Type header.
                    byte[] input = jsonObject.toString().getBytes();
                    os.write(input, 0, input.length);
                }

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // goes to the error branch and returns false.
                if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // succeeded
                    try(BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            // Lines are trimmed and joined with no separator, so a multi-line
                            // reply becomes one string.
                            response.append(responseLine.trim());
                        }
                        message = response.toString();
                    }
                }else{
                    // error
                    try(BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream(), "utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine.trim());
                        }
                        // The error body is read, but the user sees a fixed message instead of its
                        // contents.
                        message = "Server Error! Try again.";
                    }
                    return false;
                }

            } catch (Exception ex) {
                message = "Server Error! Try again.";
                return  false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The guard is cleared before the detached check, so a later submit is still allowed
            // even when the result can't be shown.
            submitFormTask = null;
            // The screen was left while the request ran, and the form is gone with it.
            if (getActivity() == null) {
                return;
            }
            showProgress(false);

            if (success) {
                // Double quotes are removed before display, e.g. a reply of "\"Saved\"" shows as
                // Saved.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Teletalk BVS").setMessage(message.replaceAll("\"", ""))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                clearForm();
                                // The form is cleared first, removing FingerData from the intent,
                                // and then the activity is closed.
                                getActivity().finish();
                            }
                        })
                        .show();

                // The OK result is set as soon as the request succeeds, before the dialog is
                // dismissed, so it is in place when finish runs.
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, returnIntent);

            } else {
                showProgress(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Teletalk BVS").setMessage(message.replaceAll("\"", ""))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Lets a new submission start after cancellation and hides the progress spinner.
            submitFormTask = null;
            showProgress(false);
        }
    }



    /**
     * Resets the text fields and the month, but not gender, district, thana or the campaign
     * fields. It moves the pager back to its first page, drops the stored fingerprint so
     * submitting needs a new capture, and resets the capture marker's background colour.
     */
    private void clearForm(){

        mNidView.setText("");
        mDobDay.setText("");
        mDobMonth.setSelection(0);
        mDobYear.setText("");
        mMsisdn.setText("");
        mCustomer.setText("");
        mAddress.setText("");

        ViewPager viewPager = getActivity().findViewById(R.id.pager);
        viewPager.setCurrentItem(0);

        getActivity().getIntent().removeExtra("FingerData");
        getActivity().findViewById(R.id.capture_finger_mandatory).setBackgroundColor(Color.parseColor("#33b5e5"));
    }


    /**
     * The lists are cleared before reloading so a second load doesn't duplicate entries. thanaIds
     * is left alone because the district listener rebuilds it. The task gets the fragment's own
     * lists and fills them in the background.
     */
    private void loadLocations() {
        districts.clear();
        thanas.clear();
        distIds.clear();
        showProgress(true);
        LoadLocationTask task = new LoadLocationTask(districts, thanas);
        task.execute((Void) null);
    }


    /**
     * Fetches districts and then thanas with two POSTs in a row. An exception at any step, whether
     * network, HTTP error or JSON, fails the whole load, and lists may be left partly filled.
     */
    public class LoadLocationTask extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<Location> districts;
        private final ArrayList<Location> thanas;
        /**
         * Raw list of names used as the data of each spinner adapter in onPostExecute.
         */
        List locationList = new ArrayList();

        LoadLocationTask(ArrayList<Location> distList, ArrayList<Location> thanaList) {
            this.districts = distList;
            this.thanas = thanaList;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                //get districts
                String serverString = Settings.getBaseUrl() + "/api/Location/District";

                URL url = new URL(serverString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // getInputStream throws for an HTTP error status, which ends the load as a
                // failure.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = rd.readLine()) != null) {
                    // Lines are joined with '\r', which JSON parsing treats as whitespace.
                    sb.append(line).append('\r');
                }
                String dist = sb.toString();
                conn.disconnect();

                // An empty body leaves the districts empty. Otherwise it must be a JSON array of
                // objects with Id, ParentId and Location, and a missing key throws JSONException,
                // which fails the load.
                if (!dist.isEmpty()) {
                    JSONArray json = new JSONArray(dist);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject obj = json.getJSONObject(i);
                        Location location = new Location();
                        location.setId(obj.getInt("Id"));
                        location.setParentId(obj.getInt("ParentId"));
                        location.setLocationName(obj.getString("Location"));
                        districts.add(location);
                        // Added in the same order as districts, which keeps distIds index-matched
                        // to the district spinner built later.
                        distIds.add(location.getId());
                    }

                }

                //get thanas
                serverString = Settings.getBaseUrl() + "/api/Location/Thana";

                url = new URL(serverString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                BufferedReader rd1 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb1 = new StringBuilder();
                String line1 = null;
                while ((line1 = rd1.readLine()) != null) {
                    sb1.append(line1).append('\r');
                }
                String thana = sb1.toString();
                conn.disconnect();

                // Each thana's ParentId is compared with a district's Id by the district spinner
                // listener to pick which thanas to show.
                if (!thana.isEmpty()) {
                    JSONArray json = new JSONArray(thana);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject obj = json.getJSONObject(i);
                        Location location = new Location();
                        location.setId(obj.getInt("Id"));
                        location.setParentId(obj.getInt("ParentId"));
                        location.setLocationName(obj.getString("Location"));
                        thanas.add(location);
                    }

                }

            } catch (Exception ex) {
                return  false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // If the fragment is no longer attached, the result is dropped and no views are
            // touched.
            if (getActivity() == null) {
                return;
            }
            showProgress(false);

            if (success) {
                // District names are added in list order, so spinner position i is
                // districts.get(i) and distIds.get(i).
                locationList = new ArrayList();
                for(int i=0; i<districts.size(); i++) {
                    locationList.add(districts.get(i).getLocationName());
                }
                ArrayAdapter dataAdapter = new  ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, locationList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner dropdown = getActivity().findViewById(R.id.district);
                dropdown.setAdapter(dataAdapter);

                // The thana spinner first lists every thana, unfiltered. thanaIds is filled only
                // by the district listener, so these positions have no matching ids until a
                // district selection rebuilds the spinner.
                locationList = new ArrayList();
                for(int i=0; i<thanas.size(); i++) {
                    locationList.add(thanas.get(i).getLocationName());
                }
                dataAdapter = new  ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, locationList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dropdown = getActivity().findViewById(R.id.thana);
                dropdown.setAdapter(dataAdapter);

                // Selects the history record's district by matching ids; if no district matches,
                // the selection stays where it is.
                if(hd != null) {
                    for (int i = 0; i < districts.size(); i++) {
                        if(districts.get(i).getId() == hd.getDistrict()){
                            mDistrict.setSelection(i);
                            break;
                        }
                    }
                }

            } else {
                showProgress(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Teletalk BVS").setMessage("Server Error! Try again.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation hides the progress spinner; it also clears the submission guard.
            submitFormTask = null;
            showProgress(false);
        }
    }
}
