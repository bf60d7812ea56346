/*
 * Shows a block of text with share and copy icons under it. Share builds a plain-text ACTION_SEND
 * intent, starts it through a chooser, and then shows a status message. Copy puts the text on the
 * system clipboard and confirms this with a message. Both rely on AppController's static activity
 * and appContext being set while the card is on screen.
 */
package com.apps.main.kamyar.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

public class TextActionCardView extends LinearLayout {

    View rootView = null;
    String text;

    public TextActionCardView(Context context, String text) {
        super(context);
        this.text = text;
        initView(context);
    }

    private void initView(Context context){

        Log.i("LOG", "CALL " + "initialize Sub_Category_View");

        rootView = AppController.inflater.inflate(R.layout.view_speech_to_text_result, this, true);
        TextView result =  (TextView) rootView.findViewById(R.id.txt_result);
        ImageView share = (ImageView) rootView.findViewById(R.id.img_share);
        ImageView copy = (ImageView) rootView.findViewById(R.id.img_copy);

        result.setText(text);

        // The listeners read the text field when clicked, so they always act on the string given
        // to the constructor.
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                String message = text;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // The same Persian caption serves as the subject extra and as the chooser title
                // below.
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "به اشتراک گذاری متن در:");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

                // The chooser starts from AppController.activity, not from this view's own
                // context.
                AppController.activity.startActivity(Intent.createChooser(sharingIntent, "به اشتراک گذاری متن در:"));

                // The message shows as soon as the chooser opens, not after a target app has
                // received the text.
                AppController.showMessage(AppController.appContext,"در حال آماده سازی برای ارسال...");

            }
        });

        copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager) AppController.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // "label" is only the clip's visible description; the text itself is the clip's
                // content.
                ClipData clip = ClipData.newPlainText("label",text);
                clipboard.setPrimaryClip(clip);
                AppController.showMessage(AppController.appContext,"متن با موفقیت کپی شد");



            }
        });

    }


}
