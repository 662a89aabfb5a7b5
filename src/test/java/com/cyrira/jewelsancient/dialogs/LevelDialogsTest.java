/*
 * Plays the dialogs a level can open, end to end, on a headless game. Each test starts a harness
 * with preset preferences, opens the board for a chosen pack and level, finds buttons by the atlas
 * regions and texts they show, taps them, and advances simulated time after each tap. Ads are
 * stubbed so every video pays at once. Engine events such as running out of moves, game over or a
 * win are fed straight into the board's listener instead of being played. Assertions read back
 * preferences, the board's private fields, the platform mock's calls and which dialogs are still
 * on the stage.
 */
package com.cyrira.jewelsancient.dialogs;

import static com.cyrira.jewelsancient.GameHarness.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import app.bonus.CounterButton;
import app.bonus.CrossPromoButton;
import app.bonus.MenuButton;
import app.bonus.MusicButton;
import app.bonus.RegionImage;
import app.bonus.SoundButton;
import app.bonus.TextLabel;
import app.dialog.BoosterScene;
import app.dialog.LeaveChallengeDialog;
import app.dialog.FreeBoosterDialog;
import app.dialog.FreeCoinsDialog;
import app.dialog.FreeMoveRewardPanel;
import app.dialog.GameOverDialog;
import app.dialog.HardMapDialog;
import app.dialog.LevelWinDialog;
import app.dialog.MissionDialog;
import app.dialog.OutOfMovesDialog;
import app.dialog.PassLevelDialog;
import app.dialog.PauseMenu;
import app.dialog.RateDialog;
import app.dialog.RewardDialog;
import app.dialog.ShopScreen;
import app.screen.BoardScreen;
import app.screen.LevelScreen;
import app.screen.LevelSelectStage;
import app.services.AdCallbacks;
import app.services.AppPrefs;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyrira.jewelsancient.GameHarness;
import game.screens.GameConstants;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Consumer;
import logic.LevelData;
import logic.Session;
import manager.Localization;
import manager.StateManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The dialogs a level opens, reached on the board as a player reaches them; each button pressed once. */
class LevelDialogsTest {
    /**
     * Set by begin in every test; every helper below goes through it, so none may run before
     * begin.
     */
    private GameHarness h;
    /**
     * The screen begin opens; tests that leave and reopen the level must assign it again, or
     * state() and events() read the old board.
     */
    private BoardScreen board;

    @AfterEach
    void stop() {
        // Shuts the harness down after each test so one test's game does not carry into the next.
        h.stop();
    }

    /**
     * Starts the game with the level stored as the map stores it (0: the map's last level), ads that
     * pay, and opens the level.
     */
    private void begin(int pack, int level, Consumer<AppPrefs> setup) {
        // Preferences are written before the game starts. A level of 0 or less is replaced by
        // getLevelCount(pack), so begin(3, 0, ...) opens pack 3's last level. The level is also
        // made current and unlocked, and the caller's setup runs last, so it can override these
        // values.
        h = GameHarness.startWith(p -> {
            int l = level > 0 ? level : p.getLevelCount(pack);
            p.setCurrentPack(pack);
            p.setCurrentLevel(pack, l);
            p.unlockLevel(pack, l);
            setup.accept(p);
        });
        // The smart wall calls its completion callback at once, but only when one is passed; the
        // replay and retry paths pass null, which tests later check with isNull().
        doAnswer(inv -> {
            AdCallbacks.SimpleCallback cb = inv.getArgument(1);
            if (cb != null) cb.onDone();
            return null;
        }).when(h.platform).showSmartWall(any(), any());
        // The reward-interstitial check always reports done at once, so a flow that waits on it
        // goes on without delay.
        doAnswer(inv -> {
            ((AdCallbacks.SimpleCallback) inv.getArgument(0)).onDone();
            return null;
        }).when(h.platform).checkRewardInterstitial(any());
        // Every rewarded video reports a reward immediately. This is why each test can assert a
        // video's payout one second after the tap.
        doAnswer(inv -> {
            ((AdCallbacks.RewardCallback) inv.getArgument(0)).onRewarded();
            return null;
        }).when(h.platform).showRewardInterstitial(any());
        // Opening this state must yield a BoardScreen; any other screen makes the cast fail and
        // the test stops here.
        h.game.getStateManager().navigate(StateManager.State.ONE_MISSION);
        board = (BoardScreen) h.screen();
    }

