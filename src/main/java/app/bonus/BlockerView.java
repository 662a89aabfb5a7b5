/*
 * Turns the Grid's blocker events into art and screen reports. BoardView builds it on the same
 * Grid and registers each non-hole cell through addCell during init. It then calls show for every
 * clearing step, fell after every collapse and settle once the board is still. Jewel actors are
 * read and replaced through the board's blockAt and putBlock, so both classes always see one block
 * array; only cell actors are kept here.
 */
package app.bonus;

import app.services.AdCallbacks;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.core.Tile;

import logic.BlockerRules;
import logic.Grid;

/**
 * Shows on a BoardView what BlockerRules did to blockers, lockers, chains, ice and cell types,
 * and reports it to the play screen: the view of the feature reacts, and the actor that stands
 * for the goal (the block, a gold piece, a colour, the key ...) goes to the screen's on...Hit
 * handler.
 */
class BlockerView {
    private static final float CELL = BoardView.CELL;
    /**
     * Seconds the board waits after a toxic spread before its next step.
     */
    private static final float SPAWN_TIME = 0.4F;

    private final BoardView board;
    private final Grid grid;
    /**
     * Indexed [x][y] like the Grid; a hole keeps null, since the board never passes holes to
     * addCell.
     */
    private final CellActor[][] cells;

    BlockerView(BoardView board, Grid grid) {
        this.board = board;
        this.grid = grid;
        cells = new CellActor[grid.width][grid.height];
    }

    /**
     * Keeps the cell's view. A cell that holds a gold key goes to the back, so that the covers
     * of the cells its key spans are drawn over the key.
     */
    void addCell(CellActor cell, Tile t) {
        cells[t.x][t.y] = cell;
        if (t.keyType != Tile.KeyType.None) {
            cell.toBack();
        }
    }

    /** Shows the strikes of a clearing step, before its cleared jewels go. */
    void show(Grid.Resolution r) {
        for (BlockerRules.Event e : r.blockerHits) {
            showEvent(e);
        }
        // A hit may have melted ice, so every jewel's ice art is refreshed after the events.
        fell();
    }

