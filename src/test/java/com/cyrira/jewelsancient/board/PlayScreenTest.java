/*
 * Drives the real game through the harness as a player would: tap a tile on the level map, wait
 * out the briefing, then play the board with drags, booster taps and dialog buttons. Board state
 * is read by reflection on the screen's session and labels, and by finding actors in the tree.
 * waitFor and idle stand in for animation ends the test cannot observe directly. Each test builds
 * its own harness, which is stopped after it.
 */
package com.cyrira.jewelsancient.board;

import static com.cyrira.jewelsancient.GameHarness.field;
import static com.cyrira.jewelsancient.GameHarness.hasLabel;
import static com.cyrira.jewelsancient.GameHarness.region;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;

import app.bonus.BlockActor;
import app.bonus.BoardView;
import app.bonus.CounterButton;
import app.bonus.LevelTile;
import app.bonus.MenuButton;
import app.bonus.ProgressBarActor;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.dialog.BoosterScene;
import app.dialog.GameOverDialog;
import app.dialog.LevelWinDialog;
import app.dialog.MissionDialog;
import app.dialog.OutOfMovesDialog;
import app.screen.BoardScreen;
import app.screen.LevelSelectStage;
import app.screen.OneMissionStage;
import app.services.AppPrefs;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cyrira.jewelsancient.GameHarness;
import game.core.GridPoint;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import logic.Grid;
import logic.LevelData;
import logic.Session;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The play screen as a player reaches it: a level tile on the map of pack 3, then the board. */
class PlayScreenTest {
    private GameHarness h;

    @AfterEach
    void stop() {
        h.stop();
    }

    /** Starts the game with levels 1..5 open, taps the level's tile; the briefing is up. */
    private BoardScreen play(int level, Consumer<AppPrefs> setup) {
        h = GameHarness.startWith(p -> {
            // The test's own setup runs after the unlock, so its values win where both write the
            // same key.
            p.unlockLevel(3, 5);
            setup.accept(p);
        });
        h.tap(tile(level)).seconds(1);
        // assertInstanceOf returns the screen cast to OneMissionStage, which is handed back as a
        // BoardScreen.
        return assertInstanceOf(OneMissionStage.class, h.screen());
    }

    /** Runs frames until the test holds, for at most 10 seconds of game time. */
    private void waitFor(BooleanSupplier test) {
        // 100 checks of 6 frames each is 600 frames, or 10 s of game time; the assert checks once
        // more after the loop.
        for (int i = 0; i < 100 && !test.getAsBoolean(); i++) h.frames(6);
        assertTrue(test.getAsBoolean());
    }

    private LevelTile tile(int level) {
        return h.find(LevelTile.class, t -> hasLabel(t, "" + level));
    }

    private MenuButton button(String region) {
        return h.find(MenuButton.class, b -> region(b).equals(region));
    }

    private Grid grid() {
        return ((Session) field(h.screen(), "session")).grid;
    }

    private String movesShown() {
        return ((TextLabel) field(h.screen(), "movesLabel")).getText().toString();
    }

    private BlockActor block(GridPoint p) {
        BoardView board = h.find(BoardView.class, b -> true);
        // Grid row 0 is drawn highest, since scene2d y grows upward: row y sits at (height - 1 -
        // y) × CELL, so on 9 rows row 0 is at 8 × CELL. Exact float equality only matches a jewel
        // at rest in the block layer.
        float y = (grid().height - 1 - p.y) * BoardView.CELL;
        return h.find(BlockActor.class, b -> b.getX() == p.x * BoardView.CELL && b.getY() == y && b.getParent() == board.blockLayer);
    }

    /** Drags the jewel on a onto its neighbour b, as a finger would. */
    private void drag(GridPoint a, GridPoint b) {
        Vector2 from = h.screenPoint(block(a));
        Vector2 to = h.screenPoint(block(b));
        h.screen().touchDown((int) from.x, (int) from.y, 0, 0);
        // A single drag event goes straight onto the neighbour's centre before the release; the
        // following second lets the swap play out.
        h.screen().touchDragged((int) to.x, (int) to.y, 0);
        h.screen().touchUp((int) to.x, (int) to.y, 0, 0);
        h.seconds(1);
    }

    private void dragAnyMatch() {
        // The two cells of a swap that makes a line.
        GridPoint[] move = grid().findPossibleMove();
        drag(move[0], move[1]);
    }

    /** The board waits for the player: the booster bar takes touches again. */
    private boolean idle() {
        // The parent of the first CounterButton found is taken as the booster bar.
        return h.find(CounterButton.class, b -> true).getParent().isTouchable();
    }

    /** Like play, then waits until the briefing has gone and the board takes moves. */
    private BoardScreen playing(int level, Consumer<AppPrefs> setup) {
        BoardScreen s = play(level, setup);
        // Once the briefing is gone, a further second lets the board settle before the first move.
        waitFor(() -> h.findAll(MissionDialog.class, d -> true).isEmpty());
        h.seconds(1);
        return s;
    }

