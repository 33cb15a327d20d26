/*
 * Splash screen driven by FFmpeg loading: loadFfmpeg prepares the window, layout and AudioDatabase
 * before the superclass loads FFmpeg. onFFmpegFinished then either analyzes the database's pending
 * audio entries or goes straight to scheduling the splash ad. Analysis runs one track at a time
 * through runCommand, copies the reported media info into each AudioParameters, and writes the
 * whole batch back once the last one finishes. The ad step waits a delay, may show a mediated
 * interstitial, and then finishes into MenuActivity carrying the launch intent's action.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdListener;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LaunchUtils;
import unnamed.Prefs;
import unnamed.ActivityChecks;
import unnamed.AudioDatabase;
import unnamed.AnalyzeCallback;
import unnamed.FileNameUtils;

public class SplashActivity extends SplashFFmpegActivity {
    private AudioDatabase audioDatabase;
    /**
     * Pending entries from the database; trackIndex is the next one to analyze, and pathList
     * collects the path of each one started, in the same order.
     */
    private List<AudioParameters> audioList;
    private List<String> pathList = new ArrayList<>();
    private int trackIndex;

    @Override
    protected void loadFfmpeg() {
        // Window and layout are set before super.loadFfmpeg. audioDatabase is created before
        // onFFmpegFinished can use it.
        setupWindowFlags();
        setContentView(R.layout.activity_splash);
        audioDatabase = AudioDatabase.getInstance(this);
        super.loadFfmpeg();
    }

    private void setupWindowFlags() {
        try {
            Window window = getWindow();
            if (window != null) {
                // From Lollipop the status bar is made transparent with the layout drawn beneath
                // it, and M adds the light-status-bar flag for dark icons; KitKat only gets a
                // translucent status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    int flags;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    } else
                        flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    window.getDecorView().setSystemUiVisibility(flags);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void setupAds() {
        super.setupAds();
    }

    @Override
    protected List<AdNetwork> getAdNetworks() {
        return Arrays.asList(AdNetwork.ADM, AdNetwork.FAN, AdNetwork.MAD);
    }

    private void showSplashAd(boolean mediation) {
        // Only FAN and MAD serve the splash interstitial; the menu opens when the ad closes, and a
        // displayed ad records "SPLASH_AD" in prefs. Without mediation the menu opens at once.
        if (mediation) {
            showMediationInterstitial(new AdListener() {
                @Override
                public void onAdClosed() {
                    goToMenu();
                }

                @Override
                public void onAdDisplayed() {
                    Prefs.putString(SplashActivity.this, "SPLASH_AD", "true");
                }
            }, Arrays.asList(AdNetwork.FAN, AdNetwork.MAD));
        } else
            goToMenu();
    }

    private void goToMenu() {
        // finish is called before the menu starts, and only the launch intent's action is carried
        // over, not its data or extras.
        finish();
        Intent launchIntent = getIntent();
        Intent menuIntent = new Intent(this, MenuActivity.class);
        menuIntent.setAction(launchIntent != null ? launchIntent.getAction() : null);
        startActivity(menuIntent);
    }

    @Override
    public void onFFmpegFinished() {
        super.onFFmpegFinished();

        // When FFmpeg is unsupported, no tracks are analyzed and the ad step follows directly.
        if (isFfmpegSupported())
            loadTracks();
        else
            scheduleSplashAd();
    }

    private void scheduleSplashAd() {
        boolean mediation = true;

        long delayTime = 5000;
        // The default is a 5000 ms wait with a mediated ad; after a recorded splash ad or a fast
        // launch the wait drops to 2000 ms, and shouldShowAd(50, 4) decides whether an ad is shown
        // at all.
        if (Prefs.getBoolean(this, "SPLASH_AD", false) || LaunchUtils.isFastLaunch(this)) {
            delayTime = 2000;
            mediation = shouldShowAd(50, 4);
        }

        final boolean finalMediation = mediation;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed callback may fire after the activity has begun finishing, and then
                // it does nothing.
                if (ActivityChecks.isFinishing(SplashActivity.this))
                    return;

                try {
                    showSplashAd(finalMediation);
                } catch (Exception ignored) {
                }
            }
        }, delayTime);
    }

    private void loadTracks() {
        if (isFfmpegLoaded()) {
            ArrayList<String> missingPaths = new ArrayList<>();
            // Fills missingPaths, whose entries are removed from the database before any
            // analysis starts.
            audioList = audioDatabase.getPendingAudios(missingPaths);
            audioDatabase.removeAudios(missingPaths);

            if (audioList != null && !audioList.isEmpty()) {
                // The counters are reset so the chain starts at the first pending entry with an
                // empty path list.
                trackIndex = 0;
                pathList.clear();
                processNextTrack();
            } else
                scheduleSplashAd();
        } else
            scheduleSplashAd();
    }

    private void processNextTrack() {
        // trackIndex advances before the callback. Each onFinish starts the next track, so tracks
        // are analyzed one at a time, in order.
        if (audioList != null && trackIndex >= 0 && trackIndex < audioList.size()) {
            final AudioParameters parameters = audioList.get(trackIndex++);
            // The path is recorded before analysis starts, so after the last callback
            // pathList.size() equals audioList.size().
            pathList.add(parameters.getPath());
            runCommand(parameters.getPath(), new AnalyzeCallback() {
                @Override
                public void onFinish() {
                    super.onFinish();

                    MediaInfo mediaInfo = getMediaInfo();
                    parameters.setTitle(mediaInfo.getTitle());
                    parameters.setArtist(mediaInfo.getArtist());
                    parameters.setAlbum(mediaInfo.getAlbum());
                    parameters.setChannels(mediaInfo.getChannels());
                    parameters.setDurationMs(mediaInfo.getDurationMs());

                    // Sample rate and bitrate are stored as text only when positive: 44100 becomes
                    // "44100Hz" and 128 becomes "128kbps"; otherwise those fields keep their
                    // earlier values.
                    if (mediaInfo.getSampleRate() > 0)
                        parameters.setSampleRate(mediaInfo.getSampleRate() + "Hz");
                    if (mediaInfo.getBitrate() > 0)
                        parameters.setBitrate(mediaInfo.getBitrate() + "kbps");

                    String outputFormat = FileNameUtils.getExtension(parameters.getPath(), "");
                    parameters.setFormatName(outputFormat);

                    // With extension "m4a" and codec "aac", the format info becomes "m4a(aac)";
                    // with no codec only the format name is set.
                    if (!TextUtils.isEmpty(mediaInfo.getCodec()))
                        parameters.setFormatInfo(outputFormat + "(" + mediaInfo.getCodec() + ")");

                    processNextTrack();
                }
            });
        } else {
            // The batch is written once, after the index has passed the end, and a copy of
            // audioList is passed with its entries in the same order as the paths.
            if (audioList != null && pathList.size() == audioList.size()) {
                audioDatabase.updateAudios(pathList, new ArrayList<>(audioList));
            }

            // The ad step follows analysis whether or not the update ran.
            scheduleSplashAd();
        }
    }
}
