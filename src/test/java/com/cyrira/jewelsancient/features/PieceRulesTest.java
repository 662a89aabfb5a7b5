/*
 * Checks the piece rules on Grids built from rows, without rendering. Pieces are added with
 * pieces.place at a cell with a hit count, and a booster or a swap is resolved. The hits, clears
 * and piece events in the Grid.Resolution are then checked, along with pieces.moveMade, afterMove
 * and exits between moves. The last two tests load level text: first directly, then from every
 * file under assets/levels.
 */
package com.cyrira.jewelsancient.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.core.GridPoint;
import game.core.Tile;
import game.core.Tile.Feature;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import logic.Collectibles.BoosterKind;
import logic.Grid;
import logic.LevelData;
import logic.PieceRules;
import logic.PieceRules.Kind;
import logic.Session;
import org.junit.jupiter.api.Test;

/** The rules of the board pieces (logic.PieceRules through logic.Grid), without GL. */
class PieceRulesTest {

    private static Grid grid(String... rows) {
        // Every grid here is parsed with the same arguments and random seed, so the refills repeat
        // from run to run.
        return Grid.parse(Arrays.asList(rows), 5, new Random(3));
    }

    private static Grid.Resolution hammer(Grid g, int x, int y) {
        return g.applyBooster(BoosterKind.Hammer, x, y, 1);
    }

    private static Kind only(Grid.Resolution r) {
        // Fails unless the step produced exactly one piece event, and returns that event's kind.
        assertEquals(1, r.hits.size());
        return r.hits.get(0).kind;
    }

    @Test
    void skeletonTakesOneHitPerStepAndItsDeathFreesItsCells() {
        Grid g = grid("1231", "2312", "--23", "--31");
        // Placed at (0,3), the skeleton also covers (0,2) and (1,2); its hit count is kept on the
        // anchor (0,3).
        g.pieces.place("Skeleton", 0, 3, -1);
        assertTrue(g.get(1, 2).has(Feature.Skeleton) && g.get(1, 2).isFixed());
        // a bomb reaches the skeleton directly and clears jewels next to it: still one hit
        Grid.Resolution r = g.applyBooster(BoosterKind.Boom, 2, 2, 1);
        assertEquals(Kind.SkeletonHit, only(r));
        // The count drops from SKELETON_HITS to 4 after the bomb. Three hammers take it to 1, and
        // the fourth, on another covered cell, takes it to 0 and is done.
        assertEquals(4, g.get(0, 3).blockerLevel);
        for (int i = 0; i < 3; i++) {
            assertFalse(hammer(g, 1, 2).hits.get(0).done);
        }
        PieceRules.Event last = hammer(g, 0, 2).hits.get(0);
        assertTrue(last.done);
        assertTrue(g.get(0, 3).isEmpty() && g.get(1, 2).isEmpty());
        g.collapse();
        // Once the skeleton is gone, collapse fills its cells with jewels that can move.
        assertTrue(g.get(0, 3).isMovable() && g.get(1, 2).isMovable());
    }

    @Test
    void bigPiecesCountTheirHits() {
        Grid g = grid("12312", "23123", "--31-", "--12-");
        g.pieces.place("BigPyramid", 0, 3, -1);
        g.pieces.place("Boat", 3, 3, 2);
        // Every hammer gives one BigPyramidHit, and only the PYRAMID_BLOCKS-th one is done.
        for (int i = 1; i <= PieceRules.PYRAMID_BLOCKS; i++) {
            Grid.Resolution r = hammer(g, 1, 3);
            assertEquals(Kind.BigPyramidHit, only(r));
            assertEquals(i == PieceRules.PYRAMID_BLOCKS, r.hits.get(0).done);
        }
        assertTrue(g.get(1, 2).isEmpty());
        // The boat is placed at (3,3) with 2 hits and also covers (4,3). A hit on (4,3) lowers the
        // count kept on (3,3) to 1.
        assertFalse(hammer(g, 4, 3).hits.get(0).done);
        assertEquals(1, g.get(3, 3).count);
        Grid.Resolution r = hammer(g, 3, 3);
        assertEquals(Kind.RockHit, only(r));
        assertTrue(r.hits.get(0).done && g.get(4, 3).isEmpty());

        // The last argument sets the hits, so a pyramid placed with 2 takes two strikes.
        g.pieces.place("Pyramid", 2, 3, 2);
        assertFalse(hammer(g, 2, 3).hits.get(0).done);
        assertEquals(1, g.get(2, 3).blockerLevel);
        assertTrue(hammer(g, 2, 3).hits.get(0).done);
        assertFalse(g.get(2, 3).has(Feature.Pyramid));
    }

