/*
 * Exercises the registration screen, and the biometric pages that share its behaviour, by filling
 * forms, capturing fingerprints and submitting. Each test then checks the alert shown, the record
 * the backend stores and how the screen closes. fill() supplies one complete valid form, so each
 * test differs only in what it changes or leaves out after that. Where a server answer is read,
 * settle() runs first.
 */
package com.galvedor.teletalk.biometric;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends BackendTest {

    /**
     * The same screen serves ordinary and campaign registration, and the isCampaign extra picks
     * which rows it shows.
     */
    private static Activity open(boolean isCampaign) throws Exception {
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isCampaign", isCampaign));
    }

    /** Fills both pages of a registration of the register's first NID, in Chattogram's Pahartali thana. */
    private static void fill(Activity activity) {
        type(activity, R.id.nid, "1990123456");
        type(activity, R.id.birth_date_day, "05");
        // Month position 0, with day 05 and year 1990, is where the stored DateOfBirth 1990-01-05
        // comes from.
        select(activity, R.id.birth_date_month, 0);
        type(activity, R.id.birth_date_year, "1990");
        type(activity, R.id.phone_no_val, "01550000001");
        type(activity, R.id.customername, "Rahima Begum");
        select(activity, R.id.gender, 1);
        type(activity, R.id.address, "12 Port Road");
        // The district must be chosen before the thana, because choosing a district rebuilds the
        // thana list. Positions 1 and 1 are expected to be sent as DistrictId 2 and ThanaId 22.
        select(activity, R.id.district, 1);
        select(activity, R.id.thana, 1);
    }

    /** On a device whose language writes its own digits, Bengali here. */
    @Test
    @Config(qualifiers = "bn-rBD")
    public void newPrepaidIsStoredWithChosenPlaceAndFinishesOk() throws Exception {
        Activity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.trCampaignMsisdn).getVisibility());
        fill(activity);
        capture(activity, R.id.capture_finger_mandatory, prints(1, 2));
        activity.findViewById(R.id.submit_form).performClick();
        settle();

        assertEquals("Request 1 saved: completed.", message());
        JSONObject record = backend.records.get(0);
        // Type 1 marks an ordinary registration. Gender position 1 arrives as Female, and the date
        // keeps ASCII digits even under the Bengali locale.
        assertEquals(1, record.getInt("Type"));
        assertEquals(2, record.getInt("DistrictId"));
        assertEquals(22, record.getInt("ThanaId"));
        assertEquals("Female", record.getString("Gender"));
        assertEquals("1990-01-05T00:00:00", record.getString("DateOfBirth"));
        assertEquals("agent1", record.getString("LoginId"));
        // Only after the alert is dismissed is the screen expected to be finishing with RESULT_OK.
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The stored record must also show up on two other screens: as one row in the history list
        // and as a success count of 1 on the dashboard.
        Activity history = open(HistoryActivity.class, null);
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("1", text(open(DashboardActivity.class, null), R.id.tvSuccess));
    }

    @Test
    public void choosingDistrictLeavesOnlyItsThanas() throws Exception {
        Activity activity = open(false);
        Spinner thana = activity.findViewById(R.id.thana);

        select(activity, R.id.district, 0);
        // The size of the thana list depends on the district. The first district gives two entries
        // with Mirpur second, and the third gives a single entry.
        assertEquals(2, thana.getCount());
        assertEquals("Mirpur", thana.getItemAtPosition(1));
        select(activity, R.id.district, 2);
        assertEquals(1, thana.getCount());
        assertEquals("Beanibazar", thana.getItemAtPosition(0));
    }

    @Test
    public void campaignNeedsItsMsisdnAndOtp() throws Exception {
        Activity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trCampaignOtp).getVisibility());
        fill(activity);
        capture(activity, R.id.capture_finger_mandatory, prints(6));
        // Only the campaign number is typed, so the screen catches the missing OTP and nothing is
        // stored.
        type(activity, R.id.phone_no_campaign, "01550000009");
        activity.findViewById(R.id.submit_form).performClick();
        settle();
        assertEquals("Must enter campaign MSISDN and OTP!", message());
        assertTrue(backend.records.isEmpty());

        // Adding the OTP and submitting again on the same screen is enough, and the campaign
        // fields then travel with the record.
        type(activity, R.id.otp_campaign, "4321");
        activity.findViewById(R.id.submit_form).performClick();
        settle();
        JSONObject record = backend.records.get(0);
        assertTrue(record.getBoolean("IsCampaign"));
        assertEquals("01550000009", record.getString("CampaignMsisdn"));
        assertEquals("4321", record.getString("CampaignOtp"));
    }

    @Test
    public void captureRemapsFingerIdsAndEncodesPrints() throws Exception {
        Activity activity = open(false);
        // Prints for fingers 1, 2, 6, 7 and 3 come out in capture order as ids 9, 8, 0, 1 and 3.
        // Each id is joined to its encoded data by a comma, and the entries are separated by
        // semicolons.
        capture(activity, R.id.capture_finger_mandatory, prints(1, 2, 6, 7, 3));

        assertEquals("9,Qg==;8,Qw==;0,Rw==;1,SA==;3,RA==", activity.getIntent().getStringExtra("FingerData"));
        assertEquals(Color.GREEN, color(activity, R.id.capture_finger_mandatory));
    }

    @Test
    public void captureOfNothingOnEachBiometricPageTurnsButtonRed() throws Exception {
        // A capture with no result and one with an empty print list both count as failures, on
        // this screen and on MnpActivity alike, and both turn the button red.
        withoutCaptureApp();
        Activity registration = open(false);
        capture(registration, R.id.capture_finger_mandatory, null);
        assertEquals("Error capturing fingerprint!", message());
        assertEquals(Color.RED, color(registration, R.id.capture_finger_mandatory));

        Activity mnp = open(MnpActivity.class, null);
        capture(mnp, R.id.capture_finger_mandatory, prints());
        assertEquals("Error capturing fingerprint!", message());
        assertEquals(Color.RED, color(mnp, R.id.capture_finger_mandatory));
    }

    @Test
    public void leavingEitherFormWhileItsRequestsRunNeitherCrashesNorLosesTheSubmit() throws Exception {
        loggedIn("agent1");
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MnpActivity.class)) {
            // The first screen is destroyed at once, so any requests it started finish after it is
            // gone. The second screen is destroyed right after submitting, before settle(), yet
            // its record must still be stored, giving one record per screen.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            settle();

            ActivityController<? extends Activity> form = Robolectric.buildActivity(screen).setup();
            settle();
            if (screen == MainActivity.class) {
                fill(form.get());
            } else {
                MnpTest.fill(form.get());
            }
            capture(form.get(), R.id.capture_finger_mandatory, prints(1));
            form.get().findViewById(R.id.submit_form).performClick();
            form.pause().stop().destroy();
            settle();
        }
        assertEquals(2, backend.records.size());
    }

    @Test
    public void blankFieldOrMissingCaptureSendsNothing() throws Exception {
        Activity activity = open(false);
        fill(activity);
        // The alert is read without settle(), since the missing capture is caught before anything
        // is sent.
        activity.findViewById(R.id.submit_form).performClick();
        assertEquals("Fingerprint Not Captured!", message());

        capture(activity, R.id.capture_finger_mandatory, prints(1));
        // An address of one space counts as blank, even with a good capture in place.
        type(activity, R.id.address, " ");
        activity.findViewById(R.id.submit_form).performClick();
        settle();
        assertEquals("Please check all input!", message());
        assertTrue(backend.records.isEmpty());
    }

    @Test
    public void clearEmptiesFormAndDropsCapture() throws Exception {
        Activity activity = open(false);
        fill(activity);
        capture(activity, R.id.capture_finger_mandatory, prints(1));
        activity.findViewById(R.id.clear_form).performClick();

        assertCleared(activity);
    }

    @Test
    public void datePickerOfEachBiometricPageWritesChosenDate() throws Exception {
        for (Activity activity : new Activity[]{open(false), open(MnpActivity.class, null)}) {
            activity.findViewById(R.id.birth_date_day).performClick();
            settle();
            ((DatePickerDialog) dialog()).updateDate(1985, 10, 23);
            confirm();

            assertEquals("1985-11-23", text(activity, R.id.birth_date_day));
        }
    }
}