    /** As begin, and the briefing has closed by itself. */
    private void start(int pack, int level, Consumer<AppPrefs> setup) {
        begin(pack, level, setup);
        // Four seconds is more than the three the briefing stays open, so play is already waiting
        // for input when a test goes on.
        h.seconds(4);
    }

    private AppPrefs prefs() {
        return h.game.getSettings();
    }

    private String state() throws Exception {
        // The board's private state is compared through toString, so tests match names such as
        // "Wait", "Pause" or "GameOver".
        return field(board, "state").toString();
    }

    private int moves() throws Exception {
        return (int) field(board, "movesLeft");
    }

    /** The listener the board engine reports to. */
    private AdCallbacks.BoardEvents events() throws Exception {
        // The listener the board view reports engine events to. Calling it directly lets a test
        // end the round, spend a move or lose without touching the grid.
        return (AdCallbacks.BoardEvents) field(field(board, "boardView"), "listener");
    }

    /** The goals are met with this score and the round ends, as the engine reports it. */
    private void win(int score) throws Exception {
        // Fills every mission target and every goal counter, so the engine's check sees the level
        // as complete.
        Session s = (Session) field(board, "session");
        for (int i = 0; i < s.level.missionTargets.size(); i++) s.level.missionDone.set(i, s.level.missionTargets.get(i));
        // Each public int field of LevelState ending in "Done" gets the value of the field with
        // "Done" replaced by "Total"; for example, a field xDone takes the value of xTotal. A Done
        // field with no matching public Total field makes getField throw, and the test fails here.
        for (Field f : LevelData.LevelState.class.getFields()) {
            if (f.getName().endsWith("Done") && f.getType() == int.class) {
                f.setInt(s.level, LevelData.LevelState.class.getField(f.getName().replace("Done", "Total")).getInt(s.level));
            }
        }
        // The score is written to the session and also reported, so the board's own tally and the
        // value the win dialog counts up to agree.
        s.score = score;
        events().onScore(0, 0, score);
        // Running out of moves with all goals met ends the round as a win; the half second that
        // follows lets the win flow begin.
        events().onOutOfMoves();
        h.seconds(0.5f);
    }

    private <T extends Actor> T the(Class<T> type) {
        // The harness lookup with a predicate that accepts any actor of this type, for dialogs a
        // test expects to find exactly once.
        return h.find(type, a -> true);
    }

    private int count(Class<? extends Actor> type) {
        return h.findAll(type, a -> true).size;
    }

    private static boolean shows(Actor a, String key) {
        // The match is exact: a label counts only when its whole text equals the key.
        if (a instanceof TextLabel && ((TextLabel) a).getText().toString().equals(key)) return true;
        // Only images drawn from an atlas region can match, by region name; an image with a plain
        // texture region never does.
        if (a instanceof RegionImage && ((RegionImage) a).getRegion() instanceof AtlasRegion
                && ((AtlasRegion) ((RegionImage) a).getRegion()).name.equals(key)) return true;
        // Searches depth first through all children, so a key anywhere inside a button or row
        // counts, however deeply it is nested.
        if (a instanceof Group) for (int i = 0; i < ((Group) a).getChildren().size; i++) if (shows(((Group) a).getChild(i), key)) return true;
        return false;
    }

    /** The button inside the dialog that shows every one of these regions and texts. */
    private MenuButton button(Actor in, String... keys) {
        // A button matches only if it lies inside the given actor and shows every key; with no
        // keys, any button inside it matches.
        return h.find(MenuButton.class, b -> b.isDescendantOf(in) && Arrays.stream(keys).allMatch(k -> shows(b, k)));
    }

