/*
 * Runs a match-3 board as a phase machine driven by act. init builds cell and block actors from
 * the session's Grid and starts in Resolving. Once the current wait is over, each act does one
 * step: clear the matches found, else let jewels fall, else settle the still board, which ends the
 * stage or round, shuffles, or returns to Idle for input. The blocks array mirrors the Grid's
 * tiles, and BlockerView reads and replaces its entries through blockAt and putBlock. setListener
 * must come before any input or step runs; the play screen steers the rest through the public
 * pause, freeze, round-end, bonus and resume calls.
 */
package app.bonus;

import app.services.AdCallbacks;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.core.GridPoint;
import game.core.Tile;

import logic.Collectibles;
import logic.Grid;
import logic.LevelData;
import logic.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The match-3 board: CellActor backgrounds under BlockActor jewels, 70 units a cell, row 0 at
 * the top. It takes drags and booster taps, runs the rules of the session's Grid and shows them,
 * and reports to the play screen through BoardEvents.
 */
public class BoardView extends Group {
    /**
     * Side of a cell in board units; the board is width * 70 by height * 70.
     */
    public static final float CELL = 70.0F;
    private static final float CLEAR_TIME = 0.2F;
    private static final float FALL_BASE = 0.1F;
    private static final float FALL_PER_CELL = 0.06F;
    private static final float LAND_TIME = 0.27F;
    private static final float BONUS_STEP = 0.15F;
    private static final float SHUFFLE_TIME = 0.45F;
    private static final float INTRO_TIME = 0.6F;

    private enum Phase {
        /** Waits for the player. */
        Idle,
        /** A swap is on its way. */
        Swapping,
        /** Clears, falls and checks run until the board is still. */
        Resolving,
        /** Waits for the play screen after reporting the end of a stage or round. */
        Waiting,
        /**
         * Set only by stopBoard and never left: every entry point below either checks for it or
         * needs another phase.
         */
        Stopped
    }

    public Group animLayer;
    /**
     * Jewels; layered and blocker tiles sit at index 0 so plain jewels draw over them.
     */
    public Group blockLayer;
    private Group cellLayer;
    private Group powerLayer;
    /** A drag started on a cell and has not yet become a swap. */
    public boolean dragging;

    private final Session session;
    private Grid grid;
    private AdCallbacks.BoardEvents listener;
    private BlockActor[][] blocks;
    private Phase phase = Phase.Idle;
    /**
     * Seconds summed from act; steps wait until it reaches busyUntil.
     */
    private float clock;
    private float busyUntil;
    /**
     * Cascade turn: 1 for the clear that a swap or booster starts, plus 1 per collapse, reset to 0
     * when idle.
     */
    private int turn;
    /**
     * Highest turn already reported to onComboMade, so each combo level is reported once.
     */
    private int comboShown;
    private boolean paused;
    private boolean frozen;
    private boolean roundEnd;
    private boolean stageCleared;
    /**
     * True between onBoosterBlur on leaving idle and onBoosterBlurEnd on returning.
     */
    private boolean blurred;
    private boolean tutorialShown;
    /**
     * The end-of-round bonus runs while bonus is true; bonusDone keeps it from starting twice;
     * bonusLeft counts moves still to convert.
     */
    private boolean bonus;
    private boolean bonusDone;
    private int bonusLeft;
    private GridPoint dragFrom;
    private float downX;
    private float downY;
    private PieceView pieceView;
    private BlockerView blockerView;

    public BoardView(Session session) {
        this.session = session;
    }

