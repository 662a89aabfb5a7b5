/*
 * Turns level lines, clearing steps and moves into changes to the board's pieces, reported as a
 * list of events. setup and place read the level lines and put features on tiles. For every extra
 * cell of a 2x2 or 2x1 piece they record which anchor tile it belongs to. Grid calls strike for
 * each cell a step reaches; strike routes hits to anchors, and each anchor takes at most one hit
 * per Resolution. moveMade only raises a flag, which afterMove uses once, while exits removes
 * climbers that have reached the end of their column. Each event carries its kind and anchor cell,
 * and done marks a piece that has left.
 */
package logic;

import game.core.GridPoint;
import game.core.Tile;
import game.core.Tile.Feature;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of the board's characters, climbers and special items, with no drawing.
 *
 * <p>A piece is hit when a jewel next to it is cleared or when a special jewel, a colour bomb or
 * a booster reaches its cell; a piece is hit at most once by one clearing step. What a hit does:
 * <ul>
 * <li>Skeleton (2x2, blockerLevel = hits left, 5): loses one hit, each hit a drop of blood for the
 * skeleton goal; at 0 it dies and frees its cells.</li>
 * <li>Spider (flipState 0 open, 1 half shut, 2 shut): each hit lowers the cage door; when it is
 * shut the spider is caught for the spider goal and the cell is freed.</li>
 * <li>Flipping mummy (FlipOn): its door opens and shuts after every move (flipState even =
 * open). A hit while it is open with a mummy inside takes the mummy for the blocker_flip_o goal
 * (flipState 5: open and empty); a new mummy forms while the door next shuts.</li>
 * <li>Pyramid (blockerLevel = its level): loses a level; gone at 0.</li>
 * <li>BigPyramid (2x2, blockerLevel = blocks still to build, 7): each hit builds one block; when
 * all are built the pyramid goes to the big_pyramid goal and frees its cells.</li>
 * <li>Boat (2x1, count = rocks it carries): each hit unloads a rock for the rock goal; the empty
 * boat leaves.</li>
 * <li>Torch: a hit lights it (TorchOn, for the Torch_on goal); a lit torch stays.</li>
 * <li>Golden (the golden lion): a hit takes it for the lion0 goal.</li>
 * <li>Power2: a hit takes it for the power2 goal.</li>
 * </ul>
 * Power, Power2 and Bullet are loose: they fall with the jewels but cannot be swapped or matched.
 * A Power that reaches the lowest cell of its column leaves for the power goal; a Bullet (the
 * scarab) climbs one row after every move and leaves for the bug goal from the highest cell.
 * Cleared jewels with a coin count for the coin goal. On a timed level each special jewel made
 * earns TIME_BONUS seconds. A level with "magic n" calls the magic character after every n-th
 * move; it turns plain jewels into line jewels.
 */
public class PieceRules {

    /** Seconds won on a timed level for each special jewel made. */
    public static final float TIME_BONUS = 3.0F;
    /**
     * Default hits of a Skeleton when its level line gives no positive value.
     */
    public static final int SKELETON_HITS = 5;
    /**
     * Default blocks left of a BigPyramid when the line gives no value; unlike a Skeleton, a given
     * 0 is kept.
     */
    public static final int PYRAMID_BLOCKS = 7;
    /** Mummy door shut (odd), open (even); 5 = open with no mummy inside. */
    public static final int FLIP_EMPTY = 5;
    /**
     * flipState at which a spider counts as caught; from 0 (open) it takes two hits to get there.
     */
    public static final int SPIDER_SHUT = 2;

    /**
     * Every feature that makes a cell a piece: isPiece tests against this set, and free strips all
     * of these from a finished piece's cells.
     */
    private static final EnumSet<Feature> PIECES = EnumSet.of(Feature.Skeleton, Feature.Spider, Feature.FlipOn,
            Feature.Pyramid, Feature.BigPyramid, Feature.Boat, Feature.Torch, Feature.TorchOn, Feature.Golden,
            Feature.Power, Feature.Power2, Feature.Bullet);

    /**
     * hit gives the hit kinds, strike gives Coin, exits gives Power and Bug, and afterMove gives
     * MummyFlip, Climb and Magic.
     */
    public enum Kind {
        SkeletonHit, SpiderDoor, SpiderCaught, MummyCaught, MummyFlip, PyramidHit, BigPyramidHit, RockHit,
        TorchLit, Lion, Power, Power2, Bug, Climb, Coin, Magic
    }

