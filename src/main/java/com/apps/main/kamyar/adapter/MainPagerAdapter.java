/*
 * Supplies the two intro pages to a view pager: position 0 maps to the first intro fragment and 1
 * to the second. FragmentPagerAdapter calls getItem only when a page's fragment is not already
 * held.
 */
package com.apps.main.kamyar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.apps.main.kamyar.intro.IntroFirstFragment;
import com.apps.main.kamyar.intro.IntroSecondFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return IntroFirstFragment.newInstance();
            case 1:
                return IntroSecondFragment.newInstance();
            // Positions outside 0 and 1 fall back to the first page instead of returning null.
            default:
                return IntroFirstFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem().
        return 2;
    }
}
