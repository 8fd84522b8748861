/*
 * Covers the SIM replacement and de-registration screens, whose views share names that end in 1 or
 * 2, so the helpers look views up by name and suffix rather than through R.id. Each test fills the
 * shared fields, captures fingerprints and submits, then checks the alert, the backend's records
 * and whether the screen finishes.
 */
package com.galvedor.teletalk.biometric;

import android.app.Activity;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SIM replacement and de-registration, whose forms differ only in the ICCID and their answers. */
public class ReplacementTest extends BackendTest {

    private static void fill(Activity activity, String suffix) {
        type(activity, id("nid" + suffix), "1990123456");
        type(activity, id("birth_date_day" + suffix), "05");
        select(activity, id("birth_date_month" + suffix), 0);
        type(activity, id("birth_date_year" + suffix), "1990");
        type(activity, id("phone_no_val" + suffix), "01550000001");
    }

    /**
     * getIdentifier gives 0 when no id has that name, so a wrong suffix leaves the lookup without
     * a view.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.galvedor.teletalk.biometric");
    }

    private static void submit(Activity activity, String suffix) throws Exception {
        activity.findViewById(id("submit_form" + suffix)).performClick();
        settle();
    }

    /** On a device whose language writes its own digits and month names, Bengali here. */
    @Test
    @Config(qualifiers = "bn-rBD")
    public void replacementIsStored() throws Exception {
        Activity activity = open(ReplacementActivity.class, null);
        fill(activity, "1");
        // Only the replacement form has an ICCID, and it is stored as Sim.
        type(activity, R.id.icc_id1, "8988000000000000002");
        // Fingers 1 and 6 are sent as ids 9 and 0, the same remapping the registration screen
        // uses.
        capture(activity, R.id.capture_finger_mandatory1, prints(1, 6));
        assertEquals(Color.GREEN, color(activity, R.id.capture_finger_mandatory1));
        submit(activity, "1");

        assertEquals("Request 1 saved: completed.", message());
        JSONObject record = backend.records.get(0);
        // Type 6 marks a replacement, against 5 for de-registration below.
        assertEquals(6, record.getInt("Type"));
        assertEquals("8988000000000000002", record.getString("Sim"));
        assertEquals("9,Qg==;0,Rw==", record.getString("Finger"));
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "bn-rBD")
    public void deregistrationIsStored() throws Exception {
        Activity activity = open(DeregistrationActivity.class, null);
        fill(activity, "2");
        capture(activity, R.id.capture_finger_mandatory2, prints(2));
        submit(activity, "2");

        assertEquals("De-registration data submitted.", message());
        assertEquals(5, backend.records.get(0).getInt("Type"));
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAnswersShowFailure() throws Exception {
        // No agent is signed in here, unlike in the test below, which calls loggedIn first. Each
        // screen must show its own refusal text, and nothing may be stored.
        Activity replacement = Robolectric.setupActivity(ReplacementActivity.class);
        fill(replacement, "1");
        type(replacement, R.id.icc_id1, "8988000000000000002");
        capture(replacement, R.id.capture_finger_mandatory1, prints(1));
        submit(replacement, "1");
        assertEquals("Server Error! Try again.", message());

        Activity deregistration = Robolectric.setupActivity(DeregistrationActivity.class);
        fill(deregistration, "2");
        capture(deregistration, R.id.capture_finger_mandatory2, prints(1));
        submit(deregistration, "2");
        assertEquals("Invalid De-registration data.", message());
        assertTrue(backend.records.isEmpty());
    }

    @Test
    public void blankFieldMissingOrFailedCaptureSendsNothing() throws Exception {
        loggedIn("agent1");
        withoutCaptureApp();
        // Each screen goes through three failures in order: a submit before any capture, a capture
        // that returns nothing, and then a good capture with the year blanked to one space.
        for (String suffix : new String[]{"1", "2"}) {
            Activity activity = suffix.equals("1") ? Robolectric.setupActivity(ReplacementActivity.class)
                    : Robolectric.setupActivity(DeregistrationActivity.class);
            fill(activity, suffix);
            if (suffix.equals("1")) {
                type(activity, R.id.icc_id1, "8988000000000000002");
            }
            submit(activity, suffix);
            assertEquals("Fingerprint Not Captured!", message());

            capture(activity, id("capture_finger_mandatory" + suffix), null);
            assertEquals("Error capturing fingerprint!", message());
            assertEquals(Color.RED, color(activity, id("capture_finger_mandatory" + suffix)));

            capture(activity, id("capture_finger_mandatory" + suffix), prints(1));
            type(activity, id("birth_date_year" + suffix), " ");
            submit(activity, suffix);
            assertEquals("Please check all input!", message());
        }
        assertTrue(backend.records.isEmpty());
    }
}
