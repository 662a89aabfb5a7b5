/*
 * Holds one board cell: its fixed features, counters for obstacles, and its movable content, which
 * is one jewel kind, a colour-bomb flag and the special type, coin and label that go with them.
 * Features live in an EnumSet. setItem keeps at most one jewel kind among them, and add routes
 * jewel kinds through setItem. clearContent, takeContentFrom and swapContent change only the
 * content, so falling and swapping never touch holes, blockers or cell types. The removed flag
 * records a cleared cell until something new is put on it.
 */
package game.core;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One board cell: what the cell itself is (hole, cell type, key overlay) and what sits on it (a
 * jewel, a special jewel, a colour bomb, a blocker ...). The cell stays where it is; when a jewel
 * falls, its content is handed to the tile below.
 */
public class Tile {

    /**
     * Everything a cell can hold. The jewel kinds Type1..Type6 come first; their names are the
     * atlas region names of the jewels.
     */
    public enum Feature {
        /**
         * The jewel kinds must stay first in this order, because isItem tests ordinals up to
         * Type6.
         */
        Type1, Type2, Type3, Type4, Type5, Type6,
        Hole,
        icon_special,
        ToxicBlockerSpecial,
        Box,
        BigLocker,
        Skeleton,
        Pyramid,
        BigPyramid,
        ColorLocker,
        Boat,
        SLocker,
        BigSLocker,
        Power,
        Power2,
        Bullet,
        Golden,
        Torch,
        TorchOn,
        LockerU,
        FlipOn,
        Spider
    }

    public enum CellType {
        None, X2, RockBackplane, Stretch, FindKey
    }

    public enum KeyType {
        None, Key2H, Key6H, Key2V, Key6V, Key4, Key9
    }

    public enum Attribute {
        blocker
    }

    /** specialType of a plain jewel. */
    public static final int SPECIAL_NONE = 0;
    /** Clears its row when it fires (made by four in a row across). */
    public static final int SPECIAL_ROW = 2;
    /** Clears its column when it fires (made by four in a column). */
    public static final int SPECIAL_COLUMN = 3;
    /** Clears the 3x3 area around it (made by an L or T of five). */
    public static final int SPECIAL_AREA = 4;
    /** Clears the 5x5 area around it (made by an L or T of six or more). */
    public static final int SPECIAL_BIG_AREA = 5;
    /** Pieces that fall with the jewels (and move with a cell's content) but never swap or match. */
    public static final EnumSet<Feature> LOOSE = EnumSet.of(Feature.Power, Feature.Power2, Feature.Bullet);

    public final int x;
    public final int y;

    /**
     * An EnumSet is iterated in declaration order, so getItem and getKind find features in enum
     * order.
     */
    private final EnumSet<Feature> features = EnumSet.noneOf(Feature.class);

    /**
     * chainLevel, superChainCount and layerCount all make the cell fixed while above zero.
     */
    public int chainLevel;
    public int superChainCount;
    public int iceLevel;
    /**
     * Above zero, this makes the cell fixed and not empty, and gives it the blocker attribute.
     */
    public int blockerLevel;
    public int sLockerType;
    public boolean showLabel;
    /**
     * One of the SPECIAL_ constants; isSpecial treats any value above 1 as special.
     */
    public int specialType;
    public boolean hasCoin;
    public List<Feature> colors = new ArrayList<>();
    public int count;
    public int orientation;
    public int flipState;
    public CellType cellType = CellType.None;
    public int variant;
    public KeyType keyType = KeyType.None;
    public boolean moving;
    public boolean pendingClear;
    public boolean pendingPulse;
    public int layerCount;
    /**
     * Set only by clearContent; cleared whenever a feature or a jewel is added or content is taken
     * from another cell.
     */
    private boolean removed;

