/*
 * Turns a level text into the fields of one object. setup builds the path from pack and level
 * number, reads the file through libGDX and hands the text to load. load parses it line by line
 * into limits, scores, stages of goals, segments, raw piece and put lines, and grid rows. At parse
 * time, collect goals go to PieceRules.goal and BlockerRules.goal, while piece and put lines are
 * only stored for later setup. After load, getStage, canAdvanceStage and advanceStage share the
 * stageIndex cursor; load must run first, because stages starts empty.
 */
package logic;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

/**
 * One level: its limits, star scores, goals (one LevelState per stage), board grid and segments,
 * read from the text file levels/&lt;pack&gt;/&lt;level&gt;.txt.
 *
 * <pre>
 * # lines starting with '#' before "grid" are comments
 * moves 20            moves allowed, 0 = no move limit
 * time 0              seconds allowed, 0 = untimed
 * score 1000 2000 3000  one-star, two-star and three-star (target) score
 * colors 5            jewel kinds in play: Type1 .. Type&lt;n&gt;
 * view 9              cells visible across and down
 * goal Type1 15       jewels of a kind to collect in the current stage
 * flags boosterTutorial noRewardBooster   flags of the current stage
 * stage               starts the next stage (on a board with segments: the next segment)
 * segment 0 0         a window's top-left cell, in play order; default one at 0 0
 * collect spider 3    a goal of a board piece by its goal key (PieceRules.goal)
 * piece Skeleton 2 6  a board piece at a cell, see PieceRules.setup; "magic 3" calls the
 *                     magic character after every third move
 * put chain 3 8 2     a blocker, locker, chain, ice or cell type at a cell (x and y may be
 *                     ranges "0-8"), see BlockerRules.setup; their goals are "collect" lines
 * grid                the rows follow, top row first, one character a cell:
 *                     '.' a random jewel, '#' a hole, '1'..'6' a jewel of that kind,
 *                     '-' an empty cell
 * </pre>
 */
public class LevelData {

    /**
     * The level maps. keyOf gives the pack number that files, preferences and analytics use.
     */
    public enum LevelType {
        /**
         * Pack numbers 1 and 3 only, so ofPack(2) matches neither and falls back to Story.
         */
        Adventure(1), Story(3);

        private final int pack;

        LevelType(int pack) {
            this.pack = pack;
        }

        public static int keyOf(LevelType type) {
            return type.pack;
        }

        public static LevelType ofPack(int pack) {
            for (LevelType t : values()) {
                if (t.pack == pack) {
                    return t;
                }
            }
            // Any unknown pack number yields Story, e.g. ofPack(7).
            return Story;
        }
    }

    /**
     * Declares no methods; LevelState only holds a reference of this type.
     */
    public interface LevelListener {
    }

    /**
     * The goals of one stage and how far they are done.
     */
    public static class LevelState {
        /**
         * missionItems, missionTargets and missionDone are parallel lists: a goal line appends to
         * all three, which keeps them the same length for goalsMet.
         */
        public List<Collectibles.JewelKind> missionItems = new ArrayList<>();
        public List<Integer> missionTargets = new ArrayList<>();
        public ArrayList<Integer> missionDone = new ArrayList<>();
        public boolean missionActive;
        public boolean boosterTutorial;
        public boolean noRewardBooster;
        public LevelListener levelListener;
        /**
         * While this is above zero, goalsMet returns false.
         */
        public int blockerSpecialLeft;
        /** Toxic blockers the stage's goal started with: the goal stays when none is left. */
        public int blockerSpecialTotal;

        public int blocker1Total;
        public int blocker1Done;
        public int chain1Total;
        public int chain1Done;
        public int superChainTotal;
        public int superChainDone;
        public int ice1Total;
        public int ice1Done;
        public int cellType1Total;
        public int cellType1Done;
        public int powerTotal;
        public int powerDone;
        public int power2Total;
        public int power2Done;
        public int stretchTotal;
        public int stretchDone;
        public int torchOnTotal;
        public int torchOnDone;
        public int bigLockerGoldTotal;
        public int bigLockerGoldDone;
        public int blockerFlipTotal;
        public int blockerFlipDone;
        public int boxTotal;
        public int boxDone;
        public int cellGoldTotal;
        public int cellGoldDone;
        public int blockerKeyTotal;
        public int blockerKeyDone;
        public int lion0Total;
        public int lion0Done;
        public int skeletonTotal;
        public int skeletonDone;
        public int spiderTotal;
        public int spiderDone;
        public int coinTotal;
        public int coinDone;
        public int bigPyramidTotal;
        public int bigPyramidDone;
        public int colorLockerTotal;
        public int colorLockerDone;
        public int bugTotal;
        public int bugDone;
        public int rockTotal;
        public int rockDone;
        public int sLockerTotal;
        public int sLockerDone;
        public int bigSLockerTotal;
        public int bigSLockerDone;