    /**
     * Must be called once before the board acts or draws; starting in Resolving lets the first act
     * clear any lines the layout already holds.
     */
    public void init() {
        grid = session.grid;
        setSize(grid.width * CELL, grid.height * CELL);
        cellLayer = new Group();
        blockLayer = new Group();
        animLayer = new Group();
        // The layers take no touches, so hits land on this group and reach its listener.
        cellLayer.setTouchable(Touchable.disabled);
        blockLayer.setTouchable(Touchable.disabled);
        animLayer.setTouchable(Touchable.disabled);
        addActor(cellLayer);
        addActor(blockLayer);
        addActor(animLayer);
        blocks = new BlockActor[grid.width][grid.height];
        blockerView = new BlockerView(this, grid);
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                Tile t = grid.get(x, y);
                if (t.isHole()) {
                    continue;
                }
                CellActor cell = new CellActor(t);
                cell.setPosition(cellX(x), cellY(y));
                cellLayer.addActor(cell);
                blockerView.addCell(cell, t);
                if (!t.isEmpty()) {
                    BlockActor block = new BlockActor(t, false);
                    block.setPosition(cellX(x), cellY(y));
                    if (t.layerCount > 0 || t.hasAttribute(Tile.Attribute.blocker)) {
                        blockLayer.addActorAt(0, block);
                    } else {
                        blockLayer.addActor(block);
                    }
                    blocks[x][y] = block;
                }
            }
        }
        pieceView = new PieceView(this, grid);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0 || !acceptsInput()) {
                    return false;
                }
                GridPoint p = cellAt(x, y);
                if (p == null) {
                    return false;
                }
                // A booster acts on touch-down and returns false so no drag starts; acceptsInput
                // has already ensured the listener is set.
                Collectibles.BoosterKind booster = listener.getActiveBooster();
                if (booster != null && booster != Collectibles.BoosterKind.None) {
                    useBooster(booster, p);
                    return false;
                }
                dragging = true;
                dragFrom = p;
                downX = x;
                downY = y;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!dragging || dragFrom == null) {
                    return;
                }
                float dx = x - downX;
                float dy = y - downY;
                // The larger of the two offsets must reach 0.4 * 70 = 28 units; its axis then
                // picks one neighbour.
                if (Math.max(Math.abs(dx), Math.abs(dy)) < CELL * 0.4F) {
                    return;
                }
                GridPoint from = dragFrom;
                GridPoint to;
                if (Math.abs(dx) > Math.abs(dy)) {
                    to = new GridPoint(from.x + (dx > 0 ? 1 : -1), from.y);
                } else {
                    // Stage y grows upward while rows grow downward, so dragging up (dy > 0)
                    // targets the row above.
                    to = new GridPoint(from.x, from.y + (dy > 0 ? -1 : 1));
                }
                dragging = false;
                dragFrom = null;
                if (acceptsInput()) {
                    trySwap(from, to);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                dragging = false;
                dragFrom = null;
            }
        });
        phase = Phase.Resolving;
    }

    public void setListener(AdCallbacks.BoardEvents listener) {
        this.listener = listener;
    }

    /**
     * Group for power items, drawn above the board's clip and aligned with the board.
     */
    public void setPowerLayer(Group layer) {
        powerLayer = layer;
    }

    private float cellX(int x) {
        return x * CELL;
    }

    private float cellY(int y) {
        return (grid.height - 1 - y) * CELL;
    }

    /**
     * Flips y back to rows: with height 9, y = 10 gives floor 0 and row 8; a cell the grid reports
     * inactive gives null.
     */
    private GridPoint cellAt(float x, float y) {
        int cx = (int) Math.floor(x / CELL);
        int cy = grid.height - 1 - (int) Math.floor(y / CELL);
        if (!grid.isActive(cx, cy)) {
            return null;
        }
        return new GridPoint(cx, cy);
    }

    private boolean acceptsInput() {
        return listener != null && phase == Phase.Idle && !paused && !frozen && !roundEnd && !stageCleared && !bonus;
    }

    private void busy(float seconds) {
        // Only ever lengthens the wait: at clock 5 with busyUntil 5.5, busy(0.2) keeps 5.5.
        busyUntil = Math.max(busyUntil, clock + seconds);
    }

    /** For PieceView: the block on a cell, the listener, the power layer, a wait, the stage. */
    BlockActor blockAt(int x, int y) {
        return blocks[x][y];
    }

    void putBlock(int x, int y, BlockActor block) {
        blocks[x][y] = block;
    }

    AdCallbacks.BoardEvents events() {
        return listener;
    }

    Group powerLayer() {
        return powerLayer;
    }

    void hold(float seconds) {
        busy(seconds);
    }

    /** The stage whose goals the play screen counts down. */
    LevelData.LevelState stage() {
        return session.level;
    }

    /**
     * Resets the cascade count, ends a booster blur, and shows the booster tutorial blur once per
     * board.
     */
    private void enterIdle() {
        phase = Phase.Idle;
        turn = 0;
        comboShown = 0;
        if (blurred) {
            blurred = false;
            listener.onBoosterBlurEnd();
        }
        if (!tutorialShown && session.level.boosterTutorial) {
            tutorialShown = true;
            listener.onBoosterBlur();
        }
    }

    private void leaveIdle() {
        // During the booster tutorial the blur is left to the tutorial calls instead.
        if (!blurred && !session.level.boosterTutorial) {
            blurred = true;
            listener.onBoosterBlur();
        }
    }

    private void trySwap(final GridPoint a, final GridPoint b) {
        if (!grid.canSwap(a, b)) {
            return;
        }
        BlockActor blockA = blocks[a.x][a.y];
        BlockActor blockB = blocks[b.x][b.y];
        if (blockA == null || blockB == null) {
            return;
        }
        leaveIdle();
        phase = Phase.Swapping;
        if (!grid.isSwapValid(a, b)) {
            // No line: the jewels go there and back and no move is spent.
            blockA.swapWith(blockB, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Checking for Swapping keeps a stop made during the bounce in place;
                    // Resolving then lets settle run again on the unchanged board.
                    if (phase == Phase.Swapping) {
                        phase = Phase.Resolving;
                    }
                }
            }));
            return;
        }
        // Grid and actor array are swapped together so blocks keeps mirroring the tiles before the
        // animation ends.
        grid.swap(a, b);
        blocks[a.x][a.y] = blockB;
        blocks[b.x][b.y] = blockA;
        // The move is counted and both rule sets are told at the start of the swap, not when its
        // clear is shown.
        listener.onMoveFinished(true);
        listener.onMoveCounted();
        grid.pieces.moveMade();
        grid.blockers.moveMade();
        blockA.moveInto(blockB, Actions.run(new Runnable() {
            @Override
            public void run() {
                // If the phase changed during the slide, for instance by stopBoard, the clear is
                // not run.
                if (phase != Phase.Swapping) {
                    return;
                }
                turn = 1;
                comboShown = 1;
                // The swap's clear is shown as turn 1, and act carries on once its wait is over.
                show(grid.resolveSwap(a, b, 1));
                phase = Phase.Resolving;
            }
        }));
    }

    private void useBooster(Collectibles.BoosterKind booster, GridPoint p) {
        Grid.Resolution r = grid.applyBooster(booster, p.x, p.y, 1);
        if (r.isEmpty()) {
            return;
        }
        leaveIdle();
        phase = Phase.Resolving;
        turn = 1;
        comboShown = 1;
        show(r);
        listener.onBoosterUsed();
        if (session.level.boosterTutorial) {
            listener.onBoosterBlurEnd();
        }
    }

    /**
     * Shows a clearing step: cleared jewels report and fade, new special jewels get their art,
     * points are reported.
     */
    private void show(Grid.Resolution r) {
        // Piece and blocker views see the step while cleared jewels are still in the array, so
        // they can still reach those actors.
        pieceView.show(r);
        blockerView.show(r);
        for (Grid.Cleared c : r.cleared) {
            BlockActor block = blocks[c.x][c.y];
            if (block == null) {
                continue;
            }
            blocks[c.x][c.y] = null;
            // A cleared cell with no kind fades without a report; the name must match a JewelKind
            // constant or valueOf throws.
            if (c.kind != null) {
                listener.onJewelHit(block, Collectibles.JewelKind.valueOf(c.kind.name()), c.specialType > 1);
            }
            block.removeAfterFade();
        }
        for (GridPoint p : r.created) {
            Tile t = grid.get(p.x, p.y);
            BlockActor block = blocks[p.x][p.y];
            // A special jewel made on an empty cell gets a new actor; one made on an existing
            // jewel only changes art.
            if (block == null) {
                block = new BlockActor(t, true);
                block.setPosition(cellX(p.x), cellY(p.y));
                blockLayer.addActor(block);
                blocks[p.x][p.y] = block;
            } else {
                block.updateIcon(t);
            }
        }
        for (Grid.Score s : r.scores) {
            session.score += s.points;
            // Reports the left edge of the column and the top of the row: with height 9, s.y = 0
            // gives 9 * 70 = 630.
            listener.onScore(s.x * CELL, (grid.height - s.y) * CELL, s.points);
        }
        if (!r.isEmpty()) {
            // From turn 2 on, a combo is reported once per turn level.
            if (turn >= 2 && comboShown < turn) {
                comboShown = turn;
                listener.onComboMade(turn);
            }
            busy(CLEAR_TIME);
        }
    }

    /**
     * Lets the jewels fall and new ones drop in; returns false when nothing had to move.
     */
    private boolean collapse() {
        List<Grid.Fall> falls = grid.collapse();
        if (falls.isEmpty()) {
            return false;
        }
        // Each collapse that moves something is a new cascade turn.
        turn++;
        List<BlockActor> movers = new ArrayList<>();
        // All movers are read before any is written back: if one jewel falls from row 1 to 3 while
        // another leaves 3 for 5, writing first would lose the jewel on row 3.
        for (Grid.Fall f : falls) {
            if (f.spawned) {
                BlockActor block = new BlockActor(grid.get(f.toX, f.toY), true);
                block.setPosition(cellX(f.toX), cellY(f.fromY));
                movers.add(block);
            } else {
                movers.add(blocks[f.fromX][f.fromY]);
                blocks[f.fromX][f.fromY] = null;
            }
        }
        for (int i = 0; i < falls.size(); i++) {
            Grid.Fall f = falls.get(i);
            BlockActor block = movers.get(i);
            if (block == null) {
                continue;
            }
            Tile t = grid.get(f.toX, f.toY);
            t.moving = true;
            blocks[f.toX][f.toY] = block;
            // Adding to animLayer takes the actor off blockLayer, so it draws above the still
            // jewels while it falls.
            animLayer.addActor(block);
            // Time grows with distance: 3 cells take 0.1 + 0.06 * 3 = 0.28 s, and the board waits
            // 0.28 + 0.27 = 0.55 s.
            float time = FALL_BASE + FALL_PER_CELL * f.distance();
            block.addAction(Actions.sequence(Actions.moveTo(cellX(f.toX), cellY(f.toY), time),
                    Actions.run(new CellMoveAction(this, block, t, new GridPoint(f.toX, f.toY)))));
            busy(time + LAND_TIME);
        }
        // Points the grid reports for clearing on landing are marked pendingClear now, while their
        // jewels are still falling.
        for (GridPoint p : grid.landingClears(falls)) {
            grid.get(p.x, p.y).pendingClear = true;
        }
        blockerView.fell();
        return true;
    }

    /**
     * Clears the line through (x, y), called when a falling jewel that completes a line lands.
     * byPlayer scores it as the first turn; atCell puts a special jewel it earns on (x, y);
     * turnGiven, when above 0, is the cascade turn to score with; scoring false reports no points;
     * fire false leaves cleared special jewels unfired.
     */
    public void clearSameBlock(int x, int y, boolean byPlayer, boolean atCell, int turnGiven, boolean scoring, boolean fire) {
        if (grid == null || phase == Phase.Stopped) {
            return;
        }
        Grid.Match m = grid.matchContaining(x, y);
        if (m == null) {
            return;
        }
        // A given turn wins; else a player's clear is turn 1 and a cascade uses the current turn,
        // at least 1: turnGiven 0, byPlayer false and turn 3 give 3.
        int t = turnGiven > 0 ? turnGiven : byPlayer ? 1 : Math.max(turn, 1);
        Grid.Resolution r = grid.clear(Collections.singletonList(m), atCell ? new GridPoint(x, y) : null, null, t, fire);
        if (!scoring) {
            // Scores are dropped before show, so neither session.score nor onScore sees them.
            r.scores.clear();
        }
        show(r);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        clock += delta;
        // Steps run only with a listener, in Resolving, once the clock has passed the wait.
        if (listener == null || phase != Phase.Resolving || clock < busyUntil) {
            return;
        }
        // One step per act: matches first, then falls, then settle, so settle only runs on a still
        // board.
        List<Grid.Match> matches = grid.findMatches();
        if (!matches.isEmpty()) {
            show(grid.clear(matches, null, null, Math.max(turn, 1), true));
            return;
        }
        if (collapse()) {
            return;
        }
        settle();
    }

    /**
     * The board is still: end the stage or the round when due, reshuffle when no move is left,
     * else wait for the player.
     */
    private void settle() {
        if (bonus) {
            bonusStep();
            return;
        }
        // A true from pieceView.settle ends this step; the board stays in Resolving and steps
        // again.
        if (!stageCleared && pieceView.settle()) {
            return;
        }
        // A win counts here only when the stage has goals or a next segment; onSegmentMove then
        // comes before onStageCleared.
        if (!stageCleared && session.isStageWon() && (session.level.hasGoals() || session.hasNextSegment())) {
            stageCleared = true;
            phase = Phase.Waiting;
            if (session.hasNextSegment()) {
                listener.onSegmentMove();
            }
            listener.onStageCleared();
            return;
        }
        if (stageCleared) {
            phase = Phase.Waiting;
            return;
        }
        if (roundEnd) {
            // Each firing is followed by fresh Resolving steps, so this branch comes back until
            // countSpecials is 0.
            if (session.isStageWon()) {
                // Won on score: special jewels still standing go off before the round ends.
                if (grid.countSpecials() > 0) {
                    turn = 1;
                    show(grid.fireSpecials(1));
                    return;
                }
                phase = Phase.Waiting;
                listener.onOutOfMoves();
                return;
            }
            phase = Phase.Waiting;
            // Not won: with a time limit above 0 the screen gets game over, otherwise out of
            // moves.
            if (session.progress.timeLimit > 0) {
                listener.onGameOver();
            } else {
                listener.onOutOfMoves();
            }
            return;
        }
        // A toxic spread is tried only on a still board that is not ending.
        if (blockerView.settle()) {
            return;
        }
        // If the shuffle fails the board goes idle as it is.
        if (!grid.hasPossibleMove() && grid.shuffle()) {
            refreshAll();
            listener.onNoMatches();
            busy(SHUFFLE_TIME);
            return;
        }
        enterIdle();
    }

    /**
     * End-of-round bonus: each move left turns a jewel into a row or column jewel, then every
     * special jewel goes off, then the round is over.
     */
    private void bonusStep() {
        // One bonus jewel per call, each followed by a 0.15 s wait: with 3 moves left, three calls
        // convert, then specials fire until none remain, then the round ends.
        if (bonusLeft > 0) {
            bonusLeft--;
            GridPoint p = grid.makeBonusSpecial();
            if (p != null && blocks[p.x][p.y] != null) {
                blocks[p.x][p.y].updateIcon(grid.get(p.x, p.y));
            }
            listener.onMoveFinished(false);
            busy(BONUS_STEP);
            return;
        }
        if (grid.countSpecials() > 0) {
            turn = 1;
            show(grid.fireSpecials(1));
            return;
        }
        bonus = false;
        bonusDone = true;
        phase = Phase.Waiting;
        listener.onOutOfMoves();
    }

    private void refreshAll() {
        for (int x = grid.left; x < grid.right; x++) {
            for (int y = grid.top; y < grid.bottom; y++) {
                final BlockActor block = blocks[x][y];
                if (block == null) {
                    continue;
                }
                final Tile t = grid.get(x, y);
                // Each jewel shrinks to nothing in 0.2 s, takes its shuffled art, and grows back
                // in 0.2 s, within the 0.45 s wait.
                block.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        block.updateIcon(t);
                    }
                }), Actions.scaleTo(1.0F, 1.0F, 0.2F)));
            }
        }
    }

    /**
     * Takes no more swaps: the stage's goals are reached.
     */
    public void pauseBoard() {
        paused = true;
    }

    /**
     * Takes no more swaps on the last move, and drops a drag in progress.
     */
    public void freezeBoard() {
        frozen = true;
        dragging = false;
        dragFrom = null;
    }

    /**
     * Stops the board for good: no input and no further steps.
     */
    public void stopBoard() {
        phase = Phase.Stopped;
        dragging = false;
        dragFrom = null;
    }

    /**
     * Plays on in the segment the session has moved to.
     */
    public void resumeAfterMove() {
        if (phase == Phase.Stopped) {
            return;
        }
        paused = false;
        frozen = false;
        stageCleared = false;
        turn = 0;
        phase = Phase.Resolving;
    }

    /**
     * Plays on after extra moves were granted.
     */
    public void refreshBoard() {
        if (phase == Phase.Stopped) {
            return;
        }
        roundEnd = false;
        paused = false;
        frozen = false;
        if (phase == Phase.Waiting) {
            // Only a board waiting on the screen steps again; a running one keeps its phase.
            phase = Phase.Resolving;
        }
    }

    /**
     * Moves or time ran out: once the board is still, the round ends.
     */
    public void startRoundEnd() {
        if (roundEnd || bonus || bonusDone || phase == Phase.Stopped) {
            return;
        }
        roundEnd = true;
        // An idle board must step again for settle to see roundEnd; a busy one reaches it on its
        // own.
        if (phase == Phase.Idle) {
            phase = Phase.Resolving;
        }
    }

    /**
     * The player skipped the bonus (the screen has scored what was left): special jewels turn
     * plain and the round ends without further bonus.
     */
    public void skipBonus() {
        if (bonusDone || phase == Phase.Stopped) {
            return;
        }
        // With no moves to convert, bonusStep goes straight to the specials, which stripSpecials
        // has made plain.
        bonus = true;
        bonusLeft = 0;
        for (GridPoint p : grid.stripSpecials()) {
            if (blocks[p.x][p.y] != null) {
                blocks[p.x][p.y].updateIcon(grid.get(p.x, p.y));
            }
        }
        if (phase == Phase.Waiting || phase == Phase.Idle) {
            phase = Phase.Resolving;
        }
    }

    /**
     * Special jewels and colour bombs left on the board.
     */
    public int getBonusCount() {
        return grid.countSpecials();
    }

    /**
     * Starts the end-of-round bonus with the moves left.
     */
    public void showMovesLeft(int moves) {
        if (bonus || bonusDone || phase == Phase.Stopped) {
            return;
        }
        bonus = true;
        bonusLeft = Math.max(0, moves);
        if (phase == Phase.Waiting || phase == Phase.Idle) {
            phase = Phase.Resolving;
        }
    }

    /**
     * Before a segment scroll or the end of a board of segments: the jewels blink, then the
     * stage is reported cleared again.
     */
    public void showIntroDialog() {
        // Jewels dim to half over 0.3 s and back over 0.3 s; the report follows after the full 0.6
        // s unless the board was stopped.
        blockLayer.addAction(Actions.sequence(Actions.alpha(0.5F, INTRO_TIME / 2), Actions.alpha(1.0F, INTRO_TIME / 2)));
        addAction(Actions.sequence(Actions.delay(INTRO_TIME), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (phase != Phase.Stopped) {
                    listener.onStageCleared();
                }
            }
        })));
    }
}
