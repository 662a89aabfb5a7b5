/*
 * Checks the board blocker rules on the logic classes and then through two levels played on
 * screen. The board helper loads level text, starts a Session on it and seeds that session's grid,
 * so falls, refills and spreads come out the same on every run. clearLines, kinds and event run
 * one clearing pass and then filter its blockerHits by cell or by kind. The last two tests start a
 * GameHarness, kept in h so that stop() can shut it down after each test. block and cell turn
 * board coordinates into the actors drawn there.
 */
package com.cyrira.jewelsancient.features;

import static com.cyrira.jewelsancient.GameHarness.field;
import static com.cyrira.jewelsancient.GameHarness.hasLabel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.bonus.BlockActor;
import app.bonus.BoardView;
import app.bonus.CellActor;
import app.bonus.CounterButton;
import app.bonus.LevelTile;
import app.bonus.RegionImage;
import app.bonus.SpecialItemActor;
import app.bonus.TextLabel;
import app.screen.BoardScreen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cyrira.jewelsancient.GameHarness;
import game.core.GridPoint;
import game.core.Tile;
import game.core.Tile.CellType;
import game.core.Tile.Feature;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import logic.BlockerRules;
import logic.BlockerRules.Kind;
import logic.Collectibles.BoosterKind;
import logic.Grid;
import logic.LevelData;
import logic.Session;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules of the board features, on the logic classes. */
class BlockerRulesTest {
    /**
     * Each call to board() replaces data and session, so later checks on data read the level
     * loaded most recently.
     */
    private LevelData data;
    private Session session;
    /**
     * Stays null in the tests that use only the logic classes, which is why stop() checks it
     * first.
     */
    private GameHarness h;

    @AfterEach
    void stop() {
        if (h != null) {
            h.stop();
        }
    }

    /** A board from level text: "put" and "collect" lines, then the rows. */
    private Grid board(String lines, String... rows) {
        data = new LevelData();
        // The directive lines come before a "grid" line and the rows follow it. A directive that
        // is not recognised makes board() throw IllegalArgumentException, as the "put wall" check
        // at the end of the first test expects.
        data.load(lines + "\ngrid\n" + String.join("\n", rows));
        session = new Session();
        session.init(data);
        // The seed is set after init, so it fixes only the draws the grid makes from here on, such
        // as refills and toxic spreads.
        session.grid.random = new Random(5);
        return session.grid;
    }

    private static Grid.Resolution clearLines(Grid g) {
        // Runs one clearing pass over the matches on the board now. The tests call collapse
        // themselves when they need to see the falls.
        return g.clear(g.findMatches(), null, null, 1, true);
    }

    /**
     * Returns the kinds hit at (x,y) in the order they were recorded. Comparing the result with
     * List.of(...) therefore also checks that each kind was hit exactly once there.
     */
    private static List<Kind> kinds(Grid.Resolution r, int x, int y) {
        List<Kind> out = new ArrayList<>();
        for (BlockerRules.Event e : r.blockerHits) {
            if (e.x == x && e.y == y) {
                out.add(e.kind);
            }
        }
        return out;
    }

    /**
     * Returns the first event of the kind anywhere on the board, or null when there is none;
     * assertNull relies on that null.
     */
    private static BlockerRules.Event event(Grid.Resolution r, Kind kind) {
        for (BlockerRules.Event e : r.blockerHits) {
            if (e.kind == kind) {
                return e;
            }
        }
        return null;
    }