    @Test
    void tappingALevelShowsItsBriefingThenItsBoard() {
        play(2, p -> { });
        MissionDialog brief = h.find(MissionDialog.class, d -> true);
        assertTrue(hasLabel(brief, "18"), "each goal's count");
        // The briefing shows two goal images, with regions Type2 and Type4.
        assertEquals(2, h.findAll(RegionImage.class, r -> r.isDescendantOf(brief) && region(r).matches("Type[24]")).size);
        waitFor(() -> h.findAll(MissionDialog.class, d -> true).isEmpty());
        // The board is 9 × 9 = 81 cells, 4 of them holes.
        assertEquals(77, h.findAll(BlockActor.class, b -> true).size, "a jewel on every cell but the 4 holes");
        assertEquals("18", movesShown());
        assertTrue(hasLabel(h.screen().getRoot(), "LEVEL: 2"));
        RegionImage[] stars = {(RegionImage) field(h.screen(), "star1Icon"), (RegionImage) field(h.screen(), "star2Icon"),
                (RegionImage) field(h.screen(), "star3Icon")};
        assertTrue(stars[0].getX() < stars[1].getX() && stars[1].getX() < stars[2].getX(), "the target's stars along the bar");
    }

    @Test
    void aDragClearsAMatchAndAFailedSwapGoesBackForFree() {
        BoardScreen s = playing(3, p -> { });
        // A one-point first star means any scoring move lights it.
        s.getLevelData().star1Score = 1;
        Grid g = grid();
        GridPoint a = null;
        // x stops at 7 so x + 1 stays on the 9-wide board; the first pair that makes no line is
        // used.
        for (int x = 0; x < 8 && a == null; x++) {
            for (int y = 0; y < 9 && a == null; y++) {
                if (!g.isSwapValid(new GridPoint(x, y), new GridPoint(x + 1, y))) a = new GridPoint(x, y);
            }
        }
        BlockActor jewel = block(a);
        drag(a, new GridPoint(a.x + 1, a.y));
        // The jewel is back in its own column, and neither the moves nor the score changed.
        assertEquals(a.x * BoardView.CELL, jewel.getX());
        assertEquals("15", movesShown());
        assertEquals(0, s.getScore());

        dragAnyMatch();
        waitFor(this::idle);
        h.seconds(1);
        assertEquals("14", movesShown());
        assertTrue(s.getScore() > 0);
        assertTrue(hasLabel(h.screen().getRoot(), "" + s.getScore()), "the score shown");
        assertTrue(h.find(ProgressBarActor.class, x -> true).getChildren().first().getWidth() > 0);
        assertEquals(1, s.getStarsReached(), "the first star lit");
        // Alpha 1 leaves out jewels still fading, so 81 means every cell is filled and settled.
        assertEquals(81, h.findAll(BlockActor.class, x -> x.getColor().a == 1).size, "refilled");
        assertTrue(g.findMatches().isEmpty());
    }

    @Test
    void meetingTheGoalsWinsAndOpensTheNextLevelWithItsStars() {
        BoardScreen s = playing(1, p -> { });
        LevelData.LevelState goals = s.getLevelData().getStage();
        // Marking the first goal met before the move makes the next match win the level.
        goals.missionDone.set(0, goals.missionTargets.get(0));
        dragAnyMatch();
        // The button counts only once it has no actions still running.
        waitFor(() -> !h.findAll(MenuButton.class, b -> region(b).equals("btn_video_free") && !b.hasActions()).isEmpty());
        assertFalse(h.findAll(Actor.class, a -> a instanceof sprite.XmlSprite).isEmpty(), "the lion");
        // The harness's video is watched to the end, since watchVideos defaults to true.
        h.tap(button("btn_video_free"));
        waitFor(() -> !h.findAll(LevelWinDialog.class, d -> true).isEmpty());
        LevelWinDialog win = h.find(LevelWinDialog.class, d -> true);
        assertTrue(s.getScore() >= s.getLevelData().targetScore, "the moves left turned into score");
        h.seconds(3).tap(h.find(MenuButton.class, b -> b.isDescendantOf(win) && region(b).equals("btn_home")));
        h.seconds(2);
        assertInstanceOf(LevelSelectStage.class, h.screen());
        // Back on the map, level 2 is unlocked and level 1 shows three active stars.
        assertTrue(tile(2).unlocked);
        LevelTile first = tile(1);
        assertEquals(3, h.findAll(RegionImage.class, r -> r.isDescendantOf(first) && region(r).equals("star_active")).size);
    }

