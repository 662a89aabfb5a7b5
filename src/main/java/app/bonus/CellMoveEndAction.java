/*
 * Finishes a move: clears the tile's moving flag, then either clears matching blocks at the target
 * cell or pulses the block. A block still in the animation layer is moved back into the block
 * layer.
 */
package app.bonus;

import game.core.Tile;
import game.screens.UiFactory;

class CellMoveEndAction implements Runnable {
    final CellMoveAction move;

    CellMoveEndAction(CellMoveAction move) {
        this.move = move;
    }

    @Override
    public void run()
    {
        move.tile.moving = false;
        // A pending clear takes precedence and is reset here. pendingPulse is checked only when no
        // clear was pending, and it is not reset.
        if (move.tile.pendingClear) {
            move.tile.pendingClear = false;
            move.board.clearSameBlock(move.target.x, move.target.y, false, true, 0, true, true);
        }
        else if (move.tile.pendingPulse)
        {
            UiFactory.pulseAnimation(move.block, 0.1F);
        }
        if (move.block.getParent() == move.board.animLayer)
        {
            // covered cells and blockers go to the back, everything else on top
            if ((move.tile.layerCount > 0) || (move.tile.hasAttribute(Tile.Attribute.blocker))) {
                // Index 0 puts the block behind every other child of the block layer.
                move.board.blockLayer.addActorAt(0, move.block);
                return;
            }
            move.board.blockLayer.addActor(move.block);
        }
    }
}