    @Test
    void blockersLoseALevelToAMatchBesideThemOrAStrikeAndThenFreeTheirCell() {
        // Row 1 "1114" has a line of three 1s at x 0..2. The level-3 blocker at (1,2) is under its
        // middle cell, the box at (3,1) is at its right end, the sLockers are at (2,0) and (0,0)
        // above it, and the LockerU is at (0,2) below it.
        Grid g = board("collect blocker1 1\ncollect Box 1\ncollect sLocker 2\n"
                + "put blocker 1 2 3\nput box 3 1\nput slocker 0 0 2\nput slocker 2 0 1\nput lockeru 0 2",
                "2323", "1114", "3232", "4545");
        assertEquals(1, data.getStage().blocker1Total);
        assertEquals(2, data.getStage().sLockerTotal);
        // A placed blocker holds no jewel and cannot be moved.
        assertTrue(g.get(1, 2).isFixed() && g.get(1, 2).getItem() == null);

        Grid.Resolution r = clearLines(g);
        // One matched cell beside the blocker takes off one level, 3 to 2.
        assertEquals(2, g.get(1, 2).blockerLevel, "the level-3 blocker under the line");
        assertEquals(List.of(Kind.Box), kinds(r, 3, 1));
        assertTrue(g.get(3, 1).isEmpty() && !g.get(3, 1).isFixed(), "the box is gone");
        assertEquals(List.of(Kind.SLocker), kinds(r, 2, 0), "Type1 jewels open sLocker_1");
        assertTrue(kinds(r, 0, 0).isEmpty(), "but not sLocker_2");
        assertEquals(List.of(Kind.Shield), kinds(r, 0, 2));
        // A Shield event is recorded at (0,2), but the LockerU feature stays on the cell.
        assertTrue(g.get(0, 2).has(Feature.LockerU), "LockerU never goes");

        boolean fellIntoBox = false;
        // The flag is OR-ed over every fall, so it does not matter which fall lands on (3,1) or in
        // what order.
        for (Grid.Fall f : g.collapse()) {
            fellIntoBox |= f.toX == 3 && f.toY == 1;
        }
        assertTrue(fellIntoBox, "jewels fall into a freed cell");

        // The bomb at (1,1) strikes the blocker at (1,2) and also clears jewels beside it, yet the
        // blocker loses only one level, 2 to 1. The hammer then takes its last level.
        r = g.applyBooster(BoosterKind.Boom, 1, 1, 1);
        assertEquals(List.of(Kind.Blocker), kinds(r, 1, 2), "struck and beside cleared jewels: one level a step");
        assertEquals(1, g.get(1, 2).blockerLevel);
        assertTrue(event(g.applyBooster(BoosterKind.Hammer, 1, 2, 1), Kind.Blocker).done());
        assertTrue(g.get(1, 2).isEmpty());
        // r still holds the bomb's resolution, so the sLocker_2 at (0,0) was opened by the bomb,
        // not by the line.
        assertEquals(List.of(Kind.SLocker), kinds(r, 0, 0), "a booster opens any sLocker");
        assertThrows(IllegalArgumentException.class, () -> board("put wall 0 0", "1"));
    }

    @Test
    void toxicBlockersSpreadAfterAMoveThatStruckNone() {
        Grid g = board("collect blocker_special 1\nput toxic 0 2", "1231", "2312", "3123");
        assertEquals(1, data.getStage().blockerSpecialLeft);
        // spread returns null until moveMade has been called. It also returns null a second time
        // for the same move.
        assertNull(g.blockers.spread(), "no move made");
        g.blockers.moveMade();
        BlockerRules.Event e = g.blockers.spread();
        assertEquals(Kind.ToxicSpawn, e.kind);
        Tile t = g.get(e.x, e.y);
        assertTrue(t.has(Feature.ToxicBlockerSpecial) && t.getItem() == null && t.isFixed());
        // The distance from the toxic blocker at (0,2) is 1, so the new toxic blocker is on a cell
        // next to it.
        assertEquals(1, Math.abs(e.x - 0) + Math.abs(e.y - 2), "beside the toxic blocker");
        assertNull(g.blockers.spread(), "once a move");

        g.blockers.moveMade();
        // The hammer strikes the toxic blocker during the move, so the next spread returns null.
        Grid.Resolution r = g.applyBooster(BoosterKind.Hammer, 0, 2, 1);
        assertTrue(event(r, Kind.Toxic).done());
        assertNull(g.blockers.spread(), "a move that struck one does not spread");
        // isStageWon reads star1Score and blockerSpecialLeft from the level data, so both are set
        // here directly instead of being reached by play.
        data.star1Score = 1000;
        data.getStage().blockerSpecialLeft = 0;
        assertTrue(session.isStageWon(), "with the last toxic blocker counted off the stage is won");
    }

