/*
 * Shows a two-page intro in a ViewPager with two indicator circles, and opens the phone number
 * screen when the firstrun_flag preference is already set. On each page change, the circle for the
 * selected page gets the circle1 image and the scale animation, and the other circle gets circle2.
 */
package com.apps.main.kamyar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.adapter.MainPagerAdapter;
import com.apps.main.kamyar.app.AppController;

public class Intro extends AppCompatActivity {

    /**
     * Finishing drops the intro from the back stack, so Back from the phone screen does not return
     * here.
     */
    public void openPhoneNumberScreen() {
        Intent intent = new Intent(Intro.this, EnterPhoneNumber.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // When the flag is set the phone screen opens. The rest of onCreate still runs, because
        // finish does not return from this method.
        if (AppController.getBoolean("firstrun_flag")){
            openPhoneNumberScreen();
        }

        final ImageView circle1 = (ImageView) findViewById(R.id.img_circle1);
        final ImageView circle2 = (ImageView) findViewById(R.id.img_circle2);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_intro_frags);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Animation anim = AnimationUtils.loadAnimation(AppController.appContext, R.anim.scale_anim);
                ImageView targetCircle = null;
                // Positions 0 and 1 map to the two circles. Any other position returns before the
                // animation and leaves both images as they were.
                switch (position) {
                    case 0:
                        circle2.setImageResource(R.drawable.circle2);
                        circle1.setImageResource(R.drawable.circle1);
                        targetCircle = circle1;
                        break;
                    case 1:
                        circle1.setImageResource(R.drawable.circle2);
                        circle2.setImageResource(R.drawable.circle1);
                        targetCircle = circle2;
                        break;
                    default:
                        return;
                }

                targetCircle.startAnimation(anim);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
