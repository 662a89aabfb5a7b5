/*
 * Shows Admob and Unity LevelPlay ads inside the Android activity of a libGDX game: a banner,
 * interstitials, rewarded videos and rewarded interstitials. init stores the activity and banner
 * container, then on the UI thread loadAds sets consent values and starts both SDKs. The Admob
 * init callback builds the banner and preloads the full-screen ads, and LevelPlay's success
 * callback preloads its rewarded ad. The banner switches between Admob and LevelPlay on certain
 * load errors, under a shared error counter. Each show keeps the caller's callback in a field
 * until the ad reports a reward or a close, and a used ad is cleared and reloaded.
 */
package com.cyrira.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cyrira.jewelsancient.GameApp;
import com.cyrira.jewelsancient.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.Gdx;

import app.services.AdCallbacks;
import app.services.AppPrefs;

import manager.SoundManager;

import game.screens.GameConstants;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all ad state for one activity. Many public methods return early until loadAds has set
 * isInit, and they post their work to the UI thread with runOnUiThread.
 */
public class AdsManager {

    /**
     * Used for every SDK call, UI-thread posting, the loading dialog and toasts. If it is null,
     * init returns before any SDK is started.
     */
    private Activity _activity;
    /**
     * Holds whichever banner view is current. showBanner and hideBanner toggle the visibility of
     * this container, not of the banner view.
     */
    private RelativeLayout adContainer;
    protected boolean isForceShow;

    private final String LOG = "Native ";
    private LevelPlayBannerAdView ironSrcBanner;
    private LevelPlayInterstitialAd ironSrcInterstitialAd;
    private LevelPlayRewardedAd ironSrcRewardedAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private RewardedAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    /**
     * The interstitial picked for the current show. showSmartWall copies interstitialAd into it,
     * and dismissing the ad sets it back to null.
     */
    private InterstitialAd curInterstitialAd;
    private RelativeLayout.LayoutParams adParamsTop;
    private RelativeLayout.LayoutParams adParamsBottom;
    /**
     * Layout rules of the current banner position. Every banner added later, including one created
     * by a fallback, uses these rules, so it takes the same top or bottom place.
     */
    private RelativeLayout.LayoutParams currentBanneParams;
    private final boolean isTest = false;

    // Admob: Application ID
    private final String APP_ADMOB_ID = "YOUR_ADMOB_APP_ID";
    // Admob: Exit Interstitial
    private final String INTERSTITIAL_EXIT_ID = "YOUR_ADMOB_EXIT_INTERSTITIAL_ID";
    // Admob: Video Reward ID - Low eCPM
    private final String VIDEO_REWARDED_LOW_CPM_ID = "YOUR_ADMOB_REWARDED_LOW_CPM_ID";
    // Admob: Video Reward ID
    private final String VIDEO_REWARDED_ID = "YOUR_ADMOB_REWARDED_ID";
    // Admob: Reward Interstitial
    private final String ADMOB_REWARD_INTERSTITIAL_ID = "YOUR_ADMOB_REWARDED_INTERSTITIAL_ID";

    // IRON SOURCE Application Key - Android
    private static final String IRONSRC_API_KEY = "YOUR_IRONSOURCE_APP_KEY";
    // IRON SOURCE Banner
    private static final String IRONSRC_BANNER_ID = "YOUR_IRONSOURCE_BANNER_ID";
    // IRON SOURCE Interstitial
    private static final String IRONSRC_INTERSTITIAL_ID = "YOUR_IRONSOURCE_INTERSTITIAL_ID";
    // IRON SOURCE Reward Video
    private static final String IRONSRC_REWARDED_ID = "YOUR_IRONSOURCE_REWARDED_ID";


    // UNITY GAME ID
    private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";

    /**
     * Counts banner fallbacks in both directions. It is reset to 0 when Admob finishes
     * initializing, and the Admob-to-LevelPlay switch is allowed only while it is below 3.
     */
    private int bannerErrorCount = 0;
    /**
     * init sets both flags from isAdAvaiable, and turnOffAllAdv clears both. Rewarded ads do not
     * check either flag.
     */
    private boolean isDisplayInterstitalAdv = true;
    private boolean isDisplayBannerAdv = true;