    @Test
    void runningOutOfMovesOffersMovesThenEndsTheGame() {
        playing(3, p -> { });
        try {
            // movesLeft is set to 1 by reflection so that the next move is the last.
            Field f = BoardScreen.class.getDeclaredField("movesLeft");
            f.setAccessible(true);
            f.setInt(h.screen(), 1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        dragAnyMatch();
        waitFor(() -> !h.findAll(OutOfMovesDialog.class, d -> true).isEmpty());
        OutOfMovesDialog offer = h.find(OutOfMovesDialog.class, d -> true);
        // Tapping the offer's buy button leads on to the game-over dialog.
        h.seconds(1).tap(h.find(MenuButton.class, b -> b.isDescendantOf(offer) && region(b).equals("btn_buy")));
        waitFor(() -> !h.findAll(GameOverDialog.class, d -> true).isEmpty());
    }

    @Test
    void runningOutOfTimeEndsTheGame() {
        playing(4, p -> { });
        // Level 4 is timed, so the moves label starts at 60 and runs down.
        assertEquals("60", movesShown());
        dragAnyMatch();
        h.seconds(30);
        assertTrue(h.findAll(GameOverDialog.class, d -> true).isEmpty());
        assertTrue(Integer.parseInt(movesShown()) < 60, "the time shown runs down");
        // Another 30 s uses the rest of the 60, and waitFor allows up to 10 s more.
        h.seconds(30);
        waitFor(() -> !h.findAll(GameOverDialog.class, d -> true).isEmpty());
    }

    @Test
    void eachBoosterClearsOnTheBoardAndCountsDownThenTheShopOpens() {
        String[] keys = {"Hammer", "Boom", "Thunder", "Color"};
        BoardScreen s = playing(3, p -> {
            for (String k : keys) p.putInt(k, 1);
        });
        // Icons pair with keys by index: collect_fruit with Hammer, bomb with Boom, thunder with
        // Thunder, harvest with Color.
        String[] icons = {"collect_fruit", "bomb", "thunder", "harvest"};
        for (int i = 0; i < 4; i++) {
            String icon = icons[i];
            CounterButton booster = h.find(CounterButton.class, b -> region(b).startsWith(icon));
            int before = s.getScore();
            h.tap(booster).seconds(1);
            // Tapping a board cell after arming the booster applies it at (4, 2).
            Vector2 p = h.screenPoint(block(new GridPoint(4, 2)));
            h.screen().touchDown((int) p.x, (int) p.y, 0, 0);
            h.screen().touchUp((int) p.x, (int) p.y, 0, 0);
            h.seconds(1);
            waitFor(this::idle);
            assertTrue(s.getScore() > before, keys[i] + " cleared jewels");
            assertEquals(0, booster.getCount());
            // The count drops both on the button and in the saved prefs.
            assertEquals(0, h.game.getSettings().getInt(keys[i]));
        }
        // With its count at 0, tapping the Hammer button opens the booster shop.
        h.tap(h.find(CounterButton.class, b -> region(b).startsWith("collect_fruit"))).seconds(1);
        assertNotNull(h.find(BoosterScene.class, d -> true));
    }

    @Test
    void fromLevel3TheRewardBoosterButtonGivesABoosterForAVideo() {
        playing(3, p -> { });
        MenuButton reward = button("btn_reward_booster");
        float x = reward.getX();
        h.tap(reward).seconds(0.6f);
        // After 0.6 s the button has moved left but is still attached; by 3 s it has been removed.
        assertTrue(reward.hasParent() && reward.getX() < x, "the rewarded button slides out");
        h.seconds(2.4f);
        assertFalse(reward.hasParent());
        verify(h.platform).showRewardedVideo(any());
        AppPrefs prefs = h.game.getSettings();
        // The reward is exactly one of Hammer, Boom or Thunder, and a single counter button shows
        // it.
        assertEquals(1, prefs.getInt("Hammer") + prefs.getInt("Boom") + prefs.getInt("Thunder"));
        assertEquals(1, h.findAll(CounterButton.class, b -> b.getCount() == 1).size);
    }

    @Test
    void clearingTheFirstSegmentScrollsToTheNext() {
        BoardScreen s = playing(5, p -> { });
        BoardView board = h.find(BoardView.class, b -> true);
        // The board starts 5 cells down, showing the first segment.
        assertEquals(-5 * BoardView.CELL, board.getY());
        LevelData.LevelState first = s.getLevelData().getStage();
        first.missionDone.set(0, first.missionTargets.get(0));
        dragAnyMatch();
        // Meeting the first stage scrolls the board to y = 0 and starts stage 1 instead of opening
        // a win dialog.
        waitFor(() -> board.getY() == 0 && idle());
        assertEquals(1, s.getLevelData().stageIndex);
        assertTrue(h.findAll(LevelWinDialog.class, d -> true).isEmpty());
        // The move just made leaves 29 of the moves.
        assertEquals("29", movesShown());
        dragAnyMatch();
        assertEquals("28", movesShown(), "play goes on in the second segment");
    }
}
