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
        // Cleared first, so the tile is no longer flagged as moving when clearSameBlock runs.
        move.state.moving = false;
        // A pending clear wins over a pulse, and pendingPulse is left unchanged here.
        if (move.state.pendingClear) {
            move.state.pendingClear = false;
            move.owner.clearSameBlock(move.target.x, move.target.y, false, true, 0, true, true);
        }
        else if (move.state.pendingPulse)
        {
            UiFactory.pulseAnimation(move.cell, 0.1F);
        }
        // Only cells still in animLayer are moved; a cell already moved elsewhere stays there.
        if (move.cell.getParent() == move.owner.animLayer)
        {
            // covered cells and blockers go to the back, everything else on top
            if ((move.state.layerCount > 0) || (move.state.hasAttribute(Tile.Attribute.blocker))) {
                move.owner.blockLayer.addActorAt(0, move.cell);
                return;
            }
            move.owner.blockLayer.addActor(move.cell);
        }
    }
}
