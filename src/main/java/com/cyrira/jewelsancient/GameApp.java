/*
 * Bridges the libGDX life cycle to the game and to the device. create() builds the shared services
 * in a fixed order: the asset manager, prefs, sounds, fonts and the localization singleton, then
 * the StateManager, which opens the LEVEL state. Each frame, render() clears the screen and then
 * acts and draws whichever screen setCurrentScreen last installed. Every ad, analytics, store and
 * device request is forwarded to the PlatformServices object passed to the constructor. Ad, share
 * and smart-wall callbacks are first wrapped so that they run on the render thread.
 */
package com.cyrira.jewelsancient;

import app.screen.BaseScreen;
import app.services.AdCallbacks;
import app.services.AppPrefs;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import game.screens.GameConstants;
import manager.FontProvider;
import manager.Localization;
import manager.SoundManager;
import manager.StateManager;

/**
 * The application: holds the assets, prefs, sounds, fonts and the current screen, and hands
 * every device job to the PlatformServices given by the launcher.
 */
public class GameApp implements ApplicationListener {
    /**
     * Set once by the launcher and never replaced; every request in the Ads, Analytics, Progress
     * and Device sections is forwarded to it.
     */
    private final PlatformServices platform;

    private AssetManager assets;
    private AppPrefs settings;
    private SoundManager soundManager;
    private FontProvider fonts;
    private StateManager stateManager;
    /**
     * Null until setCurrentScreen is first called; render, resize, pause and resume do nothing
     * with it while it is null.
     */
    private BaseScreen screen;

    public GameApp(PlatformServices platform) {
        this.platform = platform;
    }

    @Override
    public void create() {
        // Set first, before anything below can create readers or load assets, so that all of them
        // see the flag.
        GameConstants.usePlainXml = true;
        // Without catching BACK, the Android backend handles the key itself and leaves the
        // activity; with it, the key reaches the handler installed by setCurrentScreen.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        assets = new AssetManager();
        settings = new AppPrefs();
        // Increments the stored launch counter and saves it at once, so a launch still counts if
        // the app stops later on.
        settings.putInt("launch_count", settings.getInt("launch_count") + 1);
        settings.save();
        // The sound manager is given the same prefs object that the rest of the app reads and
        // writes.
        soundManager = new SoundManager(settings);
        fonts = new FontProvider();
        // Called only to create the singleton now, before any screen asks for text.
        Localization.getInstance();
        // StateManager gets this app so it can reach the getters above; it is built last because
        // the first state may use any of those services.
        stateManager = new StateManager(this);
        stateManager.navigate(StateManager.State.LEVEL);
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Before the first screen is set, a frame is only the black clear.
        if (screen == null) return;
        screen.act(Gdx.graphics.getDeltaTime());
        // act() may have switched screens; the new one is drawn.
        screen.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The third argument, true, recentres the camera on the new viewport size.
        if (screen != null) screen.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        if (screen != null) screen.onPause();
    }

    @Override
    public void resume() {
        if (screen != null) screen.onResume();
    }

    @Override
    public void dispose() {
        // Assumes create() has run. The screen is disposed first, before the sounds, fonts and
        // assets it may still use.
        if (screen != null) screen.dispose();
        soundManager.dispose();
        fonts.dispose();
        assets.dispose();
    }

    /** The libGDX AssetManager that ScreenAssets loads the atlases and textures into. */
    public AssetManager getAssetManager() {
        return assets;
    }

