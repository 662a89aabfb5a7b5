/*
 * A mutable board cell coordinate; equality and hash depend on both fields.
 */
package game.core;

/**
 * A cell coordinate on the board: x is the column from the left, y the row from the top.
 */
public class GridPoint {
    public int x;
    public int y;

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GridPoint)) {
            return false;
        }
        GridPoint p = (GridPoint) o;
        return p.x == x && p.y == y;
    }

    @Override
    public int hashCode() {
        // (2,3) hashes to 65; different points can share a hash, as (0,31) and (1,0) both give 31.
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
