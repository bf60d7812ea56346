/*
 * Builds one chat bubble by inflating a text layout into this LinearLayout and styling it by the
 * sender type. "user" aligns the bubble right with a gray background, "agent" aligns it left with
 * a gradient background and white text.
 */
package com.apps.main.kamyar.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

public class MessageBubbleView extends LinearLayout {

    View rootView = null;
    String text,type;

    public MessageBubbleView(Context context, String text, String type) {
        super(context);
        this.text = text;
        this.type = type;
        initView(context);

    }

    private void initView(Context context){

        Log.i("LOG", "CALL " + "initialize Sub_Category_View");

        // Passing this with attachToRoot true adds the inflated layout as this view's child, so
        // the lookups below search that child tree.
        rootView = AppController.inflater.inflate(R.layout.view_user_agent_simple_text, this, true);
        LinearLayout para = (LinearLayout) rootView.findViewById(R.id.lay_text_parent);
        TextView text_view =  (TextView) rootView.findViewById(R.id.user_agent_text);

        // A null type throws here. Any value other than "user" or "agent" keeps the layout's own
        // gravity, background and color, and still shows the text.
        if( type.equals("user")){

            super.setGravity(Gravity.RIGHT);
            para.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_back_solid_gray_stroke_shadow));
            text_view.setTextColor(getResources().getColor(R.color.color3));

        } else if(type.equals("agent")){

            super.setGravity(Gravity.LEFT);
            para.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_back_solid_gradient_stroke_shadow));
            text_view.setTextColor(getResources().getColor(R.color.white));


        }


        text_view.setText(text);

    }


}