    /** What happened to a piece, at its anchor cell (the bottom-left cell of a big piece). */
    public static class Event {
        public final Kind kind;
        public final int x;
        public final int y;
        /** The piece has left the board and its cells are free. */
        public boolean done;

        /**
         * done starts false; hit and done() set it when the piece leaves the board.
         */
        Event(Kind kind, int x, int y) {
            this.kind = kind;
            this.x = x;
            this.y = y;
        }
    }

    private final Grid grid;
    /** The other cells of a big piece, each to its anchor. */
    private final Map<Tile, Tile> anchors = new HashMap<>();
    /**
     * The Resolution whose hits the hit set records; meeting a different Resolution clears the
     * set, so the one-hit rule holds per clearing step.
     */
    private Grid.Resolution hitFor;
    /**
     * Anchors already hit during the current Resolution.
     */
    private final Set<Tile> hit = new HashSet<>();
    /**
     * Set by moveMade and cleared by afterMove, so the after-move work runs once for each call to
     * afterMove that follows a move.
     */
    private boolean moved;
    /** Counted moves made. */
    public int moves;
    /** The magic character comes after every magicEvery-th move; 0 = never. */
    public int magicEvery;
    /** Points the magic character casts. */
    public int magicPoints = 2;
    /**
     * True when the level has a time limit; setup sets it and timeBonus reads it.
     */
    public boolean timed;

    public PieceRules(Grid grid) {
        this.grid = grid;
    }

