package app.bonus;

import game.core.GridPoint;
import game.core.Tile;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Refreshes the icon, then runs a short timed sequence. CellMoveEndAction is its last step, so end
 * handling waits for the sequence to finish.
 */
class CellMoveAction implements Runnable {
    final BoardView owner;
    final BlockActor cell;
    final Tile state;
    final GridPoint target;

    CellMoveAction(BoardView owner, BlockActor cell, Tile state, GridPoint target) {
        this.owner = owner;
        this.cell = cell;
        this.state = state;
        this.target = target;
    }

    @Override
    public void run() {
        cell.updateIcon(state);
        cell.addAction(Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.sine),
                Actions.delay(0.1F), Actions.scaleBy(-0.25F, -0.25F, 0.05F, Interpolation.sine),
                Actions.run(new CellMoveEndAction(this))));
    }
}
