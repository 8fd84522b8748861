package com.galvedor.teletalk.biometric;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MnpTest extends BackendTest {

    private static Activity open() throws Exception {
        return open(MnpActivity.class, null);
    }

    /**
     * fill sets each field through its view, as a user would, and picks spinner rows by index.
     * Month 10 is the eleventh month, and donor 2 and package 1 give the values the submit test
     * reads back.
     */
    static void fill(Activity activity) {
        type(activity, R.id.nid, "1985987654");
        type(activity, R.id.birth_date_day, "23");
        select(activity, R.id.birth_date_month, 10);
        type(activity, R.id.birth_date_year, "1985");
        type(activity, R.id.phone_no_val, "01710000002");
        select(activity, R.id.donor, 2);
        select(activity, R.id.packagetype, 1);
        type(activity, R.id.icc_id1, "8988000000000000001");
        type(activity, R.id.customername, "Karim Uddin");
        type(activity, R.id.address, "4 Lake Road");
    }

    private static void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.bottom_navigation).findViewById(itemId).performClick();
    }

    /** On a device whose language writes its own digits, Bengali here. */
    @Test
    @Config(qualifiers = "bn-rBD")
    public void submitWithDonorPackageAndIccidStaysPending() throws Exception {
        Activity activity = open();
        fill(activity);
        // Two prints are captured. The record's Finger field then joins one pair per print with a
        // semicolon, each pair an id and a template separated by a comma.
        capture(activity, R.id.capture_finger_mandatory, prints(2, 7));
        activity.findViewById(R.id.submit_form).performClick();
        settle();

        // Type 4 marks the MNP record, and status 1, the pending state, comes with the
        // donor-waiting remark.
        assertEquals("Request 1 saved: Waiting for the donor operator.", message());
        JSONObject record = backend.records.get(0);
        assertEquals(4, record.getInt("Type"));
        assertEquals(1, record.getInt("Status"));
        assertEquals("Banglalink", record.getString("CampaignMsisdn"));
        assertEquals("Postpaid", record.getString("CampaignOtp"));
        assertEquals("8988000000000000001", record.getString("Sim"));
        assertEquals("8,Qw==;1,SA==", record.getString("Finger"));
    }

    @Test
    public void blankIccidOrMissingCaptureSendsNothing() throws Exception {
        Activity activity = open();
        fill(activity);
        // Every field is filled but nothing is captured, so the fingerprint check alone refuses
        // the submit.
        activity.findViewById(R.id.submit_form).performClick();
        assertEquals("Fingerprint Not Captured!", message());

        capture(activity, R.id.capture_finger_mandatory, prints(1));
        type(activity, R.id.icc_id1, "");
        activity.findViewById(R.id.submit_form).performClick();
        settle();
        assertEquals("Please check all input!", message());
        assertTrue(backend.records.isEmpty());
    }

    @Test
    public void newClearsFormAndCapture() throws Exception {
        Activity activity = open();
        fill(activity);
        capture(activity, R.id.capture_finger_mandatory, prints(1));
        // New must empty the shared fields and drop the stored capture, and the capture button
        // goes back to its starting color.
        menu(activity, R.id.mnuNew);

        assertCleared(activity);
    }

    @Test
    public void historyAndLogoutOpenTheirScreens() throws Exception {
        Activity activity = open();
        menu(activity, R.id.mnuHistory);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu(activity, R.id.mnuLogout);
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out removes the stored agent id as well as opening login.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("TELETALK_PREF", 0).getString("ID", null));
        assertTrue(activity.isFinishing());
    }
}
