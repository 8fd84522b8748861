package com.galvedor.teletalk.biometric;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BackendTest {

    private static String savedId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TELETALK_PREF", 0).getString("ID", null);
    }

    @Test
    public void goodPairOpensDashboardAndKeepsId() throws Exception {
        Activity activity = login("agent1", "secret1");

        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("agent1", savedId());
    }

    @Test
    public void wrongPasswordStaysWithRefusal() throws Exception {
        Activity activity = login("agent1", "wrong");

        assertEquals("Invalid login ID or password.", message());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(savedId());
    }

    @Test
    public void blankFieldAlertsAndSendsNothing() throws Exception {
        // Two spaces trim to empty, so the check refuses them before any task starts.
        Activity activity = login("agent1", "  ");

        assertEquals("Please check all input!", message());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableServerFails() throws Exception {
        backend.stop();
        login("agent1", "secret1");

        assertEquals("Login Failed! Please Try Again.", message());
    }

    @Test
    public void savedDeviceTypeIsAppliedOnStart() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TELETALK_PREF", 0).edit().putString("DEVICETYPE", "GP").commit();
        Robolectric.setupActivity(LoginActivity.class);

        assertEquals("GP", Settings.getAppModel());
        assertEquals("AUTO_DETECT", Settings.getScannerId());
        // Settings is called statically, so its device type outlives this test; this puts it back
        // for later tests.
        Settings.GetSettings("TELETALK", Settings.getAppVersion());
    }
}
