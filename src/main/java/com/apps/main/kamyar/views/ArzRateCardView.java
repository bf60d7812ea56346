/*
 * Builds a rates card by inflating view_arz_rates into itself and copying twelve string fields of
 * the given ArzDataModel into its text views, once, in the constructor; later changes to the model
 * do not show unless a new card is built.
 */
package com.apps.main.kamyar.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.ResponseStructures.ArzDataModel;
import com.apps.main.kamyar.app.AppController;

/**
 * Card showing the currency, coin and gold rates of one server response.
 */
public class ArzRateCardView extends LinearLayout {

    View rootView = null;
    ArzDataModel rates;

    public ArzRateCardView(Context context, ArzDataModel rates) {
        super(context);
        this.rates = rates;
        initView(context);
    }

    private void initView(Context context) {
        // With a parent and attachToRoot true, inflate returns the parent, so rootView is this
        // card itself; AppController.onCreate must have run for the inflater to exist.
        rootView = AppController.inflater.inflate(R.layout.view_arz_rates, this, true);
        ((TextView) rootView.findViewById(R.id.txt_dollar)).setText(rates.Dollar);
        ((TextView) rootView.findViewById(R.id.txt_euro)).setText(rates.Euro);
        ((TextView) rootView.findViewById(R.id.txt_pound)).setText(rates.Pound);
        ((TextView) rootView.findViewById(R.id.txt_yuan)).setText(rates.Yuan);
        ((TextView) rootView.findViewById(R.id.txt_lira)).setText(rates.Lira);
        ((TextView) rootView.findViewById(R.id.txt_frank)).setText(rates.Frank);
        ((TextView) rootView.findViewById(R.id.txt_coin)).setText(rates.Coin);
        ((TextView) rootView.findViewById(R.id.txt_gold18)).setText(rates.Gold18);
        ((TextView) rootView.findViewById(R.id.txt_mithqal_gold)).setText(rates.MithqalGold);
        ((TextView) rootView.findViewById(R.id.txt_bitcoin)).setText(rates.Bitcoin);
        ((TextView) rootView.findViewById(R.id.txt_tangled)).setText(rates.Tangled);
        ((TextView) rootView.findViewById(R.id.txt_exchange)).setText(rates.Exchange);
    }
}
