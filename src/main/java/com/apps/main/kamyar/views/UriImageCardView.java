/*
 * Inflates view_uri_image into itself and hands the URI to its ImageView, which reads and decodes
 * the image on the calling thread when the card is built.
 */
package com.apps.main.kamyar.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

/**
 * Card showing the image at a content URI.
 */
public class UriImageCardView extends LinearLayout {

    View rootView = null;
    Uri uri;

    public UriImageCardView(Context context, Uri uri) {
        super(context);
        this.uri = uri;
        rootView = AppController.inflater.inflate(R.layout.view_uri_image, this, true);
        ((ImageView) rootView.findViewById(R.id.img_image)).setImageURI(uri);
    }
}
