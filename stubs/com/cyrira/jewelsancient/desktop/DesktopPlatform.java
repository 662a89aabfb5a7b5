// Stand-in for the device services on the desktop: ads are always ready and reward at once, the rest prints one line.
package com.cyrira.jewelsancient.desktop;

import app.services.AdCallbacks;
import com.badlogic.gdx.Gdx;
import com.cyrira.jewelsancient.PlatformServices;
import game.screens.GameConstants;

import java.util.Locale;

public class DesktopPlatform implements PlatformServices {

    private static void print(String line) {
        System.out.println("[platform] " + line);
    }

    @Override
    public void showBanner() {
        print("banner shown");
    }

    @Override
    public void hideBanner() {
        print("banner hidden");
    }

    @Override
    public void setBannerPosition(boolean top) {
        print("banner at " + (top ? "top" : "bottom"));
    }

    @Override
    public void checkRewardedVideo(AdCallbacks.SimpleCallback onReady) {
        onReady.onDone();
    }

    @Override
    public void checkRewardInterstitial(AdCallbacks.SimpleCallback onReady) {
        onReady.onDone();
    }

    @Override
    public void showRewardedVideo(AdCallbacks.RewardCallback callback) {
        print("rewarded video");
        callback.onRewarded();
    }

    @Override
    public void showRewardInterstitial(AdCallbacks.RewardCallback callback) {
        print("rewarded interstitial");
        callback.onRewarded();
    }

    @Override
    public void showSmartWall(GameConstants.Mode mode, AdCallbacks.SimpleCallback callback) {
        print("interstitial " + mode);
        if (callback != null) callback.onDone();
    }

    @Override
    public void logEventWithParam(String event, String param, String value) {
        print("event " + event + " " + param + "=" + value);
    }

    @Override
    public void setUserProperty(String name, String value) {
        print("user property " + name + "=" + value);
    }

    @Override
    public void setScreenName(String name) {
        print("screen " + name);
    }

    @Override
    public void reportLevelStats(int pack, int level, int score, int stars, int fails, int moves) {
        print("level stats pack " + pack + " level " + level + " score " + score + " stars " + stars
                + " fails " + fails + " moves " + moves);
    }

    @Override
    public void onGameState(int bestScore, int level, boolean newLevel, int stars, int pack) {
        print("game state pack " + pack + " level " + level + " best " + bestScore + " stars " + stars
                + (newLevel ? " new" : ""));
    }

    @Override
    public void trackBoardEvent(int level, int pack, int score, int fails) {
        print("board pack " + pack + " level " + level + " score " + score + " fails " + fails);
    }

    @Override
    public void trackLevelResult(int pack, int bestScore, int stars) {
        print("map result pack " + pack + " best " + bestScore + " stars " + stars);
    }

    @Override
    public void onCoinsSpent() {
        print("coins spent");
    }

    @Override
    public void onItemGained(String item) {
        print("item gained " + item);
    }

    @Override
    public void onScoreChanged(int totalStars, int pack) {
        print("stars of pack " + pack + ": " + totalStars);
    }

    @Override
    public void updateLastLevel(int pack, int level) {
        print("last level of pack " + pack + ": " + level);
    }

    @Override
    public void shareResult(int score, int pack, int level, int stars, AdCallbacks.SimpleCallback done) {
        print("share pack " + pack + " level " + level + " score " + score + " stars " + stars);
        if (done != null) done.onDone();
    }

    @Override
    public void openStorePage(String packageName) {
        print("store page " + packageName);
    }

    @Override
    public void openDeveloperPage() {
        print("developer page");
    }

    @Override
    public void requestReview() {
        print("review");
    }

    @Override
    public void showAchievements() {
        print("achievements");
    }

    @Override
    public void exitApp() {
        Gdx.app.exit();
    }

    @Override
    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getLanguageName(String language) {
        Locale locale = new Locale(language);
        String name = locale.getDisplayLanguage(locale);
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
