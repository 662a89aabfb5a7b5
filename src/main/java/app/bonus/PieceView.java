/*
 * Turns the piece events that PieceRules reports into changes on a BoardView and calls to the
 * screen's BoardEvents. The constructor first brings pyramid icons in line with tile levels that
 * are already below full. show handles the hits and time bonus of one clearing step. settle runs
 * either the exit events or the after-move events and, when there were any, holds the board for
 * STEP_TIME. Both go through showEvent, which finds the piece's icon by its "ICON_TAG" tag and
 * casts it to the view its event kind expects. It then uses leave and fadeLater to take pieces
 * that span several cells off the board.
 */
package app.bonus;

import app.services.AdCallbacks;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.core.GridPoint;
import game.core.Tile;
import game.screens.ScreenAssets;

import logic.Grid;
import logic.PieceRules;

import java.util.List;

/**
 * Shows on a BoardView what PieceRules did to the board's pieces and reports it to the play
 * screen: the piece's view reacts, and the actor that stands for the goal (a drop of blood, a
 * rock, the mummy, the climber itself ...) goes to the screen's on...Hit handler.
 */
class PieceView {
    /**
     * Shared with BoardView so that cell positions computed here match the board's own layout.
     */
    private static final float CELL = BoardView.CELL;
    /**
     * Seconds the board waits after a settle pass that produced events.
     */
    private static final float STEP_TIME = 0.45F;

    private final BoardView board;
    private final Grid grid;

