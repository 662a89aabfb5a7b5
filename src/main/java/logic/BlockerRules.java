package logic;

import game.core.Tile;
import game.core.Tile.CellType;
import game.core.Tile.Feature;
import game.core.Tile.KeyType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of blockers, lockers, chains, ice and cell types, with no drawing.
 *
 * <p>A clearing step strikes cells: the jewels it clears, and the cells a special jewel, a colour
 * bomb or a booster reaches. Something is struck at most once by one step. What a strike does:
 * <ul>
 * <li>A jewel cleared next to a blocker strikes it. A plain blocker (art blocker&lt;level&gt;), a
 * Box and a toxic blocker lose a level (a toxic blocker has one); an SLocker loses a level only to
 * a jewel of its type's kind (sLocker_1 is opened by Type1 jewels). At 0 the cell is free and the
 * goal (blocker1, Box, blocker_special, sLocker) counts one. A blocker reached directly loses a
 * level whatever its kind.</li>
 * <li>LockerU (blocker_u) never goes; a strike only shows its shield.</li>
 * <li>Big lockers take 2x2 cells: the anchor (bottom-left cell) holds the locker, the other three
 * are covered (layerCount) and hold nothing. A strike on or beside any of the four cells strikes
 * the locker. BigLocker: each strike takes one of its six gold pieces (big_locker_gold goal).
 * ColorLocker (five colours) and BigSLocker (four): a jewel of one of its colours cleared beside it
 * takes that colour off, one per colour and step; a direct strike takes the last colour; each
 * colour counts for the color_locker / big_s_locker goal. With nothing left the locker opens.</li>
 * <li>A chained jewel (chainLevel) or a super-chained one (superChainCount) does not swap or fall
 * but matches; matched or reached, it stays and the chain loses a level. The chain1 goal counts a
 * chain that breaks; the super_chain goal counts every strike.</li>
 * <li>Ice (iceLevel) lies on the cell under whatever jewel is there; it cracks a level when the
 * jewel on it is cleared, and the ice1 goal counts the cell when it is gone.</li>
 * <li>Cell types: on an X2 cell a cleared jewel scores twice. A RockBackplane (cell_type&lt;variant&gt;)
 * loses a variant when a jewel on it is cleared; gone, it counts for cell_type1. A FindKey cover
 * (find_key&lt;variant&gt;) is dug the same way and counts for blocker_key; a gold key (Key2H ... Key9,
 * spanning 2 to 9 cells up and right of its anchor) is found when no cover is left over it
 * (celltype_gold). Stretch spreads: the jewels a step clears that touch, through each other, a
 * cleared jewel on a Stretch cell turn their cells into Stretch, each one for the stretch goal.</li>
 * <li>After a counted move that struck no toxic blocker, one toxic blocker spreads onto a plain
 * jewel beside it.</li>
 * </ul>
 */
public class BlockerRules {

    public static final int GOLD_PIECES = 6;

    public enum Kind {
        Blocker, Box, SLocker, Toxic, ToxicSpawn, Shield, BigLockerGold, ColorLocker, BigSLocker, Chain, SuperChain,
        Ice, CellType, KeyCover, GoldKey, Stretch
    }

    /** What a strike did, at the cell that shows it (a big locker's or a key's anchor). */
    public static class Event {
        public final Kind kind;
        public final int x;
        public final int y;
        /** Levels, pieces, colours or count left after it. */
        public final int left;
        /** The colour a colour locker lost. */
        public Feature color;

        Event(Kind kind, int x, int y, int left) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.left = left;
        }

