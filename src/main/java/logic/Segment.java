/*
 * Holds a board window's top-left cell offset, which Session copies into posX and posY.
 */
package logic;

/**
 * One window of a board larger than the screen: the cell offset of its top-left corner.
 */
public class Segment {
    public int x;
    public int y;

    public Segment(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