    /** The coin button of the shop row whose icon is this region. */
    private MenuButton buy(Actor in, String icon) {
        // The icon is looked for in the button's parent, the shop row, because the coin button
        // itself shows only the coin background and the price.
        return h.find(MenuButton.class, b -> b.isDescendantOf(in) && shows(b, "bg_button_number_coin") && shows(b.getParent(), icon));
    }

    private void press(Actor b) {
        // One simulated second after each tap lets open, close and count animations finish before
        // the next assertion.
        h.tap(b);
        h.seconds(1);
    }

    /** The back key, as GameApp hands it to the screen (the headless input keeps no processor). */
    private void back() {
        // The screen's handler is called directly, then one second runs, so whatever the back key
        // closes has finished animating away.
        h.screen().onKeyBack(Input.Keys.BACK);
        h.seconds(1);
    }

    private static String text(String key) {
        // Button texts are looked up through the loaded localization, so the same finders work
        // whatever language Localization holds.
        return Localization.getInstance().text(key);
    }

    @Test
    void missionBriefingClosesAfterThreeSecondsOrOnBackAndPlayBegins() throws Exception {
        begin(3, 3, p -> { });
        h.seconds(1);
        // One second into level 3 the briefing is open and the free-move panel is not, and the
        // board stays in Mission state while the briefing shows.
        assertEquals(1, count(MissionDialog.class));
        assertEquals(0, count(FreeMoveRewardPanel.class));
        assertEquals("Mission", state());
        // After four seconds in total the briefing has closed by itself and the board is waiting
        // for input.
        h.seconds(3);
        assertEquals(0, count(MissionDialog.class));
        assertEquals("Wait", state());

        press(button(board.getRoot(), "btn_pause"));
        // Replaying from the pause menu reopens the briefing, and the back key then closes it
        // early with the same result as the timeout.
        press(button(the(PauseMenu.class), "replay_icon"));
        assertEquals("Mission", state());
        back();
        assertEquals(0, count(MissionDialog.class));
        assertEquals("Wait", state());
    }

    @Test
    void freeMovePanelFromLevelFourGivesFiveMovesAfterAVideo() throws Exception {
        // Level 5 of pack 3 opens the free-move panel instead of the briefing; 1.5 seconds lets it
        // appear.
        begin(3, 5, p -> { });
        h.seconds(1.5f);
        int before = moves();
        press(button(the(FreeMoveRewardPanel.class), "btn_video_free"));
        h.seconds(1.5f);
        // The video adds exactly five moves, and the moves label shows the new number as text.
        assertEquals(before + 5, moves());
        assertEquals("" + (before + 5), ((TextLabel) field(board, "movesLabel")).getText().toString());
        assertEquals(0, count(MissionDialog.class));
        assertEquals("Wait", state());
    }

    @Test
    void pauseMenuWalksEveryButton() throws Exception {
        start(3, 1, p -> p.putInt("launch_count", 2));
        MenuButton pause = button(board.getRoot(), "btn_pause");
        press(pause);
        assertEquals("Pause", state());
        PauseMenu menu = the(PauseMenu.class);
        press(the(SoundButton.class));
        press(the(MusicButton.class));
        // One press each on the sound and music toggles turns both stored flags off; the flags
        // default to true when absent.
        assertFalse(prefs().getBoolean("SoundOn", true));
        assertFalse(prefs().getBoolean("MusicOn", true));
        press(the(CrossPromoButton.class));
        verify(h.platform).openStorePage("com.cyrira.jewelsatlantic");
        // The second store button is found by its width of 550, because it has no region or text
        // to search by; times(2) counts this store page together with the first one.
        press(h.find(MenuButton.class, b -> b.isDescendantOf(menu) && b.getWidth() == 550));
        verify(h.platform, times(2)).openStorePage(anyString());

        press(button(menu, "shop_icon"));
        assertEquals(1, count(ShopScreen.class));
        back();
        assertEquals(0, count(ShopScreen.class));
        press(button(menu, "continue_icon"));
        assertEquals(0, count(PauseMenu.class));
        assertEquals("Wait", state());
        // Pausing the app while the level is waiting puts the board into Pause state with the
        // pause menu open, and the back key resumes play.
        h.game.pause();
        h.seconds(1);
        assertEquals("Pause", state());
        back();
        assertEquals(0, count(PauseMenu.class));
        assertEquals("Wait", state());

        // A finished move takes one move off; replay must then put the full count back, ask for a
        // smart wall with no callback and reopen the briefing.
        events().onMoveFinished(true);
        int full = board.getLevelData().moves;
        assertEquals(full - 1, moves());
        press(pause);
        press(button(the(PauseMenu.class), "replay_icon"));
        verify(h.platform).showSmartWall(eq(GameConstants.Mode.Normal), isNull());
        assertEquals(full, moves());
        assertEquals(1, count(MissionDialog.class));

        // The four seconds close the briefing before pausing again; home then goes to the
        // level-select stage.
        h.seconds(4);
        press(pause);
        press(button(the(PauseMenu.class), "home_icon"));
        assertInstanceOf(LevelSelectStage.class, h.screen());
    }

