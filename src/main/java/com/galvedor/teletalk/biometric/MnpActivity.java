/*
 * Hosts the two-tab MNP request screen and its bottom menu. The Biometric and ESAF tabs are paired
 * with a ViewPager through ViewPagerAdapterMnp, and each one moves the other. The bottom menu
 * either clears the form and the captured fingerprint, opens HistoryActivity, or, after
 * confirmation, wipes the stored preferences and returns to LoginActivity. The form fields are
 * looked up only when New is tapped, so they stay null until then.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

public class MnpActivity extends AppCompatActivity {
    private EditText mNidView;
    private EditText mDobDay;
    private Spinner mDobMonth;
    private EditText mDobYear;
    private EditText mMsisdn;
    private EditText mCustomer;
    private EditText mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mnp);
        setTitle("MNP Registration Request");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Biometric"));
        tabLayout.addTab(tabLayout.newTab().setText("ESAF"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        // The page count is taken from the tabs just added, so pager and tabs both have two
        // entries.
        final ViewPagerAdapterMnp adapter = new ViewPagerAdapterMnp(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the selected tab, and the tab listener below moves the pager
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnuNew:
                        // These are looked up each time from the activity's whole view tree, which
                        // includes the views inflated by the pager's fragments.
                        mNidView = findViewById(R.id.nid);
                        mDobDay = findViewById(R.id.birth_date_day);
                        mDobMonth = findViewById(R.id.birth_date_month);
                        mDobYear = findViewById(R.id.birth_date_year);
                        mMsisdn = findViewById(R.id.phone_no_val);
                        mCustomer = findViewById(R.id.customername);
                        mAddress = findViewById(R.id.address);

                        mNidView.setText("");
                        mDobDay.setText("");
                        mDobMonth.setSelection(0);
                        mDobYear.setText("");
                        mMsisdn.setText("");
                        mCustomer.setText("");
                        mAddress.setText("");

                        ((ViewPager) findViewById(R.id.pager)).setCurrentItem(0);
                        // Removes the fingerprint string that NidFragment stores on this
                        // activity's intent, so a new request cannot reuse the last capture, and
                        // sets the capture button from its green or red result back to its
                        // starting colour.
                        getIntent().removeExtra("FingerData");
                        findViewById(R.id.capture_finger_mandatory).setBackgroundColor(Color.parseColor("#33b5e5"));

                        break;
                    case R.id.mnuHistory:
                        Intent upIntentH = new Intent(MnpActivity.this, HistoryActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started through
                        // the application context, not through this activity.
                        upIntentH.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(upIntentH);
                        break;
                    case R.id.mnuLogout:
                        new AlertDialog.Builder(MnpActivity.this)
                                .setTitle("Biometric")
                                .setMessage("Do you really want to log out?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Clears every key under TELETALK_PREF, including the ID
                                        // that HistoryActivity sends; commit writes synchronously,
                                        // so the clearing is done before LoginActivity starts.
                                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("TELETALK_PREF", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.commit();

                                        Intent upIntent = new Intent(MnpActivity.this, LoginActivity.class);
                                        upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(upIntent);
                                        // Closes this screen once the login screen has been
                                        // started.
                                        finish();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();

                        break;
                }
                // Returning false keeps BottomNavigationView from marking any of these items as
                // selected.
                return false;
            }
        });
    }
}