    /**
     * Sets a goal of the stage by its goal key; false when the key is not one of these pieces'.
     */
    public static boolean goal(LevelData.LevelState stage, String key, int n) {
        // Keys must match exactly, including case (for example "Torch_on" but "rock"); any other
        // key leaves the stage unchanged and returns false.
        switch (key) {
            case "skeleton_blood":
                stage.skeletonTotal = n;
                break;
            case "spider":
                stage.spiderTotal = n;
                break;
            case "blocker_flip_o":
                stage.blockerFlipTotal = n;
                break;
            case "big_pyramid":
                stage.bigPyramidTotal = n;
                break;
            case "rock":
                stage.rockTotal = n;
                break;
            case "lion0":
                stage.lion0Total = n;
                break;
            case "power":
                stage.powerTotal = n;
                break;
            case "power2":
                stage.power2Total = n;
                break;
            case "bug":
                stage.bugTotal = n;
                break;
            case "Torch_on":
                stage.torchOnTotal = n;
                break;
            case "coin":
                stage.coinTotal = n;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Puts the level's pieces on the grid. Lines: "piece &lt;Feature&gt; x y [value]" (value: hits
     * of a Skeleton, blocks left of a BigPyramid, rocks of a Boat, level of a Pyramid, flipState of
     * a Spider or FlipOn), "piece coin x y" and "piece label x y" on a jewel, "magic every
     * [points]".
     */
    public void setup(LevelData data) {
        // A time limit of 0 or less leaves the level untimed.
        timed = data.timeLimit > 0;
        for (String[] w : data.pieces) {
            // A magic line is "magic n [points]": w[1] is the interval, and an optional w[2]
            // replaces the default of 2 points.
            if (w[0].equals("magic")) {
                magicEvery = Integer.parseInt(w[1]);
                if (w.length > 2) {
                    magicPoints = Integer.parseInt(w[2]);
                }
                continue;
            }
            // Any other line is read as "piece name x y [value]": w[1] names the piece, and a
            // missing value becomes -1, which place reads as "use the default". A non-numeric
            // field makes parseInt throw NumberFormatException.
            int x = Integer.parseInt(w[2]);
            int y = Integer.parseInt(w[3]);
            int value = w.length > 4 ? Integer.parseInt(w[4]) : -1;
            place(w[1], x, y, value);
        }
    }

    /**
     * Coin and label only mark the jewel on the cell; any other name becomes a piece, and for a
     * big piece the given cell is its anchor.
     */
    public void place(String name, int x, int y, int value) {
        Tile t = grid.get(x, y);
        if (name.equals("coin")) {
            t.hasCoin = true;
            return;
        }
        if (name.equals("label")) {
            t.showLabel = true;
            return;
        }
        // valueOf throws IllegalArgumentException for a name that is not a Feature constant.
        Feature f = Feature.valueOf(name);
        // A piece takes the place of whatever jewel was here, and any special jewel type goes with
        // it.
        t.setItem(null);
        t.specialType = Tile.SPECIAL_NONE;
        t.add(f);
        switch (f) {
            case Skeleton:
                // Only a positive value counts; 0 or the missing -1 gives SKELETON_HITS.
                t.blockerLevel = value > 0 ? value : SKELETON_HITS;
                cover(t, f, 2, 2);
                break;
            case BigPyramid:
                t.blockerLevel = value >= 0 ? value : PYRAMID_BLOCKS;
                cover(t, f, 2, 2);
                break;
            case Boat:
                // A boat's blockerLevel is fixed at 1; its rocks are kept in count (3 by default),
                // and hit unloads them one at a time.
                t.blockerLevel = 1;
                t.count = value > 0 ? value : 3;
                cover(t, f, 2, 1);
                break;
            case Pyramid:
                // A Pyramid with no positive value starts at level 3.
                t.blockerLevel = value > 0 ? value : 3;
                break;
            case Spider:
            case FlipOn:
                // A missing -1 becomes 0: the spider starts open, or the mummy door starts open
                // with a mummy inside.
                t.flipState = Math.max(0, value);
                break;
            default:
                break;
        }
    }

    /** The big piece spans w cells to the right and h rows up from its anchor. */
    private void cover(Tile anchor, Feature f, int w, int h) {
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                Tile t = grid.get(anchor.x + i, anchor.y - j);
                if (t != anchor) {
                    t.setItem(null);
                    t.add(f);
                    // Each extra cell points back to its anchor, and only the anchor carries
                    // blockerLevel and count.
                    anchors.put(t, anchor);
                }
            }
        }
    }

    /** The anchor of the piece on this cell (the cell itself for a one-cell piece). */
    public Tile anchorOf(Tile t) {
        // Cells missing from the map, anchors included, are their own anchors.
        Tile a = anchors.get(t);
        return a != null ? a : t;
    }

    /**
     * Also true for the loose climbers and for a lit torch, since TorchOn, Power and Bullet are in
     * PIECES.
     */
    public static boolean isPiece(Tile t) {
        for (Feature f : PIECES) {
            if (t.has(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by Grid for each cell a clearing step reaches, before it is cleared: a jewel going
     * hits the pieces next to it (and counts its coin); a piece reached directly is hit. Returns
     * true when the cell holds a piece, which is not cleared.
     */
    public boolean strike(int x, int y, Grid.Resolution r) {
        Tile t = grid.get(x, y);
        // A movable cell holds a jewel being cleared; it hits its four orthogonal neighbours, not
        // the diagonal ones.
        if (t.isMovable()) {
            if (t.hasCoin) {
                r.hits.add(new Event(Kind.Coin, x, y));
            }
            int[][] around = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
            for (int[] p : around) {
                Tile n = grid.get(p[0], p[1]);
                // Neighbours outside the grid (null) or outside the active window are skipped. A
                // 2x2 piece next to two cleared jewels is reached twice, but its anchor takes only
                // one hit.
                if (n != null && grid.isActive(p[0], p[1]) && isPiece(n)) {
                    hit(anchorOf(n), r);
                }
            }
            // false lets Grid clear the jewel.
            return false;
        }
        // A non-movable cell that is not a piece is left for Grid to handle as usual.
        if (!isPiece(t)) {
            return false;
        }
        // A piece reached directly, for example by a special jewel or a booster, is hit, and
        // returning true keeps Grid from clearing its cell.
        hit(anchorOf(t), r);
        return true;
    }

    /**
     * Only the first matching branch below applies. For example, a Skeleton with blockerLevel 1
     * gives SkeletonHit with done true and is freed, and then the event is added to r.hits.
     */
    private void hit(Tile a, Grid.Resolution r) {
        // This compares object identity, so only a different Resolution object resets the set.
        if (hitFor != r) {
            hitFor = r;
            hit.clear();
        }
        // add returns false for an anchor already in the set, so a second hit in the same step is
        // dropped.
        if (!hit.add(a)) {
            return;
        }
        Event e = null;
        // The > 0 guards keep the level or count from going below zero. The pre-decrement makes
        // done true on the hit that reaches 0, so SKELETON_HITS gives five events and the fifth is
        // done.
        if (a.has(Feature.Skeleton) && a.blockerLevel > 0) {
            e = new Event(Kind.SkeletonHit, a.x, a.y);
            e.done = --a.blockerLevel == 0;
        } else if (a.has(Feature.BigPyramid) && a.blockerLevel > 0) {
            e = new Event(Kind.BigPyramidHit, a.x, a.y);
            e.done = --a.blockerLevel == 0;
        } else if (a.has(Feature.Boat) && a.count > 0) {
            // A boat with count 3 gives three RockHit events, and the third sets done.
            e = new Event(Kind.RockHit, a.x, a.y);
            e.done = --a.count == 0;
        } else if (a.has(Feature.Pyramid)) {
            e = new Event(Kind.PyramidHit, a.x, a.y);
            // The piece is done when the level drops to 0; a level-3 pyramid takes three hits.
            e.done = --a.blockerLevel <= 0;
        } else if (a.has(Feature.Spider)) {
            // flipState goes from 0 to 1 (SpiderDoor), then from 1 to 2 (SpiderCaught, done); a
            // spider placed at 1 is caught by its first hit.
            e = new Event(++a.flipState >= SPIDER_SHUT ? Kind.SpiderCaught : Kind.SpiderDoor, a.x, a.y);
            e.done = e.kind == Kind.SpiderCaught;
        } else if (a.has(Feature.FlipOn) && a.flipState % 2 == 0) {
            a.flipState = FLIP_EMPTY;
            e = new Event(Kind.MummyCaught, a.x, a.y);
        } else if (a.has(Feature.Torch)) {
            // A lit torch has TorchOn instead of Torch, so later hits skip this branch; it stays
            // on the board.
            a.remove(Feature.Torch);
            a.add(Feature.TorchOn);
            e = new Event(Kind.TorchLit, a.x, a.y);
        } else if (a.has(Feature.Golden)) {
            e = new Event(Kind.Lion, a.x, a.y);
            e.done = true;
        } else if (a.has(Feature.Power2)) {
            e = new Event(Kind.Power2, a.x, a.y);
            e.done = true;
        }
        // No branch matched (a shut mummy door, a lit torch, a Power or a Bullet). Nothing is
        // recorded, though the anchor still counts as hit for this step.
        if (e == null) {
            return;
        }
        // The cells are freed before the event is queued, so they are already free by the time
        // r.hits is read.
        if (e.done) {
            free(a);
        }
        r.hits.add(e);
    }

    /** Takes the piece off its cells. */
    private void free(Tile a) {
        // The cell list is built before anything is removed, so anchors is never changed while its
        // entries are being iterated.
        List<Tile> cells = new ArrayList<>();
        cells.add(a);
        for (Map.Entry<Tile, Tile> en : anchors.entrySet()) {
            if (en.getValue() == a) {
                cells.add(en.getKey());
            }
        }
        for (Tile t : cells) {
            for (Feature f : PIECES) {
                t.remove(f);
            }
            t.blockerLevel = 0;
            t.count = 0;
            anchors.remove(t);
        }
    }

    /**
     * A counted move was made: after it the mummies flip, the scarabs climb and the magic
     * character may come.
     */
    public void moveMade() {
        // Only flags the move and counts it; several calls before afterMove still make it run
        // once, while moves counts each call.
        moved = true;
        moves++;
    }

    /**
     * Climbers that have arrived leave the board: a Power on the lowest cell of its column, a
     * Bullet on the highest.
     */
    public List<Event> exits() {
        // Scans the window. A Power is tested toward the bottom (dy 1) and a Bullet toward the top
        // (dy -1); only the feature is removed, and the tile keeps its other content.
        List<Event> out = new ArrayList<>();
        for (int x = grid.left; x < grid.right; x++) {
            for (int y = grid.top; y < grid.bottom; y++) {
                Tile t = grid.get(x, y);
                if (t.has(Feature.Power) && edge(x, y, 1)) {
                    t.remove(Feature.Power);
                    out.add(done(Kind.Power, x, y));
                } else if (t.has(Feature.Bullet) && edge(x, y, -1)) {
                    t.remove(Feature.Bullet);
                    out.add(done(Kind.Bug, x, y));
                }
            }
        }
        return out;
    }

    private static Event done(Kind kind, int x, int y) {
        Event e = new Event(kind, x, y);
        e.done = true;
        return e;
    }

    /** No cell but holes lies beyond (x, y) in direction dy inside the window. */
    private boolean edge(int x, int y, int dy) {
        // Walks from the next row toward the window edge and stops at the first cell that is not a
        // hole. With dy 1 at y = bottom - 1 nothing is checked and the result is true; if only
        // holes lie below, a Power higher up also exits.
        for (int j = y + dy; j >= grid.top && j < grid.bottom; j += dy) {
            if (!grid.get(x, j).isHole()) {
                return false;
            }
        }
        return true;
    }

    /**
     * What follows a counted move, once: mummy doors open or shut (an emptied one shuts on a new
     * mummy), each scarab climbs one row by swapping with the jewel above it, and every
     * magicEvery-th move brings the magic character. Empty when no move was made since.
     */
    public List<Event> afterMove() {
        List<Event> out = new ArrayList<>();
        // With no counted move since the last call, nothing changes.
        if (!moved) {
            return out;
        }
        moved = false;
        // Rows are scanned top to bottom. A Bullet that moves up lands on a row already scanned,
        // so it climbs at most one row per call.
        for (int y = grid.top; y < grid.bottom; y++) {
            for (int x = grid.left; x < grid.right; x++) {
                Tile t = grid.get(x, y);
                if (t.has(Feature.FlipOn)) {
                    // Even (open) goes to odd (shut) by +1, odd goes to even by -1, and FLIP_EMPTY
                    // shuts to 1 with a new mummy. For example 0, 1, 0, or after a catch 5, 1, 0.
                    t.flipState = t.flipState == FLIP_EMPTY ? 1 : t.flipState % 2 == 0 ? t.flipState + 1 : t.flipState - 1;
                    out.add(new Event(Kind.MummyFlip, x, y));
                } else if (t.has(Feature.Bullet) && grid.isActive(x, y - 1) && grid.get(x, y - 1).isMovable()) {
                    Tile up = grid.get(x, y - 1);
                    // held is a scratch tile at (-1, -1) used for a three-step exchange of content
                    // between t and up.
                    Tile held = new Tile(-1, -1);
                    held.takeContentFrom(up);
                    up.takeContentFrom(t);
                    t.takeContentFrom(held);
                    // Climb reports the scarab's old cell (x, y); it now sits at y - 1.
                    out.add(new Event(Kind.Climb, x, y));
                }
            }
        }
        // With magicEvery 3 this fires on moves 3, 6, 9 and so on, and 0 turns it off. The Magic
        // event has no cell, so its coordinates are 0, 0.
        if (magicEvery > 0 && moves % magicEvery == 0) {
            out.add(new Event(Kind.Magic, 0, 0));
        }
        return out;
    }

    /** A plain jewel of the window for a magic point, or null. */
    public GridPoint magicTarget() {
        // Collects every plain movable jewel in the window and picks one with the grid's random;
        // returns null when there is none.
        List<GridPoint> plain = new ArrayList<>();
        for (int x = grid.left; x < grid.right; x++) {
            for (int y = grid.top; y < grid.bottom; y++) {
                Tile t = grid.get(x, y);
                if (t.isMovable() && !t.isSpecial()) {
                    plain.add(new GridPoint(x, y));
                }
            }
        }
        return plain.isEmpty() ? null : plain.get(grid.random.nextInt(plain.size()));
    }

    /**
     * A magic point lands: a plain jewel there becomes a row or column jewel. False when the cell
     * holds no plain jewel any more.
     */
    public boolean enchant(int x, int y) {
        Tile t = grid.get(x, y);
        // Checks the cell again because it may no longer hold a plain jewel when the point lands;
        // a special jewel is never overwritten.
        if (t == null || !t.isMovable() || t.isSpecial()) {
            return false;
        }
        // Row or column with equal chance.
        t.specialType = grid.random.nextBoolean() ? Tile.SPECIAL_ROW : Tile.SPECIAL_COLUMN;
        return true;
    }

    /** Seconds a clearing step earns on a timed level: TIME_BONUS for each special jewel made. */
    public float timeBonus(Grid.Resolution r) {
        // For example, a step that makes two special jewels earns 2 * 3.0 = 6 seconds; an untimed
        // level earns 0.
        return timed ? r.created.size() * TIME_BONUS : 0;
    }
}