        /**
         * Copies the current counter values into fresh rows of {total, done}, so editing the
         * result changes no field. A new counter pair is ignored by hasGoals and goalsMet unless
         * it is added here.
         */
        private int[][] pairs() {
            return new int[][] {
                    {blocker1Total, blocker1Done}, {chain1Total, chain1Done}, {superChainTotal, superChainDone},
                    {ice1Total, ice1Done}, {cellType1Total, cellType1Done}, {powerTotal, powerDone},
                    {power2Total, power2Done}, {stretchTotal, stretchDone}, {torchOnTotal, torchOnDone},
                    {bigLockerGoldTotal, bigLockerGoldDone}, {blockerFlipTotal, blockerFlipDone}, {boxTotal, boxDone},
                    {cellGoldTotal, cellGoldDone}, {blockerKeyTotal, blockerKeyDone}, {lion0Total, lion0Done},
                    {skeletonTotal, skeletonDone}, {spiderTotal, spiderDone}, {coinTotal, coinDone},
                    {bigPyramidTotal, bigPyramidDone}, {colorLockerTotal, colorLockerDone}, {bugTotal, bugDone},
                    {rockTotal, rockDone}, {sLockerTotal, sLockerDone}, {bigSLockerTotal, bigSLockerDone}};
        }

        /**
         * The stage asks for something to be collected or cleared.
         */
        public boolean hasGoals() {
            // blockerSpecialTotal alone keeps the goal once none are left, so a stage that started
            // with toxic blockers still has a goal after blockerSpecialLeft reaches 0.
            if (!missionItems.isEmpty() || blockerSpecialLeft > 0 || blockerSpecialTotal > 0) {
                return true;
            }
            // A counter goal exists only when its total is positive.
            for (int[] pair : pairs()) {
                if (pair[0] > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every goal of the stage is reached.
         */
        public boolean goalsMet() {
            // Reads missionDone and missionTargets by the same index, relying on the lists having
            // equal length.
            for (int i = 0; i < missionItems.size(); i++) {
                if (missionDone.get(i) < missionTargets.get(i)) {
                    return false;
                }
            }
            if (blockerSpecialLeft > 0) {
                return false;
            }
            // Each counter needs done at least total: {3, 2} fails, {3, 5} passes, and an unused
            // {0, 0} always passes.
            for (int[] pair : pairs()) {
                if (pair[1] < pair[0]) {
                    return false;
                }
            }
            // A stage with no goals counts as met.
            return true;
        }
    }

    /** Level number within its pack, from 1. */
    public int level;
    /**
     * Stays Story until setup sets it from the pack.
     */
    public LevelType type = LevelType.Story;
    public List<LevelState> stages = new ArrayList<>();
    /** Index of the stage being played. */
    public int stageIndex;
    /** Three-star score; the progress bar is full at 110% of it. */
    public int targetScore;
    public int star1Score;
    public int star2Score;
    /** Seconds allowed; 0 = untimed. */
    public int timeLimit;
    /** Moves allowed; 0 = no move limit. */
    public int moves;
    public int movesUsed;
    public int plays;
    public int bonusMoves;
    /** Jewel kinds in play, Type1 .. Type&lt;colors&gt;. */
    public int colors = 5;
    /** Cells visible across and down. */
    public int view = 9;
    /**
     * load always leaves at least one segment here.
     */
    public List<Segment> segments = new ArrayList<>();
    /** Board rows, top first, one character a cell. */
    public List<String> grid = new ArrayList<>();
    /** "piece" and "magic" lines, word by word, for PieceRules.setup. */
    public List<String[]> pieces = new ArrayList<>();
    /** "put" lines, word by word, for BlockerRules.setup. */
    public List<String[]> blockerLines = new ArrayList<>();

    /**
     * For example, path(1, 12) gives "levels/1/12.txt".
     */
    public static String path(int pack, int level) {
        return "levels/" + pack + "/" + level + ".txt";
    }

    /**
     * How many level files the pack has: levels/&lt;pack&gt;/1.txt, 2.txt ... up to the first gap.
     */
    public static int levelCount(int pack) {
        // Stops at the first missing number: if 1 to 5 and 7 exist, the count is 5, and it is 0
        // when 1.txt is missing.
        int n = 0;
        while (Gdx.files.internal(path(pack, n + 1)).exists()) {
            n++;
        }
        return n;
    }

    /**
     * Loads level mission of the pack.
     */
    public void setup(int mission, int pack) {
        // level and type are set before the file is read, so they keep the new values even if load
        // throws.
        level = mission;
        type = LevelType.ofPack(pack);
        // Reads from the application's internal files as UTF-8 and replaces the previous level
        // content.
        load(Gdx.files.internal(path(pack, mission)).readString("UTF-8"));
    }

    /**
     * Reads a level text (the file format above) into this object.
     */
    public void load(String text) {
        // Clearing lets the same object be loaded again. moves, timeLimit, the scores, colors and
        // view are not reset, so a text without those lines keeps their earlier values.
        stages.clear();
        segments.clear();
        grid.clear();
        pieces.clear();
        blockerLines.clear();
        stageIndex = 0;
        movesUsed = 0;
        // Lines before any "stage" line fill this first stage.
        LevelState stage = new LevelState();
        stages.add(stage);
        // After "grid", every non-empty line is taken as a row, even one starting with '#' or a
        // keyword, so the grid must come last.
        boolean inGrid = false;
        // Accepts both \n and \r\n line ends.
        for (String raw : text.split("\r?\n")) {
            // Grid rows are trimmed too, so a row cannot begin or end with spaces.
            String line = raw.trim();
            if (inGrid) {
                if (!line.isEmpty()) {
                    grid.add(line);
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // w[0] is the keyword. Missing words throw ArrayIndexOutOfBoundsException, and
            // non-numbers throw NumberFormatException.
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "moves":
                    moves = Integer.parseInt(w[1]);
                    break;
                case "time":
                    timeLimit = Integer.parseInt(w[1]);
                    break;
                case "score":
                    // The order is one-star, two-star, then target, e.g. "score 1000 2000 3000"
                    // sets 1000, 2000 and 3000.
                    star1Score = Integer.parseInt(w[1]);
                    star2Score = Integer.parseInt(w[2]);
                    targetScore = Integer.parseInt(w[3]);
                    break;
                case "colors":
                    colors = Integer.parseInt(w[1]);
                    break;
                case "view":
                    view = Integer.parseInt(w[1]);
                    break;
                case "goal":
                    // valueOf throws for an unknown kind name. For example, "goal Type1 15"
                    // appends Type1, 15 and a done count of 0.
                    stage.missionItems.add(Collectibles.JewelKind.valueOf(w[1]));
                    stage.missionTargets.add(Integer.parseInt(w[2]));
                    stage.missionDone.add(0);
                    stage.missionActive = true;
                    break;
                case "flags":
                    // One unknown word aborts the whole load.
                    for (int i = 1; i < w.length; i++) {
                        if (w[i].equals("boosterTutorial")) {
                            stage.boosterTutorial = true;
                        } else if (w[i].equals("noRewardBooster")) {
                            stage.noRewardBooster = true;
                        } else {
                            throw new IllegalArgumentException("unknown flag " + w[i]);
                        }
                    }
                    break;
                case "stage":
                    // The earlier stage stays in the list; later goal, flags and collect lines go
                    // to the new one.
                    stage = new LevelState();
                    stages.add(stage);
                    break;
                case "segment":
                    // Kept in file order, which is the play order.
                    segments.add(new Segment(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
                    break;
                case "piece":
                case "magic":
                    // The whole word array is kept, keyword included, e.g. "magic 3" is stored as
                    // {"magic", "3"}.
                    pieces.add(w);
                    break;
                case "put":
                    blockerLines.add(w);
                    break;
                case "collect":
                    // PieceRules.goal is tried first; BlockerRules.goal is tried only if it
                    // returns false. A key that neither accepts is an error.
                    if (!PieceRules.goal(stage, w[1], Integer.parseInt(w[2]))
                            && !BlockerRules.goal(stage, w[1], Integer.parseInt(w[2]))) {
                        throw new IllegalArgumentException("unknown level line: " + line);
                    }
                    break;
                case "grid":
                    inGrid = true;
                    break;
                default:
                    throw new IllegalArgumentException("unknown level line: " + line);
            }
        }
        // The default window at 0 0 is added only when the text lists no segment.
        if (segments.isEmpty()) {
            segments.add(new Segment(0, 0));
        }
    }

    public LevelState getStage() {
        // Clamps an index past the end to the last stage. Before any load, stages is empty and
        // get(-1) throws.
        return stages.get(Math.min(stageIndex, stages.size() - 1));
    }

    /**
     * The current stage is done and another stage follows it.
     */
    public boolean canAdvanceStage() {
        // Always false on the last stage: with 3 stages and stageIndex 2, it returns false even
        // when the goals are met.
        return stageIndex < stages.size() - 1 && getStage().goalsMet();
    }

    public void advanceStage() {
        // Does not check goals; it stops at the last index, e.g. it stays at 2 with 3 stages.
        if (stageIndex < stages.size() - 1) {
            stageIndex++;
        }
    }
}
