/*
 * Clicks through the pack maps, the hard map, the dialogs, the settings and the back key of a game
 * started by GameHarness, and checks the stored AppPrefs and the calls to the platform and audio
 * mocks. start() puts the Mockito audio device in Gdx.audio, sets English, and runs each test's
 * own prefs setup before the game reads them. Helpers find actors by region name, by shown text or
 * by localized key, scroll them into view and tap them. Every tap waits one second, so the screen
 * switches and dialogs are settled before the next check. The tests near the end call AppPrefs,
 * Localization, StateManager and the sound switches directly.
 */
package com.cyrira.jewelsancient.maps;

import static com.cyrira.jewelsancient.GameHarness.field;
import static com.cyrira.jewelsancient.GameHarness.region;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import app.bonus.CoinCounter;
import app.bonus.LevelBadge;
import app.bonus.LevelTile;
import app.bonus.MenuButton;
import app.bonus.MusicButton;
import app.bonus.RegionImage;
import app.bonus.SoundButton;
import app.bonus.TextLabel;
import app.dialog.ChallengeDialog;
import app.dialog.HardMapDialog;
import app.dialog.LanguageDialog;
import app.dialog.MainMenuScene;
import app.dialog.RewardDialog;
import app.screen.LevelScreen;
import app.screen.LevelSelectStage;
import app.screen.OneMissionStage;
import app.services.AppPrefs;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.cyrira.jewelsancient.GameHarness;
import java.util.function.Consumer;
import manager.Localization;
import manager.StateManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The level maps, clicked through GameApp as the launcher builds it. */
class LevelMapTest {
    private GameHarness h;
    private AppPrefs prefs;
    /**
     * JUnit 5 creates a new instance for each test by default, so these mocks and their recorded
     * calls start fresh in every test.
     */
    private final Music music = mock(Music.class);
    private final Sound sound = mock(Sound.class);
    private final Audio audio = mock(Audio.class);

    @AfterEach
    void stop() {
        if (h != null) h.stop();
    }

    /** Starts in English with a mocked audio device. */
    private void start(Consumer<AppPrefs> setup) {
        // The stubs are set before the game starts, so any music or sound it loads comes from
        // these mocks.
        when(audio.newMusic(any())).thenReturn(music);
        when(audio.newSound(any())).thenReturn(sound);
        h = GameHarness.startWith(p -> {
            Gdx.audio = audio;
            // English is set before the test's own setup, which may still change it.
            p.putString("CurrentLanguage", "en");
            setup.accept(p);
        });
        prefs = h.game.getSettings();
    }

    private MenuButton button(String region) {
        return h.find(MenuButton.class, b -> region.equals(region(b)));
    }

    private TextLabel label(String text) {
        // contentEquals compares the label's text with the string, whatever CharSequence type
        // getText returns.
        return h.find(TextLabel.class, l -> text.contentEquals(l.getText()));
    }

    /** The button or row that carries the text of this key. */
    private Group labelled(String key) {
        // The key is resolved in the current language, so after a language switch the same key
        // finds the new text.
        return label(Localization.getInstance().text(key)).getParent();
    }

    private void tap(Actor a) {
        h.tap(a).seconds(1);
    }

    /** Scrolls the map, as a drag would, until the actor sits in the middle of its scroll pane. */
    private void scrollTo(Actor a) {
        ScrollPane pane = h.find(ScrollPane.class, a::isDescendantOf);
        pane.scrollTo(a.getX(), a.getY(), a.getWidth(), a.getHeight(), false, true);
        // updateVisualScroll moves the view at once instead of animating, and the frame after it
        // updates the layout before any tap.
        pane.updateVisualScroll();
        h.frames(1);
    }

    private void tapIcon(String region) {
        scrollTo(button(region));
        tap(button(region));
    }

    private Array<LevelTile> tiles() {
        return h.findAll(LevelTile.class, t -> true);
    }

    private static int stars(Group g) {
        int n = 0;
        // Counts only the children drawn with the active star region.
        for (Actor c : g.getChildren()) if ("star_active".equals(region(c))) n++;
        return n;
    }

    private static float stageY(Actor a) {
        // Takes the middle of the actor's height in stage coordinates, which the first test
        // compares with the visible range 100 to 1066.
        return a.localToStageCoordinates(new Vector2(0, a.getHeight() / 2)).y;
    }

