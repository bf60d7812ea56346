package com.apps.main.kamyar.adapter;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.q;

import com.apps.main.kamyar.intro.IntroFirstFragment;
import com.apps.main.kamyar.intro.IntroSecondFragment;

/**
 * Two intro pages; position 0 and any position outside 0–1 both give the first fragment.
 */
public class MainPagerAdapter extends q {


    public MainPagerAdapter(m fm) {
        super(fm);
    }

    @Override
    public h a(int position) {
        switch (position){
            case 0:
                return IntroFirstFragment.newInstance();
            case 1:
                return IntroSecondFragment.newInstance();
            default:
                return IntroFirstFragment.newInstance();
        }
    }

    @Override
    public int b() {
        // Must match the number of cases in a().
        return 2;
    }
}