    @Test
    void shopSellsFourBoostersForCoinsAndGivesCoinsForAVideo() throws Exception {
        start(3, 1, p -> p.putInt("Coin", 700));
        press(button(board.getRoot(), "btn_pause"));
        press(button(the(PauseMenu.class), "shop_icon"));
        ShopScreen shop = the(ShopScreen.class);
        // Opening the shop hides the banner ad.
        verify(h.platform).hideBanner();
        // top row first: each "-cost" label rises over the row above it for 0.8 s
        press(buy(shop, "bomb"));
        press(buy(shop, "thunder"));
        press(buy(shop, "harvest"));
        press(buy(shop, "collect_fruit"));
        // Worked total: four purchases spend all 700 coins, leaving 0, and "UseCoin" records the
        // 700. The fruit row adds 2 to "Hammer" and the harvest row 1 to "Color".
        assertEquals(1, prefs().getInt("Boom"));
        assertEquals(1, prefs().getInt("Thunder"));
        assertEquals(1, prefs().getInt("Color"));
        assertEquals(2, prefs().getInt("Hammer"));
        assertEquals(0, prefs().getCoins());
        assertEquals(700, prefs().getInt("UseCoin"));
        // With 0 coins, a second bomb purchase changes neither the count nor the balance.
        press(buy(shop, "bomb"));
        assertEquals(1, prefs().getInt("Boom"));
        assertEquals(0, prefs().getCoins());
        press(button(shop, "btn_video_free"));
        h.seconds(1);
        // The shop video pays 100 coins.
        assertEquals(100, prefs().getCoins());

        // Clears the platform mock's calls so the check below sees only the showBanner call made
        // by leaving the shop.
        clearInvocations(h.platform);
        press(button(shop, "btn_back"));
        assertEquals(0, count(ShopScreen.class));
        verify(h.platform).showBanner();
        press(button(the(PauseMenu.class), "continue_icon"));
        // After continuing, the board's booster buttons show the counts bought in the shop.
        assertEquals(2, ((CounterButton) field(board, "hammerBooster")).getCount());
        assertEquals(1, ((CounterButton) field(board, "colorBooster")).getCount());
    }

    @Test
    void shopOffersFreeCoinsOnItsSixthVisit() throws Exception {
        start(3, 1, p -> {
            p.putInt("launch_count", 2);
            p.putInt("countWatchVideoFor100ShopCoins", 5);
        });
        press(button(board.getRoot(), "btn_pause"));
        press(button(the(PauseMenu.class), "shop_icon"));
        // With the visit counter preset to 5, this visit opens the free-coins offer at once and
        // resets the counter to 0.
        assertEquals(1, count(FreeCoinsDialog.class));
        assertEquals(0, prefs().getInt("countWatchVideoFor100ShopCoins"));
        // Left alone for seven seconds, the offer closes itself and the coins reach 300.
        h.seconds(7);
        assertEquals(0, count(FreeCoinsDialog.class));
        assertEquals(300, prefs().getCoins());
    }

