/*
 * A ViewPager that shows several pages at once. The visible-item count from XML picks a scale
 * factor from dimen resources. Each measure pass sizes the height to the tallest child and sets a
 * negative page margin of measured width divided by that factor, which pulls neighboring pages
 * into view. Clipping is off so those pages draw outside their bounds. CarouselPageTransformer
 * shrinks pages away from the center, and setAdapter keeps every page alive. The nested adapter
 * inflates one layout per item and shows either its image or its text.
 */
package com.apps.main.kamyar.views.carouselpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.main.kamyar.R;

import java.util.ArrayList;
import java.util.List;

public class CarouselPicker extends ViewPager {

    /**
     * Only used to choose itemScale; nothing else reads the count.
     */
    private int visibleItems = 3;
    /**
     * Divisor for the negative page margin in onMeasure; a larger value gives less overlap.
     */
    private float itemScale;

    public CarouselPicker(Context context) {
        this(context, null);
    }

    public CarouselPicker(Context context, AttributeSet attrs){
        super(context, attrs);
        readAttributes(context, attrs);
        setup();
    }

    private void readAttributes(Context context, AttributeSet attrs){
        // With no attrs, as from the one-argument constructor, visibleItems stays 3 and itemScale
        // takes the three-item scale.
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CarouselPicker);
            // The visible item count defaults to 3.
            visibleItems = typedArray.getInteger(R.styleable.CarouselPicker_items_visible, 3);
            float scale;
            // Only 2, 3, 5 and 7 read a dimen resource. Any other count, for example 4, falls back
            // to the literal 3.0, so the margin becomes −width/3.
            switch (visibleItems) {
                case 2: {
                    TypedValue value = new TypedValue();
                    getResources().getValue(R.dimen.two_items, value, true);
                    scale = value.getFloat();
                    break;
                }
                case 3: {
                    TypedValue value = new TypedValue();
                    getResources().getValue(R.dimen.three_items, value, true);
                    scale = value.getFloat();
                    break;
                }
                case 5: {
                    TypedValue value = new TypedValue();
                    getResources().getValue(R.dimen.five_items, value, true);
                    scale = value.getFloat();
                    break;
                }
                case 7: {
                    TypedValue value = new TypedValue();
                    getResources().getValue(R.dimen.seven_items, value, true);
                    scale = value.getFloat();
                    break;
                }
                default: {
                    scale = 3.0F;
                    break;
                }
            }
            itemScale = scale;

            // The TypedArray goes back to the pool once all attributes are read, so it must not be
            // touched afterwards.
            typedArray.recycle();
        } else {
            TypedValue value = new TypedValue();
            getResources().getValue(R.dimen.three_items, value, true);
            itemScale = value.getFloat();
        }
    }

    private void setup()
    {
        setPageTransformer(false, new CarouselPageTransformer(getContext()));
        // Set clipChildren to false for showing children
        setClipChildren(false);
        // Disable the fading edge
        setFadingEdgeLength(0);
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);

        // A limit equal to the item count keeps every page instantiated, so the side pages pulled
        // into view by the negative margin are always drawn. A null adapter throws here.
        setOffscreenPageLimit(adapter.getCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // find the tallest child
        int maxChildHeight = 0;
        for ( int i = 0; i < getChildCount(); i++ ) {
            final View child = getChildAt(i);
            // An unspecified height spec lets each child report its natural height under the
            // pager's own width.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if ( h > maxChildHeight ) {
                maxChildHeight = h;
            }
        }
        // create a new height spec using the tallest child
        int hSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        // do the original measurement with the new height spec
        super.onMeasure(widthMeasureSpec, hSpec);

        // Set after super.onMeasure because it needs the measured width. With a width of 900 px
        // and itemScale 1.5, the margin is −600 px.
        setPageMargin((int) (-getMeasuredWidth() / itemScale));
    }
    public static class CarouselAdapter extends PagerAdapter {

        Context context;
        /**
         * A textColor of 0 means the layout's own text color is kept.
         */
        int layoutRes, textColor = 0;
        List<CarouselItem> items = new ArrayList<>();

        public CarouselAdapter(Context context, List<CarouselItem> items, int layoutRes) {

            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;

            // A layoutRes of 0 falls back to view_page. Any layout used must contain views with
            // ids iv and tv.
            if ( this.layoutRes == 0 ) {
                this.layoutRes = R.layout.view_page;
            }
        }

        private int dpToPx(int dp) {
            // Scales by the physical horizontal dpi rather than the logical density. With an xdpi
            // of 320 the multiplier is 320/160 = 2, so 14 dp becomes 28 px.
            float screenPixelDensity = context.getResources().getDisplayMetrics().xdpi;
            float multiplier = screenPixelDensity / DisplayMetrics.DENSITY_DEFAULT;
            return Math.round(dp * multiplier);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // With no parent the layout's root params are not applied before the view is added to
            // the collection.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView tv = (TextView) view.findViewById(R.id.tv);

            CarouselItem item = items.get(position);
            // An item that is neither an image nor has text leaves the image view visible but
            // empty.
            iv.setVisibility(View.VISIBLE);

            if ( item.isImage() ) {
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                iv.setImageResource(item.getImageResource());

            } else if ( item.getText() != null ) {
                iv.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(item.getText());

                if ( textColor != 0 ) {
                    tv.setTextColor(textColor);
                }
                // A non-image item with text must be a LanguageItem, or this cast throws
                // ClassCastException. A text size of 0 keeps the layout's size.
                if (((LanguageItem) item).getTextSize() != 0) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(((LanguageItem) item).getTextSize()));
                }
            }

            view.setTag(position);
            collection.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * A page's content: either an image resource, when isImage is true, or text.
     */
    public interface CarouselItem {
        public String getText();
        public String getLabel();

        public int getImageResource();
        public boolean isImage();
    }

    /**
     * A text-only item: it never reports an image and returns 0 as its image resource, so the
     * adapter always takes the text branch when text is set.
     */
    public static class LanguageItem implements CarouselItem {

        private String text;
        private String label;
        private int textSize;

        public LanguageItem(String text, String label, int textSize) {
            this.text = text;
            this.textSize = textSize;
            this.label = label;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int getImageResource() {
            return 0;
        }

        @Override
        public boolean isImage() {
            return false;
        }

        public int getTextSize() {
            return textSize;
        }

    }
}
