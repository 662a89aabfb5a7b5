package game.screens;

import f5.i_2;

import h5.p_2;

import o5.m_2;

import p5.o_2;
import p5.r_2;

/**
 * Each pack loads on first request and stays cached in a static field until dispose().
 */
public class ScreenAssets {

    private static o_2 mainIconPak;
    private static o_2 dialogScreenPak;
    private static o_2 mainEffectPak;
    private static o_2 mainIconEffectPak;
    private static o_2 playScreenPak;

    public static o_2 getDialogScreen() {
        if (dialogScreenPak == null) {
            dialogScreenPak = loadPak("dialog_screen.pak");
        }
        return dialogScreenPak;
    }

    public static o_2 getMainEffect() {
        if (mainEffectPak == null) {
            mainEffectPak = loadPak("main_effect.pak");
        }
        return mainEffectPak;
    }

    public static o_2 getMainIcon() {
        if (mainIconPak == null) {
            mainIconPak = loadPak("main_icon.pak");
        }
        return mainIconPak;
    }

    /**
     * Shares the play-screen pack and its cache.
     */
    public static o_2 getDefaultScreen() {
        return getPlayScreen();
    }

    public static o_2 getMainIconEffect() {
        if (mainIconEffectPak == null) {
            mainIconEffectPak = loadPak("main_icon_effect.pak");
        }
        return mainIconEffectPak;
    }

    public static o_2 getPlayScreen() {
        if (playScreenPak == null) {
            playScreenPak = loadPak("play_screen.pak");
        }
        return playScreenPak;
    }

    /**
     * Loads through the app's shared manager. W and s run only when V is false, so a repeated name
     * is not queued twice.
     */
    public static o_2 loadPak(String name) {
        g5.d_2 assets = ((com.cyrira.jewelsancient.GameApp) i_2.a.o()).getScreen();
        if (!assets.V(name)) {
            assets.W(name, o_2.class);
            assets.s(name);
        }
        return assets.B(name, o_2.class);
    }

    public static r_2 getHomeBackground() {
        return loadTexture("backgrounds/home_bg.jpg");
    }

    /**
     * Sets both filter fields to Linear on first load. A new r_2 wraps the result on every call.
     */
    public static r_2 loadTexture(String name) {
        g5.d_2 assets = ((com.cyrira.jewelsancient.GameApp) i_2.a.o()).getScreen();
        if (!assets.V(name)) {
            p_2.b_2 parms = new p_2.b_2();
            parms.g = parms.f = m_2.b_2.Linear;
            assets.X(name, m_2.class, parms);
            assets.s(name);
        }
        return new r_2(assets.B(name, m_2.class));
    }

    public static r_2 getLevelBackground() {
        return loadTexture("backgrounds/level_bg.jpg");
    }

    public static r_2 getPrizeJewels() {
        return loadTexture("backgrounds/pr_jewels2.png");
    }

    /**
     * Only drops cached references, so the next getter call goes back through loadPak.
     */
    public static void dispose() {
        dialogScreenPak = null;
        mainEffectPak = null;
        mainIconEffectPak = null;
        playScreenPak = null;
        mainIconPak = null;
    }
}
