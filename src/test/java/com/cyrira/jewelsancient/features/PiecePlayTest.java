/*
 * Plays two adventure levels of the hard map through the UI and checks that the pieces react, that
 * they are drawn, and that the goal counters shown match the grid. playAdventure taps through from
 * the main map to a level badge and hands back the board screen. The session's grid and the goal
 * labels are then read by reflection. Each test stops its harness in a finally block.
 */
package com.cyrira.jewelsancient.features;

import static com.cyrira.jewelsancient.GameHarness.field;
import static com.cyrira.jewelsancient.GameHarness.hasLabel;
import static com.cyrira.jewelsancient.GameHarness.region;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.bonus.BlockActor;
import app.bonus.BoardView;
import app.bonus.CounterButton;
import app.bonus.EffectActor;
import app.bonus.LevelBadge;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.screen.LevelScreen;
import app.screen.OneMissionStage;
import app.screen.BoardScreen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.cyrira.jewelsancient.GameHarness;
import game.core.Tile.Feature;
import java.util.List;
import logic.Grid;
import logic.PieceRules;
import logic.Session;
import org.junit.jupiter.api.Test;

/** Adventure levels played from the hard map: the pieces react and their goals count down, never below 0. */
class PiecePlayTest {

    /** Opens the hard map from the main map and plays its level; the board is ready. */
    private static BoardScreen playAdventure(GameHarness h, int level) {
        // The hard map button may be scrolled out of view, so the pane is scrolled to it first.
        MenuButton hard = h.find(MenuButton.class, b -> region(b).equals("icon_map"));
        ScrollPane map = h.find(ScrollPane.class, hard::isDescendantOf);
        map.scrollTo(hard.getX(), hard.getY(), hard.getWidth(), hard.getHeight(), false, true);
        // updateVisualScroll moves the view at once instead of animating, and the frame that
        // follows lets it settle before the tap.
        map.updateVisualScroll();
        h.frames(1).tap(hard).seconds(1);
        assertInstanceOf(LevelScreen.class, h.screen());
        h.tap(h.find(LevelBadge.class, b -> hasLabel(b, "" + level))).seconds(6);
        // assertInstanceOf both checks the screen type and returns it cast, so a wrong screen
        // fails the test here.
        return assertInstanceOf(OneMissionStage.class, h.screen());
    }

    @SuppressWarnings("unchecked")
    private static TextLabel goalCount(BoardScreen s, String key) {
        // itemNames and itemLabels are parallel lists, so the label for a goal is at the same
        // index as its key.
        List<String> names = (List<String>) field(s, "itemNames");
        return ((List<TextLabel>) field(s, "itemLabels")).get(names.indexOf(key));
    }

    @Test
    void aMatchBesideATorchLightsItAndTheGoalCountsDown() throws Exception {
        GameHarness h = GameHarness.startWith(p -> {
            p.unlockHard();
            p.unlockLevel(1, 4);
        });
        try {
            BoardScreen s = playAdventure(h, 4);
            Grid g = ((Session) field(s, "session")).grid;
            TextLabel count = goalCount(s, "Torch_on");
            assertEquals("4", count.getText().toString());
            assertEquals(4, h.findAll(RegionImage.class, r -> region(r).equals("Torch_off")).size);

            // the level's red jewel at (2,6) dropped into 1 1 _ on row 7, just above the torches
            BoardView board = h.find(BoardView.class, b -> true);
            Vector2 a = h.screenPoint(h.find(BlockActor.class, j -> j.getParent() == board.blockLayer && j.getX() == 140 && j.getY() == 140));
            Vector2 b = h.screenPoint(h.find(BlockActor.class, j -> j.getParent() == board.blockLayer && j.getX() == 140 && j.getY() == 70));
            // All three touch events are sent in order, so the screen handles a full drag from the
            // first jewel to the one below it.
            h.screen().touchDown((int) a.x, (int) a.y, 0, 0);
            h.screen().touchDragged((int) b.x, (int) b.y, 0);
            h.screen().touchUp((int) b.x, (int) b.y, 0, 0);
            h.seconds(4);

            int lit = 0;
            // The torches are on row 8 at odd x from 1 to 7, the four cells counted as Torch_off
            // before the move.
            for (int x = 1; x < 9; x += 2) {
                lit += g.get(x, 8).has(Feature.TorchOn) ? 1 : 0;
            }
            assertTrue(g.get(1, 8).has(Feature.TorchOn));
            // The number of Torch_on images inside the board and the goal text must both agree
            // with the grid's count of lit torches.
            assertEquals(lit, h.findAll(RegionImage.class, r -> region(r).equals("Torch_on") && r.isDescendantOf(board)).size);
            assertEquals("" + (4 - lit), count.getText().toString());

            // a reshuffle redraws every cell: the lit torch keeps one fire, not one per redraw
            BlockActor torch = h.find(BlockActor.class, j -> j.getParent() == board.blockLayer && j.getX() == 70 && j.getY() == 0);
            torch.updateIcon(g.get(1, 8));
            torch.updateIcon(g.get(1, 8));
            assertEquals(1, h.findAll(EffectActor.class, e -> e.getParent() == torch).size);
        } finally {
            h.stop();
        }
    }

    @Test
    void aMummyTakenPastItsGoalGoesUncounted() {
        GameHarness h = GameHarness.startWith(p -> {
            p.unlockHard();
            p.unlockLevel(1, 10);
            p.putInt("Thunder", 1);
        });
        try {
            BoardScreen s = playAdventure(h, 10);
            Session session = (Session) field(s, "session");
            // one mummy left to take, and both doors on the bottom row open
            session.level.blockerFlipDone = 2;
            session.grid.get(6, 8).flipState = 0;
            BoardView board = h.find(BoardView.class, b -> true);
            h.tap(h.find(CounterButton.class, b -> region(b).startsWith("thunder"))).seconds(1);
            h.tap(h.find(BlockActor.class, j -> j.getParent() == board.blockLayer && j.getX() == 140 && j.getY() == 0)).seconds(4);
            assertEquals(PieceRules.FLIP_EMPTY, session.grid.get(2, 8).flipState);
            assertEquals(PieceRules.FLIP_EMPTY, session.grid.get(6, 8).flipState);
            // Both doors are emptied, but the progress goes up by only one, to 3, and the label
            // shows 0, not a negative count.
            assertEquals(3, session.level.blockerFlipDone);
            assertEquals("0", goalCount(s, "blocker_flip_o").getText().toString());
        } finally {
            h.stop();
        }
    }
}