    @Test
    void startsOnPackThreeMapWithStarsLocksScrollCoinsAndMusic() {
        start(p -> { p.unlockLevel(3, 16); p.setStars(3, 1, 3); p.setStars(3, 2, 1); p.addCoins(45); });
        assertInstanceOf(LevelSelectStage.class, h.screen());
        Array<LevelTile> tiles = tiles();
        // Tile i stands for level i+1, so index 15 is level 16, the last one unlocked.
        assertEquals(prefs.getLevelCount(3), tiles.size);
        assertTrue(tiles.get(15).unlocked);
        assertFalse(tiles.get(16).unlocked);
        assertEquals(3, stars(tiles.get(0)));
        assertEquals(1, stars(tiles.get(1)));
        float y = stageY(tiles.get(15));
        assertTrue(y > 100 && y < 1066, "last unlocked tile in view: " + y);
        assertTrue(stageY(tiles.get(0)) > 1066, "level 1 above the view");
        // 45 coins added to the 200 these tests start with shows as 245.
        assertEquals("245", h.find(TextLabel.class, l -> l.getParent() instanceof CoinCounter).getText().toString());
        verify(audio).newMusic(argThat(f -> f.path().equals("music/Menu.wav")));
        verify(music).setLooping(true);
        verify(music).play();
        assertTrue(h.findAll(MenuButton.class, b -> "icon_map".equals(region(b))).isEmpty());
    }

    @Test
    void unlockedTileStoresLevelAndOpensBoardLockedTileDoesNot() {
        start(p -> { p.unlockLevel(3, 3); p.setCurrentPack(1); });
        // Index 3 is level 4, which is locked, so the tap stays on the map and leaves the stored
        // pack at 1.
        tap(tiles().get(3));
        assertInstanceOf(LevelSelectStage.class, h.screen());
        assertEquals(1, prefs.getCurrentPack());
        tap(tiles().get(2));
        // Tapping the unlocked level 3 stores both the pack and the level before the board opens.
        assertEquals(3, prefs.getCurrentPack());
        assertEquals(3, prefs.getCurrentLevel(3));
        assertInstanceOf(OneMissionStage.class, h.screen());
    }

    @Test
    void levelPastThePackShowsMessageThatClosesItself() throws Exception {
        start(p -> { });
        ((IntIntMap) field(prefs, "levelCounts")).put(3, 0);
        tap(tiles().get(0));
        assertInstanceOf(LevelSelectStage.class, h.screen());
        assertTrue(labelled("problem_game_level").isDescendantOf(h.find(RewardDialog.class, d -> true)));
        // Four seconds later the message dialog has closed with no tap.
        h.seconds(4);
        assertTrue(h.findAll(RewardDialog.class, d -> true).isEmpty());
    }

    @Test
    void settingsOkSwitchesLanguageAndCancelKeepsIt() {
        start(p -> { });
        tap(button("btn_setting"));
        // Selecting "es" is saved only by OK; Cancel closes the dialog and keeps "en".
        tap(label("es").getParent());
        tap(labelled("cancel"));
        assertTrue(h.findAll(LanguageDialog.class, d -> true).isEmpty());
        assertEquals("en", prefs.getString("CurrentLanguage"));
        tap(button("btn_setting"));
        tap(label("es").getParent());
        tap(labelled("ok"));
        assertEquals("es", prefs.getString("CurrentLanguage"));
        tap(button("btn_setting"));
        label("Ajustes");
        label("Aceptar");
    }

    @Test
    void soundAndMusicTogglesHoldAfterRestart() throws Exception {
        start(p -> { });
        tap(button("btn_setting"));
        LanguageDialog dialog = h.find(LanguageDialog.class, d -> true);
        tap(h.find(SoundButton.class, b -> b.isDescendantOf(dialog)));
        tap(h.find(MusicButton.class, b -> b.isDescendantOf(dialog)));
        verify(music).stop();
        ((ObjectMap<?, ?>) field(Gdx.app, "preferences")).clear();
        h.game.create();
        h.frames(2);
        // The call count is still 1 from the first start, so with music off the restart loaded no
        // music.
        verify(audio, times(1)).newMusic(any());
        tap(button("btn_setting"));
        LanguageDialog again = h.find(LanguageDialog.class, d -> true);
        assertEquals("btn_sound_off", region(h.find(SoundButton.class, b -> b.isDescendantOf(again))));
        assertEquals("btn_music_off", region(h.find(MusicButton.class, b -> b.isDescendantOf(again))));
    }

    @Test
    void challengeButtonAfterTwentyLevelsSwitchesMode() {
        start(p -> { for (int l = 1; l <= 20; l++) p.setStars(3, l, 1); });
        MenuButton challenge = button("btn_button_bg_green");
        label("Normal");
        tap(challenge);
        h.find(ChallengeDialog.class, d -> true);
        tap(labelled("yes"));
        assertTrue(prefs.isChallengeMode());
        label("Challenge");
        assertTrue(h.findAll(ChallengeDialog.class, d -> true).isEmpty());
    }