    @Test
    void boosterSceneSellsABoosterAtZeroWithCoinsOrAVideo() throws Exception {
        start(3, 1, p -> p.putInt("Coin", 500));
        CounterButton hammer = (CounterButton) field(board, "hammerBooster");
        // Pressing a booster with a count of zero opens the booster scene instead of arming it,
        // with state BuyBooster.
        press(hammer);
        assertEquals("BuyBooster", state());
        BoosterScene scene = the(BoosterScene.class);
        // Worked coins: 500 − 150 = 350 gives "Hammer" 2, then 350 − 270 = 80 gives 6.
        press(button(scene, "150"));
        assertEquals(2, prefs().getInt("Hammer"));
        press(button(scene, "270"));
        assertEquals(6, prefs().getInt("Hammer"));
        assertEquals(80, prefs().getCoins());
        // 80 coins cannot pay 480, so neither the count nor the balance changes.
        press(button(scene, "480"));
        assertEquals(6, prefs().getInt("Hammer"));
        assertEquals(80, prefs().getCoins());
        // The video adds one hammer, sets "one_booster_free", and then removes its own button, so
        // it can be used only once.
        press(button(scene, "btn_video_free"));
        assertEquals(7, prefs().getInt("Hammer"));
        assertTrue(prefs().getBoolean("one_booster_free"));
        assertEquals(0, h.findAll(MenuButton.class, b -> b.isDescendantOf(scene) && shows(b, "btn_video_free")).size);

        press(button(scene, "btn_back"));
        assertEquals(0, count(BoosterScene.class));
        // After closing, the board's hammer button shows the 7 held in preferences and play
        // resumes.
        assertEquals(7, hammer.getCount());
        assertEquals("Wait", state());
    }

    @Test
    void boosterSceneOffersAFreeBoosterOnItsSixthVisit() throws Exception {
        start(3, 1, p -> {
            p.putInt("launch_count", 2);
            p.putInt("countWatchVideoForFreeOnBooster", 5);
        });
        CounterButton hammer = (CounterButton) field(board, "hammerBooster");
        press(hammer);
        h.seconds(1);
        // Pressing the green button on the offer closes it; five more seconds still give no
        // hammer, so this press cancels the free booster.
        press(button(the(FreeBoosterDialog.class), "btn_green_medium"));
        assertEquals(0, count(FreeBoosterDialog.class));
        h.seconds(5);
        assertEquals(0, prefs().getInt("Hammer"));

        press(button(the(BoosterScene.class), "btn_back"));
        // The counter is preset to 5 again so the next visit shows the offer once more.
        prefs().putInt("countWatchVideoForFreeOnBooster", 5);
        press(hammer);
        assertEquals(1, count(FreeBoosterDialog.class));
        // Left alone for six seconds, the offer closes itself, gives one hammer and sets
        // "one_booster_free".
        h.seconds(6);
        assertEquals(0, count(FreeBoosterDialog.class));
        assertEquals(1, prefs().getInt("Hammer"));
        assertTrue(prefs().getBoolean("one_booster_free"));
    }

