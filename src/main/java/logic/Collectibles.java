package logic;

/**
 * Jewel kinds and booster kinds.
 */
public class Collectibles {

    /**
     * The jewel kinds; a name is both the goal key and the atlas region of the jewel.
     */
    public enum JewelKind {
        Type1, Type2, Type3, Type4, Type5, Type6
    }

    public enum BoosterKind {
        None, Hammer, ThunderH, ThunderV, Boom, Special
    }
}
