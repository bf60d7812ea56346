/*
 * Shrinks each page by how far it sits from the center: scale = 1 − |position|. So a centered page
 * keeps full size, a page at 0.5 shows at half size, and one at ±1 shrinks to nothing.
 */
package com.apps.main.kamyar.views.carouselpicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CarouselPageTransformer implements ViewPager.PageTransformer {

    private ViewPager pager;
    public CarouselPageTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {

        if(pager == null) pager = (ViewPager)page.getParent();

        page.setScaleY(1 - Math.abs(position));
        page.setScaleX(1 - Math.abs(position));
    }
}