    @Test
    void outOfMovesSellsFiveMovesForCoinsOrAVideoAndNoEndsTheGame() throws Exception {
        start(3, 1, p -> p.putInt("Coin", 100));
        int before = moves();
        events().onOutOfMoves();
        h.seconds(1);
        assertEquals("AskExtraMove", state());
        OutOfMovesDialog dialog = the(OutOfMovesDialog.class);
        MenuButton video = button(dialog, "btn_video_free");
        // The video button counts down: "6s" when the dialog opens and "5s" one second later.
        assertTrue(shows(video, "6s"));
        h.seconds(1);
        assertTrue(shows(video, "5s"));
        // 100 coins do not cover the coin price, so the tap leaves both the coins and the moves
        // unchanged.
        press(button(dialog, "bg_button_number_coin_green"));
        assertEquals(100, prefs().getCoins());
        assertEquals(before, moves());
        press(video);
        // The video adds five moves and closes the dialog.
        assertEquals(before + 5, moves());
        assertEquals(0, count(OutOfMovesDialog.class));
        assertEquals("Wait", state());

        // Worked price: 100 + 200 = 300 coins, and the purchase leaves 150, so five more moves
        // cost 150; moves end at before + 10 with the five from the video.
        prefs().addCoins(200);
        events().onOutOfMoves();
        h.seconds(1);
        OutOfMovesDialog paid = the(OutOfMovesDialog.class);
        MenuButton coins = button(paid, "bg_button_number_coin_green");
        // Half a second into the price animation, the tap, No and back below must neither charge
        // twice nor end the game.
        h.tap(coins).seconds(0.5f);
        // paid: while the price floats up, another tap on it or on No, or the back key, changes nothing
        h.tap(coins).tap(button(paid, "btn_buy"));
        back();
        h.seconds(0.5f);
        assertEquals(150, prefs().getCoins());
        assertEquals(before + 10, moves());
        assertEquals(0, count(OutOfMovesDialog.class));
        assertEquals(0, count(GameOverDialog.class));

        events().onOutOfMoves();
        // After seven seconds, longer than the six-second countdown, this dialog shows no video
        // button; its No then ends the game.
        h.seconds(7);
        OutOfMovesDialog last = the(OutOfMovesDialog.class);
        assertEquals(0, h.findAll(MenuButton.class, b -> b.isDescendantOf(last) && shows(b, "btn_video_free")).size);
        press(button(last, "btn_buy"));
        assertEquals(1, count(GameOverDialog.class));
        assertEquals("GameOver", state());
    }

    @Test
    void gameOverGivesABoosterForAVideoRetriesOrGoesHome() throws Exception {
        start(3, 1, p -> { });
        events().onGameOver();
        h.seconds(1.5f);
        GameOverDialog dialog = the(GameOverDialog.class);
        // Losing level 1 of pack 3 counts a failure under "3_Fail1".
        assertEquals(1, prefs().getInt("3_Fail1"));
        // No and Yes cover the middle of this button with the shipped atlas: a player reaches its top edge
        MenuButton video = button(dialog, "btn_reward_booster");
        // Takes a point 5 units below the button's top edge, converts it to stage and then screen
        // coordinates, and sends the touch to the board, bypassing the tap helper.
        Vector2 top = video.localToStageCoordinates(new Vector2(video.getWidth() / 2, video.getHeight() - 5));
        board.stageToScreenCoordinates(top);
        board.touchDown((int) top.x, (int) top.y, 0, 0);
        board.touchUp((int) top.x, (int) top.y, 0, 0);
        h.seconds(2);
        // Exactly one booster is given; the sum is checked because the test does not fix which
        // one.
        assertEquals(1, prefs().getInt("Boom") + prefs().getInt("Hammer") + prefs().getInt("Thunder"));

        press(button(dialog, "btn_wood_long", text("yes")));
        // Yes retries the level: a smart wall with no callback, the dialog closed, and the
        // briefing back.
        verify(h.platform).showSmartWall(eq(GameConstants.Mode.Normal), isNull());
        assertEquals(0, count(GameOverDialog.class));
        assertEquals("Mission", state());

        h.seconds(4);
        events().onGameOver();
        h.seconds(1.5f);
        // No on a second game over leaves for the level-select stage.
        press(button(the(GameOverDialog.class), "btn_wood_button", text("no")));
        assertInstanceOf(LevelSelectStage.class, h.screen());
    }

    @Test
    void passLevelVideoPassesTheLevel() throws Exception {
        // With "3_PassLevel5" preset to 3, losing level 5 offers the pass-level dialog instead of
        // game over.
        start(3, 5, p -> p.putInt("3_PassLevel5", 3));
        events().onGameOver();
        h.seconds(1.5f);
        press(button(the(PassLevelDialog.class), "btn_video_free"));
        // The video moves the player to level 6, unlocks it, loads it on the board and closes any
        // game-over dialog.
        assertEquals(6, prefs().getCurrentLevel(3));
        assertTrue(prefs().isLevelUnlocked(3, 6));
        assertEquals(6, board.getLevelData().level);
        assertEquals(0, count(GameOverDialog.class));
    }

