/*
 * Drives the password-change screen for a signed-in agent through change(), which fills the three
 * fields and submits, then checks the alert and the agent's stored password. Server answers are
 * compared after trimming, while the screen's own input alerts must match exactly. A refused
 * change must leave the password at its starting value.
 */
package com.galvedor.teletalk.biometric;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordChangeTest extends BackendTest {

    /**
     * Signs the agent in again on every call, so each case in the input-rule loop starts from a
     * fresh screen.
     */
    private Activity change(String current, String newPass, String confirm) throws Exception {
        loggedIn("agent1");
        Activity activity = Robolectric.setupActivity(PasswordChangeActivity.class);
        type(activity, R.id.currentPass, current);
        type(activity, R.id.newPass, newPass);
        type(activity, R.id.confirmPass, confirm);
        activity.findViewById(R.id.btnPasswordSubmit).performClick();
        settle();
        return activity;
    }

    /**
     * The first agent's password in the backend data is where a successful change lands.
     */
    private String password() throws Exception {
        return backend.data.getJSONArray("Agents").getJSONObject(0).getString("Password");
    }

    @Test
    public void successShowsServerTextClosesAndNewPasswordLogsIn() throws Exception {
        Activity activity = change("secret1", "better1", "better1");

        assertEquals("Password changed successfully.", message().trim());
        // Once the alert is dismissed the screen must be finishing, and a fresh sign-in with the
        // new password must start the dashboard.
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals("better1", password());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(login("agent1", "better1")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachInputRuleStopsWithItsOwnAlert() throws Exception {
        // One space counts as blank. The middle case is six characters with its spaces but four
        // after trimming, so the length rule is applied to the trimmed text.
        String[][] cases = {
                {"secret1", "better1", " ", "Please check all input!"},
                {"secret1", " abc5 ", " abc5 ", "Password must be at least 6 characters length!"},
                {"secret1", "better1", "better2", "New Password and Confirm Password Mismatch!"}};
        for (String[] c : cases) {
            Activity activity = change(c[0], c[1], c[2]);
            assertEquals(c[3], message());
            assertFalse(activity.isFinishing());
        }
        assertEquals("secret1", password());
    }

    @Test
    public void wrongCurrentPasswordShowsRefusal() throws Exception {
        Activity activity = change("wrong", "better1", "better1");

        assertEquals("Current password is wrong.", message().trim());
        assertFalse(activity.isFinishing());
        assertEquals("secret1", password());
    }
}
