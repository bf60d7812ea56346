/*
 * Shows the first intro page: a fragment that only inflates its fixed layout, with no click
 * handling, and is created through the no-argument factory.
 */
package com.apps.main.kamyar.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.main.kamyar.R;

public class IntroFirstFragment extends Fragment {

    public static IntroFirstFragment newInstance() {
        return new IntroFirstFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_intro1, viewGroup, false);
        return view;
    }

}
