/*
 * Shows a full-screen promo page. It sets a transparent status bar, inflates activity_promo_app
 * and adds a PromoAppTabView, built with false as its second argument, into the promo_view
 * container. The back icon routes to onBackPressed(), so both the icon and the system back key
 * leave through finishWithTransition(0).
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.tabview.PromoAppTabView;

public class PromoAppActivity extends SuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
        setContentView(R.layout.activity_promo_app);
        findViewById(R.id.img_back).setOnClickListener(this);

        LinearLayout promoAppView = findViewById(R.id.promo_view);
        PromoAppTabView appView = new PromoAppTabView(PromoAppActivity.this, false);
        promoAppView.addView(appView);
    }

    @Override
    public void onBackPressed() {
        finishWithTransition(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        }
    }
}