    protected Handler mUiHandler;
    /**
     * Fires once a second while an interstitial is waiting to be shown. It is cancelled and set to
     * null when the ad shows or the wait runs out.
     */
    protected Timer timer = null;
    /**
     * Full-screen loading dialog that covers the wait before an interstitial appears.
     */
    protected Dialog dialogLoading;
    Timer timerReward;

    /**
     * Seconds of waiting left. TimerAdmob_TickWaitTime decrements it on each tick.
     */
    private int intMaximumWaitTime = 4;
    private Boolean interstitialHasShown = false;

    private boolean isShowNative = false;
    /**
     * showSmartWall does nothing while prefs.getMaxUnlocked(3) is below this value.
     */
    private long displayInterstitialAfterLevel = 8;
    /**
     * In Normal mode, the number of showSmartWall calls per shown interstitial. In Random mode,
     * the upper bound of the 1-in-N draw.
     */
    private long interstitialEventCount = 2; // 2 times
    /**
     * The base interval, kept so that the rewarded-video bonus is always added to the base and
     * never compounds. Example: with base 2 and increase 1, the interval becomes 3 and stays 3.
     */
    private long orginalInterstitialEventCount = interstitialEventCount; // 2 times
    private long interstitialIncreaseCount = 1; // 1 times

    /**
     * Gates LevelPlay initialization and the LevelPlay rewarded fallback.
     */
    private boolean isActiveIronSrc = true;
    /**
     * Set only by a successful LevelPlay init. The Admob banner falls back to LevelPlay only when
     * it is true.
     */
    private boolean isIronSrcInit = false;

    /**
     * Callback of the rewarded ad in flight. rewardCompleted or rewardFail calls it once and then
     * sets it to null, so later SDK callbacks find nothing to call.
     */
    AdCallbacks.RewardCallback rewardedHanlder;
    AdCallbacks.RewardCallback nativeHandler;
    /**
     * Set by showSmartWall. showIntersitial calls it only after a successful show and clears it
     * after every attempt.
     */
    private AdCallbacks.SimpleCallback interstitialHandler;
    private boolean isInit = false;
    private AppPrefs prefs;

    /**
     * Only stores prefs. No SDK work happens until init is called.
     */
    public AdsManager(AppPrefs prefs) {
        isIronSrcInit = false;
        isInit = false;
        this.prefs = prefs;
    }