    public Tile(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static boolean isItem(Feature feature) {
        // True only for Type1 through Type6, ordinals 0 to 5; null is false.
        return feature != null && feature.ordinal() <= Feature.Type6.ordinal();
    }

    public boolean has(Feature feature) {
        return features.contains(feature);
    }

    public void add(Feature feature) {
        if (isItem(feature)) {
            setItem(feature);
            return;
        }
        features.add(feature);
        // Adding any feature, even a blocker, ends the removed state.
        removed = false;
    }

    public void remove(Feature feature) {
        features.remove(feature);
    }

    /**
     * The jewel kind on this cell, or null.
     */
    public Feature getItem() {
        for (Feature f : features) {
            if (isItem(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Puts a jewel of this kind on the cell in place of any other; null takes the jewel away.
     */
    public void setItem(Feature kind) {
        Feature old = getItem();
        if (old != null) {
            features.remove(old);
        }
        if (kind != null) {
            features.add(kind);
            removed = false;
        }
    }

    /**
     * The kind that names this cell's art: its jewel kind, else its first other feature.
     */
    public Feature getKind() {
        Feature item = getItem();
        if (item != null) {
            return item;
        }
        // Declaration order decides: a cell holding Hole and Box gives Box; a hole alone gives
        // null.
        for (Feature f : features) {
            if (f != Feature.Hole) {
                return f;
            }
        }
        return null;
    }

    public boolean hasAttribute(Attribute attribute) {
        if (attribute == Attribute.blocker) {
            return blockerLevel > 0;
        }
        return false;
    }

    public boolean isHole() {
        return features.contains(Feature.Hole);
    }

    /**
     * Nothing sits on the cell.
     */
    public boolean isEmpty() {
        for (Feature f : features) {
            if (f != Feature.Hole) {
                return false;
            }
        }
        // A hole with no features and no blocker counts as empty.
        return blockerLevel <= 0;
    }

    /**
     * The content was cleared and nothing has arrived since.
     */
    public boolean isRemoved() {
        return removed;
    }

    public boolean isColorBomb() {
        return features.contains(Feature.icon_special);
    }

    public boolean isSpecial() {
        // Values 0 and 1 are not special; row, column and area specials are, and so is any colour
        // bomb whatever its specialType.
        return specialType > 1 || isColorBomb();
    }

    /**
     * Held in place by something the board does not move or clear: blockers, chains, a big
     * locker's cover (layerCount) and every feature other than a jewel or a colour bomb. Such a
     * cell neither swaps, falls nor clears (a chained jewel still matches). Ice lies under the
     * jewel and holds nothing.
     */
    public boolean isFixed() {
        if (blockerLevel > 0 || chainLevel > 0 || superChainCount > 0 || layerCount > 0) {
            return true;
        }
        for (Feature f : features) {
            // A Box or Spider fixes the cell; a jewel, a colour bomb, a hole or a loose Power,
            // Power2 or Bullet does not.
            if (!isItem(f) && f != Feature.icon_special && f != Feature.Hole && !LOOSE.contains(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds a jewel or a colour bomb that can be swapped, can fall and can be cleared.
     */
    public boolean isMovable() {
        // A fixed cell holding a jewel, or a jewel on a hole, still cannot move.
        return !isHole() && !isFixed() && (getItem() != null || isColorBomb());
    }

    /**
     * Takes away the jewel or colour bomb and what came with it.
     */
    public void clearContent() {
        // Only the content goes: holes, blockers, loose pieces, cell type and keys stay on the
        // cell.
        setItem(null);
        features.remove(Feature.icon_special);
        specialType = SPECIAL_NONE;
        hasCoin = false;
        showLabel = false;
        removed = true;
    }

    /**
     * Moves the jewel or colour bomb of another cell onto this one, leaving that cell empty.
     */
    public void takeContentFrom(Tile other) {
        setItem(other.getItem());
        if (other.isColorBomb()) {
            features.add(Feature.icon_special);
        } else {
            features.remove(Feature.icon_special);
        }
        // The special type, coin and label travel with the jewel, and the source cell is then
        // reset.
        specialType = other.specialType;
        hasCoin = other.hasCoin;
        showLabel = other.showLabel;
        removed = false;
        other.setItem(null);
        other.features.remove(Feature.icon_special);
        other.specialType = SPECIAL_NONE;
        other.hasCoin = false;
        other.showLabel = false;
        // Loose pieces already on this cell are dropped, and any on the other cell move here: a
        // Power here and a Bullet there leave only the Bullet here.
        features.removeAll(LOOSE);
        for (Feature f : LOOSE) {
            if (other.features.remove(f)) {
                features.add(f);
            }
        }
    }

    /**
     * Exchanges the jewel or colour bomb of two cells.
     */
    public void swapContent(Tile other) {
        // The values are saved first, because setItem below overwrites this cell's content before
        // the other cell receives it.
        Feature item = getItem();
        boolean bomb = isColorBomb();
        int special = specialType;
        boolean coin = hasCoin;
        boolean label = showLabel;
        setItem(other.getItem());
        if (other.isColorBomb()) {
            features.add(Feature.icon_special);
        } else {
            features.remove(Feature.icon_special);
        }
        specialType = other.specialType;
        hasCoin = other.hasCoin;
        showLabel = other.showLabel;
        other.setItem(item);
        if (bomb) {
            other.features.add(Feature.icon_special);
        } else {
            other.features.remove(Feature.icon_special);
        }
        other.specialType = special;
        other.hasCoin = coin;
        // Loose pieces and the removed flags are not exchanged.
        other.showLabel = label;
    }
}