    @Test
    void spiderCageShutsInTwoHitsAndMummyIsTakenOnlyWhileOpen() {
        Grid g = grid("123", "231", "-1-");
        g.pieces.place("Spider", 0, 2, -1);
        g.pieces.place("FlipOn", 2, 2, -1);
        // The first strike only opens the cage door, and the second catches the spider and frees
        // the cell.
        assertEquals(Kind.SpiderDoor, only(hammer(g, 0, 2)));
        Grid.Resolution r = hammer(g, 0, 2);
        assertEquals(Kind.SpiderCaught, only(r));
        assertTrue(r.hits.get(0).done && g.get(0, 2).isEmpty());

        assertEquals(Kind.MummyCaught, only(hammer(g, 2, 2)));
        // A caught mummy leaves its cell at FLIP_EMPTY, and striking it again gives no event.
        assertEquals(PieceRules.FLIP_EMPTY, g.get(2, 2).flipState);
        assertTrue(hammer(g, 2, 2).hits.isEmpty());
        // the door shuts on a new mummy after a move, opens after the next
        assertTrue(g.pieces.afterMove().isEmpty());
        g.pieces.moveMade();
        assertEquals(Kind.MummyFlip, g.pieces.afterMove().get(0).kind);
        // flipState 1 is the shut door, so strikes give nothing until the next move opens it.
        assertEquals(1, g.get(2, 2).flipState);
        assertTrue(hammer(g, 2, 2).hits.isEmpty());
        g.pieces.moveMade();
        g.pieces.afterMove();
        assertEquals(Kind.MummyCaught, only(hammer(g, 2, 2)));
    }

    @Test
    void itemsReactToMatchesAndLineJewelsButNeverClear() {
        Grid g = grid("12312", "23123", "11-2-", "31231", "-2-12");
        g.pieces.place("Torch", 2, 2, -1);
        g.pieces.place("Golden", 0, 4, -1);
        g.pieces.place("Power2", 2, 4, -1);
        g.pieces.place("coin", 1, 1, -1);
        g.pieces.place("Torch", 4, 2, -1);
        // a line jewel crossing the row lights both torches, once each, and clears no piece
        g.get(0, 2).specialType = Tile.SPECIAL_ROW;
        Grid.Resolution r = hammer(g, 0, 2);
        assertEquals(2, r.hits.stream().filter(e -> e.kind == Kind.TorchLit).count());
        assertTrue(g.get(2, 2).has(Feature.TorchOn) && g.get(4, 2).has(Feature.TorchOn));
        assertTrue(r.cleared.stream().noneMatch(c -> c.x == 2 && c.y == 2));
        // A lit torch gives no second event.
        assertTrue(hammer(g, 4, 2).hits.isEmpty());
        // the jewel with the coin counts, and lion and power stone next to the cleared cell go
        r = hammer(g, 1, 1);
        assertEquals(Kind.Coin, only(r));
        r = hammer(g, 1, 4);
        List<Kind> kinds = r.hits.stream().map(e -> e.kind).collect(Collectors.toList());
        // Golden at (0,4) and Power2 at (2,4) are beside the cleared cell (1,4), and their events
        // come in this order.
        assertEquals(Arrays.asList(Kind.Lion, Kind.Power2), kinds);
        assertFalse(g.get(0, 4).has(Feature.Golden) || g.get(2, 4).has(Feature.Power2));
    }

    @Test
    void powerFallsToTheBottomAndScarabClimbsToTheTop() {
        Grid g = grid("12-1", "2312", "3123");
        g.pieces.place("Power", 2, 0, -1);
        g.pieces.place("Bullet", 0, 2, -1);
        // The Power piece cannot be swapped, and it takes no part in matches.
        assertFalse(g.canSwap(new GridPoint(2, 0), new GridPoint(1, 0)));
        assertTrue(g.findMatches().isEmpty());
        hammer(g, 2, 1);
        g.collapse();
        // After (2,1) is cleared, the power falls into it and the cell it left is refilled. exits
        // stays empty until it reaches the bottom row.
        assertTrue(g.get(2, 1).has(Feature.Power) && g.get(2, 0).isMovable());
        assertTrue(g.pieces.exits().isEmpty());
        hammer(g, 2, 2);
        g.collapse();
        // The power reaches the bottom row at (2,2), leaves through exits, and is no longer on the
        // grid.
        List<PieceRules.Event> out = g.pieces.exits();
        assertEquals(Kind.Power, out.get(0).kind);
        assertFalse(g.get(2, 2).has(Feature.Power));

        Feature above = g.get(0, 1).getItem();
        g.pieces.moveMade();
        // After each move the scarab swaps with the jewel above it. The jewel from (0,1) is now at
        // (0,2).
        assertEquals(Kind.Climb, g.pieces.afterMove().get(0).kind);
        assertTrue(g.get(0, 1).has(Feature.Bullet));
        assertEquals(above, g.get(0, 2).getItem());
        g.pieces.moveMade();
        g.pieces.afterMove();
        out = g.pieces.exits();
        assertEquals(Kind.Bug, out.get(0).kind);
        // The second climb reaches row 0, so exits takes the scarab out and empties the cell.
        assertTrue(out.get(0).done && g.get(0, 0).isEmpty());
    }