    @Test
    void hardMapIconAsksUntilUnlockedAndYesUnlocksIt() {
        // The hard map icon is shown once every level of pack 3 has a star. Until unlocked,
        // tapping it opens a dialog instead of the map.
        start(p -> { for (int l = 1; l <= p.getLevelCount(3); l++) p.setStars(3, l, 1); });
        tapIcon("icon_map");
        assertInstanceOf(LevelSelectStage.class, h.screen());
        assertTrue(labelled("hard_map_description").isDescendantOf(h.find(HardMapDialog.class, d -> true)));
        tap(labelled("yes"));
        assertTrue(prefs.isHardUnlocked());
        assertInstanceOf(LevelScreen.class, h.screen());
    }

    @Test
    void hardMapOpensLevelsTogglesSoundAndGoesHome() {
        start(p -> { p.unlockHard(); p.unlockLevel(1, 2); });
        tapIcon("icon_map");
        assertInstanceOf(LevelScreen.class, h.screen());
        tap(button("setting_icon"));
        tap(h.find(SoundButton.class, b -> true));
        tap(h.find(MusicButton.class, b -> true));
        assertFalse(h.game.getSoundManager().isSoundOn());
        assertFalse(h.game.getSoundManager().isMusicOn());
        tap(button("btn_home"));
        assertInstanceOf(LevelSelectStage.class, h.screen());
        tapIcon("icon_map");
        Array<LevelBadge> badges = h.findAll(LevelBadge.class, b -> true);
        // Badge index 2 is level 3, which is locked (levels up to 2 are unlocked), so the tap
        // stays on the level screen.
        tap(badges.get(2));
        assertInstanceOf(LevelScreen.class, h.screen());
        tap(badges.get(1));
        assertEquals(1, prefs.getCurrentPack());
        assertEquals(2, prefs.getCurrentLevel(1));
        assertInstanceOf(OneMissionStage.class, h.screen());
    }

    @Test
    void coinVideoOnLevelMapPaysOnlyWhenWatched() {
        // addSpentCoins does not change the balance, which is still 200 when the video helper
        // starts.
        start(p -> p.addSpentCoins(500));
        MenuButton video = button("btn_reward_coin");
        videoPaysOnlyWhenWatched(video);
        // Once the video has paid, its button is taken off the level map.
        assertFalse(video.hasParent());
    }

    @Test
    void coinVideoOnHardMapPaysOnlyWhenWatched() {
        start(p -> p.unlockHard());
        tapIcon("icon_map");
        videoPaysOnlyWhenWatched(button("btn_reward_coin"));
    }

    /** A video closed early pays nothing; a watched one pays 100, and the counter shows it. */
    private void videoPaysOnlyWhenWatched(MenuButton video) {
        h.watchVideos = false;
        tap(video);
        h.seconds(2);
        // With watchVideos false the video counts as closed early, so the balance stays at 200.
        assertEquals(200, prefs.getCoins());
        h.watchVideos = true;
        tap(video);
        h.seconds(2);
        assertEquals(300, prefs.getCoins());
        label("300");
    }

    @Test
    void achievementsRateAndPromosReachTheDevice() {
        start(p -> p.putInt("launch_count", 3));
        tap(button("btn_archievement"));
        verify(h.platform).showAchievements();
        // Of the two rate buttons, one sits at y 0 and the other does not; both ask for a review.
        tap(h.find(MenuButton.class, b -> "btn_rate".equals(region(b)) && b.getY() == 0));
        verify(h.platform).requestReview();
        tap(h.find(MenuButton.class, b -> "btn_rate".equals(region(b)) && b.getY() != 0));
        verify(h.platform, times(2)).requestReview();
        h.game.getStateManager().navigate(StateManager.State.LEVEL);
        h.frames(2);
        assertTrue(h.findAll(MenuButton.class, b -> "btn_rate".equals(region(b))).isEmpty());
        // The promo buttons are picked by their width of 550 and scrolled into view one at a time
        // before each tap.
        for (MenuButton promo : h.findAll(MenuButton.class, b -> b.getWidth() == 550)) {
            scrollTo(promo);
            tap(promo);
        }
        verify(h.platform).openStorePage("com.cyrira.jewelsancient2");
        verify(h.platform).openStorePage("com.cyrira.fruitblock");
    }

    @Test
    void backKeyAsksToExitNoClosesYesExits() {
        start(p -> { });
        h.back().seconds(1);
        // "no" closes the exit menu and exitApp is not called. The menu opened by the second back
        // press offers rate, more games and yes.
        tap(labelled("no"));
        assertTrue(h.findAll(MainMenuScene.class, d -> true).isEmpty());
        verify(h.platform, never()).exitApp();
        h.back().seconds(1);
        tap(labelled("rate_now"));
        verify(h.platform).requestReview();
        tap(button("btn_more_game"));
        verify(h.platform).openDeveloperPage();
        tap(labelled("yes"));
        verify(h.platform).exitApp();
    }