    @Test
    void chainedJewelsMatchButStayAndLoseALevel() {
        // Row 2 "1112" makes a line of 1s at x 0..2. A level-2 chain sits on the middle 1, and a
        // level-2 superchain on the 2 at (3,2).
        Grid g = board("collect chain1 1\ncollect super_chain 2\nput chain 1 2 2\nput superchain 3 2 2",
                "2323", "3232", "1112", "4545");
        // A chained jewel cannot be swapped, not even with the cell right next to it.
        assertFalse(g.canSwap(new GridPoint(1, 2), new GridPoint(1, 1)), "a chained jewel does not move");
        Grid.Resolution r = clearLines(g);
        // The chained 1 counts in the line but stays on its cell, and the chain drops from level 2
        // to 1.
        assertEquals(List.of(Kind.Chain), kinds(r, 1, 2));
        assertEquals(Feature.Type1, g.get(1, 2).getItem(), "the chained jewel stays");
        assertEquals(1, g.get(1, 2).chainLevel);
        for (Grid.Fall f : g.collapse()) {
            assertFalse(f.fromX == 1 && f.fromY == 2, "nor does it fall");
        }

        // The hammer takes the chain's last level, the event is done, and the jewel can move
        // again.
        r = g.applyBooster(BoosterKind.Hammer, 1, 2, 1);
        assertTrue(event(r, Kind.Chain).done());
        assertTrue(g.get(1, 2).isMovable(), "free once the chain breaks");
        r = g.applyBooster(BoosterKind.Hammer, 3, 2, 1);
        // The superchain also starts at level 2, so one strike leaves 1, and its Type2 jewel stays
        // on the cell.
        assertEquals(1, event(r, Kind.SuperChain).left);
        assertEquals(Feature.Type2, g.get(3, 2).getItem());
    }

    @Test
    void iceStaysOnItsCellAndCracksWhenTheJewelOnItClears() {
        // "0-2 2 2" puts level-2 ice on x 0 to 2 of row 2, under the line of 1s. The single ice at
        // (3,0) has level 1, as the swap check below shows.
        Grid g = board("collect ice1 1\nput ice 0-2 2 2\nput ice 3 0", "4323", "3232", "1112");
        assertTrue(g.get(3, 0).isMovable(), "ice holds nothing");
        // After the swap the ice level stays on (3,0) and does not move with the jewel to (3,1).
        g.swap(new GridPoint(3, 0), new GridPoint(3, 1));
        assertEquals(1, g.get(3, 0).iceLevel);
        assertEquals(0, g.get(3, 1).iceLevel);

        Grid.Resolution r = clearLines(g);
        // The line clears the jewel on the iced cell (1,2), which cracks from 2 to 1.
        assertEquals(List.of(Kind.Ice), kinds(r, 1, 2));
        assertEquals(1, g.get(1, 2).iceLevel);
        g.collapse();
        // The horizontal thunder through row 2 clears the jewels on the iced cells again, so (2,2)
        // goes from 1 to 0 and the ice event is done.
        r = g.applyBooster(BoosterKind.ThunderH, 0, 2, 1);
        assertTrue(event(r, Kind.Ice).done());
        assertEquals(0, g.get(2, 2).iceLevel);
    }

    @Test
    void bigLockersCoverFourCellsAndOpenPieceByPieceOrColourByColour() {
        // "put biglocker 1 2" covers the 2x2 block at x 1..2, y 2..3. Its count is kept on the
        // anchor at (1,3); the covered cells hold no jewel and cannot be moved.
        Grid g = board("collect big_locker_gold 6\nput biglocker 1 2", "1231", "2312", "3123", "1231");
        Tile anchor = g.get(1, 3);
        assertEquals(BlockerRules.GOLD_PIECES, anchor.blockerLevel);
        Tile covered = g.get(2, 2);
        assertTrue(covered.layerCount > 0 && covered.isEmpty() && covered.isFixed());

        // A hammer on any covered cell takes one piece off the anchor. Starting from GOLD_PIECES,
        // one strike leaves 5, the bomb leaves 4, and the four hammers below reach 0.
        assertEquals(5, event(g.applyBooster(BoosterKind.Hammer, 2, 2, 1), Kind.BigLockerGold).left);
        Grid.Resolution r = g.applyBooster(BoosterKind.Boom, 1, 2, 1);
        assertEquals(List.of(Kind.BigLockerGold), kinds(r, 1, 3), "four cells and jewels beside: one piece");
        g.collapse();
        // Nothing falls into a covered cell, so (1,2) stays empty after collapse.
        assertTrue(g.get(1, 2).isEmpty(), "nothing falls into it");
        for (int i = 0; i < 4; i++) {
            g.applyBooster(BoosterKind.Hammer, 1, 3, 1);
        }
        assertFalse(anchor.has(Feature.BigLocker));
        assertEquals(0, covered.layerCount);
        // Once the last piece is gone, the BigLocker feature and the layers on the covered cells
        // go too.
        assertFalse(covered.isFixed(), "open: its cells are free");

        // The colour locker covers x 1..2, y 1..2 and keeps its colours on the anchor (1,2). The
        // big sLocker covers x 4..5, y 1..2 and keeps them on (4,2). The line of 1s in row 3
        // touches only the first locker.
        g = board("collect color_locker 5\ncollect big_s_locker 4\n"
                + "put colorlocker 1 1 Type1 Type2 Type3 Type4 Type5\nput bigslocker 4 1 Type4 Type1 Type3 Type2",
                "2323452", "3232343", "4545234", "1113523");
        r = clearLines(g);
        BlockerRules.Event e = event(r, Kind.ColorLocker);
        assertEquals(Feature.Type1, e.color, "a Type1 line beside it takes its Type1");
        assertEquals(4, e.left);
        assertNull(event(r, Kind.BigSLocker), "the other locker is not beside the line");
        // Type1 is removed from the colour list and the other colours stay in their order.
        assertEquals(List.of(Feature.Type2, Feature.Type3, Feature.Type4, Feature.Type5), g.get(1, 2).colors);
        e = event(g.applyBooster(BoosterKind.Hammer, 5, 1, 1), Kind.BigSLocker);
        // Of Type4, Type1, Type3, Type2, the strike removes Type2, the last one listed, and the
        // anchor's level drops to 3.
        assertEquals(Feature.Type2, e.color, "a strike takes the last colour");
        assertEquals(3, g.get(4, 2).blockerLevel);
    }

