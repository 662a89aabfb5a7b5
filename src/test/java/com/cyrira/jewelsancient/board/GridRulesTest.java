/*
 * Exercises logic.Grid directly on small boards written as strings, with no drawing. It covers the
 * special jewel a line's shape earns, swap checks and resolution, chains from specials and colour
 * bombs, and collapse with refill. It also covers reshuffling, boosters, the round-end bonus, and
 * Session's stage and segment rules. Background jewels from grid() never form a line, so only the
 * jewels a test places can match, and the seeded Random makes refills repeat from run to run.
 */
package com.cyrira.jewelsancient.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.core.GridPoint;
import game.core.Tile;
import game.core.Tile.Feature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import logic.Collectibles.BoosterKind;
import logic.Grid;
import logic.LevelData;
import logic.Session;
import org.junit.jupiter.api.Test;

/** The board rules on logic.Grid and the level's progress on Session, with no drawing. */
class GridRulesTest {

    /**
     * A grid from rows where '.' is a background jewel of kind 3, 4 or 5 laid so that it makes no
     * line, and '1'..'6' a jewel of that kind.
     */
    private static Grid grid(String... rows) {
        List<String> out = new ArrayList<>();
        for (int y = 0; y < rows.length; y++) {
            StringBuilder b = new StringBuilder();
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                // The background kind is 3 + (x + 2y) mod 3, so row neighbours differ by 1 and
                // column neighbours by 2, and three never line up. Row 0 reads 3,4,5,3,4 and row 1
                // reads 5,3,4,5,3. Kinds 3..5 never equal the 1s and 2s the tests place.
                b.append(c == '.' ? (char) ('3' + (x + 2 * y) % 3) : c);
            }
            out.add(b.toString());
        }
        return Grid.parse(out, 6, new Random(7));
    }

    private static Grid.Match only(Grid g) {
        List<Grid.Match> all = g.findMatches();
        // Each shape must come back as a single match, not one match per line.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static int count(Grid g, Feature kind) {
        int n = 0;
        for (int x = 0; x < g.width; x++) {
            for (int y = 0; y < g.height; y++) {
                if (g.get(x, y).getItem() == kind) n++;
            }
        }
        return n;
    }

    @Test
    void linesOfThreeOrMoreMatchAndTheirShapeNamesTheSpecialJewel() {
        // A gap breaks a line: the 1s at x = 0, 1 and 3 are not three in a row.
        assertTrue(grid("11.1.", ".....", ".....").findMatches().isEmpty());
        Grid.Match three = only(grid("111..", ".....", "....."));
        assertEquals(3, three.cells.size());
        assertEquals(Feature.Type1, three.kind);
        assertEquals(Grid.Result.None, three.result());
        assertEquals(Grid.Result.Row, only(grid("1111.", ".....", ".....")).result());
        assertEquals(Grid.Result.Column, only(grid("1..", "1..", "1..", "1..")).result());
        assertEquals(Grid.Result.ColorBomb, only(grid("11111", ".....")).result());
        Grid.Match l = only(grid("1....", "1....", "111.."));
        assertEquals(Grid.Result.Area, l.result());
        // The L's pivot is its corner (0, 2), where its row and column meet.
        assertEquals(new GridPoint(0, 2), l.pivot);
        // A row of three crossed at (1, 0) by a column of four counts as BigArea.
        assertEquals(Grid.Result.BigArea, only(grid("111..", ".1...", ".1...", ".1...")).result());
    }

    @Test
    void aSwapCountsOnlyWhenItMakesALineAndLeavesItsSpecialJewelWhereItWasMade() {
        Grid g = grid("11.1.", "..1..", ".....");
        // (0,1) holds background 5, so moving the 1 down makes no line.
        assertFalse(g.isSwapValid(new GridPoint(0, 0), new GridPoint(0, 1)), "no line");
        assertFalse(g.isSwapValid(new GridPoint(0, 0), new GridPoint(2, 0)), "not neighbours");
        GridPoint a = new GridPoint(2, 1);
        GridPoint b = new GridPoint(2, 0);
        // Moving the 1 at (2,1) up into (2,0), background 5, completes 1,1,1,1 across row 0.
        assertTrue(g.isSwapValid(a, b));
        assertTrue(g.findMatches().isEmpty(), "testing a swap leaves the board as it was");
        // resolveSwap works on the grid as it stands, so the swap is applied first; isSwapValid
        // left the board unchanged.
        g.swap(a, b);
        Grid.Resolution r = g.resolveSwap(a, b, 1);
        assertEquals(3, r.cleared.size());
        // The Row jewel is made at b, where the moved jewel arrived, and it keeps kind 1; only the
        // other three cells clear.
        assertEquals(Arrays.asList(b), r.created);
        assertEquals(Tile.SPECIAL_ROW, g.get(2, 0).specialType);
        assertEquals(Feature.Type1, g.get(2, 0).getItem());
        // All four cells of the line score, the one turned special included: 4 × POINTS at turn 1.
        assertEquals(4 * Grid.POINTS, r.points());
    }

    @Test
    void specialJewelsAndColourBombsGoOff() {
        Grid g = grid("111..", ".....", ".....");
        g.get(1, 0).specialType = Tile.SPECIAL_COLUMN;
        // The column jewel at (1,0) goes off while its line clears and adds (1,1) and (1,2): 3 + 2
        // = 5.
        Grid.Resolution r = g.clear(g.findMatches(), null, null, 1, true);
        assertEquals(5, r.cleared.size(), "the line and the rest of its column");
        assertEquals(1, r.fired.size());
        assertTrue(g.get(1, 2).isEmpty());

        g = grid("22...", "..2..", "....2");
        g.get(1, 0).setItem(null);
        // A colour bomb is a cell whose plain item is removed and icon_special is added.
        g.get(1, 0).add(Feature.icon_special);
        GridPoint bomb = new GridPoint(1, 0);
        GridPoint two = new GridPoint(0, 0);
        assertTrue(g.isSwapValid(bomb, two));
        g.swap(bomb, two);
        r = g.resolveSwap(bomb, two, 1);
        assertEquals(0, count(g, Feature.Type2), "every jewel of the kind it was swapped with");
        // Type2 stood at (0,0), (2,1) and (4,2); with the bomb, that makes 4 cleared cells.
        assertEquals(4, r.cleared.size());

        g = grid("11...", ".....", ".....");
        for (int x = 0; x < 2; x++) {
            g.get(x, 0).setItem(null);
            g.get(x, 0).add(Feature.icon_special);
        }
        g.swap(new GridPoint(0, 0), new GridPoint(1, 0));
        // Two bombs swapped together clear all 5 × 3 = 15 cells.
        assertEquals(15, g.resolveSwap(new GridPoint(0, 0), new GridPoint(1, 0), 1).cleared.size(), "two bombs clear the board");

        g = grid(".....", ".....", ".....");
        g.get(1, 1).specialType = Tile.SPECIAL_ROW;
        g.get(2, 1).specialType = Tile.SPECIAL_COLUMN;
        // Two special jewels may be swapped without making a line.
        assertTrue(g.isSwapValid(new GridPoint(1, 1), new GridPoint(2, 1)));
        g.swap(new GridPoint(1, 1), new GridPoint(2, 1));
        r = g.resolveSwap(new GridPoint(1, 1), new GridPoint(2, 1), 1);
        assertEquals(2, r.fired.size());
        // Row 1 gives 5 cells and column 1 gives 3; the shared cell (1,1) counts once, so 7.
        assertEquals(7, r.cleared.size(), "row 1 and column 1");
    }

    @Test
    void clearedCellsFillFromAboveAndWhatLandsInALineClearsAtAHigherTurn() {
        Grid g = grid("..1", "..2", "..2", "112");
        // Only the three 2s down column 2 match, not the bottom row 1,1,2. Turn 2 doubles the
        // points: 3 × POINTS × 2.
        Grid.Resolution r = g.clear(g.findMatches(), null, null, 2, true);
        assertEquals(3, r.cleared.size());
        assertEquals(3 * Grid.POINTS * 2, r.points());
        List<Grid.Fall> falls = g.collapse();
        int spawned = 0;
        for (Grid.Fall f : falls) {
            assertEquals(2, f.toX);
            if (f.spawned) {
                spawned++;
                assertTrue(f.fromY < 0);
            }
        }
        assertEquals(3, spawned);
        // The 1 from (2,0) falls to (2,3), and three new jewels spawn above the board at negative
        // fromY: 4 falls, all in column 2.
        assertEquals(4, falls.size());
        for (int y = 0; y < 4; y++) {
            assertFalse(g.get(2, y).isEmpty());
        }
        assertEquals(Feature.Type1, g.get(2, 3).getItem());
        // The landed 1 completes 1,1,1 in the bottom row, so landingClears reports it.
        assertTrue(g.landingClears(falls).contains(new GridPoint(2, 3)));

        g = grid("111", "#..", "...");
        g.clear(g.findMatches(), null, null, 1, true);
        g.collapse();
        // '#' is a hole that stays empty, while (0,0) above it is still refilled.
        assertTrue(g.get(0, 1).isHole() && g.get(0, 1).isEmpty(), "a hole stays empty");
        assertFalse(g.get(0, 0).isEmpty());
    }

    @Test
    void aBoardWithNoMoveIsReshuffledKeepingItsJewels() {
        Grid g = grid("1122", "3344", "1122", "3344");
        assertNull(g.findPossibleMove());
        assertTrue(g.shuffle());
        assertTrue(g.findMatches().isEmpty());
        assertNotNull(g.findPossibleMove());
        for (Feature k : new Feature[] {Feature.Type1, Feature.Type2, Feature.Type3, Feature.Type4}) {
            // Shuffling only rearranges the jewels: each of the four kinds still fills 4 cells.
            assertEquals(4, count(g, k));
        }
    }

    @Test
    void boostersClearTheirShapeAndSetOffWhatTheyHit() {
        // Each case is booster, x, y and cleared count. Boom clears 9 at the centre but only the 4
        // inside the board at the corner; ThunderH and ThunderV clear the 5 cells of row or column
        // 2.
        Object[][] cases = {
                {BoosterKind.Hammer, 2, 2, 1}, {BoosterKind.Boom, 2, 2, 9}, {BoosterKind.Boom, 0, 0, 4},
                {BoosterKind.ThunderH, 2, 2, 5}, {BoosterKind.ThunderV, 2, 2, 5}};
        for (Object[] c : cases) {
            Grid g = grid(".....", ".....", ".....", ".....", ".....");
            Grid.Resolution r = g.applyBooster((BoosterKind) c[0], (int) c[1], (int) c[2], 1);
            assertEquals((int) c[3], r.cleared.size(), c[0] + " at " + c[1] + "," + c[2]);
            assertEquals((int) c[3] * Grid.POINTS, r.points());
            for (Grid.Cleared cl : r.cleared) {
                assertTrue(c[0] != BoosterKind.ThunderH || cl.y == 2);
                assertTrue(c[0] != BoosterKind.ThunderV || cl.x == 2);
            }
        }
        Grid g = grid(".....", ".....", ".....", ".....", ".....");
        Feature kind = g.get(2, 2).getItem();
        int n = count(g, kind);
        // The Special booster clears every jewel of the kind under it, counted beforehand.
        assertEquals(n, g.applyBooster(BoosterKind.Special, 2, 2, 1).cleared.size());
        assertEquals(0, count(g, kind));

        g = grid(".....", ".....", ".....", ".....", ".....");
        g.get(2, 2).specialType = Tile.SPECIAL_AREA;
        // Hammering the area jewel sets it off and clears the 3×3 around (2,2).
        assertEquals(9, g.applyBooster(BoosterKind.Hammer, 2, 2, 1).cleared.size(), "the area jewel went off");
        // After setWindow(0, 0, 3), (4,4) lies outside the window, and (1,1) was emptied by the
        // blast with no collapse since; both give an empty result.
        g.setWindow(0, 0, 3);
        assertTrue(g.applyBooster(BoosterKind.Hammer, 4, 4, 1).isEmpty(), "outside the window");
        assertTrue(g.applyBooster(BoosterKind.Hammer, 1, 1, 1).isEmpty(), "an emptied cell");
    }

    @Test
    void theRoundEndTurnsMovesLeftIntoSpecialJewelsThatGoOff() {
        Grid g = grid(".....", ".....", ".....", ".....", ".....");
        for (int i = 0; i < 3; i++) {
            GridPoint p = g.makeBonusSpecial();
            int type = g.get(p.x, p.y).specialType;
            assertTrue(type == Tile.SPECIAL_ROW || type == Tile.SPECIAL_COLUMN);
        }
        assertEquals(3, g.countSpecials());
        Grid.Resolution r = g.fireSpecials(1);
        // At least one full line of 5 goes; the exact count depends on where the three specials
        // landed.
        assertTrue(r.cleared.size() >= 5);
        assertEquals(3, r.fired.size());
        assertEquals(0, g.countSpecials());

        g = grid(".....", ".....");
        g.get(0, 0).specialType = Tile.SPECIAL_AREA;
        g.get(1, 0).setItem(null);
        g.get(1, 0).add(Feature.icon_special);
        // Both the area jewel and the colour bomb are stripped, and the bomb's cell gets a plain
        // jewel back.
        assertEquals(2, g.stripSpecials().size(), "a skipped bonus leaves plain jewels");
        assertEquals(0, g.countSpecials());
        assertNotNull(g.get(1, 0).getItem());
    }

    @Test
    void theSessionEndsAStageOnItsGoalsOrItsScoreAndMovesToTheNextSegment() {
        LevelData level = new LevelData();
        // Two stages, Type1 × 2 and then Type2 × 1 after "stage", and two segments starting at
        // rows 0 and 3 of a 3-wide, 6-row grid viewed 3 rows at a time.
        level.load("moves 10\nscore 100 200 300\nview 3\ngoal Type1 2\nstage\ngoal Type2 1\nsegment 0 0\nsegment 0 3\n"
                + "grid\n...\n...\n...\n...\n...\n...\n");
        Session s = new Session();
        s.init(level);
        assertEquals(0, s.grid.top);
        assertEquals(3, s.grid.bottom);
        assertTrue(s.hasNextSegment());
        assertFalse(s.isStageWon());
        s.score = 1000;
        assertFalse(s.isStageWon(), "goals, not score, end a stage that has goals");
        // Setting goal 0's done count to its target of 2 meets the first stage's only goal.
        s.level.missionDone.set(0, 2);
        assertTrue(s.isStageWon());
        s.segmentIndex = 1;
        s.posY = 3;
        // moveToCurrent uses segmentIndex and posY as set here, moves the window to rows 3..6 and
        // loads the second stage's goals.
        s.moveToCurrent();
        assertEquals(3, s.grid.top);
        assertEquals(6, s.grid.bottom);
        assertEquals(Arrays.asList(logic.Collectibles.JewelKind.Type2), s.level.missionItems);
        assertFalse(s.hasNextSegment());

        level.load("moves 10\nscore 100 200 300\ngrid\n...\n");
        s.init(level);
        assertFalse(s.isStageWon());
        s.score = 100;
        // 100 is the first of the three score thresholds.
        assertTrue(s.isStageWon(), "with no goals the one-star score ends the stage");
    }
}
