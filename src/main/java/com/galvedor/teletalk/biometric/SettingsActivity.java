/*
 * Screen where the user picks a device type. On open it restores the last saved choice from the
 * "TELETALK_PREF" preferences. On submit it writes the choice back and reapplies
 * Settings.GetSettings, so the shared static configuration matches what was stored. The back
 * button only closes the screen.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

public class SettingsActivity extends AppCompatActivity {

    private View mProgressView;
    private String LoginId;
    private String deviceType;
    private Spinner mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Example SIM Registration and ESAF");

        mProgressView = findViewById(R.id.submit_progress_changepass);
        mDeviceType = findViewById(R.id.deviceTypeSettings);
        // This file name has to match the one used when saving below.
        SharedPreferences tPref = getSharedPreferences("TELETALK_PREF", MODE_PRIVATE);
        LoginId = tPref.getString("ID", null);
        deviceType = tPref.getString("DEVICETYPE", null);
        // A missing, empty or "--"-containing stored value selects entry 0. A value not found in
        // the array makes no setSelection call, so the spinner keeps its initial selection.
        if ((deviceType == null) || deviceType.equals("") || deviceType.contains("--")) {
            mDeviceType.setSelection(0);
        } else {
            // Index 0 is the placeholder entry, so matching starts at 1
            String[] deviceType_array = getResources().getStringArray(R.array.device_type_array);
            for (int i = 1; i < deviceType_array.length; i++) {
                if (deviceType_array[i].equals(deviceType)) {
                    mDeviceType.setSelection(i);
                    break;
                }
            }
        }
        Button btnSubmit = findViewById(R.id.btnSettingsSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's text is stored exactly as shown, which lets the next launch find it
                // again by string equality in the loop above.
                deviceType = mDeviceType.getSelectedItem().toString();
                SharedPreferences tPref = getApplicationContext().getSharedPreferences("TELETALK_PREF", MODE_PRIVATE);
                SharedPreferences.Editor edit = tPref.edit();
                edit.putString("DEVICETYPE", deviceType);
                // commit writes synchronously, so the new value is saved before the settings are
                // reapplied and the dialog appears.
                edit.commit();

                // The current app version is passed back unchanged; only the selected device type
                // decides the new token and scanner id.
                Settings.GetSettings(deviceType, Settings.getAppVersion());
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Example BVS")
                        .setMessage("Settings saved successfully.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", null).show();

            }
        });
        Button btnBack = findViewById(R.id.btnSettingsBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