    /** Ice lies on the cells: each jewel shows the ice of the cell it is on or falls to. */
    void fell() {
        // After a collapse the block array already holds each jewel at its landing cell, so the
        // jewel shows that cell's ice while it is still falling.
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                BlockActor block = board.blockAt(x, y);
                if (block != null) {
                    block.updateIce(grid.get(x, y));
                }
            }
        }
    }

    /** After a counted move a toxic blocker may spread; true when it did and the board waits. */
    boolean settle() {
        BlockerRules.Event e = grid.blockers.spread();
        if (e == null) {
            return false;
        }
        showEvent(e);
        // Returning true makes the board's settle stop short of going idle; after SPAWN_TIME its
        // act runs the clear-and-fall loop again.
        board.hold(SPAWN_TIME);
        return true;
    }

    private void showEvent(BlockerRules.Event e) {
        AdCallbacks.BoardEvents events = board.events();
        BlockActor block = board.blockAt(e.x, e.y);
        CellActor cell = cells[e.x][e.y];
        Tile t = grid.get(e.x, e.y);
        // The block's child tagged ICON_TAG; the locker kinds below cast it to their own view
        // type.
        Actor icon = block == null ? null : block.findIconByTag("ICON_TAG");
        switch (e.kind) {
            case Blocker:
            case Box:
            case Toxic:
                // Not done: the blocker still stands, so its icon is redrawn from the tile and it
                // bounces.
                if (!e.done()) {
                    block.updateIcon(t);
                    bump(block);
                    break;
                }
                // Done: one of three screen handlers is chosen by kind, then the block fades and
                // leaves the array.
                if (e.kind == BlockerRules.Kind.Blocker) {
                    events.onBlockerHit(block);
                } else if (e.kind == BlockerRules.Kind.Box) {
                    events.onBoxHit(block);
                } else {
                    events.onSpecialBlockerHit(block);
                }
                drop(e, block);
                break;
            case SLocker:
                if (!e.done()) {
                    bump(block);
                    break;
                }
                events.onSLockerHit(icon);
                drop(e, block);
                break;
            case Shield:
                block.addBlockerShield();
                break;
            case BigLockerGold: {
                // One gold piece leaves per hit; with none left nothing is reported, yet a done
                // event still drops the block.
                Actor piece = ((GoldLockerView) icon).takeLastPiece();
                if (piece != null) {
                    events.onBigLockerGoldHit(piece);
                }
                if (e.done()) {
                    drop(e, block);
                }
                break;
            }
            case ColorLocker: {
                // The ring loses the circle of e.color; once done it plays its exit and the array
                // entry is cleared without the fade that drop uses.
                ColorBlockerActor ring = (ColorBlockerActor) icon;
                Actor color = ring.removeCircle(e.color);
                if (color != null) {
                    events.onColorLockerHit(color);
                }
                if (e.done()) {
                    ring.playMagicRingExit();
                    board.putBlock(e.x, e.y, null);
                }
                break;
            }
            case BigSLocker: {
                AmuletView amulet = (AmuletView) icon;
                Actor color = amulet.removeIconByColor(e.color);
                if (color != null) {
                    events.onBigSLockerHit(color);
                }
                if (e.done()) {
                    amulet.playPulse();
                    board.putBlock(e.x, e.y, null);
                }
                break;
            }
            case Chain:
                // Every chain hit redraws and bounces; only the last one is reported.
                block.updateChain(t);
                bump(block);
                if (e.done()) {
                    events.onChainHit(block);
                }
                break;
            case SuperChain:
                block.updateSuperChain(t);
                events.onSuperChainHit(block);
                break;
            case Ice:
                if (e.done()) {
                    // Melted ice is reported on the jewel when the cell has one, else on the cell.
                    events.onIceHit(block != null ? block : cell);
                }
                break;
            case CellType:
                // The handler gets the cell before its type art is redrawn from the tile.
                if (e.done()) {
                    events.onCellTypeHit(cell);
                }
                cell.updateType(t);
                break;
            case KeyCover:
                if (e.done()) {
                    events.onKeyBlockerHit(cell);
                }
                cell.updateType(t);
                break;
            case GoldKey: {
                Actor key = cell.findTagged("KEY_TAG");
                if (key != null) {
                    events.onGoldCellHit(key);
                }
                break;
            }
            case Stretch:
                cell.updateType(t);
                // A stretched cell counts only while the stretch goal is open.
                if (board.stage().stretchDone < board.stage().stretchTotal) {
                    events.onStretchHit();
                }
                break;
            case ToxicSpawn: {
                if (block != null) {
                    block.removeAfterFade();
                }
                BlockActor toxic = new BlockActor(t, true);
                // Rows are counted from the top: with a grid height of 9, row 0 sits at y = 8 * 70
                // = 560.
                toxic.setPosition(e.x * CELL, (grid.height - 1 - e.y) * CELL);
                // Index 0 of blockLayer draws the new block under every other jewel.
                board.blockLayer.addActorAt(0, toxic);
                board.putBlock(e.x, e.y, toxic);
                events.onSpecialBlockerSpawned();
                break;
            }
            default:
                break;
        }
    }

    /** The blocker's block fades and its cell is free. */
    private void drop(BlockerRules.Event e, BlockActor block) {
        block.removeAfterFade();
        board.putBlock(e.x, e.y, null);
    }

    /** A short bounce for a hit that leaves the art as it was. */
    private static void bump(BlockActor block) {
        // Grows to 115% over 0.1 s and shrinks back over 0.1 s, 0.2 s in all.
        block.addAction(Actions.sequence(Actions.scaleTo(1.15F, 1.15F, 0.1F), Actions.scaleTo(1.0F, 1.0F, 0.1F)));
    }
}
