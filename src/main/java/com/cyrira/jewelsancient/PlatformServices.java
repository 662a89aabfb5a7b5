/*
 * Declares every service the game asks the device for, grouped as ads, analytics, progress and
 * social, and device. GameApp forwards its calls here unchanged; only the callbacks are wrapped
 * first.
 */
package com.cyrira.jewelsancient;

import app.services.AdCallbacks;
import game.screens.GameConstants;

/**
 * What the game needs from the device: ads, analytics, store, sharing, achievements, exit and
 * language. The launcher gives one to GameApp. Callbacks may come on any thread; GameApp moves
 * them to the render thread.
 */
public interface PlatformServices {
    // Ads

    void showBanner();

    void hideBanner();

    /**
     * true puts the banner at the top of the screen, false at the bottom.
     */
    void setBannerPosition(boolean top);

    /** Calls back only if a rewarded video is ready. */
    void checkRewardedVideo(AdCallbacks.SimpleCallback onReady);

    /** Calls back only if a rewarded interstitial is ready. */
    void checkRewardInterstitial(AdCallbacks.SimpleCallback onReady);

    /**
     * The callback may report a reward, a closing, or both.
     */
    void showRewardedVideo(AdCallbacks.RewardCallback callback);

    void showRewardInterstitial(AdCallbacks.RewardCallback callback);

    /** An interstitial in the given mode; the callback (may be null) runs when it is shown. */
    void showSmartWall(GameConstants.Mode mode, AdCallbacks.SimpleCallback callback);

    // Analytics

    void logEventWithParam(String event, String param, String value);

    void setUserProperty(String name, String value);

    void setScreenName(String name);

    /**
     * Per-level figures, reported by pack and level number.
     */
    void reportLevelStats(int pack, int level, int score, int stars, int fails, int moves);

    void onGameState(int bestScore, int level, boolean newLevel, int stars, int pack);

    void trackBoardEvent(int level, int pack, int score, int fails);

    void trackLevelResult(int pack, int bestScore, int stars);

    /** Coins were spent. */
    void onCoinsSpent();

    /** A booster (or coins) was gained, named by its key. */
    void onItemGained(String item);

    // Progress, store and social

    void onScoreChanged(int totalStars, int pack);

    /**
     * The last level reached in a pack, by pack and level number.
     */
    void updateLastLevel(int pack, int level);

    /**
     * done may be null and may run before the share itself finishes.
     */
    void shareResult(int score, int pack, int level, int stars, AdCallbacks.SimpleCallback done);

    /**
     * Opens the store page of the given package.
     */
    void openStorePage(String packageName);

    void openDeveloperPage();

    /**
     * GameApp turns off its rating prompt before calling this.
     */
    void requestReview();

    void showAchievements();

    // Device

    void exitApp();

    /**
     * A language code for the device.
     */
    String getDeviceLanguage();

    /**
     * The display name of a language code, as the settings should show it.
     */
    String getLanguageName(String language);
}