    PieceView(BoardView board, Grid grid) {
        this.board = board;
        this.grid = grid;
        // Only tiles that still have a blocker level above zero and a block are touched. A big
        // pyramid at level L gets one revealNextBlock per level already lost, so one at
        // PYRAMID_BLOCKS - 2 shows two blocks.
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                Tile t = grid.get(x, y);
                BlockActor block = board.blockAt(x, y);
                if (block == null || t.blockerLevel <= 0) {
                    continue;
                }
                if (t.has(Tile.Feature.Pyramid)) {
                    block.updateIcon(t);
                } else if (t.has(Tile.Feature.BigPyramid)) {
                    for (int i = t.blockerLevel; i < PieceRules.PYRAMID_BLOCKS; i++) {
                        ((PyramidView) block.findIconByTag("ICON_TAG")).revealNextBlock();
                    }
                }
            }
        }
    }

    /**
     * Yields null for an empty cell, so callers can test the icon with instanceof without a
     * separate null check.
     */
    private Actor icon(BlockActor block) {
        return block == null ? null : block.findIconByTag("ICON_TAG");
    }

    /**
     * Shows the hits of a clearing step, before its cleared jewels go, and the time its special
     * jewels earn on a timed level.
     */
    void show(Grid.Resolution r) {
        for (PieceRules.Event e : r.hits) {
            showEvent(e, r);
        }
        // timeBonus only gates the popups. Each special jewel created in the step gets its own
        // popup at its cell, always worth PieceRules.TIME_BONUS.
        if (grid.pieces.timeBonus(r) > 0) {
            for (GridPoint p : r.created) {
                Vector2 at = boardPoint(p.x, p.y);
                board.events().onTimeBonus(at.x, at.y, PieceRules.TIME_BONUS);
            }
        }
    }

    /**
     * Climbers that arrived leave, else what follows a move happens. True when something did,
     * and the board waits for it.
     */
    boolean settle() {
        // Exits take priority: afterMove runs only when no climber left in this pass, so one pass
        // shows only one kind of event.
        List<PieceRules.Event> events = grid.pieces.exits();
        if (events.isEmpty()) {
            events = grid.pieces.afterMove();
        }
        for (PieceRules.Event e : events) {
            showEvent(e, null);
        }
        // The method returns before the label loop, so label animations start only on a pass where
        // nothing else was pending.
        if (!events.isEmpty()) {
            board.hold(STEP_TIME);
            return true;
        }
        // Walks only the rows and columns between the grid's left/right and top/bottom bounds (end
        // exclusive), not the whole width and height.
        for (int x = grid.left; x < grid.right; x++) {
            for (int y = grid.top; y < grid.bottom; y++) {
                Actor icon = icon(board.blockAt(x, y));
                if (icon instanceof LabelActor) {
                    ((LabelActor) icon).playAnim();
                }
            }
        }
        return false;
    }

    /**
     * r is null when called from settle, which makes pierced false for those events.
     */
    private void showEvent(PieceRules.Event e, Grid.Resolution r) {
        final AdCallbacks.BoardEvents events = board.events();
        final BlockActor block = board.blockAt(e.x, e.y);
        Tile t = grid.get(e.x, e.y);
        Actor icon = icon(block);
        switch (e.kind) {
            case SkeletonHit: {
                SkeletonActor skeleton = (SkeletonActor) icon;
                if (pierced(e, r)) {
                    skeleton.pierce();
                }
                // hit may return no blood actor, and then the screen is not told.
                Actor blood = skeleton.hit();
                if (blood != null) {
                    events.onSkeletonHit(blood);
                }
                if (e.done) {
                    // The skeleton takes its block away when its death has played; a skeleton
                    // rebuilt by a reshuffle counts its hits afresh, so the block goes anyway.
                    fadeLater(block, 0.9F);
                    leave(e, 2, 2, false);
                }
                break;
            }
            case BigPyramidHit: {
                PyramidView pyramid = (PyramidView) icon;
                pyramid.revealNextBlock();
                if (e.done) {
                    // The screen gets the pyramid view itself, not a piece of it.
                    events.onBigPyramidHit(pyramid);
                    fadeLater(block, 1.2F);
                    leave(e, 2, 2, false);
                }
                break;
            }
            case RockHit: {
                // addRock builds the rock actor from the tile, and that actor is what flies to the
                // goal.
                Actor rock = ((BoatActor) icon).addRock(t);
                events.onRockHit(rock);
                if (e.done) {
                    fadeLater(block, 0.6F);
                    leave(e, 2, 1, false);
                }
                break;
            }
            case PyramidHit:
                // A finished small pyramid fades out its own block through leave. An unfinished
                // one only redraws at its new level.
                if (e.done) {
                    leave(e, 1, 1, true);
                } else {
                    block.updateIcon(t);
                }
                break;
            case SpiderDoor:
                block.updateIcon(t);
                break;
            case SpiderCaught:
                ((SpiderActor) icon).updateDoor(t);
                events.onSpiderHit(icon);
                fadeLater(block, 0.7F);
                leave(e, 1, 1, false);
                break;
            case MummyCaught: {
                Actor mummy = ((MummyFlipActor) icon).getFlipImage();
                block.updateIcon(t);
                // The mummy counts only while its goal is open; past it, it just goes.
                if (mummy != null && board.stage().blockerFlipDone < board.stage().blockerFlipTotal) {
                    events.onFlipBlockerHit(mummy);
                } else if (mummy != null) {
                    mummy.remove();
                }
                break;
            }
            case MummyFlip:
                block.updateIcon(t);
                break;
            case TorchLit:
                events.onTorchHit(block);
                block.updateIcon(t);
                break;
            case Lion:
                // The block is handed to the screen before leave fades it and clears its slot.
                events.onLionHit(block);
                leave(e, 1, 1, true);
                break;
            case Power2:
                // The cell is emptied first, and the actor itself is passed on rather than removed
                // here.
                board.putBlock(e.x, e.y, null);
                events.onPower2Hit(block);
                break;
            case Bug:
                board.putBlock(e.x, e.y, null);
                events.onBugHit(block);
                break;
            case Power: {
                board.putBlock(e.x, e.y, null);
                Group layer = board.powerLayer();
                // Without a power layer, the power goes straight to the screen with no drop
                // animation.
                if (layer == null) {
                    events.onPowerHit(block);
                    break;
                }
                // The power drops out under the board, above the board's clip, then climbs.
                layer.addActor(block);
                // Drops one cell over 0.3 s, and only then tells the screen.
                block.addAction(Actions.sequence(Actions.moveBy(0, -CELL, 0.3F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        events.onPowerHit(block);
                    }
                })));
                break;
            }
            case Climb: {
                // Row e.y - 1 is one row higher on screen, because cellY flips y. Both slots are
                // swapped before the actors move, so lookups see the new places at once. Either
                // actor may be null.
                BlockActor jewel = board.blockAt(e.x, e.y - 1);
                board.putBlock(e.x, e.y - 1, block);
                board.putBlock(e.x, e.y, jewel);
                if (block != null) {
                    block.addAction(Actions.moveTo(e.x * CELL, cellY(e.y - 1), 0.3F));
                }
                if (jewel != null) {
                    jewel.addAction(Actions.moveTo(e.x * CELL, cellY(e.y), 0.3F));
                }
                break;
            }
            case Coin:
                if (block != null) {
                    events.onCoinHit(block);
                }
                break;
            case Magic:
                // The index is one less than the magic points the pieces now hold. When the
                // screen's character animation ends, castPoint sends a point.
                events.onMagicCharacter(grid.pieces.magicPoints - 1, new AdCallbacks.SimpleCallback() {
                    @Override
                    public void onDone() {
                        castPoint();
                    }
                });
                break;
            default:
                break;
        }
    }

    /** A row or column jewel of this step went off through the piece. */
    private boolean pierced(PieceRules.Event e, Grid.Resolution r) {
        // The test covers the 2 x 2 footprint: columns x and x+1, rows y-1 and y. For a piece at
        // (3,5), a row jewel on row 4 or 5 or a column jewel on column 3 or 4 counts, but a row
        // jewel on row 6 does not.
        if (r == null) {
            return false;
        }
        for (Grid.Fired f : r.fired) {
            if (f.specialType == Tile.SPECIAL_ROW && (f.y == e.y || f.y == e.y - 1)
                    || f.specialType == Tile.SPECIAL_COLUMN && (f.x == e.x || f.x == e.x + 1)) {
                return true;
            }
        }
        return false;
    }

    /** One magic point flies from the character to a plain jewel and makes it a line jewel. */
    private void castPoint() {
        final GridPoint p = grid.pieces.magicTarget();
        // With no target, or no block at the target, nothing flies.
        if (p == null || board.blockAt(p.x, p.y) == null) {
            return;
        }
        board.events().onPointFly(board.blockAt(p.x, p.y), new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {
                // The block is looked up again after the flight, since the board may have changed
                // meanwhile. The icon is redrawn only if enchant reports success.
                BlockActor block = board.blockAt(p.x, p.y);
                if (grid.pieces.enchant(p.x, p.y) && block != null) {
                    block.updateIcon(grid.get(p.x, p.y));
                }
            }
        });
    }

    /**
     * The piece left its w x h cells: their blocks are dropped (the anchor's faded when fade is
     * true) and a burst goes to the screen's effect layer.
     */
    private void leave(PieceRules.Event e, int w, int h, boolean fade) {
        // The burst is centred on the w x h area, measured from the anchor's origin: a 2 x 2 piece
        // gives (CELL, CELL). The cells covered run from x to x+w-1 and from y-h+1 to y. Every
        // slot is cleared, but the anchor actor stays on stage unless fade is true. Callers that
        // fade it later must already hold the reference, as showEvent does with block.
        BlockActor anchor = board.blockAt(e.x, e.y);
        if (anchor != null) {
            Vector2 at = anchor.localToStageCoordinates(new Vector2(w * CELL / 2, h * CELL / 2));
            EffectActor burst = new EffectActor("effects/explosion.xml", ScreenAssets.getMainIconEffect());
            burst.setPosition(at.x, at.y);
            board.events().onEffectAdded(burst);
            burst.start();
            if (fade) {
                anchor.removeAfterFade();
            }
        }
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                BlockActor b = board.blockAt(e.x + i, e.y - j);
                if (b != null && b != anchor) {
                    b.remove();
                }
                board.putBlock(e.x + i, e.y - j, null);
            }
        }
    }

    /** The block fades after the delay; the board waits until it has gone. */
    private void fadeLater(BlockActor block, float delay) {
        // The board waits 0.15 s longer than the fade delay, and it waits even when there is no
        // block. For example, 0.9 gives a 1.05 s hold.
        board.hold(delay + 0.15F);
        if (block != null) {
            block.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
                @Override
                public void run() {
                    block.removeAfterFade();
                }
            })));
        }
    }

    private float cellY(int y) {
        // Row 0 is drawn at the top: with height 9, y = 0 gives 8 * CELL and y = 8 gives 0.
        return (grid.height - 1 - y) * CELL;
    }

    /** The middle of a cell in the coordinates of the board's grandparent (the screen's board root). */
    private Vector2 boardPoint(int x, int y) {
        Vector2 v = new Vector2(x * CELL + CELL / 2, cellY(y) + CELL / 2);
        Group clip = board.getParent();
        // Without a grandparent, the point falls back to stage coordinates.
        if (clip != null && clip.getParent() != null) {
            return board.localToAscendantCoordinates(clip.getParent(), v);
        }
        return board.localToStageCoordinates(v);
    }
}
