package com.galvedor.teletalk.biometric;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of a new registration: the Biometric page first, then the ESAF page.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public ViewPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gives an ESAF page, so a tab count above 2 repeats it.
        return position == 0 ? new NidFragment() : new EsafFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
