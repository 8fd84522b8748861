/*
 * Builds a two-tab screen whose tabs and ViewPager are wired both ways: swiping moves the tab
 * indicator, and tapping a tab moves the page.
 */
package com.galvedor.teletalk.biometric;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * New prepaid or campaign registration, and a registration's retry from the history: its pages read
 * the "isCampaign" and "HistoryData" extras themselves.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("Teletalk SIM Registration and ESAF");

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Biometric"));
        tabLayout.addTab(tabLayout.newTab().setText("ESAF"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        ViewPager viewPager = findViewById(R.id.pager);
        // The page count is taken from the tab count, so both tabs must be added before this line
        // to get two pages.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
