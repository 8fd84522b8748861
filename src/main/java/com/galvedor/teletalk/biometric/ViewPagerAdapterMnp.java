package com.galvedor.teletalk.biometric;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The pages of an MNP registration: the Biometric page first, then the ESAF page.
 */
public class ViewPagerAdapterMnp extends ViewPagerAdapter {

    public ViewPagerAdapterMnp(FragmentManager fm, int tabCount) {
        super(fm, tabCount);
    }

    @Override
    public Fragment getItem(int position) {
        // Same positions and count as the parent; only the fragments differ.
        return position == 0 ? new NidMnpFragment() : new EsafMnpFragment();
    }
}
