/*
 * Runs when a block reaches its target cell. It refreshes the block's icon from the tile and plays
 * a short grow-and-shrink pulse, then passes the same board, block, tile and target to
 * CellMoveEndAction to finish the move.
 */
package app.bonus;

import game.core.GridPoint;
import game.core.Tile;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class CellMoveAction implements Runnable {
    final BoardView board;
    final BlockActor block;
    final Tile tile;
    final GridPoint target;

    CellMoveAction(BoardView board, BlockActor block, Tile tile, GridPoint target) {
        this.board = board;
        this.block = block;
        this.tile = tile;
        this.target = target;
    }

    @Override
    public void run() {
        block.updateIcon(tile);
        // The block grows by 0.25 over 0.1s, holds for 0.1s, then shrinks back over 0.05s. The end
        // action runs only after the pulse has finished.
        block.addAction(Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.sine),
                Actions.delay(0.1F), Actions.scaleBy(-0.25F, -0.25F, 0.05F, Interpolation.sine),
                Actions.run(new CellMoveEndAction(this))));
    }
}