    @Test
    void magicComesEveryNthMoveAndSpecialsWinTimeOnTimedLevels() {
        Grid g = grid("12312", "23123", "31231", "12312");
        g.pieces.magicEvery = 2;
        g.pieces.moveMade();
        assertTrue(g.pieces.afterMove().isEmpty());
        g.pieces.moveMade();
        // With magicEvery 2 the first move gives nothing and the second gives a Magic event.
        assertEquals(Kind.Magic, g.pieces.afterMove().get(0).kind);
        GridPoint p = g.pieces.magicTarget();
        assertTrue(g.pieces.enchant(p.x, p.y));
        assertTrue(g.get(p.x, p.y).specialType > 1);
        // Enchanting works once per cell; a cell that is already special returns false.
        assertFalse(g.pieces.enchant(p.x, p.y));

        // a 1 dropped into 1 1 2 1 makes four in a row: a line jewel
        Grid t = grid("1121", "2313", "3232");
        t.swap(new GridPoint(2, 0), new GridPoint(2, 1));
        // resolveSwap is called after swap has already moved the jewels.
        Grid.Resolution r = t.resolveSwap(new GridPoint(2, 0), new GridPoint(2, 1), 1);
        assertEquals(1, r.created.size());
        assertEquals(0F, t.pieces.timeBonus(r));
        t.pieces.timed = true;
        // The new line jewel is worth TIME_BONUS only when the grid is timed; otherwise the bonus
        // is 0.
        assertEquals(PieceRules.TIME_BONUS, t.pieces.timeBonus(r));
    }

    @Test
    void levelLinesSetGoalsAndPlacePieces() {
        LevelData data = new LevelData();
        // "piece Skeleton 0 2" anchors a skeleton at (0,2) that reaches (1,1). "magic 4 3" sets
        // magicEvery to 4 and magicPoints to 3. The "time" line makes the grid timed.
        data.load("moves 20\ntime 60\nscore 1 2 3\ncollect skeleton_blood 5\ncollect coin 2\n"
                + "piece Skeleton 0 2\npiece coin 2 0\nmagic 4 3\ngrid\n...\n--.\n--.\n");
        assertEquals(5, data.getStage().skeletonTotal);
        assertEquals(2, data.getStage().coinTotal);
        Session s = new Session();
        s.init(data);
        assertTrue(s.grid.get(1, 1).has(Feature.Skeleton));
        assertEquals(PieceRules.SKELETON_HITS, s.grid.get(0, 2).blockerLevel);
        assertTrue(s.grid.get(2, 0).hasCoin);
        assertEquals(4, s.grid.pieces.magicEvery);
        assertEquals(3, s.grid.pieces.magicPoints);
        assertTrue(s.grid.pieces.timed);
        // A collect goal with an unknown name is rejected when the level text is loaded.
        assertThrows(IllegalArgumentException.class, () -> new LevelData().load("collect nothing 1\n"));
    }

    @Test
    void noLevelPlacesMoreCoinsThanItsCoinGoalCounts() throws Exception {
        // every coin collected counts for the goal, so a level with a coin goal places no more
        try (Stream<Path> files = Files.walk(Paths.get("assets/levels"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                LevelData data = new LevelData();
                data.load(Files.readString(f));
                // Each entry in pieces is an array of strings whose second element is the piece
                // name.
                long coins = data.pieces.stream().filter(w -> w[1].equals("coin")).count();
                int goal = data.getStage().coinTotal;
                // A goal of 0 means the level has no coin goal, so any number of coins passes.
                assertTrue(goal == 0 || coins <= goal, f + ": " + coins + " coins for a goal of " + goal);
            }
        }
    }
}
