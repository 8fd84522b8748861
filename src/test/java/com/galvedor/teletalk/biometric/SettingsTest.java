/*
 * Checks that the device type chosen on the settings screen is saved, applied to the static
 * Settings state and selected again when the screen reopens. It also checks which token and
 * scanner id each model name gives.
 */
package com.galvedor.teletalk.biometric;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SettingsTest extends BackendTest {

    /**
     * Settings keeps its values statically, so each test resets them to the default model and
     * current version; otherwise later tests would inherit the last choice.
     */
    @After
    public void restoreDefaults() {
        Settings.GetSettings("TELETALK", Settings.getAppVersion());
    }

    @Test
    public void savedDeviceTypeIsKeptAppliedAndSelectedAgain() {
        Activity activity = Robolectric.setupActivity(SettingsActivity.class);
        ((Spinner) activity.findViewById(R.id.deviceTypeSettings)).setSelection(2);
        activity.findViewById(R.id.btnSettingsSubmit).performClick();

        assertEquals("Settings saved successfully.", message());
        assertEquals("TAZPAD", RuntimeEnvironment.getApplication().getSharedPreferences("TELETALK_PREF", 0).getString("DEVICETYPE", null));
        assertEquals("TAZPAD", Settings.getAppModel());
        assertEquals("TAZPAD", Settings.getScannerId());

        Activity reopened = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.deviceTypeSettings)).getSelectedItemPosition());
    }

    @Test
    public void savedPlaceholderSelectsThePlaceholder() {
        // Even position 0 is saved, and it must be the selection when the screen reopens.
        Activity activity = Robolectric.setupActivity(SettingsActivity.class);
        ((Spinner) activity.findViewById(R.id.deviceTypeSettings)).setSelection(0);
        activity.findViewById(R.id.btnSettingsSubmit).performClick();

        Activity reopened = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(0, ((Spinner) reopened.findViewById(R.id.deviceTypeSettings)).getSelectedItemPosition());
    }

    @Test
    public void eachDeviceTypeSetsItsTokenAndScanner() {
        Settings.GetSettings("GP", "1.1");
        assertEquals("GP_ACCESS_TOKEN_PLACEHOLDER", Settings.getAccessToken());
        assertEquals("AUTO_DETECT", Settings.getScannerId());

        Settings.GetSettings("TAZPAD", "1.1");
        assertEquals("ACCESS_TOKEN_PLACEHOLDER", Settings.getAccessToken());
        assertEquals("TAZPAD", Settings.getScannerId());

        // The lower-case name is kept as the model but gets the generic token and a third scanner
        // id, so model names are matched case-sensitively.
        Settings.GetSettings("gp", "1.1");
        assertEquals("gp", Settings.getAppModel());
        assertEquals("ACCESS_TOKEN_PLACEHOLDER", Settings.getAccessToken());
        assertEquals("ABETREE", Settings.getScannerId());
    }
}