        /** The feature is gone (always true for spawns, keys and stretch). */
        public boolean done() {
            return left <= 0;
        }
    }

    private final Grid grid;
    private Grid.Resolution step;
    private final Set<Tile> struck = new HashSet<>();
    private final Map<Tile, Set<Feature>> colorsTaken = new HashMap<>();
    private boolean moved;
    private boolean toxicStruck;

    public BlockerRules(Grid grid) {
        this.grid = grid;
    }

    /**
     * Sets a goal of the stage by its goal key; false when the key is not one of these features'.
     */
    public static boolean goal(LevelData.LevelState stage, String key, int n) {
        switch (key) {
            case "blocker1":
                stage.blocker1Total = n;
                break;
            case "Box":
                stage.boxTotal = n;
                break;
            case "sLocker":
                stage.sLockerTotal = n;
                break;
            case "blocker_special":
                stage.blockerSpecialLeft = n;
                stage.blockerSpecialTotal = n;
                break;
            case "chain1":
                stage.chain1Total = n;
                break;
            case "super_chain":
                stage.superChainTotal = n;
                break;
            case "ice1":
                stage.ice1Total = n;
                break;
            case "big_locker_gold":
                stage.bigLockerGoldTotal = n;
                break;
            case "color_locker":
                stage.colorLockerTotal = n;
                break;
            case "big_s_locker":
                stage.bigSLockerTotal = n;
                break;
            case "cell_type1":
                stage.cellType1Total = n;
                break;
            case "stretch":
                stage.stretchTotal = n;
                break;
            case "blocker_key":
                stage.blockerKeyTotal = n;
                break;
            case "celltype_gold":
                stage.cellGoldTotal = n;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Puts the level's features on the grid. Lines "put &lt;what&gt; x y [value ...]"; x and y may be
     * ranges "a-b" for one-cell features:
     * blocker (value: level, 1), box (level), slocker (type, level), toxic, lockeru, chain (level),
     * superchain (count), ice (level), x2, rock (variant), stretch, findkey (variant); and at the
     * top-left cell of their area: biglocker, colorlocker and bigslocker (their colours, Type1 ...),
     * key (Key2H, Key6H, Key2V, Key6V, Key4 or Key9).
     */
    public void setup(LevelData data) {
        for (String[] w : data.blockerLines) {
            int[] xs = range(w[2]);
            int[] ys = range(w[3]);
            for (int x = xs[0]; x <= xs[1]; x++) {
                for (int y = ys[0]; y <= ys[1]; y++) {
                    place(w, x, y);
                }
            }
        }
    }

    private static int[] range(String s) {
        int dash = s.indexOf('-');
        if (dash < 0) {
            int v = Integer.parseInt(s);
            return new int[] {v, v};
        }
        return new int[] {Integer.parseInt(s.substring(0, dash)), Integer.parseInt(s.substring(dash + 1))};
    }

    private static int value(String[] w, int i, int otherwise) {
        return w.length > i ? Integer.parseInt(w[i]) : otherwise;
    }

    private void place(String[] w, int x, int y) {
        Tile t = grid.get(x, y);
        switch (w[1]) {
            case "blocker":
                empty(t).blockerLevel = value(w, 4, 1);
                break;
            case "box":
                empty(t).add(Feature.Box);
                t.blockerLevel = value(w, 4, 1);
                break;
            case "slocker":
                empty(t).add(Feature.SLocker);
                t.sLockerType = value(w, 4, 1);
                t.blockerLevel = value(w, 5, 1);
                break;
            case "toxic":
                empty(t).add(Feature.ToxicBlockerSpecial);
                t.blockerLevel = 1;
                break;
            case "lockeru":
                empty(t).add(Feature.LockerU);
                break;
            case "chain":
                t.chainLevel = value(w, 4, 1);
                break;
            case "superchain":
                t.superChainCount = value(w, 4, 1);
                break;
            case "ice":
                t.iceLevel = value(w, 4, 1);
                break;
            case "x2":
                t.cellType = CellType.X2;
                break;
            case "rock":
                t.cellType = CellType.RockBackplane;
                t.variant = value(w, 4, 1);
                break;
            case "stretch":
                t.cellType = CellType.Stretch;
                break;
            case "findkey":
                t.cellType = CellType.FindKey;
                t.variant = value(w, 4, 1);
                break;
            case "biglocker":
                bigLocker(x, y, Feature.BigLocker, w).blockerLevel = GOLD_PIECES;
                break;
            case "colorlocker":
                bigLocker(x, y, Feature.ColorLocker, w);
                break;
            case "bigslocker":
                bigLocker(x, y, Feature.BigSLocker, w);
                break;
            case "key": {
                KeyType key = KeyType.valueOf(w[4]);
                grid.get(x, y + keySize(key)[1] - 1).keyType = key;
                break;
            }
            default:
                throw new IllegalArgumentException("unknown feature " + w[1]);
        }
    }

    private static Tile empty(Tile t) {
        t.setItem(null);
        t.specialType = Tile.SPECIAL_NONE;
        t.remove(Feature.icon_special);
        return t;
    }

    /** A 2x2 locker with its top-left cell at (x, y): the anchor is the cell below it. */
    private Tile bigLocker(int x, int y, Feature f, String[] w) {
        Tile anchor = empty(grid.get(x, y + 1));
        anchor.add(f);
        for (int i = 4; i < w.length; i++) {
            anchor.colors.add(Feature.valueOf(w[i]));
        }
        anchor.blockerLevel = anchor.colors.size();
        for (Tile t : body(anchor)) {
            empty(t).layerCount++;
        }
        return anchor;
    }

    private static boolean isBig(Tile t) {
        return t.has(Feature.BigLocker) || t.has(Feature.ColorLocker) || t.has(Feature.BigSLocker);
    }

    /** The three covered cells of a big locker. */
    private List<Tile> body(Tile anchor) {
        List<Tile> out = new ArrayList<>();
        int[][] cells = {{1, 0}, {0, -1}, {1, -1}};
        for (int[] c : cells) {
            Tile t = grid.get(anchor.x + c[0], anchor.y + c[1]);
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }

    /** Columns and rows of a gold key. */
    public static int[] keySize(KeyType key) {
        switch (key) {
            case Key2H:
                return new int[] {2, 1};
            case Key2V:
                return new int[] {1, 2};
            case Key4:
                return new int[] {2, 2};
            case Key6H:
                return new int[] {3, 2};
            case Key6V:
                return new int[] {2, 3};
            case Key9:
                return new int[] {3, 3};
            default:
                return new int[] {0, 0};
        }
    }

    /** A jewel held by a chain or a super chain: it cannot move but it matches. */
    public static boolean isChained(Tile t) {
        return (t.chainLevel > 0 || t.superChainCount > 0) && t.getItem() != null && t.blockerLevel <= 0
                && t.layerCount <= 0;
    }

    /** A blocker or locker that strikes act on. */
    private static boolean isBlocker(Tile t) {
        if (t.has(Feature.LockerU)) {
            return true;
        }
        if (t.blockerLevel <= 0) {
            return false;
        }
        return t.getKind() == null || t.has(Feature.Box) || t.has(Feature.SLocker)
                || t.has(Feature.ToxicBlockerSpecial) || isBig(t);
    }

    /** The blocker or locker on this cell, or on the big locker that covers it, or null. */
    private Tile blockerOn(Tile t) {
        if (t.layerCount > 0) {
            int[][] anchors = {{0, 0}, {-1, 0}, {0, 1}, {-1, 1}};
            for (int[] a : anchors) {
                Tile o = grid.get(t.x + a[0], t.y + a[1]);
                if (o != null && isBig(o) && o.blockerLevel > 0 && body(o).contains(t)) {
                    return o;
                }
            }
            return null;
        }
        return isBlocker(t) ? t : null;
    }

    private void begin(Grid.Resolution r) {
        if (step != r) {
            step = r;
            struck.clear();
            colorsTaken.clear();
        }
    }

    /**
     * Called by Grid for each cell a clearing step reaches, before it is cleared: a jewel that goes
     * cracks what lies under it and strikes the blockers beside it; a blocker, locker or chained
     * jewel reached directly is struck. Returns true when the cell held no jewel that goes (a
     * chained jewel stays even when its chain breaks now).
     */
    public boolean strike(int x, int y, Grid.Resolution r) {
        begin(r);
        Tile t = grid.get(x, y);
        if (t.isMovable()) {
            crack(t, r);
            int[][] around = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
            for (int[] p : around) {
                Tile n = grid.get(p[0], p[1]);
                Tile b = n == null || !grid.isActive(p[0], p[1]) ? null : blockerOn(n);
                if (b != null) {
                    hitBlocker(b, t.getItem(), false, r);
                }
            }
            return false;
        }
        Tile b = blockerOn(t);
        if (b != null) {
            hitBlocker(b, null, true, r);
        } else if (isChained(t) && struck.add(t)) {
            if (t.chainLevel > 0) {
                r.blockerHits.add(new Event(Kind.Chain, x, y, --t.chainLevel));
            } else {
                r.blockerHits.add(new Event(Kind.SuperChain, x, y, --t.superChainCount));
            }
        }
        return true;
    }

    /** The jewel on t is cleared: ice, a rock backplane or a key cover under it loses a level. */
    private void crack(Tile t, Grid.Resolution r) {
        if (t.iceLevel > 0) {
            r.blockerHits.add(new Event(Kind.Ice, t.x, t.y, --t.iceLevel));
        }
        if ((t.cellType == CellType.RockBackplane || t.cellType == CellType.FindKey) && t.variant > 0) {
            Kind kind = t.cellType == CellType.RockBackplane ? Kind.CellType : Kind.KeyCover;
            if (--t.variant <= 0) {
                t.cellType = CellType.None;
            }
            r.blockerHits.add(new Event(kind, t.x, t.y, t.variant));
        }
    }

    private void hitBlocker(Tile b, Feature color, boolean direct, Grid.Resolution r) {
        if (b.has(Feature.LockerU)) {
            if (struck.add(b)) {
                r.blockerHits.add(new Event(Kind.Shield, b.x, b.y, 1));
            }
            return;
        }
        if (b.has(Feature.ColorLocker) || b.has(Feature.BigSLocker)) {
            Set<Feature> taken = colorsTaken.get(b);
            if (taken == null) {
                taken = new HashSet<>();
                colorsTaken.put(b, taken);
            }
            Feature take = null;
            if (!direct && color != null && b.colors.contains(color) && taken.add(color)) {
                take = color;
            } else if (direct && taken.isEmpty() && struck.add(b) && !b.colors.isEmpty()) {
                take = b.colors.get(b.colors.size() - 1);
                taken.add(take);
            }
            if (take != null) {
                b.colors.remove(b.colors.lastIndexOf(take));
                Event e = new Event(b.has(Feature.ColorLocker) ? Kind.ColorLocker : Kind.BigSLocker, b.x, b.y,
                        b.colors.size());
                e.color = take;
                lower(b, b.colors.size(), e, r);
            }
            return;
        }
        if (!direct && b.has(Feature.SLocker) && (color == null || color.ordinal() + 1 != b.sLockerType)) {
            return;
        }
        if (!struck.add(b)) {
            return;
        }
        Kind kind = b.has(Feature.Box) ? Kind.Box
                : b.has(Feature.SLocker) ? Kind.SLocker
                : b.has(Feature.ToxicBlockerSpecial) ? Kind.Toxic
                : b.has(Feature.BigLocker) ? Kind.BigLockerGold : Kind.Blocker;
        if (kind == Kind.Toxic) {
            toxicStruck = true;
        }
        lower(b, b.blockerLevel - 1, new Event(kind, b.x, b.y, b.blockerLevel - 1), r);
    }

    /** Sets the blocker's level; at 0 it leaves its cells. */
    private void lower(Tile b, int level, Event e, Grid.Resolution r) {
        b.blockerLevel = Math.max(0, level);
        if (b.blockerLevel == 0) {
            if (isBig(b)) {
                for (Tile t : body(b)) {
                    t.layerCount--;
                }
            }
            for (Feature f : new Feature[] {Feature.Box, Feature.SLocker, Feature.ToxicBlockerSpecial,
                    Feature.BigLocker, Feature.ColorLocker, Feature.BigSLocker}) {
                b.remove(f);
            }
            b.colors.clear();
        }
        r.blockerHits.add(e);
    }

    /**
     * Ends a clearing step (Grid calls it once per step): X2 cells score their jewels again,
     * Stretch spreads over the jewels cleared with one on a Stretch cell, and gold keys with no
     * cover left over them are found.
     */
    public void finish(Grid.Resolution r, int turn) {
        begin(r);
        Map<Integer, Grid.Cleared> cleared = new HashMap<>();
        ArrayDeque<Grid.Cleared> spread = new ArrayDeque<>();
        for (Grid.Cleared c : r.cleared) {
            Tile t = grid.get(c.x, c.y);
            cleared.put(c.x * grid.height + c.y, c);
            if (t.cellType == CellType.X2) {
                r.scores.add(new Grid.Score(c.x + 0.5F, c.y + 0.5F, Grid.POINTS * turn));
            } else if (t.cellType == CellType.Stretch) {
                spread.add(c);
            }
        }
        Set<Grid.Cleared> reached = new HashSet<>(spread);
        while (!spread.isEmpty()) {
            Grid.Cleared c = spread.poll();
            int[][] around = {{c.x - 1, c.y}, {c.x + 1, c.y}, {c.x, c.y - 1}, {c.x, c.y + 1}};
            for (int[] p : around) {
                Grid.Cleared n = grid.get(p[0], p[1]) == null ? null : cleared.get(p[0] * grid.height + p[1]);
                if (n == null || !reached.add(n)) {
                    continue;
                }
                spread.add(n);
                Tile t = grid.get(n.x, n.y);
                if (t.cellType == CellType.None) {
                    t.cellType = CellType.Stretch;
                    r.blockerHits.add(new Event(Kind.Stretch, t.x, t.y, 0));
                }
            }
        }
        for (int x = grid.left; x < grid.right; x++) {
            for (int y = grid.top; y < grid.bottom; y++) {
                Tile t = grid.get(x, y);
                if (t.keyType != KeyType.None && uncovered(t)) {
                    t.keyType = KeyType.None;
                    r.blockerHits.add(new Event(Kind.GoldKey, x, y, 0));
                }
            }
        }
    }

    private boolean uncovered(Tile anchor) {
        int[] size = keySize(anchor.keyType);
        for (int i = 0; i < size[0]; i++) {
            for (int j = 0; j < size[1]; j++) {
                Tile t = grid.get(anchor.x + i, anchor.y - j);
                if (t != null && t.cellType == CellType.FindKey) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A counted move was made: once the board is still, a toxic blocker may spread. */
    public void moveMade() {
        moved = true;
        toxicStruck = false;
    }

    /**
     * After a counted move that struck no toxic blocker: a random toxic blocker of the window
     * takes the cell of a plain jewel beside it. Null when nothing spreads.
     */
    public Event spread() {
        if (!moved) {
            return null;
        }
        moved = false;
        if (toxicStruck) {
            return null;
        }
        List<Tile> targets = new ArrayList<>();
        for (int x = grid.left; x < grid.right; x++) {
            for (int y = grid.top; y < grid.bottom; y++) {
                if (!grid.get(x, y).has(Feature.ToxicBlockerSpecial)) {
                    continue;
                }
                int[][] around = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
                for (int[] p : around) {
                    Tile n = grid.get(p[0], p[1]);
                    if (n != null && grid.isActive(p[0], p[1]) && n.isMovable() && !n.isSpecial()
                            && !targets.contains(n)) {
                        targets.add(n);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return null;
        }
        Collections.shuffle(targets, grid.random);
        Tile t = targets.get(0);
        t.clearContent();
        t.add(Feature.ToxicBlockerSpecial);
        t.blockerLevel = 1;
        return new Event(Kind.ToxicSpawn, t.x, t.y, 0);
    }
}
