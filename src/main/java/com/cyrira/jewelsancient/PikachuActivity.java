/*
 * Android entry point for the game and its PlatformServices implementation. onCreate creates the
 * game view around a GameApp that receives this activity as its platform, then lays a full-screen
 * banner container over the view. It then builds the ads manager, the last-level store and the
 * play-services helper, which share one AppPrefs object, and starts the notification service. Ad
 * requests are passed to AdsManager unchanged. Analytics calls only write info log lines. Score,
 * level, achievement, store and share requests go to the helpers or to Android intents.
 */
package com.cyrira.jewelsancient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cyrira.util.AdsManager;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;
import com.cyrira.util.NotifyService;

import app.services.AdCallbacks;
import app.services.AppPrefs;

import game.screens.GameConstants;

import java.util.Locale;

/**
 * The launcher: the game view with the banner container over it, and the device services GameApp
 * asks for (ads, Play Games, store, share). GameApp moves the ad callbacks to the render thread.
 */
public class PikachuActivity extends AndroidApplication implements PlatformServices {
    private static final String TAG = "PikachuActivity";
    /**
     * A package name is appended to this prefix to build store links, both for the share text and
     * for openStorePage.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String DEVELOPER_URL = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";

    AdsManager adsManager;
    MyGamePlayServices gamePlayServices;
    MyFirebaseDatabase firebaseDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is the PlatformServices that GameApp forwards its device requests to.
        View gameView = initializeForView(new GameApp(this), new AndroidApplicationConfiguration());
        RelativeLayout bannerContainer = new RelativeLayout(this);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(gameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added after the game view, so the banner container is drawn on top; both fill the whole
        // layout.
        layout.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // A separate AppPrefs instance from the one GameApp creates; the last-level store, the ads
        // manager and the play-services helper all receive this one.
        AppPrefs prefs = new AppPrefs();
        firebaseDatabase = new MyFirebaseDatabase(prefs);
        adsManager = new AdsManager(prefs);
        // The ads manager places its banner inside the container laid over the game.
        adsManager.init(this, bannerContainer, true);
        gamePlayServices = new MyGamePlayServices(this, firebaseDatabase, prefs);
        // The notification service is started on every onCreate.
        startService(new Intent(this, NotifyService.class));
    }

    // Ads

    @Override
    public void showBanner() {
        adsManager.showBanner();
    }

    @Override
    public void hideBanner() {
        adsManager.hideBanner();
    }

    @Override
    public void setBannerPosition(boolean top) {
        adsManager.changeBannerPosition(top);
    }

    @Override
    public void checkRewardedVideo(AdCallbacks.SimpleCallback onReady) {
        // The callback arrives already wrapped by GameApp and is passed on unchanged; the same
        // holds for the other ad calls.
        adsManager.isHaveRewardedVideo(onReady);
    }

    @Override
    public void checkRewardInterstitial(AdCallbacks.SimpleCallback onReady) {
        adsManager.isHaveRewardInterstitial(onReady);
    }

    @Override
    public void showRewardedVideo(AdCallbacks.RewardCallback callback) {
        adsManager.showRewardedVideo(callback);
    }

    @Override
    public void showRewardInterstitial(AdCallbacks.RewardCallback callback) {
        adsManager.showRewardInterstitial(callback);
    }

    @Override
    public void showSmartWall(GameConstants.Mode mode, AdCallbacks.SimpleCallback callback) {
        adsManager.showSmartWall(mode, callback);
    }

    // Analytics: no analytics SDK, one log line each

    @Override
    public void logEventWithParam(String event, String param, String value) {
        // Every analytics call below only writes an info line under TAG; nothing is sent anywhere.
        Log.i(TAG, "event " + event + " " + param + "=" + value);
    }

    @Override
    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    @Override
    public void setScreenName(String name) {
        Log.i(TAG, "screen " + name);
    }

    @Override
    public void reportLevelStats(int pack, int level, int score, int stars, int fails, int moves) {
        Log.i(TAG, "level stats pack " + pack + " level " + level + " score " + score + " stars " + stars
                + " fails " + fails + " moves " + moves);
    }

    @Override
    public void onGameState(int bestScore, int level, boolean newLevel, int stars, int pack) {
        Log.i(TAG, "game state pack " + pack + " level " + level + " best " + bestScore + " stars " + stars
                + (newLevel ? " new" : ""));
    }

    @Override
    public void trackBoardEvent(int level, int pack, int score, int fails) {
        Log.i(TAG, "board pack " + pack + " level " + level + " score " + score + " fails " + fails);
    }

    @Override
    public void trackLevelResult(int pack, int bestScore, int stars) {
        Log.i(TAG, "map result pack " + pack + " best " + bestScore + " stars " + stars);
    }

    @Override
    public void onCoinsSpent() {
        Log.i(TAG, "coins spent");
    }

    @Override
    public void onItemGained(String item) {
        Log.i(TAG, "item gained " + item);
    }

    // Progress, store and social

    @Override
    public void onScoreChanged(int totalStars, int pack) {
        // The pack argument is ignored; only the total star count is submitted to the leaderboard.
        gamePlayServices.submitScoreLeaderboard(this, totalStars);
    }

    @Override
    public void updateLastLevel(int pack, int level) {
        // The level is only recorded in memory under the key "<pack>_LastLevel";
        // getLastLevelOfUser reads it back.
        firebaseDatabase.updateLastLevel(pack, level);
    }

    @Override
    public void shareResult(int score, int pack, int level, int stars, AdCallbacks.SimpleCallback done) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "I got " + stars + " stars and " + score + " points on level " + level + " of "
                        + getString(R.string.app_name) + "! " + STORE_URL + getPackageName());
        startActivity(Intent.createChooser(share, null));
        // done runs as soon as the chooser is started, not after the user has shared; GameApp then
        // moves it to the render thread.
        if (done != null) done.onDone();
    }

    @Override
    public void openStorePage(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
    }

    @Override
    public void openDeveloperPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_URL)));
    }

    @Override
    public void requestReview() {
        // A review request opens this app's own store page.
        openStorePage(getPackageName());
    }

    @Override
    public void showAchievements() {
        gamePlayServices.onShowAchievementsRequested(this);
    }

    // Device

    @Override
    public void exitApp() {
        // finish() closes the activity.
        finish();
    }

    @Override
    public String getDeviceLanguage() {
        // The default locale's language code, such as "en".
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getLanguageName(String language) {
        Locale locale = new Locale(language);
        // The language's name is given in that same language, then its first letter is upper-cased
        // with that locale's rules: "fr" gives "français", then "Français".
        String name = locale.getDisplayLanguage(locale);
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
