/*
 * Screen that lists saved outputs in a ViewPager whose single page is a MyAudioTabView. Its
 * toolbar switches between normal mode (back and multi-check) and selection mode (close, delete,
 * share, and the selected count as the title). The multi-check button's visibility is the mode
 * flag: GONE means selecting, and onBackPressed, updateTitleCount and onPageSelected all test it.
 * audioTab is set only when the adapter instantiates the page, so the toolbar actions depend on
 * the pager having created it first.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.tabview.MyAudioTabView;

import unnamed.AdLayoutConfig;

public class MyConvertActivity extends FFmpegActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set from the launch intent and changes where back leads. Cleared in onDestroy.
     */
    private boolean openedFromOutside;

    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView multiCheckButton;
    private ImageView deleteButton;
    private ImageView shareButton;
    private MyAudioTabView audioTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The "from_id" extra marks an opening from SaveService's notification, which changes what
        // back does.
        openedFromOutside = intent != null && intent.getBooleanExtra("from_id", false);

        applyTransparentStatusBar();
        setContentView(R.layout.activity_my_convert);

        titleView = findViewById(R.id.text_title);
        backButton = findViewById(R.id.img_back);
        closeButton = findViewById(R.id.img_close);
        multiCheckButton = findViewById(R.id.img_multi_check);
        deleteButton = findViewById(R.id.img_delete);
        shareButton = findViewById(R.id.img_share);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        multiCheckButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        showCustomNativeAd(R.id.parent_ad_view, new AdLayoutConfig()
                .setAdmobAppInstallLayout(R.layout.custom_ap_ad_adm_app_install_medium)
                .setAdmobContentLayout(R.layout.custom_ap_ad_adm_content_medium)
                .setUnifiedLayout(R.layout.custom_ap_ad_unified_medium)
                .setFanNativeBannerLayout(R.layout.custom_ap_ad_fan_native_banner)
                .setAppnextLayout(R.layout.custom_ap_ad_appnext_native_medium)
                .setInmobiLayout(R.layout.custom_ap_ad_inmobi_native_medium)
                .setMopubLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setMopubSecondaryLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setStartAppLayout(R.layout.custom_ap_ad_startapp_native_medium)
                .setBackground(R.drawable.ic_shape_background_ad_view), tinyAdListener);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back behaves like the close button instead of leaving the screen.
        if (multiCheckButton != null && multiCheckButton.getVisibility() == View.GONE) {
            onClick(closeButton);
        } else if (openedFromOutside) {
            // When this activity is the root of its task, the back ad plays, then every activity
            // in the affinity is finished and the menu is started in a new task, so the user lands
            // on the main menu rather than leaving the app.
            if (isTaskRoot()) {
                showBackAd(new AdCallback() {
                    @Override
                    public void onFinished() {
                        finishAffinity();
                        Intent intent = new Intent(MyConvertActivity.this, MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            } else {
                MediaPicker.handleBack(this);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (audioTab != null) {
            audioTab.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so a destroyed instance no longer counts as opened from outside.
        openedFromOutside = false;

        if (audioTab != null) {
            audioTab.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.img_close:
                handleCloseClick();
                break;

            case R.id.img_multi_check:
                // Visibility is changed before updateTitleCount runs, because that method only
                // writes the count while this button is GONE.
                v.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                audioTab.setShowMultiCheck(true);
                updateTitleCount(audioTab.getCountSelected());
                break;

            case R.id.img_delete:
                audioTab.deleteSelected();
                break;

            case R.id.img_share:
                audioTab.shareSelected();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (audioTab != null && multiCheckButton != null) {
            try {
                int countSelected = audioTab.getCountSelected();
                // Re-applies the current mode to the tab after a page change.
                audioTab.setShowMultiCheck(multiCheckButton.getVisibility() == View.GONE);
                updateTitleCount(countSelected);
            } catch (Throwable throwable) {
                // Ignore
            }
        }
    }

    /**
     * Writes the count only in selection mode. In normal mode the title keeps its "my media" text.
     * Public so other code can push a new count.
     */
    public void updateTitleCount(int count) {
        if (titleView != null && multiCheckButton != null && multiCheckButton.getVisibility() == View.GONE) {
            try {
                titleView.setText(String.valueOf(count));
            } catch (Throwable throwable) {
                // Ignore
            }
        }
    }

    /**
     * Switches the toolbar into selection mode and shows the count. Unlike the multi-check click,
     * it does not call setShowMultiCheck on the tab.
     */
    public void enterMultiCheckMode(int count) {
        if (multiCheckButton != null) {
            try {
                multiCheckButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            } catch (Throwable throwable) {
                // Ignore
            }
        }
        updateTitleCount(count);
    }

    /**
     * With nothing selected, selection mode ends. Otherwise a confirm dialog unchecks everything
     * but stays in selection mode with a count of 0, so a second close exits.
     */
    private void handleCloseClick() {
        if (audioTab.getCountSelected() == 0) {
            audioTab.setShowMultiCheck(false);
            resetToNormalMode();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mp_title_uncheck)
                    .setMessage(R.string.mp_message_uncheck)
                    .setNegativeButton(R.string.mp_button_cancel, null)
                    .setPositiveButton(R.string.mp_button_uncheck, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateTitleCount(0);
                            audioTab.uncheckAll();
                        }
                    }).show();
        }
    }

    private void resetToNormalMode() {
        backButton.setVisibility(View.VISIBLE);
        // Close is made INVISIBLE rather than GONE, so it keeps its space in the toolbar layout.
        closeButton.setVisibility(View.INVISIBLE);
        multiCheckButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        titleView.setText(R.string.text_my_media);
    }

    /**
     * Adapter with one page titled "1", so the pager only ever holds a single MyAudioTabView.
     */
    private class TabPagerAdapter extends PagerAdapter {
        final String[] tabTitles = {"1"};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call replaces the audioTab field with the newly created view.
            audioTab = new MyAudioTabView(MyConvertActivity.this);
            container.addView(audioTab);
            return audioTab;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
