/*
 * Shows the second intro page, whose done button finishes the intro: it stores a random
 * 12-character value under the "password" key and sets the "firstrun_flag" preference to true. It
 * then asks the host activity to open the phone-number screen.
 */
package com.apps.main.kamyar.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.activities.Intro;
import com.apps.main.kamyar.app.AppController;

public class IntroSecondFragment extends Fragment {

    public static IntroSecondFragment newInstance() {
        return new IntroSecondFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_intro2, viewGroup, false);
        view.findViewById(R.id.txt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both preferences are saved before navigating, so the next screen can read them.
                // The cast means the host must be an Intro activity; any other host makes the
                // click throw ClassCastException.
                AppController.savePreference("password", AppController.generateRandomString(12));
                AppController.savePreference("firstrun_flag", true);
                ((Intro) getActivity()).openPhoneNumberScreen();
            }
        });
        return view;
    }

}