    public AppPrefs getSettings() {
        return settings;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public FontProvider getFontProvider() {
        return fonts;
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    public BaseScreen getCurrentScreen() {
        return screen;
    }

    /** Makes the screen current and gives it the input; the back key goes to its onKeyBack. */
    public void setCurrentScreen(final BaseScreen screen) {
        this.screen = screen;
        // The key adapter comes first in the multiplexer, so BACK and ESCAPE are consumed before
        // the screen sees them; every other key falls through to the screen.
        Gdx.input.setInputProcessor(new InputMultiplexer(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    // Goes to the screen passed to this call; a later setCurrentScreen installs a
                    // new multiplexer bound to its own screen.
                    screen.onKeyBack(keycode);
                    return true;
                }
                return false;
            }
        }, screen));
    }

    // Ads

    public void showBanner() {
        platform.showBanner();
    }

    public void hideBanner() {
        platform.hideBanner();
    }

    public void setBannerPosition(boolean top) {
        platform.setBannerPosition(top);
    }

    public void checkRewardedVideo(AdCallbacks.SimpleCallback onReady) {
        // The platform may answer from another thread, so the ready callback is wrapped to run on
        // the render thread.
        platform.checkRewardedVideo(onRenderThread(onReady));
    }

    public void checkRewardInterstitial(AdCallbacks.SimpleCallback onReady) {
        platform.checkRewardInterstitial(onRenderThread(onReady));
    }

    public void showRewardedVideo(AdCallbacks.RewardCallback callback) {
        platform.showRewardedVideo(onRenderThread(callback));
    }

    public void showRewardInterstitial(AdCallbacks.RewardCallback callback) {
        platform.showRewardInterstitial(onRenderThread(callback));
    }

    public void showNormalSmartWall() {
        // The Normal and Random walls pass a null callback, so nothing runs when they are shown.
        platform.showSmartWall(GameConstants.Mode.Normal, null);
    }

    public void showRandomSmartWall() {
        platform.showSmartWall(GameConstants.Mode.Random, null);
    }

    public void showDirectSmartWall(AdCallbacks.SimpleCallback callback) {
        // Only the Direct wall carries a callback, and that callback is moved to the render
        // thread.
        platform.showSmartWall(GameConstants.Mode.Direct, onRenderThread(callback));
    }

    // Analytics

    public void logEventWithParam(String event, String param, String value) {
        platform.logEventWithParam(event, param, value);
    }

    public void setUserProperty(String name, String value) {
        platform.setUserProperty(name, value);
    }

    public void setScreenName(String name) {
        platform.setScreenName(name);
    }

    public void reportLevelStats(int pack, int level, int score, int stars, int fails, int moves) {
        platform.reportLevelStats(pack, level, score, stars, fails, moves);
    }

    public void onGameState(int bestScore, int level, boolean newLevel, int stars, int pack) {
        platform.onGameState(bestScore, level, newLevel, stars, pack);
    }

    public void trackBoardEvent(int level, int pack, int score, int fails) {
        platform.trackBoardEvent(level, pack, score, fails);
    }

    public void trackLevelResult(int pack, int bestScore, int stars) {
        platform.trackLevelResult(pack, bestScore, stars);
    }

    public void onCoinsSpent() {
        platform.onCoinsSpent();
    }

    public void onItemGained(String item) {
        platform.onItemGained(item);
    }

    // Progress, store and social

    public void onScoreChanged(int totalStars, int pack) {
        platform.onScoreChanged(totalStars, pack);
    }

    public void updateLastLevel(int pack, int level) {
        platform.updateLastLevel(pack, level);
    }

    public void shareResult(int score, int pack, int level, int stars, AdCallbacks.SimpleCallback done) {
        // The done callback is wrapped like the ad callbacks; the platform may call it right away.
        platform.shareResult(score, pack, level, stars, onRenderThread(done));
    }

    public void openStorePage(String packageName) {
        platform.openStorePage(packageName);
    }

    public void openDeveloperPage() {
        platform.openDeveloperPage();
    }

    /** After a review request the game no longer asks for a rating ("dontshowagain"). */
    public void requestReview() {
        // The flag is saved before the platform is asked, so the rating prompt stays off even if
        // the request never completes.
        settings.putBoolean("dontshowagain", true);
        settings.save();
        platform.requestReview();
    }

    public void showAchievements() {
        platform.showAchievements();
    }

    // Device

    public void exitApp() {
        platform.exitApp();
    }

    public String getDeviceLanguage() {
        return platform.getDeviceLanguage();
    }

    public String getLanguageName(String language) {
        return platform.getLanguageName(language);
    }

    private static AdCallbacks.SimpleCallback onRenderThread(final AdCallbacks.SimpleCallback callback) {
        // A null callback stays null, so the platform still sees that no callback was given.
        if (callback == null) return null;
        return new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {
                // postRunnable queues the call for the render thread, where it runs before a later
                // render(), not on the thread that reported the event.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone();
                    }
                });
            }
        };
    }

    private static AdCallbacks.RewardCallback onRenderThread(final AdCallbacks.RewardCallback callback) {
        if (callback == null) return null;
        return new AdCallbacks.RewardCallback() {
            @Override
            public void onRewarded() {
                // Each event of a RewardCallback is posted on its own, so onRewarded and onClosed
                // each reach the render thread separately.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRewarded();
                    }
                });
            }

            @Override
            public void onClosed() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onClosed();
                    }
                });
            }
        };
    }
}