    // Rules: AppPrefs
    @Test
    void prefsUnlockPerPackKeepStarsAndCurrentLevel() {
        start(p -> { });
        assertTrue(prefs.isLevelUnlocked(3, 1));
        assertFalse(prefs.isLevelUnlocked(3, 2));
        prefs.unlockLevel(3, 5);
        // Unlocking a lower level does not lower the maximum, which stays at 5.
        prefs.unlockLevel(3, 2);
        assertEquals(5, prefs.getMaxUnlocked(3));
        assertFalse(prefs.isLevelUnlocked(3, 6));
        assertFalse(prefs.isLevelUnlocked(1, 2));
        prefs.setStars(3, 1, 3);
        prefs.setStars(3, 4, 1);
        assertEquals(2, prefs.getCompleted(3));
        // Two levels have stars, 3 + 1 = 4 stars on the map in all.
        assertEquals(4, prefs.getMapStars(3));
        assertEquals(3, prefs.getCurrentPack());
        prefs.setCurrentLevel(1, 4);
        // Levels are stored per pack, so setting pack 1 to level 4 leaves pack 3 at 1, and the
        // current pack stays 3.
        assertEquals(1, prefs.getCurrentLevel(3));
        assertEquals(4, prefs.getCurrentLevel(1));
        prefs.addCoins(-50);
        // Starting from 200, adding -50 leaves 150.
        assertEquals(150, prefs.getCoins());
    }

    // Rules: the challenge button needs 20 completed levels
    @Test
    void nineteenCompletedLevelsShowTheTitleNotTheChallengeButton() {
        start(p -> { for (int l = 1; l <= 19; l++) p.setStars(3, l, 1); });
        // With 19 levels done the title image is shown in place of the challenge button.
        h.find(RegionImage.class, i -> "txt_title".equals(region(i)));
        assertTrue(h.findAll(MenuButton.class, b -> "btn_button_bg_green".equals(region(b))).isEmpty());
    }

    // Rules: Localization
    @Test
    void firstStartTakesDeviceLanguageAndUnknownOnesFallBackToEnglish() {
        // With no prefs setup, the language comes from the device the harness reports, here
        // Spanish.
        h = GameHarness.start();
        prefs = h.game.getSettings();
        Localization l = Localization.getInstance();
        assertEquals("es", prefs.getString("CurrentLanguage"));
        assertEquals("Aceptar", l.text("ok"));
        assertFalse(l.isSupported("fr"));
        l.setLanguage("fr");
        // An unsupported language falls back to English, and "en" is stored in place of the code
        // that was asked for.
        assertEquals("en", prefs.getString("CurrentLanguage"));
        assertEquals("OK", l.text("ok"));
        assertEquals("no_such_key", l.text("no_such_key"));
        // A missing key returns the key itself as its text, and 1 as its float value.
        assertEquals(1f, l.getFloat("no_such_key"));
    }

    // Rules: StateManager and the back key
    @Test
    void navigateSwitchesScreenAndInputAndDisposesTheOldScreenNextFrame() {
        start(p -> { });
        Stage old = h.screen();
        h.game.getStateManager().navigate(StateManager.State.LEVEL_HARD);
        assertInstanceOf(LevelScreen.class, h.screen());
        // The old stage stops taking input at once, and its actors are removed only on the next
        // frame.
        assertEquals(Touchable.disabled, old.getRoot().getTouchable());
        h.frames(1);
        assertEquals(0, old.getActors().size);
        // The back key goes from the hard map to the level select map. Then it opens the exit
        // menu, and a third press closes it.
        h.back().seconds(1);
        assertInstanceOf(LevelSelectStage.class, h.screen());
        h.back().seconds(1);
        h.find(MainMenuScene.class, d -> true);
        h.back().seconds(1);
        assertTrue(h.findAll(MainMenuScene.class, d -> true).isEmpty());
    }

    // Rules: the sound and music switches
    @Test
    void switchesOffKeepMusicAndClicksSilentUntilTurnedOn() {
        start(p -> { p.putBoolean("SoundOn", false); p.putBoolean("MusicOn", false); });
        // With music off at start, no music is ever created, and the button tap plays no click.
        verify(audio, never()).newMusic(any());
        tap(button("btn_archievement"));
        verify(sound, never()).play();
        h.game.getSoundManager().toggleSound();
        tap(button("btn_archievement"));
        // The click sound is loaded only after sound is turned back on, and then it plays.
        verify(audio).newSound(argThat(f -> f.path().equals("sounds/Select.wav")));
        verify(sound).play();
    }
}
