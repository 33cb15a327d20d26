/*
 * Builds a list of promoted apps whose content arrives later: the adapter starts empty, a plain
 * background thread loads the list and View.post hands the result back to the main thread. The
 * compact flag picks the height rule, the scroll direction and the row layout together, so those
 * three always match.
 */
package com.meldevex.mp3cutter.ringtonemaker.tabview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;

import java.util.ArrayList;

import unnamed.AbstractAppAdapter;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.PromoListLoader;
import unnamed.StringUtils;

/**
 * The promoted apps of the promo list (action 1002), loaded off the main thread. Compact is the
 * menu's horizontal strip, otherwise a full vertical list. A tap opens the app when it is
 * installed, else its store link.
 */
public class PromoAppTabView extends FrameLayout {

    public PromoAppTabView(Context context, boolean compact) {
        super(context);
        // Compact wraps its height to its rows; the full list fills its parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                compact ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.layout_promo_app_tab, this, true);
        RecyclerView recyclerView = findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                compact ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        final AppAdapter adapter = new AppAdapter(context,
                compact ? R.layout.simple_promo_app_tiny_item : R.layout.simple_promo_app_item);
        recyclerView.setAdapter(adapter);

        // The thread holds only the application context, never the activity's own context.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.buildActionUrl(1002);
                // The loader is keyed by a cache key derived from the same URL it loads, so each
                // URL has its own cache entry.
                final ArrayList<PromoApp> apps = new PromoListLoader(appContext, StringUtils.cacheKey(url)).load(url);
                // Adapter changes must happen on the main thread, so the result is posted back
                // through this view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the empty starting list with the loaded apps in one step.
                        adapter.setItems(apps, true);
                    }
                });
            }
        }).start();
    }

    private static class AppAdapter extends AbstractAppAdapter {
        AppAdapter(Context context, int layoutRes) {
            super(context, layoutRes, new ArrayList<PromoApp>());
        }

        @Override
        public void onItemClick(View v, PromoApp model) {
            // Decided per tap, so an app installed after the list loaded is opened rather than
            // sent to the store.
            if (AppUtils.isInstalled(getContext(), model.getPackageName())) {
                AppUtils.launchApp(getContext(), model.getPackageName());
            } else {
                AppUtils.openUrl(getContext(), model.getStoreUrl());
            }
        }
    }
}
