/*
 * Holds the play state of one level and ties its grid to its stages. init must run first: it
 * parses the grid, sets up pieces and blockers, works out how far the board falls short of the
 * view, and opens the first segment. moveToCurrent points the grid's window at posX, posY and, on
 * a board with several segments, switches to the stage with the segment's index. isStageWon judges
 * the current stage by its goals, or by the one-star score when it has none.
 */
package logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The level being played: its grid, the stage whose goals count now, the segment shown and the
 * score the board has reported.
 */
public class Session {
    /** The stage being played. */
    public LevelData.LevelState level;
    public LevelData progress;
    public List<Segment> segments = new ArrayList<>();
    public int segmentIndex;
    /** Cells visible across and down. */
    public int view;
    /** Rows of the whole board. */
    public int rows;
    /** Columns of the whole board. */
    public int columns;
    /** Top-left cell of the segment shown. */
    public int posX;
    public int posY;
    /** Columns and rows the board is short of the view; it is centred by half a cell each. */
    public int extraRight;
    public int extraUp;
    public boolean forceOffset;
    public Grid grid;
    /** Points the board has reported. */
    public int score;
    public Random random = new Random();

    public void init(LevelData data) {
        progress = data;
        // The stage index is reset before getStage reads it.
        data.stageIndex = 0;
        level = data.getStage();
        // The list is copied, so changing the session's segments leaves the level data's list
        // alone; a board with no segments gets one window at 0, 0.
        segments = new ArrayList<>(data.segments);
        if (segments.isEmpty()) {
            segments.add(new Segment(0, 0));
        }
        grid = Grid.parse(data.grid, data.colors, random);
        grid.pieces.setup(data);
        grid.blockers.setup(data);
        view = data.view;
        rows = grid.height;
        columns = grid.width;
        // For example, view 9 on a 7-column board gives extraRight 2; a board at least as wide as
        // the view gives 0.
        extraRight = Math.max(0, view - columns);
        extraUp = Math.max(0, view - rows);
        forceOffset = false;
        score = 0;
        segmentIndex = 0;
        posX = segments.get(0).x;
        posY = segments.get(0).y;
        moveToCurrent();
    }

    /**
     * The stage's goals are reached (with no goals: the one-star score), so the stage waits to
     * end.
     */
    public boolean isStageWon() {
        if (level.hasGoals()) {
            return level.goalsMet();
        }
        return score >= progress.star1Score;
    }

    /**
     * Takes up the stage the level data has moved on to.
     */
    public void startAdvance() {
        level = progress.getStage();
    }

    /**
     * Makes the segment at posX, posY the playing window; on a board of several segments each
     * segment plays the stage of the same index.
     */
    public void moveToCurrent() {
        grid.setWindow(posX, posY, view);
        if (segments.size() > 1) {
            // Clamped to the last stage, so when there are more segments than stages, the extra
            // segments play the last stage.
            progress.stageIndex = Math.min(segmentIndex, progress.stages.size() - 1);
            level = progress.getStage();
        }
    }

    public boolean hasNextSegment() {
        // True while another segment follows the current index.
        return segmentIndex < segments.size() - 1;
    }
}
