/*
 * Fetches texture atlases and textures from the running GameApp's AssetManager, loading each one
 * synchronously the first time it is asked for. The five atlas getters cache their result in a
 * static field and call loadPak only while that field is null. The texture getters go through
 * loadTexture on every call. dispose only clears the cached fields and unloads nothing, so a later
 * getter calls loadPak again, which returns the same manager-held atlas unless the manager has
 * dropped it.
 */
package game.screens;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ScreenAssets {

    private static TextureAtlas mainIconPak;
    private static TextureAtlas dialogScreenPak;
    private static TextureAtlas mainEffectPak;
    private static TextureAtlas mainIconEffectPak;
    private static TextureAtlas playScreenPak;

    public static TextureAtlas getDialogScreen() {
        if (dialogScreenPak == null) {
            dialogScreenPak = loadPak("dialog_screen.pak");
        }
        return dialogScreenPak;
    }

    public static TextureAtlas getMainEffect() {
        if (mainEffectPak == null) {
            mainEffectPak = loadPak("main_effect.pak");
        }
        return mainEffectPak;
    }

    public static TextureAtlas getMainIcon() {
        if (mainIconPak == null) {
            mainIconPak = loadPak("main_icon.pak");
        }
        return mainIconPak;
    }

    /**
     * Shares playScreenPak with getPlayScreen, so both return the same atlas object.
     */
    public static TextureAtlas getDefaultScreen() {
        return getPlayScreen();
    }

    public static TextureAtlas getMainIconEffect() {
        if (mainIconEffectPak == null) {
            mainIconEffectPak = loadPak("main_icon_effect.pak");
        }
        return mainIconEffectPak;
    }

    public static TextureAtlas getPlayScreen() {
        if (playScreenPak == null) {
            playScreenPak = loadPak("play_screen.pak");
        }
        return playScreenPak;
    }

    /**
     * Loads through the app's shared manager. load and finishLoadingAsset run only when isLoaded is false, so a repeated name
     * is not queued twice.
     */
    public static TextureAtlas loadPak(String name) {
        // Gdx.app's listener must be a GameApp, or this cast throws ClassCastException.
        AssetManager assets = ((com.cyrira.jewelsancient.GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        if (!assets.isLoaded(name)) {
            assets.load(name, TextureAtlas.class);
            // finishLoadingAsset blocks until this one asset is done, which lets the get below
            // succeed within the same call.
            assets.finishLoadingAsset(name);
        }
        return assets.get(name, TextureAtlas.class);
    }

    public static TextureRegion getHomeBackground() {
        return loadTexture("backgrounds/home_bg.jpg");
    }

    /**
     * Sets both filter fields to Linear on first load. A new TextureRegion wraps the result on every call.
     */
    public static TextureRegion loadTexture(String name) {
        AssetManager assets = ((com.cyrira.jewelsancient.GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        if (!assets.isLoaded(name)) {
            TextureLoader.TextureParameter parms = new TextureLoader.TextureParameter();
            // These parameters reach the manager only when the name is not yet loaded, so a
            // texture loaded earlier with other settings keeps those settings.
            parms.magFilter = parms.minFilter = Texture.TextureFilter.Linear;
            assets.load(name, Texture.class, parms);
            assets.finishLoadingAsset(name);
        }
        return new TextureRegion(assets.get(name, Texture.class));
    }

    public static TextureRegion getLevelBackground() {
        return loadTexture("backgrounds/level_bg.jpg");
    }

    public static TextureRegion getPrizeJewels() {
        return loadTexture("backgrounds/pr_jewels2.png");
    }

    public static void dispose() {
        dialogScreenPak = null;
        mainEffectPak = null;
        mainIconEffectPak = null;
        playScreenPak = null;
        mainIconPak = null;
    }
}