    @Test
    void cellTypesScoreCrackSpreadAndHideKeys() {
        // Row 0 "222" starts on the stretch cell at (0,0), and row 2 "111" starts on the X2 cell
        // at (0,2). The level-2 rock is at (1,2), and the key cover spans (2,2) and (3,2) over a
        // two-cell key.
        Grid g = board("collect stretch 2\ncollect cell_type1 1\ncollect blocker_key 2\ncollect celltype_gold 1\n"
                + "put stretch 0 0\nput x2 0 2\nput rock 1 2 2\nput findkey 2-3 2\nput key 2 2 Key2H",
                "22231", "34512", "11145");
        Grid.Resolution r = clearLines(g);
        // The stretch spreads along the line it was part of, to (1,0) and (2,0).
        assertEquals(List.of(Kind.Stretch), kinds(r, 1, 0));
        assertEquals(List.of(Kind.Stretch), kinds(r, 2, 0));
        assertEquals(CellType.Stretch, g.get(2, 0).cellType);
        // Two lines of three score 6 × POINTS, and the jewel on the X2 cell scores POINTS once
        // more.
        assertEquals(Grid.POINTS * 3 * 2 + Grid.POINTS, r.points(), "the jewel on the X2 cell scores again");
        assertEquals(1, event(r, Kind.CellType).left);
        // The level-2 rock cracks to level 1 and its cell becomes RockBackplane.
        assertEquals(CellType.RockBackplane, g.get(1, 2).cellType);
        // The cover on (2,2) is cleared, but the key also lies under (3,2), which is still
        // covered, so no GoldKey event comes yet.
        assertTrue(event(r, Kind.KeyCover).done());
        assertNull(event(r, Kind.GoldKey), "half the key is still covered");

        g.collapse();
        r = g.applyBooster(BoosterKind.Hammer, 3, 2, 1);
        // The hammer uncovers (3,2). The GoldKey event is then reported at the key's cell x=2, and
        // that cell's keyType is reset to None.
        BlockerRules.Event key = event(r, Kind.GoldKey);
        assertNotNull(key);
        assertEquals(2, key.x);
        assertEquals(Tile.KeyType.None, g.get(2, 2).keyType);
    }

    private static String icon(BlockActor b) {
        Actor a = b.findIconByTag("ICON_TAG");
        // Returns the atlas region name of the tagged icon. It returns "" when there is no icon or
        // when the icon is not a RegionImage.
        return a instanceof RegionImage ? ((AtlasRegion) ((RegionImage) a).getRegion()).name : "";
    }

