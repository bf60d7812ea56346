package com.apps.main.kamyar;

/**
 * Styleable attribute arrays read by the custom views.
 */
public class ViewAttrs {

    public static class CarouselPickerStyleable {
        // Index 0 is items_visible, the number of carousel items shown at once.
        public static final int[] CarouselPicker = R.styleable.CarouselPicker;
    }
}