    @Test
    void challengeDialogLeavesChallengeModeOrCloses() throws Exception {
        start(3, 1, p -> {
            p.setChallengeMode(true);
            // Challenge mode with two earlier failures makes this game over open the
            // leave-challenge dialog and set "CurrentChallenge" to 1.
            p.putInt("3_Fail1", 2);
        });
        events().onGameOver();
        h.seconds(1.5f);
        assertEquals(1, prefs().getInt("CurrentChallenge"));
        // No closes only this dialog; the game-over dialog under it stays and challenge mode stays
        // on.
        press(button(the(LeaveChallengeDialog.class), "btn_wood_button", text("no")));
        assertEquals(0, count(LeaveChallengeDialog.class));
        assertEquals(1, count(GameOverDialog.class));
        assertTrue(prefs().isChallengeMode());

        press(button(the(GameOverDialog.class), "btn_wood_long", text("yes")));
        h.seconds(4);
        // "CurrentChallenge" is reset to 0 so the next game over offers to leave again.
        prefs().putInt("CurrentChallenge", 0);
        events().onGameOver();
        h.seconds(1.5f);
        // Yes turns challenge mode off and restarts the level without a game-over dialog.
        press(button(the(LeaveChallengeDialog.class), "btn_wood_button", text("yes")));
        assertFalse(prefs().isChallengeMode());
        assertEquals(0, count(GameOverDialog.class));
        assertEquals("Mission", state());
    }

    @Test
    void levelWinCountsUpPaysStarsChestAndVideoAndLeadsOn() throws Exception {
        start(3, 1, p -> { });
        win(10000);
        LevelWinDialog dialog = the(LevelWinDialog.class);
        TextLabel score = (TextLabel) field(dialog, "scoreLabel");
        boolean between = false;
        // Samples the score label for 60 frames; seeing a value strictly between 0 and 10000 shows
        // it counts up instead of jumping. The label must hold digits only, or parseInt throws.
        for (int i = 0; i < 60; i++) {
            h.frames(1);
            int shown = Integer.parseInt(score.getText().toString());
            between |= shown > 0 && shown < 10000;
        }
        assertTrue(between);
        assertEquals("10000", score.getText().toString());
        h.seconds(2);
        // Three stars are shown, 220 coins paid and three stars stored for level 1 of pack 3.
        assertEquals(3, h.findAll(RegionImage.class, r -> r.isDescendantOf(dialog) && shows(r, "win_star_star")).size);
        assertEquals(220, prefs().getCoins());
        assertEquals(3, prefs().getLevelStars(3, 1));

        // The chest asks for a smart wall in Direct mode and pays 50 (220 → 270); the video then
        // pays 100 (270 → 370).
        press(button(dialog, "chest"));
        h.seconds(1);
        verify(h.platform).showSmartWall(eq(GameConstants.Mode.Direct), any());
        assertEquals(270, prefs().getCoins());
        press(button(dialog, "btn_video_free"));
        h.seconds(1);
        assertEquals(370, prefs().getCoins());
        press(button(dialog, "btn_share"));
        // Sharing passes the score 10000 along with this run's pack, level and star figures.
        verify(h.platform).shareResult(eq(10000), eq(3), eq(1), eq(3), any());

        // Retry reloads level 1 with the briefing; Next advances the current level to 2; Home
        // leaves for the level-select stage.
        press(button(dialog, "btn_retry2"));
        assertEquals(1, board.getLevelData().level);
        assertEquals("Mission", state());
        h.seconds(4);
        win(10000);
        h.seconds(1);
        press(button(the(LevelWinDialog.class), "btn_wood_long"));
        assertEquals(2, prefs().getCurrentLevel(3));
        assertEquals(2, board.getLevelData().level);
        h.seconds(4);
        win(10000);
        h.seconds(1);
        press(button(the(LevelWinDialog.class), "btn_home"));
        assertInstanceOf(LevelSelectStage.class, h.screen());
    }