    /** The block drawn on a cell of the board, or null. */
    private BlockActor block(int x, int y) {
        BoardView board = h.find(BoardView.class, b -> true);
        // Board rows count down from the top while stage y counts up. On a board H cells high, row
        // 0 is at (H-1)×CELL and the bottom row is at 0.
        float top = (board.getHeight() / BoardView.CELL - 1 - y) * BoardView.CELL;
        for (BlockActor b : h.findAll(BlockActor.class, b -> b.getParent() == board.blockLayer)) {
            // Only a fully opaque block matches, so a block drawn partly transparent at the same
            // spot is skipped and the method may return null.
            if (b.getX() == x * BoardView.CELL && b.getY() == top && b.getColor().a == 1) {
                return b;
            }
        }
        return null;
    }

    /** The background of a cell of the board: a tap on it reaches the board there. */
    private CellActor cell(int x, int y) {
        BoardView board = h.find(BoardView.class, b -> true);
        float top = (board.getHeight() / BoardView.CELL - 1 - y) * BoardView.CELL;
        // The same row flip is used, matched against the cell backgrounds instead of the blocks.
        return h.find(CellActor.class, c -> c.getX() == x * BoardView.CELL && c.getY() == top);
    }

    private CounterButton booster(String icon) {
        return h.find(CounterButton.class,
                b -> ((AtlasRegion) ((RegionImage) b.getChildren().first()).getRegion()).name.startsWith(icon));
    }

    private String goalShown(BoardScreen s, String key) {
        // Reads the screen's private lists by reflection. A name and its count label share an
        // index, and a missing key gives index -1, which makes get throw.
        int i = ((List<?>) field(s, "itemNames")).indexOf(key);
        return ((TextLabel) ((List<?>) field(s, "itemLabels")).get(i)).getText().toString();
    }

    @Test
    void level25FromTheMapShowsItsBlockersAndTheHammerBreaksThemForTheGoal() throws Exception {
        h = GameHarness.startWith(p -> {
            p.unlockLevel(3, 25);
            p.putInt("Hammer", 3);
        });
        // The tap on the level 25 tile waits five seconds so the board is ready.
        h.tap(h.find(LevelTile.class, t -> hasLabel(t, "25"))).seconds(5);
        BoardScreen s = (BoardScreen) h.screen();
        assertEquals("blocker3", icon(block(4, 8)));
        assertEquals("blocker1", icon(block(4, 7)));
        assertEquals("6", goalShown(s, "blocker1"));
        CounterButton hammer = booster("collect_fruit");

        h.tap(hammer).seconds(1).tap(block(4, 8)).seconds(2);
        // The first hammer only lowers the blocker at (4,8) by one level, so the goal count stays
        // at 6.
        assertEquals("blocker2", icon(block(4, 8)), "a level off");
        assertEquals("6", goalShown(s, "blocker1"));
        h.tap(hammer).seconds(1).tap(block(4, 7)).seconds(3);
        assertEquals("5", goalShown(s, "blocker1"), "a broken blocker counts");
        // What falls in may line up and leave a special jewel there.
        BlockActor refilled = block(4, 7);
        assertTrue(refilled == null || icon(refilled).startsWith("Type")
                || refilled.findIconByTag("ICON_TAG") instanceof SpecialItemActor, "its cell refilled with a jewel");
        // Two hammers were used of the three set up in the prefs.
        assertEquals(1, h.game.getSettings().getInt("Hammer"));
    }

    @Test
    void level33StretchGoalStopsAtZeroWhileTheStretchSpreadsOn() {
        h = GameHarness.startWith(p -> {
            p.unlockLevel(3, 33);
            p.putInt("Thunder", 1);
            p.putInt("Boom", 1);
        });
        h.tap(h.find(LevelTile.class, t -> hasLabel(t, "33"))).seconds(5);
        BoardScreen s = (BoardScreen) h.screen();
        assertEquals("10", goalShown(s, "stretch"));
        // the row through the stretch cell stretches 8 cells, the bomb above it 6 more
        h.tap(booster("thunder")).seconds(1).tap(cell(0, 4)).seconds(4);
        h.tap(booster("bomb")).seconds(1).tap(cell(4, 3)).seconds(4);
        // The Session is read by reflection so the grid itself can be counted, not only what the
        // screen shows.
        Grid g = ((Session) field(s, "session")).grid;
        int stretched = 0;
        for (int x = 0; x < g.width; x++) {
            for (int y = 0; y < g.height; y++) {
                stretched += g.get(x, y).cellType == CellType.Stretch ? 1 : 0;
            }
        }
        assertTrue(stretched >= 15, "stretched " + stretched);
        // The goal count stops at 0 even though more cells stretched than the goal asked for.
        assertEquals("0", goalShown(s, "stretch"));
    }
}
