package app.bonus;

import game.core.GridPoint;
import game.core.Tile;
import game.action.b0_2;

/**
 * Refreshes the icon, then runs a short timed sequence. CellMoveEndAction is its last step, so end
 * handling waits for the sequence to finish.
 */
class CellMoveAction implements Runnable {
    final GameBoard owner;
    final BlockActor cell;
    final Tile state;
    final GridPoint target;

    CellMoveAction(GameBoard owner, BlockActor cell, Tile state, GridPoint target) {
        this.owner = owner;
        this.cell = cell;
        this.state = state;
        this.target = target;
    }

    @Override
    public void run() {
        cell.updateIcon(state);
        cell.k(b0_2.F(b0_2.x(0.25F, 0.25F, 0.1F, d6.f_2.x),
                b0_2.e(0.1F), b0_2.x(-0.25F, -0.25F, 0.05F, d6.f_2.x),
                b0_2.v(new CellMoveEndAction(this))));
    }
}