    @Test
    void rateDialogAfterAWinRatesNowOrLater() throws Exception {
        // Four days in milliseconds: 4 × 24 × 60 × 60 × 1000 = 345,600,000, subtracted from now as
        // the first launch.
        long longAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        start(3, 1, p -> p.putLong("date_firstlaunch", longAgo));
        win(10000);
        h.seconds(4);
        // The gray button closes the rating dialog and counts one showing in "ShowRateCount".
        press(button(the(RateDialog.class), "btn_gray_medium"));
        assertEquals(0, count(RateDialog.class));
        assertEquals(1, prefs().getInt("ShowRateCount"));

        // The first-launch time is written again before the second win so the rating dialog can
        // show once more.
        prefs().putLong("date_firstlaunch", longAgo);
        press(button(the(LevelWinDialog.class), "btn_retry2"));
        h.seconds(4);
        win(10000);
        h.seconds(4);
        // The green button closes the dialog and asks the platform for a review.
        press(button(the(RateDialog.class), "btn_green_medium"));
        assertEquals(0, count(RateDialog.class));
        verify(h.platform).requestReview();
    }

    @Test
    void freeCoinsOfferOnTheWinCountCancels() throws Exception {
        start(3, 1, p -> {
            p.putInt("launch_count", 2);
            p.putInt("countWatchVideoFor100Coins", 15);
        });
        // With the counter preset to 15, this win opens the free-coins offer; the green press
        // cancels it, and five seconds later the dialog is gone with the coins at 200 and the
        // counter reset to 0.
        win(1000);
        h.seconds(1);
        press(button(the(FreeCoinsDialog.class), "btn_green_medium"));
        h.seconds(5);
        assertEquals(0, count(FreeCoinsDialog.class));
        assertEquals(200, prefs().getCoins());
        assertEquals(0, prefs().getInt("countWatchVideoFor100Coins"));
        // The cross-promo button is still on the stage after the offer closes and opens its store
        // page.
        press(the(CrossPromoButton.class));
        verify(h.platform).openStorePage("com.cyrira.jewelsatlantic");
    }

    @Test
    void nextOnTheLastLevelOfTheMainMapOffersTheHardMap() throws Exception {
        // Level 0 opens the last level of pack 3, the main map, where Next offers the hard map.
        start(3, 0, p -> { });
        win(20000);
        h.seconds(1);
        press(button(the(LevelWinDialog.class), "btn_wood_long"));
        press(button(the(HardMapDialog.class), "btn_wood_button", text("no")));
        assertInstanceOf(LevelSelectStage.class, h.screen());

        // No returned to level select, so the test reopens the board, which is still the last
        // level, and wins it again.
        h.game.getStateManager().navigate(StateManager.State.ONE_MISSION);
        board = (BoardScreen) h.screen();
        h.seconds(4);
        win(20000);
        h.seconds(1);
        press(button(the(LevelWinDialog.class), "btn_wood_long"));
        // Yes opens the level map and unlocks the hard map.
        press(button(the(HardMapDialog.class), "btn_wood_button", text("yes")));
        assertInstanceOf(LevelScreen.class, h.screen());
        assertTrue(prefs().isHardUnlocked());
    }

    @Test
    void nextOnTheLastLevelOfAnotherMapToastsThenOpensTheHardMap() throws Exception {
        // Next on the last level of pack 1 shows a toast with the localized "problem_game_level"
        // text and opens the level map three seconds later.
        start(1, 0, p -> { });
        win(20000);
        h.seconds(1);
        press(button(the(LevelWinDialog.class), "btn_wood_long"));
        assertTrue(shows(the(RewardDialog.class), text("problem_game_level")));
        h.seconds(3);
        assertInstanceOf(LevelScreen.class, h.screen());
    }

    @Test
    void boosterHelpToastSlidesAwayByItself() throws Exception {
        // With one hammer held, pressing the booster shows a help toast that leaves the stage by
        // itself within two seconds.
        start(3, 1, p -> p.putInt("Hammer", 1));
        press((CounterButton) field(board, "hammerBooster"));
        RewardDialog toast = the(RewardDialog.class);
        assertTrue(shows(toast, text("click_booster_help")));
        h.seconds(2);
        assertFalse(toast.hasParent());
    }
}