    /**
     * Resets isInit and isIronSrcInit, so ad calls return early until the posted runnable reaches
     * loadAds. Calling it again restarts SDK setup with the new activity and container.
     */
    public void init(Activity activity, RelativeLayout containerAdv, boolean isAdAvaiable) {
        this._activity = activity;
        this.adContainer = containerAdv;
        this.isInit = false;
        this.isIronSrcInit = false;

        if (this._activity == null) {
            return;
        }
        this._activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The banner and interstitial flags both take isAdAvaiable. Rewarded ads
                        // load whatever its value.
                        isDisplayBannerAdv = isDisplayInterstitalAdv = isAdAvaiable;
                        loadAds();

                    }
                }
        );
    }

    /**
     * Builds top and bottom layout rules, both centred horizontally. It starts the Admob banner at
     * the top, and does nothing if banners are off or init has not run.
     */
    protected void initBannerAds() {

        // If you have set to turn off advertising or the ad is not yet initialized,
        // make sure you don't do the next operations
        if (!isDisplayBannerAdv || !isInit) {
            return;
        }

        adParamsBottom = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParamsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adParamsTop = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParamsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParamsTop.addRule(RelativeLayout.CENTER_HORIZONTAL);

        currentBanneParams = adParamsTop;

        // Start with Admob
        initAdmobBanner();
    }

    /**
     * Converts the usable window width from pixels to dp, which the anchored adaptive Admob size
     * requires. Example: 1080 px at density 2.75 gives 392.7, which truncates to 392 dp.
     */
    private AdSize getAdmobBannerAdSize() {
        float widthPixels;
        float density;

        // From API 30 on, system bar insets are subtracted from the window bounds. Older devices
        // use the display metrics width as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = _activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            widthPixels = windowMetrics.getBounds().width()
                    - insets.left - insets.right;
            density = _activity.getResources().getDisplayMetrics().density;
        } else {
            // This should work fine below API level 30
            Display display = _activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            widthPixels = outMetrics.widthPixels;
            density = outMetrics.density;
        }

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_activity, adWidth);
    }

    /**
     * <h1>initAdmobBanner</h1>
     * <p>
     * Loads the Admob banner into the ad container. On a no-fill error it falls back to the IronSource banner.
     * </p>
     */
    private void initAdmobBanner() {
        if (!isInit) return;

        // A new AdView is created on each call. A fallback from LevelPlay therefore builds a fresh
        // Admob banner rather than reloading an old one.
        AdView adViewAdmob = new AdView(_activity);
        adViewAdmob.setId(R.id.banner_ad_id);
        adViewAdmob.setAdSize(getAdmobBannerAdSize());
        adViewAdmob.setAdUnitId(BANNER_ID);

        adViewAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (error != null) {
                    // Falls back only when all of these hold: LevelPlay init succeeded, setConfig
                    // allows the LevelPlay banner, the error is no-fill, and there were fewer than
                    // three fallbacks so far. In any other case the Admob view stays in the
                    // container.
                    if (isIronSrcInit && isUseIronSrcBanner) {
                        if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL && bannerErrorCount < 3) {
                            bannerErrorCount++;
                            if (adViewAdmob != null) {
                                adContainer.removeView(adViewAdmob);
                            }
                            initIronSrcBanner();
                        }
                    }
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adViewAdmob.loadAd(adRequest);
        // The view is added right away, before the load finishes, so it already holds the chosen
        // top or bottom position.
        adContainer.addView(adViewAdmob, currentBanneParams);
    }

    /**
     * Creates a LevelPlay banner, adds it to the container with the current position rules, and
     * loads it. The listener hands control back to Admob on the listed error codes.
     */
    private void initIronSrcBanner() {
        if (!isInit || _activity == null) {
            return;
        }

        LevelPlayAdSize bannerSize = LevelPlayAdSize.createAdaptiveAdSize(/*context=*/_activity);
        if (bannerSize == null) {
            // Set your preferred banner size.
            bannerSize = LevelPlayAdSize.BANNER;
        }

        LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                .setAdSize(bannerSize)
                .build();
        ironSrcBanner = new LevelPlayBannerAdView(_activity, IRONSRC_BANNER_ID, config);
        ironSrcBanner.setBannerListener(new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {
                // On these load errors fall back to the Admob banner
                if (error.getErrorCode() == 624
                        || error.getErrorCode() == 627
                        || error.getErrorCode() == 626
                ) {
                    // This side raises the counter without checking it, so the below-3 check on
                    // the Admob side ends the alternation. Trace from 0: Admob no-fill makes it 1,
                    // LevelPlay error 2, Admob 3, LevelPlay error 4, and the next Admob no-fill
                    // stays in place.
                    bannerErrorCount++;
                    // The failed view is removed and destroyed before Admob is tried again, so two
                    // banners never share the container.
                    if (ironSrcBanner != null) {
                        adContainer.removeView(ironSrcBanner);
                        ironSrcBanner.destroy();
                        ironSrcBanner = null;
                    }

                    initAdmobBanner();
                }
            }

        });

        // Added before loadAd, for the same reason as the Admob view: the position is held while
        // the ad loads.
        adContainer.addView(ironSrcBanner, currentBanneParams);
        ironSrcBanner.loadAd();
    }

    public void changeBannerPosition(boolean isPositionTop) {
        if (!isInit
                || adContainer == null
                || _activity == null) {
            return;
        }

        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The banner in the container (Admob or LevelPlay) moves, and a banner
                        // made later by the fallback takes the same place.
                        currentBanneParams = isPositionTop ? adParamsTop : adParamsBottom;
                        // The rules are applied to every child of the container, not only to the
                        // banner that was added last.
                        for (int i = 0; i < adContainer.getChildCount(); i++) {
                            adContainer.getChildAt(i).setLayoutParams(currentBanneParams);
                        }
                    }
                }
        );
    }

    public void showBanner() {
        setBannerVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        setBannerVisibility(View.INVISIBLE);
    }

    /**
     * Returns early before init or without a container or activity. Otherwise it posts the change
     * to the UI thread.
     */
    private void setBannerVisibility(int visibility) {
        if (!isInit
                || adContainer == null
                || _activity == null) {
            return;
        }

        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The container holds whichever banner is up, Admob or LevelPlay. INVISIBLE
                        // keeps its layout space, so the game layout does not shift. Once the
                        // banner is turned off it stays hidden.
                        adContainer.setVisibility(isDisplayBannerAdv ? visibility : View.INVISIBLE);
                    }
                }
        );
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onPauseAfter() {
    }

    public void onResume() {
    }

    public void onResumeAfter() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * <h1>loadAds</h1>
     * <p>Sets the user consent and initializes the Admob and LevelPlay SDKs</p>
     */
    private void loadAds() {

        // Unity Ads consent values are written through two separate MetaData objects, each
        // committed on its own, before either SDK is initialized.
        MetaData metaData = new MetaData(_activity);
        //set the user consent value to the metaData object
        metaData.set("gdpr.consent", true);
        metaData.commit();

        MetaData metaDataAds = new MetaData(_activity);
        metaDataAds.set("privacy.consent", true);
        metaDataAds.commit();

        // APPLOVIN CONFIG
        AppLovinPrivacySettings.setHasUserConsent(true);

        // When Admob is ready: isInit is set, the banner counter resets, the banner is built if
        // allowed, and the interstitial is preloaded if allowed. Both rewarded formats are always
        // preloaded.
        MobileAds.initialize(_activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                isInit = true;
                if (isDisplayBannerAdv) {
                    bannerErrorCount = 0;
                    initBannerAds();
                }

                if (isDisplayInterstitalAdv) {
                    loadInterstitialAd();
                }

                loadRewardedAd();
                loadRewardInterstitialAd();
            }
        });

        // isInit is set here without waiting for the Admob callback, so public calls stop
        // returning early as soon as loadAds returns.
        isInit = true;

        // Consent and per-network metadata are set before LevelPlay.init, so the SDK starts with
        // them.
        if (isActiveIronSrc) {
            LevelPlay.setConsent(true);

            LevelPlay.setMetaData("UnityAds_coppa", "true");
            LevelPlay.setMetaData("Pangle_COPPA", "0");
            LevelPlay.setMetaData("META_Mixed_Audience", "true");
            LevelPlay.setMetaData("AdMob_TFCD", "false");
            LevelPlay.setMetaData("AdMob_TFUA", "false");
            LevelPlay.setMetaData("Facebook_IS_CacheFlag", " VIDEO");
            LevelPlay.setMetaData("AppLovin_AgeRestrictedUser", "false");

            List<LevelPlay.AdFormat> legacyAdFormats =
                    Arrays.asList(LevelPlay.AdFormat.REWARDED, LevelPlay.AdFormat.BANNER);
            LevelPlayInitRequest initRequest =
                    new LevelPlayInitRequest.Builder(IRONSRC_API_KEY)
                            .build();
            // Success marks LevelPlay ready, which enables the banner fallback, and loads its
            // first rewarded ad. On failure ironSrcRewardedAd stays null, so rewarded checks use
            // Admob only.
            LevelPlay.init(_activity, initRequest, new LevelPlayInitListener() {
                @Override
                public void onInitSuccess(LevelPlayConfiguration configuration) {
                    isIronSrcInit = true;
                    loadIronSrcRewardedAd();
                }

                @Override
                public void onInitFailed(LevelPlayInitError error) {
                }
            });
        }
    }

    /**
     * <h1>setConfig</h1>
     * <p>
     * Setup advertising parameters from the server or local initialization
     * </p>
     *
     * @param intervalTime                number of events between interstitials
     * @param intervalTimeIncreaseByRound added to the interval after rewarded videos
     * @param enableShowIntervalAfterRound level from which interstitials are shown
     * @param isUseIronSrcBanner          whether the IronSource banner may be used as fallback
     */
    public void setConfig(long intervalTime
            , long intervalTimeIncreaseByRound
            , long enableShowIntervalAfterRound
            , boolean isUseIronSrcBanner
    ) {
        // Resets the live interval to the new base, which drops any bonus added after rewarded
        // videos.
        this.orginalInterstitialEventCount = intervalTime;
        this.interstitialEventCount = intervalTime;
        this.displayInterstitialAfterLevel = enableShowIntervalAfterRound;
        this.interstitialIncreaseCount = intervalTimeIncreaseByRound;

        this.isUseIronSrcBanner = isUseIronSrcBanner;
    }

    /**
     * Affects later showSmartWall and loadInterstitialAd calls. An interstitial that is already
     * cached is kept.
     */
    public void setDisplayInterstitalAdv(boolean display) {
        this.isDisplayInterstitalAdv = display;
    }

    public void turnOffAllAdv() {
        if (!isInit || _activity == null) return;
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The flags are cleared before hideBanner posts its runnable, so the
                        // container is made invisible and later showBanner calls cannot make it
                        // visible again.
                        isDisplayInterstitalAdv = isDisplayBannerAdv = false;
                        hideBanner();
                        hideNative();
                    }
                }
        );
    }

    /**
     * Set by setConfig and true by default. It allows the Admob banner to fall back to LevelPlay.
     */
    private boolean isUseIronSrcBanner = true;

    /**
     * Shows a loading dialog, then after 500 ms starts a one-second timer that runs
     * TimerAdmob_TickWaitTime on the UI thread. Without a chosen ad, or with a finishing activity,
     * it returns without any dialog.
     */
    private void showInterstitialAd(int intMaximumWaitTime) {
        if (!isInit || _activity == null) return;


        interstitialHasShown = false;
        this.intMaximumWaitTime = intMaximumWaitTime;
        this.isForceShow = false;

        if (this.curInterstitialAd == null || _activity.isFinishing()) {
            return;
        }

        dialogLoading = new Dialog(_activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogLoading.setContentView(R.layout.dialog_loading);
        dialogLoading.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        _activity.runOnUiThread(TimerAdmob_TickWaitTime);
                    }
                }, 0, 1000);

            }
        }, 500);
    }

    /**
     * Each tick counts down one second and tries to show the ad until one attempt succeeds.
     * Example with 3 from showSmartWall: if every attempt fails, the counter goes 2, 1, 0, -1, and
     * at -1 a last attempt runs before the timer stops.
     */
    private Runnable TimerAdmob_TickWaitTime = new Runnable() {
        public void run() {
            intMaximumWaitTime--;

            if (!interstitialHasShown) {
                interstitialHasShown = showIntersitial();
            }

            if (interstitialHasShown || intMaximumWaitTime < 0) {
                if (!interstitialHasShown) {
                    interstitialHasShown = showIntersitial();
                }
                isForceShow = false;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;

                // After a successful show, the dialog is dismissed 1 s later so it stays behind
                // the ad while the ad opens. When the wait is given up it is dismissed at once,
                // and any exception from dismiss is ignored.
                if (interstitialHasShown) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            if (dialogLoading != null) {
                                if (dialogLoading.isShowing()) {
                                    try {
                                        dialogLoading.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }, 1000);
                } else {
                    if (dialogLoading != null) {
                        if (dialogLoading.isShowing()) {
                            try {
                                dialogLoading.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Returns false before init, without an activity, or while the activity is finishing. The
     * handler is cleared after the first attempt whether or not it showed, so it is called at most
     * once, and only if that attempt succeeded.
     */
    private boolean showIntersitial() {
        if (!isInit || _activity == null || _activity.isFinishing()) {
            return false;
        }

        boolean isHaveShowed = callInterstitialSequence();
        // handler the call back event for the success ads
        if (isHaveShowed && interstitialHandler != null) {
            interstitialHandler.onDone();
        }
        // Remove reference to avoid leak memory
        interstitialHandler = null;
        return isHaveShowed;
    }

    /**
     * The content callback is attached before show. On dismissal the cache is cleared if it held
     * the shown ad, and a new load starts only when the cache is empty.
     */
    private boolean callInterstitialSequence() {
        if (this.curInterstitialAd != null && _activity != null && !_activity.isFinishing()) {
            this.curInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    if (curInterstitialAd != null) {
                        if (curInterstitialAd.equals(interstitialAd)) {
                            interstitialAd = null;
                        }
                        if (interstitialAd == null) {
                            loadInterstitialAd();
                        }
                    }
                    curInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // An ad that can't be shown (expired, say) is dropped like a dismissed one,
                    // and a fresh one is loaded.
                    onAdDismissedFullScreenContent();
                }
            });
            curInterstitialAd.show(_activity);
            return true;
        }
        return false;
    }

    /**
     * <h1>showTriggerAds</h1>
     * <p>
     * Trigger ads are not supported.
     * </p>
     */
    public void showTriggerAds() {

    }

    public void isHaveTriggerAds(AdCallbacks.SimpleCallback handler) {
    }

    /**
     * Checks only the cached Admob interstitial. The handler runs on the calling thread, and it is
     * not called at all when no ad is cached.
     */
    public void isHaveSmartWall(AdCallbacks.SimpleCallback handler) {
        // Just support Admob for now. Not support IronSrc
        if (this.interstitialAd != null && handler != null) {
            handler.onDone();
        }
    }

    /**
     * Skips when not initialized, when interstitials are off, or below the level threshold. Note
     * that the handler and curInterstitialAd are replaced before the mode check, so a call that
     * skips still replaces them.
     */
    public void showSmartWall(GameConstants.Mode mode, AdCallbacks.SimpleCallback interstialHandlerCallback) {
        if (!isInit
                || _activity == null
                || !isDisplayInterstitalAdv
                || prefs.getMaxUnlocked(3) < this.displayInterstitialAfterLevel) {
            return;
        }

        // handler the call back event for the success ads
        this.interstitialHandler = interstialHandlerCallback;
        this.curInterstitialAd = interstitialAd;

        if (mode == GameConstants.Mode.Random) {
            // MathUtils.random with long bounds includes both ends. Example: with an interval of 2
            // the draw is 1 or 2, so about half the calls go on to show.
            if (MathUtils.random(1, this.interstitialEventCount) != 1) {
                return;
            }
        } else if (mode == GameConstants.Mode.Normal) {
            // The persisted "PlayAdvCount" counts calls between shows. Example with interval 2:
            // the first call saves 1 and returns; the second computes 2, which is not below 2, so
            // it resets the counter to 0 and shows.
            int savedAdCounter = prefs.getInt("PlayAdvCount", 0) + 1;

            if (savedAdCounter < interstitialEventCount) {
                try {
                    prefs.putInt("PlayAdvCount", savedAdCounter);
                    prefs.save();
                } catch (Exception e) {
                    // If saving fails, prefs.recover() is called and the call still returns
                    // without showing.
                    prefs.recover();
                }
                return;
            }

            try {
                prefs.putInt("PlayAdvCount", 0);
                prefs.save();
            } catch (Exception e) {
                prefs.recover();
            }
        } else if (mode != GameConstants.Mode.Direct) {
            return;
        }

        this._activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Waits at most about three seconds for the ad before giving up.
                        showInterstitialAd(3);
                    }
                }
        );
    }

    /**
     * The handler is called on the UI thread only when a rewarded ad is ready. A cached Admob ad
     * is checked first, then a ready LevelPlay ad. When neither is ready, nothing is called.
     */
    public void isHaveRewardedVideo(AdCallbacks.SimpleCallback handler) {
        if (!isInit || _activity == null) return;
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            if (rewardedVideoAd != null) {
                                handler.onDone();
                            } else {
                                if (isActiveIronSrc
                                        && ironSrcRewardedAd != null
                                        && ironSrcRewardedAd.isAdReady()) {
                                    handler.onDone();
                                }
                            }
                        }
                    }
                }
        );
    }

    public void showNative(int areaId, float height, AdCallbacks.RewardCallback rewardHandlerCallback) {

    }

    public void hideNative() {

    }

    /**
     * The handler is called on the UI thread only when an Admob rewarded interstitial is cached.
     */
    public void isHaveRewardInterstitial(AdCallbacks.SimpleCallback handler) {
        if (!isInit || _activity == null) return;
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            if (rewardedInterstitialAd != null) {
                                handler.onDone();
                            }
                        }
                    }
                }
        );
    }

    /**
     * The handler is stored only when an ad is cached. Without one, nothing happens and the
     * callback is never called. Earning the reward goes through rewardCompleted.
     */
    public void showRewardInterstitial(AdCallbacks.RewardCallback rewardHandlerCallback) {
        if (!isInit || _activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedInterstitialAd != null) {
                    rewardedHanlder = rewardHandlerCallback;
                    rewardedInterstitialAd.show(_activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            rewardCompleted();
                        }
                    });
                }
            }
        });
    }

    /**
     * If no ad can be shown, isForceShowVideo is set, a toast appears and a load starts.
     * loadRewardedAd's callbacks then either show the ad or report a close.
     */
    public void showRewardedVideo(AdCallbacks.RewardCallback rewardHandlerCallback) {
        if (!isInit || _activity == null) return;
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        rewardedHanlder = rewardHandlerCallback;
                        isForceShowVideo = false;
                        // if have reward video, play now
                        if (!callRewardSequence()) {
                            isForceShowVideo = true;
                            Toast.makeText(_activity, _activity.getString(R.string.video_reward_loading), Toast.LENGTH_LONG).show();
                            loadRewardedAd();
                        } else {
                            // Counts each rewarded show that started. Integer division keeps the
                            // bonus off for counts 1 and 2. Example: at count 3 with base 2 and
                            // increase 1, the interval becomes 3.
                            int playAdvCount = prefs.increaseRewardedCount();
                            prefs.save();
                            if ((playAdvCount / 3) > 0) {
                                interstitialEventCount = orginalInterstitialEventCount + interstitialIncreaseCount;
                            }
                        }
                    }
                }
        );

    }

    /**
     * Loads an Admob interstitial into the cache field. It does nothing when interstitials are off
     * or init has not run.
     */
    private void loadInterstitialAd() {

        // If you have set to turn off advertising or the ad is not yet initialized,
        // make sure you don't do the next operations
        if (!isDisplayInterstitalAdv || !isInit) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Interstitials are loaded only at start-up and after a cached ad is dismissed or fails
        // to show. A failed load leaves the cache empty until then.
        InterstitialAd.load(_activity, INTERSTITIAL_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        AdsManager.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        AdsManager.this.interstitialAd = null;
                    }
                });
    }

    /**
     * The load is posted to the UI thread. Dismissal clears the field and reloads. A failed show
     * only starts a reload, and the new ad replaces the field when it arrives.
     */
    private void loadRewardInterstitialAd() {
        if (isInit && _activity != null) {
            this._activity.runOnUiThread(new Runnable() {
                public void run() {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedInterstitialAd.load(_activity, ADMOB_REWARD_INTERSTITIAL_ID, adRequest,
                            new RewardedInterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedInterstitialAd ad) {
                                    rewardedInterstitialAd = ad;

                                    rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            rewardedInterstitialAd = null;
                                            loadRewardInterstitialAd();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            loadRewardInterstitialAd();
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    rewardedInterstitialAd = null;
                                }
                            });
                }
            });
        }
    }

    /**
     * True only while a showRewardedVideo request is waiting for a load to finish.
     * rewardCompleted, rewardFail and the load callbacks clear it.
     */
    private boolean isForceShowVideo;

    /**
     * Loads an Admob rewarded video. If a show request is waiting, it is shown as soon as it
     * loads.
     */
    private void loadRewardedAd() {
        if (!isInit || _activity == null) return;

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(_activity, VIDEO_REWARDED_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedVideoAd = ad;

                if (rewardedVideoAd != null && rewardedHanlder != null && isForceShowVideo) {
                    isForceShowVideo = false;
                    callRewardSequence();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                rewardedVideoAd = null;

                // A failed load still tries callRewardSequence, which can use a ready LevelPlay
                // ad. Only when that also fails is the user told and the handler closed.
                if (rewardedHanlder != null && isForceShowVideo) {
                    isForceShowVideo = false;
                    if (!callRewardSequence()) {
                        if (_activity != null) {
                            Toast.makeText(_activity, _activity.getString(R.string.video_reward_load_fail), Toast.LENGTH_SHORT).show();
                        }

                        if (rewardedHanlder != null) {
                            rewardedHanlder.onClosed();
                        }

                        rewardedHanlder = null;
                    }
                }
            }
        });
    }

    private void loadIronSrcInterstitial() {
        this.ironSrcInterstitialAd = new LevelPlayInterstitialAd(IRONSRC_INTERSTITIAL_ID);
        this.ironSrcInterstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {

            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {

            }
        });
        this.ironSrcInterstitialAd.loadAd();
    }

    /**
     * Every close or failed show creates a new LevelPlay rewarded ad and loads it, replacing the
     * used one.
     */
    private void loadIronSrcRewardedAd() {
        // The listener replaces this field on every close or failed show, so a later call always
        // sees the newest LevelPlay ad.
        this.ironSrcRewardedAd = new LevelPlayRewardedAd(IRONSRC_REWARDED_ID);
        this.ironSrcRewardedAd.setListener(new LevelPlayRewardedAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {

            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                // The reload starts before the game is told, so a new ad is already loading when
                // the callback runs.
                loadIronSrcRewardedAd();
                rewardFail();
            }

            @Override
            public void onAdClicked(LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
                rewardCompleted();
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                // After onAdRewarded has run, the handler is already null, so the rewardFail that
                // follows does nothing.
                loadIronSrcRewardedAd();
                // Closed before the reward: the game is told, as on the Admob path.
                rewardFail();
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo adInfo) {

            }
        });
        this.ironSrcRewardedAd.loadAd();
    }

    private boolean isHaveVideoRewarded() {
        if (rewardedVideoAd != null) {
            return true;
        } else {
            if (isActiveIronSrc
                    && ironSrcRewardedAd != null
                    && ironSrcRewardedAd.isAdReady()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prefers the cached Admob video and falls back to a ready LevelPlay ad. It returns whether a
     * show was started.
     */
    private boolean callRewardSequence() {
        if (this.rewardedVideoAd != null && _activity != null && !_activity.isFinishing()) {
            this.rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedVideoAd = null;
                    loadRewardedAd();
                    // Runs on every dismissal. When a reward was already delivered, the handler is
                    // null and this does nothing.
                    rewardFail();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedVideoAd = null;
                    loadRewardedAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The field is cleared as soon as the ad appears, so the same ad cannot be
                    // started twice.
                    rewardedVideoAd = null;
                }
            });

            rewardedVideoAd.show(_activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewardCompleted();
                    loadRewardedAd();
                }
            });
            return true;
        } else {
            if (isActiveIronSrc
                    && ironSrcRewardedAd != null
                    && ironSrcRewardedAd.isAdReady()) {
                // The outcome of a LevelPlay show comes back through the listener set in
                // loadIronSrcRewardedAd.
                ironSrcRewardedAd.showAd(_activity);
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only when a handler is waiting: it delivers the reward once, clears the handler, and
     * plays a sound through the game's SoundManager.
     */
    private void rewardCompleted() {
        if (rewardedHanlder != null) {
            isForceShowVideo = false;
            rewardedHanlder.onRewarded();
            rewardedHanlder = null;

            ((GameApp) Gdx.app.getApplicationListener()).getSoundManager().playSound(SoundManager.GameAction.MakeSpecial);
        }
    }

    /**
     * Clears isForceShowVideo so that a load still pending will not show an ad the game has
     * already given up on.
     */
    private void rewardFail() {
        if (rewardedHanlder != null) {
            isForceShowVideo = false;
            rewardedHanlder.onClosed();
            rewardedHanlder = null;
            if (_activity != null) {
                Toast.makeText(_activity, "It is a pity, you close video ads!", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void showAdmobNativeAds(int areaId) {
    }

    private float nativeHeight;
    /**
     * Admob ad unit ids: BANNER_ID is used by initAdmobBanner and INTERSTITIAL_ID by
     * loadInterstitialAd.
     */
    private final String BANNER_ID = "YOUR_ADMOB_BANNER_ID";

    private final String INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private final String ADMOB_NATIVE_ID = "YOUR_ADMOB_NATIVE_ID";
    private final String TRIGGER_ADS_WALL_KEY = INTERSTITIAL_ID;

}
