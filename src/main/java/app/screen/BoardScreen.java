/*
 * Runs one match-3 level page. build() lays out the background, the 640-wide boardRoot with its
 * HUD and booster bar, the mission item area, and two top layers. startLevel() resets per-level
 * state and the HUD, creates a new Session and BoardView, and installs a listener that routes
 * board events into the collect handlers and the booster and move bookkeeping. Each collect
 * handler bumps a counter on session.level and calls showItemGain, which records the remaining
 * count and flies a sprite onto the HUD icon, ending in finishItem. act() animates the shown
 * score, the timer and the star thresholds every frame. The inherited state field gates which
 * dialogs may open.
 */
package app.screen;

import app.bonus.ActorSequence;
import app.bonus.BoardFrame;
import app.bonus.BoardView;
import app.bonus.ClipGroup;
import app.bonus.CounterButton;
import app.bonus.EffectActor;
import app.bonus.FramedLabel;
import app.bonus.MenuButton;
import app.bonus.MummyFlipActor;
import app.bonus.ProgressBarActor;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.bonus.TiledImage;

import app.dialog.BaseScene;
import app.dialog.BoosterScene;
import app.dialog.GameOverDialog;
import app.dialog.LevelWinDialog;
import app.dialog.MissionDialog;
import app.dialog.OutOfMovesDialog;
import app.dialog.PauseMenu;
import app.dialog.RewardDialog;

import game.anim.FrameAnimation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

import com.cyrira.jewelsancient.GameApp;

import game.screens.GameConstants;
import game.screens.ScreenAssets;
import game.screens.UiFactory;

import app.services.AdCallbacks;
import logic.Collectibles;
import logic.LevelData;
import logic.Segment;
import logic.Session;

import manager.SoundManager;
import manager.Localization;

import sprite.XmlSprite;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Main match-3 gameplay page. Owns the HUD widgets, the board and the booster bar.
 */
public class BoardScreen extends BaseScreen {
    /**
     * Clipping group that holds boardView. startLevel sizes it from the visible cell count, and
     * resetHud removes it before a new board is built.
     */
    private ClipGroup clipGroup;
    /**
     * Buy dialog currently open, if any. showBuyBooster removes an older one before opening
     * another, and the dialog's close callback sets this back to null.
     */
    private BoosterScene boosterScene;
    /**
     * State saved by showBuyBooster and restored when the buy dialog closes, so buying returns to
     * whatever the page was doing.
     */
    private PageState previousState;
    /**
     * Live HUD values; `displayedScore` animates toward `score` in act().
     */
    protected int score;
    protected int displayedScore;
    /**
     * Button that offers a booster for a rewarded video. startLevel creates it from level 3 on and
     * sets it to null below that. RewardBoosterHide nulls it once used. onMoveDone stops its
     * bounce on every move.
     */
    MenuButton rewardBoosterButton;
    /**
     * Grey star markers on the score bar. resetHud sets their x from star1Score, star2Score and
     * targetScore, and act() draws an active star over each one as its score is reached.
     */
    protected RegionImage star1Icon;
    protected RegionImage star2Icon;
    protected RegionImage star3Icon;
    /**
     * Short help message shown after a booster is selected. It slides out after 2 s or on close
     * and then sets this field back to null.
     */
    private RewardDialog helpDialog;
    protected TextureImage scoreBar;
    /**
     * Character sequence created by the board's onMagicCharacter event. flyPointTo starts its
     * points from an offset of this actor, so that event must come before any point flight.
     */
    private ActorSequence magicActor;
    protected ProgressBarActor scoreProgress;
    /**
     * Button shown after the last stage is won. Tapping it turns the remaining moves and board
     * bonuses into score.
     */
    private MenuButton skipButton;
    protected TextLabel scoreLabel;
    protected TextLabel levelLabel;
    /**
     * Shows moves left, or whole seconds on timed levels. Its parent is a transform container,
     * which the bump effects scale.
     */
    protected TextLabel movesLabel;
    protected TextLabel movesTitle;
    protected Group boosterBar;
    /**
     * Cover laid over the booster bar while boosters are blocked, or during the booster tutorial.
     */
    private TextureImage blurImage;
    /**
     * Bobbing arrow of the booster tutorial. It is removed when the tutorial ends or the HUD is
     * reset.
     */
    private TextureImage arrowHelp;
    protected CounterButton thunderBooster;
    protected CounterButton bombBooster;
    protected CounterButton hammerBooster;
    protected CounterButton colorBooster;
    /**
     * Booster icon currently active (if any).
     */
    protected CounterButton selectedBooster;
    /**
     * Booster given free on its unlock level; the booster tutorial points its arrow at it. Null
     * when no booster unlocks on this level, and once the free one is spent.
     */
    protected CounterButton highlightBooster;
    private MenuButton pauseButton;
    /**
     * Strip above the board that holds the mission icons and counters. resetHud empties it each
     * level.
     */
    protected Group itemArea;
    /**
     * These four lists run in parallel, one entry per mission item. The position of a name in
     * itemNames is the index into the count, sprite and label lists, so all four must keep the
     * same length and order.
     */
    public ArrayList<String> itemNames;
    public ArrayList<Integer> itemCounts;
    protected ArrayList<Actor> itemSprites;
    protected ArrayList<TextLabel> itemLabels;
    /**
     * Number of score stars already reached.
     */
    protected int starsReached;
    /**
     * Group centred on the screen, 640 wide, holding the HUD, the board clip and the booster bar.
     * It also hosts delayed actions, which every reset clears.
     */
    protected Group boardRoot;
    /**
     * Whether this level uses a timer.
     */
    protected boolean timeLimited;
    /**
     * Remaining / total time budget for the level in seconds.
     */
    protected double timeLeft;
    protected double timeTotal;
    /**
     * Time value currently displayed (animates toward timeLeft).
     */
    protected double displayedTime;
    /**
     * Moves remaining in a move-limited level.
     */
    protected int movesLeft;
    /**
     * Move count the level starts with.
     */
    protected int startMoves;
    protected int bonusCount;
    /**
     * True when the level is move-limited.
     */
    protected boolean movesMode;
    /**
     * Level being played. movesUsed and bonusMoves are written back into it.
     */
    protected LevelData levelData;
    /**
     * Session rebuilt in startLevel. session.level is the current stage with the done counters
     * that the collect handlers increment.
     */
    protected Session session;
    /**
     * Open pause menu. Its close callback nulls it, and RewardBoosterCallback shakes it when a
     * reward arrives while it is open.
     */
    PauseMenu pauseDialog;
    private boolean paused;
    /**
     * These two layers are added last in build(), so flying sprites, the help text, the reward
     * button and the win sprite draw above the board and HUD. Both are cleared on each level
     * reset.
     */
    private Group effectLayer;
    private Group overlayLayer;
    /**
     * True while the time countdown is advancing.
     */
    protected boolean timerRunning = false;
    /**
     * Set when a mission gain arrives once the stage is won; reset on every level start.
     */
    private boolean goalsReached = false;
    protected BoardView boardView = null;
    /** True while the board waits to scroll to the next segment. */
    private boolean autoMoving = false;
    /** True once the segment intro has been shown. */
    private boolean introShown = false;
    private boolean extraFlag = false;
    /**
     * Loading-screen gems that pulseEffects lights one at a time. The list is cleared with the
     * loading layer.
     */
    private ArrayList<Actor> sparkles = new ArrayList<>(5);
    /**
     * Index of the gem pulseEffects is blinking. It wraps to 0 after the last gem.
     */
    private int sparkleIndex = 0;
    private boolean bonusFlag = false;
    private final float cellSize;

    public BoardScreen() {
        cellSize = 50.0F;
    }

    /**
     * Moves the animation actor into effectLayer at the stage position of source's origin, so it
     * can fly above the HUD. When sprite is given, the copy is placed there and source stays on
     * the board. When sprite is null, source itself is moved.
     */
    private void moveToEffectLayer(Actor source, Actor sprite) {
        Vector2 world = UiFactory.toStagePoint(source, new Vector2(0.0F, 0.0F));
        if (sprite != null) {
            source = sprite;
        }
        source.setPosition(world.x, world.y);
        effectLayer.addActor(source);
    }

    /**
     * Runs 0.5 s after the board is cleared with no scroll pending. If another stage exists, play
     * moves on to it. Otherwise the win is celebrated and a skip of the bonus phase is offered.
     */
    private void startAutoMove() {
        boardRoot.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // With another stage available, the stage is advanced, the session is told to
                // start the advance, and the board resumes. No win flow runs in this case.
                if (levelData.canAdvanceStage()) {
                    levelData.advanceStage();
                    session.startAdvance();
                    boardView.resumeAfterMove();
                    return;
                }
                // Win banner, music and level unlock come first. Two seconds later the board
                // receives movesLeft.
                showWinScreen();
                boardRoot.addAction(Actions.sequence(Actions.delay(2.0F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boardView.showMovesLeft(movesLeft);
                    }
                })));
                // The skip button starts at the right screen edge at the clip's height and slides
                // to the horizontal centre in 0.4 s.
                skipButton = UiFactory.createSkipButton();
                skipButton.setPosition(getWidth(), clipGroup.getY());
                addActor(skipButton);
                skipButton.addClickAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Slides the button off to the right by half the screen width plus its own
                        // width, which takes it off-screen from the centre.
                        skipButton.addAction(Actions.moveBy(getWidth() / 2.0F + skipButton.getWidth(), 0.0F, 0.3F));
                        // Skipping pays 800 per remaining move and 400 per board bonus. For
                        // example, 3 moves and 2 bonuses add 2400 + 800 = 3200 to score. act()
                        // then counts the shown score up to it.
                        score += movesLeft * 800 + boardView.getBonusCount() * 400;
                        boardView.skipBonus();
                    }
                }));
                skipButton.addAction(Actions.moveTo((getWidth() - skipButton.getWidth()) / 2.0F, clipGroup.getY(), 0.4F));
            }
        })));
    }

    /**
     * Static, so build() can place torches both on the screen and inside boardRoot. The flame
     * animates at 0.07 s per frame and sits at 1,17 on the base.
     */
    public static Actor createTorch(float x, float y) {
        Group node = new Group();
        node.setPosition(x, y);
        node.addActor(new TextureImage(ScreenAssets.getPlayScreen().findRegion("torch_bg")));
        Actor flame = new FrameAnimation(ScreenAssets.getPlayScreen().findRegions("torch_fire"), 0.07F);
        flame.setPosition(1.0F, 17.0F);
        node.addActor(flame);
        return node;
    }

    /**
     * Turns off the play music loop, shows the banner and the win sprite, and plays the mission
     * sound.
     */
    private void showWinScreen() {
        soundManager.playMusic(SoundManager.Music.Play, false);
        ((GameApp) Gdx.app.getApplicationListener()).showBanner();
        XmlSprite win = UiFactory.createSprite("lion_congra", "win_congra");
        win.setPosition(getWidth() / 2.0F, 533.0F);
        win.play();
        overlayLayer.addActor(win);
        soundManager.playSound(SoundManager.GameAction.WinMissions);
        int pack = prefs.getCurrentPack();
        // Only a newly unlocked level updates the listener's last level. It is then unlocked in
        // the current pack and saved at once, before any dialog.
        if (!prefs.isLevelUnlocked(pack, levelData.level + 1)) {
            ((GameApp) Gdx.app.getApplicationListener()).updateLastLevel(LevelData.LevelType.keyOf(levelData.type), levelData.level + 1);
            prefs.unlockLevel(pack, levelData.level + 1);
            prefs.save();
        }
    }

    /**
     * Every collected item ends here. The remaining count for type is recorded first, then sprite
     * is animated onto that item's HUD icon. A null sprite only updates the label and bumps the
     * icon. power, power2 and bug take a two-step route through the screen centre. Every other
     * type flies straight to its icon.
     */
    private void showItemGain(final Actor sprite, String type, final int remaining, boolean doubled) {
        // While the stage is won the board is held. On the last allowed move it is
        // also frozen, so no swap can start before the gain lands.
        if (session.isStageWon()) {
            boardView.pauseBoard();
            // goalsReached is set only when no stage follows the won one.
            if (!levelData.canAdvanceStage()) {
                goalsReached = true;
                if (movesLeft == 0) {
                    boardView.freezeBoard();
                }
            }
        }
        // Types with no entry in itemNames, meaning no such mission on this level, stop here after
        // the won-stage check.
        final int index = itemNames.indexOf(type);
        if (index < 0) {
            return;
        }
        // itemCounts takes the new remaining count at once, before any flight lands.
        // OutOfMovesDialog reads this list.
        itemCounts.set(index, remaining);
        if (sprite == null) {
            itemLabels.get(index).setText("" + remaining);
            // Icons are shown 50 px tall, so the base scale is 50 over the icon height, and the
            // bump goes to 1.3 times that. A 100 px icon has scale 0.5 and bumps to 0.65, then
            // snaps back.
            float scale = 50.0F / itemSprites.get(index).getHeight();
            Actor icon = itemSprites.get(index);
            float bumped = 1.3F * scale;
            icon.addAction(Actions.sequence(Actions.scaleTo(bumped, bumped, 0.2F, Interpolation.bounceIn), Actions.scaleTo(scale, scale)));
            return;
        }
        // Ordinary items fly straight to their icon, with finishItem as the closing action.
        if (!type.equals("power") && !type.equals("power2") && !type.equals("bug")) {
            UiFactory.zoomToActorFloat(sprite, itemSprites.get(index), Actions.run(new Runnable() {
                @Override
                public void run() {
                    finishItem(sprite, index, remaining);
                }
            }));
            return;
        }
        // Grouped sprites get a glow behind them, spinning once every 1.8 s at 0.6 scale and
        // centred in a 70 px cell.
        if (sprite instanceof Group) {
            Group box = (Group) sprite;
            Actor glow = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
            glow.setOrigin(Align.center);
            glow.setPosition((70.0F - glow.getWidth()) / 2.0F, (70.0F - glow.getHeight()) / 2.0F);
            glow.setScale(0.6F);
            glow.addAction(Actions.forever(Actions.rotateBy(360.0F, 1.8F)));
            box.addActorAt(0, glow);
        }
        // bug goes to the screen centre at 140x140, and ScarabClimbTask then takes it on to the
        // icon with a sound. power and power2 use the float variant with CellClimbTask.
        if (type.equals("bug")) {
            UiFactory.zoomToPoint(sprite, getWidth() / 2.0F, getHeight() / 2.0F, 140.0F, 140.0F, Actions.run(new ScarabClimbTask(this, index, sprite, remaining)));
            return;
        }
        UiFactory.zoomToPointFloat(sprite, getWidth() / 2.0F, getHeight() / 2.0F, 140.0F, 140.0F, Actions.run(new CellClimbTask(this, index, sprite, remaining)));
    }

    /**
     * Converts the star marker's position from boardRoot to stage space and drops an active star
     * there. It fades in over 0.2 s while it shrinks from 4x to 1x over 1 s and spins once in 0.7
     * s. The grey marker underneath is left as it is.
     */
    private void showStarEffect(Actor star) {
        Vector2 pos = UiFactory.toStagePoint(boardRoot, new Vector2(star.getX(), star.getY()));
        Actor glow = new RegionImage(ScreenAssets.getPlayScreen().findRegion("start1_active"));
        glow.setPosition(pos.x, pos.y);
        effectLayer.addActor(glow);
        glow.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        glow.setOrigin(Align.center);
        glow.setScale(4.0F);
        glow.addAction(Actions.parallel(Actions.alpha(1.0F, 0.2F), Actions.scaleTo(1.0F, 1.0F, 1.0F), Actions.rotateBy(360.0F, 0.7F)));
    }

    /**
     * Places one booster slot background in the bar at the given point.
     */
    private void addBoosterBg(float x, float y) {
        Actor booster = new RegionImage(ScreenAssets.getPlayScreen().findRegion("booster_bg"));
        booster.setPosition(x, y);
        boosterBar.addActor(booster);
    }

    /**
     * Builds the mission item icons and counters shown above the board.
     */
    private void buildItemLists() {
        // All four lists are rebuilt from scratch on every level start, so counts from an earlier
        // level never carry over.
        this.itemSprites = new ArrayList<>();
        this.itemCounts = new ArrayList<>();
        this.itemNames = new ArrayList<>();
        this.itemLabels = new ArrayList<>();
        int k = 0;
        // Stages are listed in order, with each stage's mission jewels first and then blockers in
        // fixed order. A type used in two stages gets two entries, and indexOf in showItemGain
        // finds only the first.
        for (int s = 0; s < levelData.stages.size(); s++) {
            LevelData.LevelState stage = levelData.stages.get(s);
            for (int j = 0; j < stage.missionItems.size(); j++) {
                addItemEntry(stage.missionItems.get(j).toString(), stage.missionTargets.get(j));
            }
            if (stage.blocker1Total > 0) {
                addItemEntry("blocker1", stage.blocker1Total);
            }
            if (stage.chain1Total > 0) {
                addItemEntry("chain1", stage.chain1Total);
            }
            if (stage.superChainTotal > 0) {
                addItemEntry("super_chain", stage.superChainTotal);
            }
            if (stage.ice1Total > 0) {
                addItemEntry("ice1", stage.ice1Total);
            }
            if (stage.cellType1Total > 0) {
                addItemEntry("cell_type1", stage.cellType1Total);
            }
            if (stage.powerTotal > 0) {
                addItemEntry("power", stage.powerTotal);
            }
            if (stage.power2Total > 0) {
                addItemEntry("power2", stage.power2Total);
            }
            if (stage.stretchTotal > 0) {
                addItemEntry("stretch", stage.stretchTotal);
            }
            // blocker_special starts from its current left count rather than a total, because the
            // board can add more during play.
            if (stage.blockerSpecialLeft > 0) {
                addItemEntry("blocker_special", stage.blockerSpecialLeft);
            }
            if (stage.torchOnTotal > 0) {
                addItemEntry("Torch_on", stage.torchOnTotal);
            }
            if (stage.bigLockerGoldTotal > 0) {
                addItemEntry("big_locker_gold", stage.bigLockerGoldTotal);
            }
            if (stage.blockerFlipTotal > 0) {
                addItemEntry("blocker_flip_o", stage.blockerFlipTotal);
            }
            if (stage.boxTotal > 0) {
                addItemEntry("Box", stage.boxTotal);
            }
            if (stage.cellGoldTotal > 0) {
                addItemEntry("celltype_gold", stage.cellGoldTotal);
            }
            if (stage.blockerKeyTotal > 0) {
                addItemEntry("blocker_key", stage.blockerKeyTotal);
            }
            if (stage.lion0Total > 0) {
                addItemEntry("lion0", stage.lion0Total);
            }
            if (stage.skeletonTotal > 0) {
                addItemEntry("skeleton_blood", stage.skeletonTotal);
            }
            if (stage.spiderTotal > 0) {
                addItemEntry("spider", stage.spiderTotal);
            }
            if (stage.coinTotal > 0) {
                addItemEntry("coin", stage.coinTotal);
            }
            if (stage.bigPyramidTotal > 0) {
                addItemEntry("big_pyramid", stage.bigPyramidTotal);
            }
            if (stage.colorLockerTotal > 0) {
                addItemEntry("color_locker", stage.colorLockerTotal);
            }
            if (stage.bugTotal > 0) {
                addItemEntry("bug", stage.bugTotal);
            }
            if (stage.rockTotal > 0) {
                addItemEntry("rock", stage.rockTotal);
            }
            if (stage.sLockerTotal > 0) {
                addItemEntry("sLocker", stage.sLockerTotal);
            }
            if (stage.bigSLockerTotal > 0) {
                addItemEntry("big_s_locker", stage.bigSLockerTotal);
            }
        }
        // Lays the icons out left to right in 50 px slots, each with its count label at the icon's
        // right edge.
        float x = 0.0F;
        for (; k < this.itemSprites.size(); k++) {
            // Scales each icon to 50 px tall, around its centre.
            float scale = 50.0F / this.itemSprites.get(k).getHeight();
            this.itemSprites.get(k).setOrigin(Align.center);
            this.itemSprites.get(k).setScale(scale);
            Actor icon = this.itemSprites.get(k);
            float center = x + 25.0F;
            // setPosition takes the unscaled size, because scaling happens about the centre
            // origin. The visual centre lands at x + 25 horizontally and at y 28 (3 + 25).
            icon.setPosition(center - this.itemSprites.get(k).getWidth() / 2.0F, 3 + 25.0F - this.itemSprites.get(k).getHeight() / 2.0F);
            // Right edge of the scaled icon. The label's left edge sits 6 px inside it, 5 px below
            // the strip.
            float right = center + this.itemSprites.get(k).getWidth() * scale / 2.0F;
            this.itemLabels.get(k).setPosition(right - 6.0F, -5);
            this.itemArea.addActor(this.itemSprites.get(k));
            this.itemArea.addActor(this.itemLabels.get(k));
            // The next slot starts after this icon's right edge, plus half of whatever is left of
            // its 50 px slot, plus a 52 px gap. For a scaled width of 50, right is x + 50 and the
            // next x is x + 102.
            x = right + ((50.0F - this.itemSprites.get(k).getWidth() * scale) / 2.0F + 52.0F);
        }
    }

    /**
     * Appends the name, starting count, icon and label for one item. Flip, spider, coin and torch
     * keys get special art. Every other key is looked up in the main icon atlas under its own
     * name.
     */
    private void addItemEntry(String key, int amount) {
        this.itemNames.add(key);
        this.itemCounts.add(amount);
        // Flip art comes from MummyFlipActor, and spider is a 0.1 s frame animation.
        if (key.equals("blocker_flip_o")) {
            this.itemSprites.add(MummyFlipActor.createFlipImage(true));
        } else if (key.equals("spider")) {
            FrameAnimation spider = new FrameAnimation(ScreenAssets.getMainIconEffect().findRegions("spider"), 0.1F);
            this.itemSprites.add(spider);
        } else if (key.equals("coin")) {
            this.itemSprites.add(new RegionImage(ScreenAssets.getDialogScreen().findRegion(key)));
        } else if (key.equals("Torch_on")) {
            Group torch = new Group();
            Actor icon = new RegionImage(ScreenAssets.getMainIcon().findRegion(key));
            // The torch icon is shrunk by the 0.7777778 factor, wrapped in a group with centre
            // origin, and given a running fire effect at 35,20.
            icon.setSize(icon.getWidth() * 0.7777778F, icon.getHeight() * 0.7777778F);
            torch.addActor(icon);
            torch.setSize(icon.getWidth(), icon.getHeight());
            torch.setOrigin(Align.center);
            EffectActor fire = new EffectActor("effects/torch_fire.xml", ScreenAssets.getDialogScreen());
            fire.setPosition(35.0F, 20.0F);
            torch.addActor(fire);
            fire.start();
            this.itemSprites.add(torch);
        } else {
            this.itemSprites.add(new RegionImage(ScreenAssets.getMainIcon().findRegion(key)));
        }
        // Counters use the score font at 0.8 scale, anchored at the bottom left.
        TextLabel label = new TextLabel("" + amount, "fntScore");
        label.setAlignment(Align.bottomLeft);
        label.setFontScale(0.8F);
        this.itemLabels.add(label);
    }

    /**
     * Locks boosters by level and gives a free one on the level where a booster unlocks.
     */
    private void setupBoosters() {
        LevelData level = this.levelData;
        LevelData.LevelType type = level.type;
        LevelData.LevelType story = LevelData.LevelType.Story;
        int hammerLevel = 0;
        boolean hammerLocked;
        int thunderLevel;
        boolean thunderLocked;
        int bombLevel;
        boolean bombLocked;
        int colorLevel;
        boolean colorLocked;
        // Story unlock levels are hammer 6, thunder 8, bomb 14 and color 25. Each booster is
        // dimmed below its level.
        if (type == story) {
            int levelNumber = level.level;
            hammerLocked = levelNumber < 6;
            thunderLevel = 8;
            thunderLocked = levelNumber < 8;
            bombLevel = 14;
            bombLocked = levelNumber < 14;
            colorLevel = 25;
            colorLocked = levelNumber < 25;
            hammerLevel = 6;
        } else if (type == LevelData.LevelType.Adventure) {
            int levelNumber = level.level;
            hammerLocked = levelNumber < 2;
            bombLocked = thunderLocked = hammerLocked;
            colorLocked = levelNumber < 5;
            hammerLevel = 2;
            colorLevel = 5;
            thunderLevel = 2;
            bombLevel = 2;
        } else {
            colorLocked = false;
            hammerLocked = false;
            thunderLevel = 0;
            thunderLocked = false;
            bombLevel = 0;
            bombLocked = false;
            colorLevel = 0;
        }
        this.highlightBooster = null;
        // Only story levels give a free booster. Adventure unlocks do not.
        if (type == story) {
            int levelNumber = level.level;
            if (levelNumber == hammerLevel) {
                // This raises only the button count, on top of the stored count that
                // refreshBoosterCounts set just before. The stored value is not changed; a later
                // refreshBoosterCounts adds the free one again until it is spent.
                this.hammerBooster.setCount(this.hammerBooster.getCount() + 1);
                this.highlightBooster = hammerBooster;
            } else if (levelNumber == thunderLevel) {
                this.thunderBooster.setCount(this.thunderBooster.getCount() + 1);
                this.highlightBooster = thunderBooster;
            } else if (levelNumber == bombLevel) {
                this.bombBooster.setCount(this.bombBooster.getCount() + 1);
                this.highlightBooster = bombBooster;
            } else if (levelNumber == colorLevel) {
                this.colorBooster.setCount(this.colorBooster.getCount() + 1);
                this.highlightBooster = colorBooster;
            }
        }
        // Dimming and unlock levels are applied for every level type, after any free count.
        this.hammerBooster.setDimmed(hammerLocked);
        this.hammerBooster.setUnlockLevel(hammerLevel);
        this.bombBooster.setDimmed(bombLocked);
        this.bombBooster.setUnlockLevel(bombLevel);
        this.thunderBooster.setDimmed(thunderLocked);
        this.thunderBooster.setUnlockLevel(thunderLevel);
        this.colorBooster.setDimmed(colorLocked);
        this.colorBooster.setUnlockLevel(colorLevel);
    }

    private void stopGame() {
        if (!paused) {
            boardView.stopBoard();
            return;
        }
        boardView.stopBoard();
    }

    /**
     * Selects a booster if owned, otherwise opens the buy flow for it.
     */
    private void onBoosterClick(CounterButton btn) {
        // Buttons showing 0 open the buy dialog for their icon and prefs key instead of being
        // selected.
        int count = btn.getCount();
        String iconKey = null;
        if (count == 0) {
            String prefKey;
            if (btn == hammerBooster) {
                iconKey = "collect_fruit";
                prefKey = "Hammer";
            } else if (btn == bombBooster) {
                iconKey = "bomb";
                prefKey = "Boom";
            } else if (btn == thunderBooster) {
                iconKey = "thunder";
                prefKey = "Thunder";
            } else if (btn == colorBooster) {
                iconKey = "harvest";
                prefKey = "Color";
            } else {
                prefKey = null;
            }
            if (iconKey != null) {
                showBuyBooster(iconKey, prefKey, btn);
            }
            return;
        }
        // Tapping the selected booster again deselects it. Tapping another one switches the
        // selection, and the old bounce is stopped first.
        if (selectedBooster != null) {
            selectedBooster.stopIconBounce();
        }
        if (btn.equals(selectedBooster)) {
            selectedBooster = null;
            return;
        }
        // getActiveBooster in the board listener reads this selection when the board needs it.
        selectedBooster = btn;
        btn.playIconBounce();
        // Only one help message exists at a time. A new selection drops the old one.
        if (null != helpDialog && helpDialog.hasParent()) {
            helpDialog.remove();
        }
        helpDialog = new RewardDialog(Localization.getInstance().text("click_booster_help"), 77.0F, 90.0F);
        helpDialog.disableBlur();
        helpDialog.setOnClose(new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {
                if (null != helpDialog && helpDialog.hasParent()) {
                    helpDialog.clearActions();
                    helpDialog.addAction(Actions.sequence(Actions.moveBy(-500.0F, 0.0F, 0.3F), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            helpDialog.remove();
                            helpDialog = null;
                        }
                    })));
                }
            }
        });
        // After 2 s the message slides 500 px left and then clears helpDialog. The close callback
        // does the same at once. clearActions drops any queued slide, and the hasParent check
        // stops a second slide once one path has removed it.
        helpDialog.addAction(Actions.sequence(Actions.delay(2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (null != helpDialog && helpDialog.hasParent()) {
                    helpDialog.clearActions();
                    helpDialog.addAction(Actions.sequence(Actions.moveBy(-500.0F, 0.0F, 0.3F), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            helpDialog.remove();
                            helpDialog = null;
                        }
                    })));
                }
            }
        })));
        this.effectLayer.addActor(helpDialog);
    }

    /**
     * Drops icon from 8x scale with a bounce over 0.5 s while it fades in. It then plays the
     * mission sound and hides target, so the finish mark replaces the counter label.
     */
    private void stampIconOver(Actor icon, final Actor target) {
        icon.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.scaleTo(8.0F, 8.0F), Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.bounceOut), Actions.alpha(1.0F, 0.3F)),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                soundManager.playSound(SoundManager.GameAction.GotOneMission);
                target.setVisible(false);
            }
        })));
        icon.setVisible(true);
    }

    /**
     * Blinks the current gem four times, waits 0.1 s, then moves on to the next gem. After the
     * last gem, all gems go transparent and the cycle restarts. It recurses through run actions,
     * so sparkles must not be empty when it starts.
     */
    private void pulseEffects() {
        sparkles.get(sparkleIndex)
                .addAction(Actions.sequence(Actions.repeat(4, Actions.sequence(Actions.alpha(0.3F, 0.05F), Actions.alpha(1.0F, 0.1F))), Actions.delay(0.1F),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                ++sparkleIndex;
                // Wrapping also resets every gem's alpha to 0 before the first gem lights again.
                if (sparkleIndex > sparkles.size() - 1) {
                    sparkleIndex = 0;
                    for (int i = 0; i < sparkles.size(); ++i) {
                        sparkles.get(i).setColor(1.0F, 1.0F, 1.0F, 0.0F);
                    }
                }
                pulseEffects();
            }
        })));
    }

    /**
     * Final callback of a collected-item fly animation: updates the item's counter.
     */
    final void finishItem(Actor actor, int index, int count) {
        // The flying sprite is removed first, whatever happens to the label.
        actor.remove();
        // Label text only counts down. A late flight carrying a higher count is ignored, so a
        // label showing 3 stays 3 when a flight with 4 lands. The text must parse as an integer.
        if (index < itemLabels.size() && Integer.parseInt(itemLabels.get(index).getText().toString()) >= count) {
            itemLabels.get(index).setText("" + count);
            float scale = 50.0F / itemSprites.get(index).getHeight();
            Actor icon = itemSprites.get(index);
            float bumped = 1.3F * scale;
            icon.addAction(Actions.sequence(Actions.scaleTo(bumped, bumped, 0.2F, Interpolation.bounceIn), Actions.scaleTo(scale, scale)));
        }
        // A zero count stamps a finish mark 3 px below the label's position.
        if (count == 0) {
            Actor done = new RegionImage(ScreenAssets.getPlayScreen().findRegion("finish"));
            done.setPosition(itemLabels.get(index).getX(), itemLabels.get(index).getY() - 3.0F);
            done.setVisible(false);
            this.itemArea.addActor(done);
            this.stampIconOver(done, itemLabels.get(index));
        }
    }

    /**
     * Builds a flying copy of a board cell at the cell's size, wrapped in a group with centre
     * origin. Flip art keeps its own size. withEffect adds a pulsing green marker behind the copy.
     */
    private Actor createItemSprite(Actor target, String key, boolean withEffect) {
        Group wrapper = new Group();
        Actor actor;
        if (key.equals("blocker_flip_o")) {
            actor = MummyFlipActor.createFlipImage(true);
        } else if (key.equals("coin")) {
            actor = new RegionImage(ScreenAssets.getDialogScreen().findRegion(key), target.getWidth(), target.getHeight());
        } else if (key.equals("spider")) {
            actor = new RegionImage(ScreenAssets.getMainIconEffect().findRegion(key), target.getWidth(), target.getHeight());
        } else {
            actor = new RegionImage(ScreenAssets.getMainIcon().findRegion(key), target.getWidth(), target.getHeight());
        }
        // The marker pulses between 1.75x and 2x every 0.3 s, centred on the art.
        if (withEffect) {
            Actor marker = new RegionImage(ScreenAssets.getMainIconEffect().findRegion("point"));
            marker.setColor(Color.GREEN);
            marker.setPosition((actor.getWidth() - marker.getWidth()) / 2.0F, (actor.getHeight() - marker.getHeight()) / 2.0F);
            marker.setScale(1.85F);
            marker.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.75F, 1.75F, 0.15F), Actions.scaleTo(2.0F, 2.0F, 0.15F))));
            wrapper.addActor(marker);
        }
        wrapper.addActor(actor);
        wrapper.setSize(actor.getWidth(), actor.getHeight());
        wrapper.setOrigin(Align.center);
        return wrapper;
    }

    /**
     * Slides a banner 310 px in from the right screen edge, 10 px above the board's parent. It
     * holds for 2 s, slides back out by its background width, and then removes itself.
     */
    private void showFiveMoveAlert() {
        final Group box = new Group();
        box.setPosition(this.getWidth(), boardView.getParent().getY() + boardView.getParent().getHeight() + 10.0F);
        Actor background = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        box.addActor(background);
        TextLabel text = new TextLabel(Localization.getInstance().text("5_move_remain"), "fntTitle");
        text.setWidth(background.getWidth() - 20.0F);
        text.setPosition(30.0F, 20.0F);
        text.setFontScale(Localization.getInstance().getFloat("5_move_remain"));
        text.setAlignment(Align.left);
        box.addActor(text);
        soundManager.playSound(SoundManager.GameAction.FiveMoveRemainAlert);
        this.addActor(box);
        box.addAction(Actions.sequence(Actions.moveBy(-310.0F, 0.0F, 0.3F), Actions.delay(2.0F), Actions.moveBy(background.getWidth(), 0.0F, 0.3F), Actions.run(new Runnable() {
            @Override
            public void run() {
                box.remove();
            }
        })));
    }

    /**
     * Enters AskExtraMove and opens the out-of-moves offer, passing the mission lists so the
     * dialog can show what is left.
     */
    private void askExtraMove() {
        state = PageState.AskExtraMove;
        this.addActor(new OutOfMovesDialog(session.progress, itemNames, itemCounts, session.level.levelListener, new AdCallbacks.ResultCallback() {
            @Override
            public void onCancel() {
                // Declining returns to Wait, runs the onWaitBegin hook, and shows game over 0.3 s
                // later.
                state = PageState.Wait;
                onWaitBegin();
                boardRoot.addAction(Actions.sequence(Actions.delay(0.3F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showGameOver();
                    }
                })));
            }

            @Override
            public void onResult(int moves, float x, float y) {
                // Accepting adds the granted moves and plays the moves effect at the tap point.
                // The board is then refreshed so play can continue.
                state = PageState.Wait;
                movesLeft += moves;
                addMovesEffect(x, y);
                boardView.refreshBoard();
            }
        }));
    }

    private void showTip(int step) {}

    /**
     * Each coin adds one coin to the saved balance and saves at once, whether or not the level is
     * later won.
     */
    protected void onCoinCollected(Actor target) {
        ++session.level.coinDone;
        prefs.addCoins(1);
        prefs.save();
        Actor sprite = createItemSprite(target, "coin", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "coin", level.coinTotal - level.coinDone, false);
    }

    /**
     * Shows the "level complete" dialog once.
     */
    protected void showWinDialog() {
        if (state == PageState.WinDlg) {
            return;
        }
        // Stopping the timer keeps act() from counting down behind the dialog.
        state = PageState.WinDlg;
        timerRunning = false;
        addActor(new LevelWinDialog(this));
        soundManager.playMusic(SoundManager.Music.Play, false);
    }

    /**
     * The board's own cell image is moved into a new box behind a spinning glow and flown from the
     * effect layer. Inside the box it is scaled to 1.7.
     */
    public void onColorLockerCollected(Actor cellImage) {
        ++session.level.colorLockerDone;
        Group box = new Group();
        box.setSize(cellImage.getWidth(), cellImage.getHeight());
        Actor blink = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        blink.setOrigin(Align.center);
        blink.setPosition((cellImage.getWidth() - blink.getWidth()) / 2.0F, (cellImage.getHeight() - blink.getHeight()) / 2.0F);
        blink.setScale(0.45F);
        blink.addAction(Actions.forever(Actions.rotateBy(360.0F, 0.9F)));
        box.addActorAt(0, blink);
        box.setOrigin(Align.center);
        effectLayer.addActor(box);
        // moveToEffectLayer reads the cell's stage point before cellImage is reparented, so this
        // call must come before cellImage is added to the box.
        moveToEffectLayer(cellImage, box);
        cellImage.setPosition(0.0F, 0.0F);
        box.addActor(cellImage);
        cellImage.setScale(1.7F);
        LevelData.LevelState level = session.level;
        showItemGain(box, "color_locker", level.colorLockerTotal - level.colorLockerDone, false);
    }

    /**
     * Called when the board is cleared: scrolls to the next segment or finishes the level.
     */
    protected void onBoardCleared() {
        // On the first call for a segment of a multi-segment level, the intro dialog is shown and
        // nothing else happens. A single-segment level falls through.
        if (!introShown) {
            introShown = true;
            if (session.segments.size() > 1) {
                boardView.showIntroDialog();
                return;
            }
        }
        // Once requestAutoMove has set autoMoving, the board slides to the next segment over 1.5
        // s. Without it, the stage-end flow in startAutoMove begins.
        if (autoMoving) {
            int nextSegIdx = ++session.segmentIndex;
            // Precondition: a next segment exists whenever autoMoving is set, since the index is
            // not checked.
            Segment nextSeg = session.segments.get(nextSegIdx);
            int segX = nextSeg.x;
            // Each segment unit moves the board 70. The vertical offset counts from the top:
            // rows 12, view 9 and segment y 0 give -(12 - 9 - 0) * 70 = -210.
            float targetX = 0.0F - segX * 70.0F;
            int rows = session.rows;
            int view = session.view;
            int segY = nextSeg.y;
            float targetY = 0.0F - (rows - view - segY) * 70.0F;
            float moveX = segX != 0 ? targetX - 0.0F : targetX;
            float moveY = segY == 0 && rows > view ? targetY - 0.0F : targetY;
            boardView.addAction(Actions.sequence(Actions.moveTo(moveX, moveY, 1.5F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // On arrival the session position follows the segment and the session moves to
                    // it. The board resumes, and both flags are reset so the next clear shows that
                    // segment's intro.
                    session.posY = session.segments.get(session.segmentIndex).y;
                    session.posX = session.segments.get(session.segmentIndex).x;
                    session.moveToCurrent();
                    boardView.resumeAfterMove();
                    introShown = false;
                    autoMoving = false;
                }
            })));
            return;
        }
        startAutoMove();
    }

    /**
     * Power cells fly as themselves, without a copy, so showItemGain can add a glow to them.
     */
    protected void onPowerCollected(Actor target) {
        ++session.level.powerDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "power", level.powerTotal - level.powerDone, false);
    }

    /**
     * Stretch and super chain have no sprite. A null sprite only updates the label and bumps the
     * icon.
     */
    public void onStretchCollected() {
        LevelData.LevelState level = session.level;
        int done = ++level.stretchDone;
        showItemGain(null, "stretch", level.stretchTotal - done, false);
    }

    protected void onPower2Collected(Actor target) {
        ++session.level.power2Done;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "power2", level.power2Total - level.power2Done, false);
    }

    public void onFlipBlockerCollected(Actor target) {
        ++session.level.blockerFlipDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "blocker_flip_o", level.blockerFlipTotal - level.blockerFlipDone, false);
    }

    public void onIceCollected(Actor target) {
        LevelData.LevelState level = session.level;
        // Ice hits are ignored on levels without an ice mission, so no counter changes.
        if (level.ice1Total == 0) {
            return;
        }
        level.ice1Done++;
        Actor sprite = createItemSprite(target, "ice1", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState current = session.level;
        showItemGain(sprite, "ice1", current.ice1Total - current.ice1Done, false);
    }

    public void showBoosterBlur() {
        // During the booster tutorial, the tutorial cover and arrow are used instead of a plain
        // cover.
        if (session.level.boosterTutorial) {
            showBoosterTutorial();
            return;
        }
        blurImage = new TextureImage(ScreenAssets.getDialogScreen().findRegion("blur"));
        blurImage.setSize(boosterBar.getWidth(), boosterBar.getHeight());
        boosterBar.addActor(blurImage);
        // With touch disabled on the bar, booster taps are blocked until hideBoosterBlur.
        boosterBar.setTouchable(Touchable.disabled);
    }

    public void onKeyBlockerCollected(Actor target) {
        LevelData.LevelState level = session.level;
        int done = level.blockerKeyDone;
        // Counting stops at the total, so extra key hits neither animate nor push the remaining
        // count below 0.
        if (done < level.blockerKeyTotal) {
            done++;
            level.blockerKeyDone = done;
            Actor sprite = createItemSprite(target, "blocker_key", false);
            moveToEffectLayer(target, sprite);
            LevelData.LevelState current = session.level;
            showItemGain(sprite, "blocker_key", current.blockerKeyTotal - current.blockerKeyDone, false);
        }
    }

    public void hideBoosterBlur() {
        // In the tutorial, ending it also restores the counts and removes both the cover and the
        // arrow.
        if (session.level.boosterTutorial) {
            endBoosterTutorial();
            return;
        }
        boosterBar.setTouchable(Touchable.enabled);
        if (blurImage != null) {
            blurImage.remove();
            blurImage = null;
        }
    }

    public void onLionCollected(Actor target) {
        ++session.level.lion0Done;
        Actor sprite = createItemSprite(target, "lion0", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "lion0", level.lion0Total - level.lion0Done, false);
    }

    public void onTorchCollected(Actor target) {
        ++session.level.torchOnDone;
        Actor sprite = createItemSprite(target, "Torch_on", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "Torch_on", level.torchOnTotal - level.torchOnDone, false);
    }

    public void onRockCollected(Actor target) {
        ++session.level.rockDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "rock", level.rockTotal - level.rockDone, false);
    }

    public void onSLockerCollected(Actor target) {
        ++session.level.sLockerDone;
        moveToEffectLayer(target, null);
        // The glow is centred in a 70 px cell and goes behind the locker's children, so target
        // must be a Group.
        Actor blink = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        blink.setOrigin(Align.center);
        blink.setPosition((70.0F - blink.getWidth()) / 2.0F, (70.0F - blink.getHeight()) / 2.0F);
        blink.setScale(0.55F);
        blink.addAction(Actions.forever(Actions.rotateBy(360.0F, 0.9F)));
        ((Group) target).addActorAt(0, blink);
        LevelData.LevelState level = session.level;
        showItemGain(target, "sLocker", level.sLockerTotal - level.sLockerDone, false);
    }

    public void onSpiderCollected(Actor target) {
        ++session.level.spiderDone;
        Actor sprite = createItemSprite(target, "spider", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "spider", level.spiderTotal - level.spiderDone, false);
    }

    public void onSuperChainCollected(Actor target) {
        LevelData.LevelState level = session.level;
        int done = ++level.superChainDone;
        showItemGain(null, "super_chain", level.superChainTotal - done, false);
    }

    protected void onJewelCollected(Actor target, Collectibles.JewelKind kind, boolean wild) {
        LevelData.LevelState lv = session.level;
        // Jewels count only for an active mission on that kind whose target is not yet met. Other
        // jewels are ignored.
        if (lv.missionActive) {
            int idx = lv.missionItems.indexOf(kind);
            if (idx >= 0 && session.level.missionDone.get(idx) < session.level.missionTargets.get(idx)) {
                // A wild hit counts two toward the target.
                if (wild) {
                    ArrayList<Integer> done = session.level.missionDone;
                    done.set(idx, done.get(idx) + 2);
                } else {
                    ArrayList<Integer> done = session.level.missionDone;
                    done.set(idx, done.get(idx) + 1);
                }
                soundManager.playSound(SoundManager.GameAction.GetJewelMission);
                // Clamps to the target, so a wild hit at 9 of 10 leaves 10 and shows 0 remaining.
                if (session.level.missionDone.get(idx) >= session.level.missionTargets.get(idx)) {
                    LevelData.LevelState level = session.level;
                    level.missionDone.set(idx, level.missionTargets.get(idx));
                }
                Actor sprite = createItemSprite(target, kind.toString(), false);
                moveToEffectLayer(target, sprite);
                // The flight shows the remaining count, target minus done.
                showItemGain(sprite, kind.toString(), session.level.missionTargets.get(idx) - session.level.missionDone.get(idx), wild);
            }
        }
    }

    public void checkFiveMovesLeft() {
        // Only the exact value 5 triggers the alert, so it plays once as the count passes through
        // 5.
        if (this.movesLeft == 5) {
            this.showFiveMoveAlert();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Per-frame HUD work runs while the page is not stopped.
        if (!this.stopped) {
            TextLabel label = this.scoreLabel;
            if (label != null) {
                int shown = this.displayedScore;
                int target = this.score;
                if (shown < target) {
                    // Score count-up moves by 5% of the gap per frame, at least 5, and never past
                    // the target. From 0 to 1000 the shown score goes 50, then 97 (step 47), and
                    // so on.
                    int step = (int) ((target - shown) * 0.05);
                    if (step < 5) {
                        step = 5;
                    }
                    if (shown + step <= target) {
                        this.displayedScore = shown + step;
                    } else {
                        this.displayedScore = target;
                    }
                }
                label.setText("" + this.displayedScore);
                // The bar spans 110% of targetScore, so reaching targetScore fills it to about
                // 91%.
                this.scoreProgress.setPercent(this.displayedScore * 100.0F / (this.levelData.targetScore * 1.1F));
                // The clock runs only while started, on timed levels, and in Wait, so any dialog
                // pauses it.
                if (this.timerRunning && this.timeLimited && this.state == PageState.Wait) {
                    double left = this.timeLeft - delta;
                    this.timeLeft = left;
                    // At zero the clock stops, the display shows 0, the onTimeRanOut hook runs,
                    // and the board begins its round end.
                    if (left <= 0.0) {
                        this.timerRunning = false;
                        this.displayedTime = 0.0;
                        this.onTimeRanOut();
                        this.boardView.startRoundEnd();
                    } else {
                        double current = this.displayedTime;
                        int speed = GameConstants.timeStep;
                        // displayedTime moves toward timeLeft at timeStep per second and snaps
                        // when within one step, so bonus seconds tick up rather than jump.
                        if (speed * delta + current < left) {
                            this.displayedTime = current + delta * speed;
                        } else if (current - speed * delta > left) {
                            this.displayedTime = current - delta * speed;
                        } else {
                            this.displayedTime = left;
                        }
                    }
                    this.updateTimeDisplay();
                }
                // Stars are given one per frame, in order. A score that jumps past several
                // thresholds lights them on successive frames.
                int reached = this.displayedScore;
                if (reached >= this.levelData.star1Score && this.starsReached == 0) {
                    ++this.starsReached;
                    this.showStarEffect(star1Icon);
                } else if (reached >= this.levelData.star2Score && this.starsReached == 1) {
                    ++this.starsReached;
                    this.showStarEffect(star2Icon);
                } else if (reached >= this.levelData.targetScore && this.starsReached == 2) {
                    ++this.starsReached;
                    this.showStarEffect(star3Icon);
                }
            }
        }
    }

    public void resumePlay() {
        // Returns to Wait and reloads the stored booster counts, plus a free unlock booster not yet
        // spent.
        state = PageState.Wait;
        refreshBoosterCounts();
        soundManager.playMusic(SoundManager.Music.Play, true);
    }

    public void onSpecialBlockerCollected(Actor target) {
        // blocker_special counts a live left value rather than done against a total.
        // onSpecialBlockerAdded counts it back up.
        --session.level.blockerSpecialLeft;
        Actor sprite = createItemSprite(target, "blocker_special", false);
        moveToEffectLayer(target, sprite);
        showItemGain(sprite, "blocker_special", session.level.blockerSpecialLeft, false);
    }

    protected void onMoveDone(boolean counted) {
        // Any move stops the reward button's bounce and resets its scale.
        Actor button = rewardBoosterButton;
        if (null != button) {
            button.clearActions();
            rewardBoosterButton.setScale(1.0F);
        }
        if (movesMode) {
            // Every move decrements movesLeft. Only counted moves add to movesUsed and can start
            // the round end at zero.
            int left = --movesLeft;
            if (counted) {
                levelData.movesUsed++;
                if (left == 0) {
                    boardView.startRoundEnd();
                }
            }
        } else if (timeLimited && !timerRunning && counted) {
            timerRunning = true;
            onTimerStart();
        }
        if (movesMode) {
            movesLabel.setText("" + movesLeft);
            movesLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.3F), Actions.scaleTo(1.0F, 1.0F)));
        }
    }

    public void onSkeletonCollected(Actor target) {
        ++session.level.skeletonDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "skeleton_blood", level.skeletonTotal - level.skeletonDone, false);
    }

    protected void onWaitBegin() {}

    protected void onLevelWon() {}

    @Override
    public void refresh() {
        super.refresh();
    }

    protected void onGoldCellCollected(Actor target) {
        ++session.level.cellGoldDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "celltype_gold", level.cellGoldTotal - level.cellGoldDone, false);
    }

    public void requestAutoMove() {
        // Only the first request pauses the board. The scroll itself happens in onBoardCleared.
        if (!autoMoving) {
            boardView.pauseBoard();
            autoMoving = true;
        }
    }

    protected void onNoMovesLeft() {
        // With the stage won and no stage to follow, running out of moves counts as a win,
        // shown 0.3 s later. Otherwise extra moves are offered.
        if (session.isStageWon() && !levelData.canAdvanceStage()) {
            onLevelWon();
            boardRoot.addAction(Actions.sequence(Actions.delay(0.3F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    showWinDialog();
                }
            })));
            return;
        }
        askExtraMove();
    }

    public LevelData getLevelData() {
        return levelData;
    }

    protected void onCombo(int turn) {}

    public int getScore() {
        return score;
    }

    /** The number of score stars already reached. */
    public int getStarsReached() {
        return starsReached;
    }

    public void endBoosterTutorial() {
        LevelData.LevelState level = session.level;
        // Clearing the flag first lets refreshBoosterCounts and later blur calls take the plain
        // path.
        if (level.boosterTutorial) {
            level.boosterTutorial = false;
            refreshBoosterCounts();
            if (null != blurImage) {
                blurImage.remove();
                blurImage = null;
            }
            if (null != arrowHelp) {
                arrowHelp.remove();
                arrowHelp = null;
            }
        }
    }

    public void onSpecialBlockerAdded() {
        // Increments first and shows the new left count without a flight.
        showItemGain(null, "blocker_special", ++session.level.blockerSpecialLeft, false);
    }

    /**
     * Bottom booster strip: hammer, bomb, thunder and color boosters.
     */
    protected void setupBottomBar() {
        // The bar is 640x115 inside boardRoot. Its tiled background is as wide as the screen,
        // centred, and hangs 50 px below.
        this.boosterBar = new Group();
        this.boosterBar.setSize(640.0F, 115.0F);
        this.boosterBar.setPosition(0.0F, 0.0F);
        Actor boosterContainer = new TiledImage(ScreenAssets.getPlayScreen().findRegion("booster_bar"), this.getWidth(), 115.0F);
        boosterContainer.setPosition((640.0F - this.getWidth()) / 2.0F, -50.0F);
        this.boosterBar.addActor(boosterContainer);
        // Slots sit 117 px apart from x 196, each with its own background, and every click goes to
        // onBoosterClick.
        this.addBoosterBg(196.0F, 3.0F);
        this.hammerBooster = new CounterButton(ScreenAssets.getDialogScreen().findRegion("collect_fruit"));
        this.hammerBooster.setPosition(196.0F, 3.0F);
        this.hammerBooster.setIconBase("collect_fruit");
        this.hammerBooster.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onBoosterClick(hammerBooster);
            }
        }));
        this.boosterBar.addActor(this.hammerBooster);
        this.addBoosterBg(313.0F, 3.0F);
        this.bombBooster = new CounterButton(ScreenAssets.getDialogScreen().findRegion("bomb"));
        this.bombBooster.setPosition(313.0F, 3.0F);
        this.bombBooster.setIconBase("bomb");
        this.bombBooster.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onBoosterClick(bombBooster);
            }
        }));
        this.boosterBar.addActor(this.bombBooster);
        this.addBoosterBg(430.0F, 3.0F);
        this.thunderBooster = new CounterButton(ScreenAssets.getDialogScreen().findRegion("thunder"));
        this.thunderBooster.setPosition(430.0F, 3.0F);
        this.thunderBooster.setIconBase("thunder");
        this.thunderBooster.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onBoosterClick(thunderBooster);
            }
        }));
        this.boosterBar.addActor(this.thunderBooster);
        this.addBoosterBg(547.0F, 3.0F);
        this.colorBooster = new CounterButton(ScreenAssets.getDialogScreen().findRegion("harvest"));
        this.colorBooster.setPosition(547.0F, 3.0F);
        this.colorBooster.setIconBase("harvest");
        this.colorBooster.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onBoosterClick(colorBooster);
            }
        }));
        this.boosterBar.addActor(this.colorBooster);
        this.boardRoot.addActor(this.boosterBar);
    }

    protected void setupHud() {
        // HUD positions are fixed in boardRoot's 640-wide space, with the top bar at y 769.
        Actor topBar = new TextureImage(ScreenAssets.getPlayScreen().findRegion("box_game_top"));
        topBar.setPosition(-10.0F, 769.0F);
        boardRoot.addActor(topBar);
        TextLabel targetLabel = new TextLabel(Localization.getInstance().text("target"), "fntScore");
        targetLabel.setPosition(topBar.getX() + 12.0F, topBar.getY() - 8.0F);
        targetLabel.setFontScale(Localization.getInstance().getFloat("target"));
        boardRoot.addActor(targetLabel);
        Actor frame = new BoardFrame(ScreenAssets.getPlayScreen().findRegion("board_top"), ScreenAssets.getPlayScreen().findRegion("board_middle"), ScreenAssets.getPlayScreen().findRegion("board_bottom"),
                640.0F, 675.0F);
        // The board frame hangs below the top bar and overlaps it by 1 px.
        frame.setPosition(0.0F, topBar.getY() - frame.getHeight() + 1.0F);
        boardRoot.addActor(frame);
        movesTitle = new TextLabel(Localization.getInstance().text("moves"), "play_move_text");
        movesTitle.setPosition(535.0F, 878.0F);
        movesTitle.setFontScale(Localization.getInstance().getFloat("game_move"));
        boardRoot.addActor(movesTitle);
        boardRoot.addActor(movesTitle);
        movesLabel = new TextLabel("0", "fntTitle");
        movesLabel.setWidth(movesTitle.getWidth());
        movesLabel.setAlignment(Align.right);
        // The moves label sits in a transform container with a centre origin, so bumps can scale
        // it about its middle.
        Container<TextLabel> badge = new Container<>(movesLabel);
        badge.setSize(movesLabel.getWidth(), movesLabel.getHeight());
        badge.setPosition(movesTitle.getX(), 832.0F);
        badge.setTransform(true);
        badge.setOrigin(Align.center);
        boardRoot.addActor(badge);
        prefs.recover();
        prefs.getCurrentPack();
        levelLabel = new TextLabel("LEVEL:", "play_level");
        levelLabel.setWidth(140.0F);
        levelLabel.setAlignment(Align.right);
        levelLabel.setPosition(490.0F, 785.0F);
        boardRoot.addActor(levelLabel);
        levelLabel.setFontScale(0.79F);
        boardRoot.addActor(levelLabel);
        TextLabel scoreTitle = new TextLabel("SCORE:", "fntScore");
        scoreTitle.setFontScale(0.75F);
        scoreTitle.setPosition((152.0F - scoreTitle.getPrefWidth()) / 2.0F + 310.0F, 832.0F);
        boardRoot.addActor(scoreTitle);
        scoreLabel = new TextLabel("0", "fntScore");
        scoreLabel.setPosition(scoreTitle.getX() + scoreTitle.getPrefWidth() + 5.0F, scoreTitle.getY());
        scoreLabel.setFontScale(0.75F);
        boardRoot.addActor(scoreLabel);
        scoreBar = new TextureImage(ScreenAssets.getPlayScreen().findRegion("score_process_bg"));
        scoreBar.setPosition(141.0F, 867.0F);
        boardRoot.addActor(scoreBar);
        scoreProgress = new ProgressBarActor(new TextureRegion(ScreenAssets.getPlayScreen().findRegion("score_process_active")));
        scoreProgress.setPercent(0.0F);
        scoreProgress.setPosition(scoreBar.getX(), scoreBar.getY());
        boardRoot.addActor(scoreProgress);
        star1Icon = new RegionImage(ScreenAssets.getPlayScreen().findRegion("start1_grey"));
        // Only star1 gets an x here. resetHud places all three once the level's scores are known.
        star1Icon.setX(scoreBar.getX() + scoreBar.getWidth() / 3.0F);
        star1Icon.setY(scoreBar.getY() - star1Icon.getHeight() + 22.0F);
        boardRoot.addActor(star1Icon);
        star2Icon = new RegionImage(ScreenAssets.getPlayScreen().findRegion("start1_grey"));
        star2Icon.setY(star1Icon.getY());
        boardRoot.addActor(star2Icon);
        star3Icon = new RegionImage(ScreenAssets.getPlayScreen().findRegion("start1_grey"));
        star3Icon.setY(star1Icon.getY());
        boardRoot.addActor(star3Icon);
        pauseButton = new MenuButton(ScreenAssets.getPlayScreen().findRegion("btn_pause"));
        pauseButton.setPosition(10.0F, 847.0F);
        boardRoot.addActor(pauseButton);
        pauseButton.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                showPauseMenu();
            }
        }));
        // pauseButton is brought to the front after the booster bar is added. startLevel later
        // inserts the board clip before it, so the button stays above the board.
        this.setupBottomBar();
        pauseButton.toFront();
    }

    protected void onTimeRanOut() {}

    /**
     * Grants one booster (random when 0) and flies its icon onto the booster button.
     */
    public void grantBooster(int boosterType) {
        // A full-screen blur overlay hosts the animation and is removed when the flight ends.
        final Group overlay = new Group();
        this.addActor(overlay);
        Actor blur = new RegionImage(ScreenAssets.getDialogScreen().findRegion("blur"));
        blur.setSize(this.getWidth(), this.getHeight());
        overlay.addActor(blur);
        // Type 0 picks 1 bomb, 2 hammer or 3 thunder at random. This path never grants color.
        if (boosterType == 0) {
            boosterType = MathUtils.random(1, 3);
        }
        String prefKey;
        String iconKey;
        CounterButton btn;
        if (boosterType == 1) {
            btn = bombBooster;
            iconKey = "bomb";
            prefKey = "Boom";
        } else if (boosterType == 2) {
            btn = hammerBooster;
            iconKey = "collect_fruit";
            prefKey = "Hammer";
        } else if (boosterType == 3) {
            btn = thunderBooster;
            iconKey = "thunder";
            prefKey = "Thunder";
        } else {
            prefKey = null;
            iconKey = null;
            btn = null;
        }
        // The booster is stored and saved before the animation starts, so it is kept even if the
        // overlay is cleared early.
        prefs.putInt(prefKey, prefs.getInt(prefKey, 0) + 1);
        prefs.save();
        Actor icon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(iconKey));
        Group holder = new Group();
        holder.setSize(icon.getWidth(), icon.getHeight());
        holder.setPosition((this.getWidth() - icon.getWidth()) / 2.0F, (this.getHeight() - icon.getHeight()) / 2.0F);
        holder.setOrigin(Align.center);
        holder.setScale(0.3F);
        overlay.addActor(holder);
        holder.addActor(icon);
        Actor glow = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        glow.setOrigin(Align.center);
        glow.addAction(Actions.forever(Actions.rotateBy(10.0F, 0.1F)));
        glow.setPosition((holder.getWidth() - glow.getWidth()) / 2.0F, (holder.getHeight() - glow.getHeight()) / 2.0F);
        holder.addActorAt(0, glow);
        Vector2 btnPos = new Vector2(0.0F, 0.0F);
        // The flight target is the button's origin in stage space.
        if (null != btn) {
            btnPos = UiFactory.toStagePoint(btn, new Vector2(0.0F, 0.0F));
        }
        // Grows to 1.5x in 0.3 s and waits 0.5 s. It then shrinks to 1x while moving to the button
        // in 0.4 s, and finally refreshes all button counts.
        holder.addAction(Actions.sequence(Actions.scaleTo(1.5F, 1.5F, 0.3F), Actions.delay(0.5F), Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.5F), Actions.moveTo(btnPos.x, btnPos.y, 0.4F)),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                if (null != overlay) {
                    overlay.remove();
                }
                refreshBoosterCounts();
            }
        })));
    }

    protected void onTimerStart() {}

    /**
     * Shows the animated remaining seconds on timed levels.
     */
    protected void updateTimeDisplay() {
        // Shows the animated time rounded to the nearest second. Move-limited levels keep the
        // moves text.
        if (levelData.timeLimit > 0) {
            movesLabel.setText("" + MathUtils.round((float) displayedTime));
        }
    }

    public void addMovesEffect(float x, float y) {
        // The label flies to the moves counter in 1 s, shrinking to 0.7; the counter shows the new
        // moves only on arrival. Moves granted through bonusMoves (MissionDialog) are taken here.
        this.movesLeft += levelData.bonusMoves;
        levelData.bonusMoves = 0;
        final FramedLabel lbl = new FramedLabel("+5 Moves", ((GameApp) Gdx.app.getApplicationListener()).getFontProvider().getTextFont("dialog_text", "+5 Moves"));
        lbl.setPosition(x - lbl.getWidth() / 2.0F, y - lbl.getHeight() / 2.0F);
        lbl.setOrigin(Align.center);
        this.addActor(lbl);
        // The target is a point 30 px up on the moves label, converted to stage space to match
        // where the label was added.
        Vector2 dest = UiFactory.toStagePoint(this.movesLabel, new Vector2(this.movesLabel.getWidth() / 2.0F, 30.0F));
        lbl.addAction(Actions.sequence(Actions.delay(0.3F),
                Actions.parallel(Actions.scaleTo(0.7F, 0.7F, 1.0F), Actions.moveTo(dest.x - lbl.getWidth() / 2.0F, dest.y - lbl.getHeight() / 2.0F, 1.0F)),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                lbl.remove();
                // The counter shows the new total only on arrival, including moves added by the
                // caller before this effect.
                movesLabel.setText(movesLeft);
                movesLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.3F), Actions.scaleTo(1.0F, 1.0F)));
            }
        })));
    }

    protected void showShuffleTip() {
        this.showTip(8);
    }

    /**
     * Flies a point from the magic character to a cell, then notifies the callback.
     */
    protected void flyPointTo(Actor cell, final AdCallbacks.SimpleCallback done) {
        // Points start at a fixed offset of 145,136 from the magic character's corner.
        float fromX = magicActor.getX() + 145.0F;
        float fromY = magicActor.getY() + 136.0F;
        final RegionImage bullet = new RegionImage(ScreenAssets.getMainIconEffect().findRegion("point"));
        bullet.setPosition(fromX - bullet.getWidth() / 2.0F, fromY - bullet.getHeight() / 2.0F);
        bullet.setScale(0.3F);
        bullet.setOrigin(Align.center);
        effectLayer.addActor(bullet);
        Vector2 target = UiFactory.toStagePoint(cell, new Vector2(0.0F, 0.0F));
        target.x += (70.0F - bullet.getWidth()) / 2.0F;
        target.y += (70.0F - bullet.getHeight()) / 2.0F;
        // Flight time is 0.15 s per 100 px, at least 0.085 s. A 400 px trip takes 0.6 s, with the
        // grow taking the first quarter.
        float duration = (float) Math.sqrt((target.y - bullet.getY()) * (target.y - bullet.getY())
                + (target.x - bullet.getX()) * (target.x - bullet.getX())) * 0.15F / 100.0F;
        if (duration < 0.085F) {
            duration = 0.085F;
        }
        bullet.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, duration / 4.0F), Actions.moveTo(target.x, target.y, duration)), Actions.run(new Runnable() {
            @Override
            public void run() {
                // On arrival the bullet bursts 12x and fades before removal. done is called at
                // once, not after the burst.
                bullet.addAction(Actions.sequence(Actions.parallel(Actions.scaleBy(12.0F, 12.0F, 0.4F), Actions.alpha(0.1F, 0.3F)), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bullet.remove();
                    }
                })));
                if (done != null) {
                    done.onDone();
                }
            }
        })));
    }

    protected void addScore(float tileX, float tileY, int points) {
        // Only the total changes here. act() animates the shown score toward it.
        this.score += points;
    }

    protected void scheduleGameOver() {
        // Runs after 0.5 s on boardRoot. Resets clear boardRoot's actions, so a restart before
        // then cancels it.
        this.boardRoot.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                showGameOver();
            }
        })));
    }

    protected void showTimeBonus(float x, float y, final float seconds) {
        // Untimed levels show nothing and gain no time.
        if (this.levelData.timeLimit == 0) {
            return;
        }
        // Negative values already carry a minus, so only non-negative values get a plus. The label
        // truncates: 5.7 shows +5s, but 5.7 is added.
        String sign = seconds < 0.0F ? "" : "+";
        final TextLabel eff = new TextLabel(sign + (int) seconds + "s", "dialog_text");
        eff.setFontScale(0.8F);
        eff.setPosition(x, y);
        this.boardRoot.addActor(eff);
        UiFactory.animateBounce(eff, this.movesLabel.getParent().getX(), this.movesLabel.getParent().getY() - 30.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                eff.remove();
                // Time is added only when the label lands, so the clock keeps running down until
                // then.
                timeLeft += seconds;
            }
        }));
    }

    public void refreshBoosterCounts() {
        LevelData.LevelType.keyOf(this.levelData.type);
        // Counts come from the prefs keys Hammer, Boom, Thunder and Color, with 0 when unset.
        int count = prefs.getInt("Hammer", 0);
        hammerBooster.setCount(count);
        count = prefs.getInt("Boom", 0);
        bombBooster.setCount(count);
        count = prefs.getInt("Thunder", 0);
        thunderBooster.setCount(count);
        prefs.getInt("ThunderV", 0);
        count = prefs.getInt("Color", 0);
        colorBooster.setCount(count);
        // The free unlock booster shows on top of the stored count until onBoosterUsed spends it
        // and nulls highlightBooster.
        if (highlightBooster != null) {
            highlightBooster.setCount(highlightBooster.getCount() + 1);
        }
    }

    /**
     * Starts playing the active level: opens the session, builds the board and wires
     * gameplay callbacks into it.
     */
    public void startLevel() {
        // Order matters. State is reset before the session exists, and resetHud removes the old
        // board before a new one is built.
        this.prepareLevel();
        this.resetLevelState();
        this.resetHud();
        // Flip and skeleton levels start the play music with the extra flag set to true.
        if (this.levelData.getStage().blockerFlipTotal <= 0 && this.levelData.getStage().skeletonTotal <= 0) {
            soundManager.playMusic(SoundManager.Music.Play, true, false);
        } else {
            soundManager.playMusic(SoundManager.Music.Play, true, true);
        }
        // A fresh session per start, so segment index and stage progress begin anew.
        this.session = new Session();
        this.session.init(this.levelData);
        // Needs the levelData stages and an itemArea that resetHud has already emptied.
        this.buildItemLists();
        this.clipGroup = new ClipGroup();
        // Inserted before pauseButton, so the pause button draws above the board.
        this.boardRoot.addActorBefore(this.pauseButton, this.clipGroup);
        this.boardView = new BoardView(this.session);
        this.clipGroup.addActor(this.boardView);
        this.boardView.init();
        // Listener that adapts board events to this page's handlers. Most entries forward
        // unchanged.
        this.boardView.setListener(new AdCallbacks.BoardEvents() {
            @Override
            public void onSLockerHit(Actor target) {
                BoardScreen.this.onSLockerCollected(target);
            }

            @Override
            public void onPointFly(Actor target, AdCallbacks.SimpleCallback callback) {
                BoardScreen.this.flyPointTo(target, callback);
            }

            @Override
            public void onSuperChainHit(Actor target) {
                BoardScreen.this.onSuperChainCollected(target);
            }

            @Override
            public void onNoMatches() {
                BoardScreen.this.showShuffleTip();
            }

            @Override
            public void onEffectAdded(Actor effect) {
                BoardScreen.this.effectLayer.addActor(effect);
            }

            @Override
            public void onGameOver() {
                BoardScreen.this.scheduleGameOver();
            }

            @Override
            public void onScore(float x, float y, int points) {
                BoardScreen.this.addScore(x, y, points);
            }

            @Override
            public void onBigSLockerHit(Actor target) {
                BoardScreen.this.onBigSLockerCollected(target);
            }

            @Override
            public void onBoxHit(Actor target) {
                BoardScreen.this.onBoxCollected(target);
            }

            @Override
            public void onSpecialBlockerHit(Actor target) {
                BoardScreen.this.onSpecialBlockerCollected(target);
            }

            @Override
            public void onCellTypeHit(Actor target) {
                BoardScreen.this.onCellTypeCollected(target);
            }

            // Maps the selected button to the board's booster kind. The color button maps to
            // Special, and no selection gives None.
            @Override
            public Collectibles.BoosterKind getActiveBooster() {
                BoardScreen screen = BoardScreen.this;
                CounterButton selected = screen.selectedBooster;
                if (selected == null) {
                    return Collectibles.BoosterKind.None;
                }
                if (selected == screen.hammerBooster) {
                    return Collectibles.BoosterKind.Hammer;
                }
                if (selected == screen.thunderBooster) {
                    return Collectibles.BoosterKind.ThunderH;
                }
                if (selected == screen.bombBooster) {
                    return Collectibles.BoosterKind.Boom;
                }
                if (selected == screen.colorBooster) {
                    return Collectibles.BoosterKind.Special;
                }
                return Collectibles.BoosterKind.None;
            }

            @Override
            public void onSegmentMove() {
                BoardScreen.this.requestAutoMove();
            }

            @Override
            public void onTimeBonus(float x, float y, float seconds) {
                BoardScreen.this.showTimeBonus(x, y, seconds);
            }

            @Override
            public void onStretchHit() {
                BoardScreen.this.onStretchCollected();
            }

            @Override
            public void onFlipBlockerHit(Actor target) {
                BoardScreen.this.onFlipBlockerCollected(target);
            }

            @Override
            public void onOutOfMoves() {
                BoardScreen.this.onNoMovesLeft();
            }

            @Override
            public void onBoosterBlurEnd() {
                BoardScreen.this.hideBoosterBlur();
            }

            @Override
            public void onMoveFinished(boolean counted) {
                BoardScreen.this.onMoveDone(counted);
            }

            @Override
            public void onIceHit(Actor target) {
                BoardScreen.this.onIceCollected(target);
            }

            @Override
            public void onComboMade(int turn) {
                BoardScreen.this.onCombo(turn);
            }

            @Override
            public void onPower2Hit(Actor target) {
                BoardScreen.this.onPower2Collected(target);
            }

            @Override
            public void onCoinHit(Actor target) {
                BoardScreen.this.onCoinCollected(target);
            }

            @Override
            public void onJewelHit(Actor target, Collectibles.JewelKind kind, boolean wild) {
                BoardScreen.this.onJewelCollected(target, kind, wild);
            }

            @Override
            public void onBlockerHit(Actor target) {
                BoardScreen.this.onBlockerCollected(target);
            }

            @Override
            public void onBigLockerGoldHit(Actor target) {
                BoardScreen.this.onBigLockerGoldCollected(target);
            }

            @Override
            public void onMoveCounted() {
                BoardScreen.this.checkFiveMovesLeft();
            }

            @Override
            public void onTorchHit(Actor target) {
                BoardScreen.this.onTorchCollected(target);
            }

            @Override
            public void onBoosterBlur() {
                BoardScreen.this.showBoosterBlur();
            }

            @Override
            public void onSpecialBlockerSpawned() {
                BoardScreen.this.onSpecialBlockerAdded();
            }

            @Override
            public void onSpiderHit(Actor target) {
                BoardScreen.this.onSpiderCollected(target);
            }

            @Override
            public void onPowerHit(Actor target) {
                BoardScreen.this.onPowerCollected(target);
            }

            @Override
            public void onBoosterUsed() {
                // Spends the free unlock booster if it is the selected one, else one stored unit,
                // and clears the selection. With nothing selected, nothing changes.
                BoardScreen screen = BoardScreen.this;
                CounterButton btn = screen.selectedBooster;
                String prefKey;
                if (btn == screen.hammerBooster) {
                    prefKey = "Hammer";
                } else if (btn == screen.thunderBooster) {
                    prefKey = "Thunder";
                } else if (btn == screen.bombBooster) {
                    prefKey = "Boom";
                } else if (btn == screen.colorBooster) {
                    prefKey = "Color";
                } else {
                    prefKey = null;
                }
                if (prefKey != null) {
                    // The free unlock booster is spent first by dropping highlightBooster. Its
                    // stored count is left untouched.
                    if (btn == screen.highlightBooster) {
                        screen.highlightBooster = null;
                    } else {
                        prefs.putInt(prefKey, prefs.getInt(prefKey) - 1);
                    }
                    prefs.save();
                    selectedBooster.stopIconBounce();
                    // The button now shows the stored count alone, since the free one is gone or
                    // was never held.
                    selectedBooster.setCount(prefs.getInt(prefKey));
                    selectedBooster = null;
                }
            }

            @Override
            public void onRockHit(Actor target) {
                BoardScreen.this.onRockCollected(target);
            }

            @Override
            public void onChainHit(Actor target) {
                BoardScreen.this.onChainCollected(target);
            }

            @Override
            public void onStageCleared() {
                BoardScreen.this.onBoardCleared();
            }

            @Override
            public void onBugHit(Actor target) {
                BoardScreen.this.onBugCollected(target);
            }

            @Override
            public void onLionHit(Actor target) {
                BoardScreen.this.onLionCollected(target);
            }

            @Override
            public void onGoldCellHit(Actor target) {
                BoardScreen.this.onGoldCellCollected(target);
            }

            @Override
            public void onSkeletonHit(Actor target) {
                BoardScreen.this.onSkeletonCollected(target);
            }

            @Override
            public void onMagicCharacter(int index, AdCallbacks.SimpleCallback callback) {
                // The character is placed at 280,769 from boardRoot's stage origin. flyPointTo
                // starts its points from there.
                Vector2 toRootBase = UiFactory.toStagePoint(boardRoot, new Vector2(0.0F, 0.0F));
                magicActor = new ActorSequence(ScreenAssets.getMainIconEffect().createSprites("model_magic"), 0.08F, index);
                magicActor.setListener(callback);
                magicActor.setPosition(toRootBase.x + 280.0F, toRootBase.y + 769.0F);
                effectLayer.addActor(magicActor);
                soundManager.playSound(SoundManager.GameAction.CharacterAutoMoveAppear);
            }

            @Override
            public void onKeyBlockerHit(Actor target) {
                BoardScreen.this.onKeyBlockerCollected(target);
            }

            @Override
            public void onBigPyramidHit(Actor target) {
                BoardScreen.this.onBigPyramidCollected(target);
            }

            @Override
            public void onColorLockerHit(Actor target) {
                BoardScreen.this.onColorLockerCollected(target);
            }
        });
        Session current = this.session;
        int view = current.view;
        // Clip size comes from the visible cell count: view 9 gives 630 wide and 640 tall (10
        // extra).
        float width = view * 70.0F + 0.0F;
        float height = view * 70.0F + 0.0F + 10.0F;
        float clipHeight = current.rows > view ? height - 0.0F : height;
        float clipWidth = current.columns > view ? width - 0.0F : width;
        this.clipGroup.setPosition(6.0F, 123.0F);
        this.clipGroup.setSize(clipWidth, clipHeight);
        // Play starts at the first segment in the list.
        this.session.segmentIndex = 0;
        Segment segment = this.session.segments.get(this.session.segmentIndex);
        int segX = segment.x;
        this.session.posX = segX;
        int segY = this.session.posY = segment.y;
        // The board shifts left 70 per segment column and down so the segment's rows show. Rows
        // 12, view 9 and y 0 give -210, as in onBoardCleared.
        float rootX = 0.0F - segX * 70.0F;
        if (segX != 0) {
            rootX -= 0.0F;
        }
        float rootY = 0.0F - (this.session.rows - this.session.view - segY) * 70.0F;
        int extraRight = this.session.extraRight;
        // Extra columns and rows shift the board by half a cell each: extraRight 1 adds 35,
        // extraUp 2 subtracts 70. Any extraUp or forceOffset also adds 6.5.
        if (extraRight != 0 || this.session.extraUp != 0 || this.session.forceOffset) {
            rootX += extraRight * 70.0F / 2.0F;
            int extraUp = this.session.extraUp;
            rootY -= extraUp * 70.0F / 2.0F;
            if (extraUp != 0 || this.session.forceOffset) {
                rootY = (float) (rootY + 6.5);
            }
        }
        this.boardView.setPosition(rootX, rootY);
        // Power items get their own layer on the effect layer, at the board's stage origin, so
        // they draw above the HUD.
        if (this.session.progress.getStage().powerTotal > 0 || this.session.progress.getStage().power2Total > 0) {
            Vector2 layerPos = UiFactory.toStagePoint(boardRoot, new Vector2(clipGroup.getX() + boardView.getX(), clipGroup.getY() + boardView.getY()));
            Group powerLayer = new Group();
            powerLayer.setPosition(layerPos.x, layerPos.y);
            effectLayer.addActor(powerLayer);
            boardView.setPowerLayer(powerLayer);
        }
        // Keeps the booster bar above the newly added board clip.
        this.boosterBar.toFront();
        // The mission dialog opens only from Wait, which resetLevelState set.
        this.showMissionDialog();
        int level = levelData.level;
        String iconKey = null;
        // From level 3 on, a reward button offers a random booster, 1 bomb, 2 hammer or 3 thunder.
        // The same type is later passed to grantBooster.
        if (level >= 3) {
            rewardBoosterButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_reward_booster"));
            rewardBoosterButton.setPosition(-200.0F, 3.0F);
            int boosterType = MathUtils.random(1, 3);
            if (boosterType != 1) {
                if (boosterType != 2) {
                    if (boosterType == 3) {
                        iconKey = "thunder";
                    }
                } else {
                    iconKey = "collect_fruit";
                }
            } else {
                iconKey = "bomb";
            }
            Actor icon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(iconKey));
            icon.setPosition(90.0F, 5.0F);
            icon.setOrigin(Align.bottomLeft);
            icon.setScale(0.75F);
            rewardBoosterButton.addActor(icon);
            // It starts off-screen at x -200, and restartLevel slides it in.
            effectLayer.addActor(rewardBoosterButton);
            rewardBoosterButton.addClickAction(Actions.run(new RewardBoosterTask(this, boosterType)));
            return;
        }
        // Below level 3, any earlier button is removed and the field cleared, so onMoveDone and
        // restartLevel skip it.
        if (null != rewardBoosterButton && rewardBoosterButton.hasParent()) {
            rewardBoosterButton.remove();
        }
        rewardBoosterButton = null;
    }

    public void restartLevel() {
        state = PageState.Wait;
        this.boardView.getX();
        // The old board stops and the stored current level starts afresh (Retry replays it, Next
        // plays the one stored after it). The reward button slides to the board's left edge and
        // bounces unless the stage sets noRewardBooster.
        this.movesLeft = levelData.moves;
        this.stopGame();
        this.startLevel();
        Actor button = rewardBoosterButton;
        if (null != button) {
            button.addAction(Actions.sequence(Actions.moveTo(boardRoot.getX(), 0.0F, 0.5F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (null != rewardBoosterButton && !levelData.getStage().noRewardBooster) {
                        rewardBoosterButton.playBounce();
                    }
                }
            })));
        }
    }

    /**
     * Resets all per-level bookkeeping: timer/move budget, score, layers and level state.
     */
    protected void resetLevelState() {
        // Time and moves budgets come from levelData. A limit above 0 turns that mode on, so a
        // level can use either, both or neither.
        this.timeLimited = false;
        this.timerRunning = false;
        LevelData level = this.levelData;
        int limit = level.timeLimit;
        double seconds = limit;
        this.timeTotal = seconds;
        this.timeLeft = seconds;
        this.displayedTime = seconds;
        if (limit > 0) {
            this.timeLimited = true;
        }
        // The autoMoving and introShown segment flags restart too, so the first segment shows its
        // intro.
        level.movesUsed = 0;
        autoMoving = false;
        introShown = false;
        extraFlag = false;
        this.movesMode = false;
        int moves = level.moves;
        this.startMoves = moves;
        this.movesLeft = moves;
        if (moves > 0) {
            this.movesMode = true;
        }
        this.score = 0;
        this.displayedScore = 0;
        // Clearing the layers drops any flying sprites, the help text and the old reward button.
        this.effectLayer.clearChildren();
        this.overlayLayer.clearChildren();
        this.boardRoot.clearActions();
        this.starsReached = 0;
        this.bonusCount = 0;
        goalsReached = false;
        this.highlightBooster = null;
        // The one_booster_free flag in prefs is cleared on every level start and saved.
        prefs.putBoolean("one_booster_free", false);
        prefs.save();
        this.state = PageState.Wait;
    }

    public void beginPlay() {
        // resumePlay already refreshes the counts. The second refresh reads the same prefs and
        // gives the same values.
        this.resumePlay();
        this.refreshBoosterCounts();
        showTip(0);
        // The booster help flag is set once, the first time any booster button shows a count.
        if (!prefs.getBoolean("HelpBooster") && (hammerBooster.getCount() > 0 || bombBooster.getCount() > 0 || thunderBooster.getCount() > 0 || colorBooster.getCount() > 0)) {
            prefs.putBoolean("HelpBooster", true);
            prefs.save();
            ArrayList<CounterButton> buttons = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            if (hammerBooster.getCount() > 0) {
                buttons.add(hammerBooster);
            }
            if (bombBooster.getCount() > 0) {
                buttons.add(bombBooster);
            }
            if (thunderBooster.getCount() > 0) {
                buttons.add(thunderBooster);
            }
            if (colorBooster.getCount() > 0) {
                buttons.add(colorBooster);
            }
            names.add(Localization.getInstance().text("booster_help"));
        }
    }

    /**
     * Clears the previous board and dialogs and resets the HUD for the current level.
     */
    protected void resetHud() {
        if (null != skipButton && skipButton.hasParent()) {
            skipButton.remove();
        }
        // Removes every dialog scene on this page, so a restart opens without leftovers.
        Iterator iterator = this.getActors().iterator();
        while (iterator.hasNext()) {
            Actor child = (Actor) iterator.next();
            if (child instanceof BaseScene) {
                child.remove();
            }
        }
        // The old board and its clip are detached. startLevel builds new ones.
        if (null != this.boardView) {
            this.boardView.remove();
        }
        if (null != this.clipGroup) {
            this.clipGroup.remove();
        }
        this.boardRoot.clearActions();
        updateTimeDisplay();
        // Pack 1 labels the level HARD LV:, and every other pack uses LEVEL:.
        String lvlText = prefs.getCurrentPack() == 1 ? "HARD LV:" : "LEVEL: ";
        this.levelLabel.setText(lvlText + Integer.toString(this.levelData.level));
        if (null != this.blurImage) {
            this.blurImage.remove();
            this.blurImage = null;
        }
        if (null != this.arrowHelp) {
            this.arrowHelp.remove();
            this.arrowHelp = null;
        }
        this.star1Icon.applyRegion(ScreenAssets.getPlayScreen().findRegion("start1_grey"));
        this.star2Icon.applyRegion(ScreenAssets.getPlayScreen().findRegion("start1_grey"));
        this.star3Icon.applyRegion(ScreenAssets.getPlayScreen().findRegion("start1_grey"));
        // Each star sits on the bar at its score over 110% of the target, minus 12. With target
        // 1000, a star at 500 on a 300 px bar lands about 124 px in.
        float targetScore = this.levelData.targetScore * 1.1F;
        this.star1Icon.setX(this.scoreProgress.getX() + this.scoreProgress.getWidth() * this.levelData.star1Score / targetScore - 12.0F);
        this.star2Icon.setX(this.scoreProgress.getX() + this.scoreProgress.getWidth() * this.levelData.star2Score / targetScore - 12.0F);
        this.star3Icon.setX(this.scoreProgress.getX() + this.scoreProgress.getWidth() * this.levelData.targetScore / targetScore - 12.0F);
        this.scoreProgress.setPercentWithReset(0.0F);
        this.itemArea.clearChildren();
        // Untimed levels show moves left. Timed levels show whole seconds, floored.
        if (this.levelData.timeLimit == 0) {
            this.movesLabel.setText("" + this.movesLeft);
        } else {
            this.movesLabel.setText("" + (int) Math.floor(this.timeLeft));
        }
        // setupBoosters must follow refreshBoosterCounts, because it adds the free booster on top
        // of the loaded count.
        refreshBoosterCounts();
        setupBoosters();
    }

    @Override
    public void clearLoading() {
        super.clearLoading();
        sparkles.clear();
    }

    public void onBigLockerGoldCollected(Actor target) {
        ++session.level.bigLockerGoldDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "big_locker_gold", level.bigLockerGoldTotal - level.bigLockerGoldDone, false);
    }

    public void onBigPyramidCollected(Actor target) {
        ++session.level.bigPyramidDone;
        Actor sprite = this.createItemSprite(target, "big_pyramid", false);
        this.moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        this.showItemGain(sprite, "big_pyramid", level.bigPyramidTotal - level.bigPyramidDone, false);
    }

    /**
     * Dims the booster bar and points an arrow at the newly unlocked booster.
     */
    public void showBoosterTutorial() {
        if (session.level.boosterTutorial) {
            // The cover is sized to the whole bar. Touch stays enabled so the highlighted booster
            // can be tapped.
            blurImage = new TextureImage(ScreenAssets.getDialogScreen().findRegion("blur"));
            blurImage.setSize(boosterBar.getWidth(), boosterBar.getHeight());
            boosterBar.addActor(blurImage);
            Actor highlighted = highlightBooster;
            if (highlighted != null) {
                // The free booster is brought in front of the cover, and the arrow bobs 7 px, 10
                // px above it.
                highlighted.toFront();
                arrowHelp = new TextureImage(ScreenAssets.getPlayScreen().findRegion("arrow_help"));
                arrowHelp.setPosition(highlightBooster.getX() + (highlightBooster.getWidth() - arrowHelp.getWidth()) / 2.0F, highlightBooster.getY() + highlightBooster.getHeight() + 10.0F);
                boosterBar.addActor(arrowHelp);
                arrowHelp.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0.0F, 7.0F, 0.3F), Actions.moveBy(0.0F, -7.0F, 0.3F))));
            }
        }
    }

    @Override
    protected void build() {
        // The background covers the screen. It is scaled by the larger of the width and height
        // ratios and centred, so one side may be cropped.
        TextureRegion region = ScreenAssets.getHomeBackground();
        Actor bg = new TextureImage(region);
        float viewSize;
        float imageSize;
        if (getWidth() / bg.getWidth() > getHeight() / bg.getHeight()) {
            viewSize = getWidth();
            imageSize = bg.getWidth();
        } else {
            viewSize = getHeight();
            imageSize = bg.getHeight();
        }
        float scale = viewSize / imageSize;
        bg.setSize(bg.getWidth() * scale, bg.getHeight() * scale);
        bg.setPosition((getWidth() - bg.getWidth()) / 2.0F, (getHeight() - bg.getHeight()) / 2.0F);
        addActor(bg);
        FrameAnimation hole = new FrameAnimation(ScreenAssets.getMainIconEffect().findRegions("holebg"), 0.1F);
        hole.setScale(scale);
        // The hole is placed in background image pixels, then scaled and offset by the
        // background's position.
        hole.setPosition(310.0F * scale + bg.getX(), scale * 852.0F + bg.getY());
        addActor(hole);
        addActor(createTorch(bg.getX() + 182.0F, bg.getY() + 1110.0F));
        addActor(createTorch(bg.getX() + 707.0F, bg.getY() + 1044.0F));
        // boardRoot is 640 wide, centred horizontally, and 100 px shorter than the screen.
        boardRoot = new Group();
        boardRoot.setSize(640.0F, getHeight() - 100.0F);
        boardRoot.setPosition((getWidth() - 640.0F) / 2.0F, 0.0F);
        addActor(boardRoot);
        boardRoot.addActor(createTorch(377.0F, 864.0F));
        // setupHud needs boardRoot to exist. The item area and both layers are added afterwards,
        // so they draw above it.
        setupHud();
        itemArea = new Group();
        itemArea.setPosition(134.0F, 775.0F);
        itemArea.setSize(380.0F, 52.0F);
        boardRoot.addActor(itemArea);
        addActor(effectLayer = new Group());
        addActor(overlayLayer = new Group());
    }

    public void onBigSLockerCollected(Actor cellImage) {
        ++session.level.bigSLockerDone;
        Group box = new Group();
        box.setSize(cellImage.getWidth(), cellImage.getHeight());
        Actor blink = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        blink.setOrigin(Align.center);
        blink.setPosition((cellImage.getWidth() - blink.getWidth()) / 2.0F, (cellImage.getHeight() - blink.getHeight()) / 2.0F);
        blink.setScale(0.45F);
        blink.addAction(Actions.forever(Actions.rotateBy(360.0F, 0.9F)));
        box.addActorAt(0, blink);
        box.setOrigin(Align.center);
        effectLayer.addActor(box);
        // As in onColorLockerCollected, the stage point is read before cellImage is reparented
        // into the box.
        moveToEffectLayer(cellImage, box);
        cellImage.setPosition(0.0F, 0.0F);
        box.addActor(cellImage);
        cellImage.setScale(1.7F);
        LevelData.LevelState level = session.level;
        showItemGain(box, "big_s_locker", level.bigSLockerTotal - level.bigSLockerDone, false);
    }

    /**
     * Opens the booster purchase dialog; the bought booster flies onto its button.
     */
    public void showBuyBooster(final String iconKey, final String prefKey, final CounterButton btn) {
        // The previous state is saved and restored on close, so buying from any state returns to
        // it.
        this.previousState = this.state;
        this.state = PageState.BuyBooster;
        BaseScene scene = this.boosterScene;
        if (null != scene) {
            scene.remove();
            this.boosterScene = null;
        }
        // BoosterBuyCallback flies the bought art onto btn and reloads its count.
        this.boosterScene = new BoosterScene(iconKey, prefKey, new BoosterBuyCallback(this, btn, prefKey));
        this.boosterScene.setCallback(new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {
                // On close, the button shows the stored count only. A free unlock booster is not
                // added here.
                btn.setCount(prefs.getInt(prefKey));
                boosterScene = null;
                state = previousState;
            }
        });
        this.addActor(this.boosterScene);
    }

    @Override
    public void leave() {
        closeScreen();
        soundManager.stopAll();
    }

    protected void onBlockerCollected(Actor target) {
        ++session.level.blocker1Done;
        Actor sprite = createItemSprite(target, "blocker1", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "blocker1", level.blocker1Total - level.blocker1Done, false);
    }

    protected void onBoxCollected(Actor target) {
        ++session.level.boxDone;
        Actor sprite = createItemSprite(target, "Box", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "Box", level.boxTotal - level.boxDone, false);
    }

    protected void showGameOver() {
        // Stopping the timer and leaving Wait means act() no longer counts down and the pause menu
        // cannot open.
        state = PageState.GameOver;
        timerRunning = false;
        addActor(new GameOverDialog(this));
        soundManager.playMusic(SoundManager.Music.Play, false);
    }

    @Override
    public void onResume() {
        BoardView view = boardView;
        // Clears any drag still in progress when the app was paused.
        if (view != null) {
            view.dragging = false;
        }
    }

    public void onBugCollected(Actor target) {
        ++session.level.bugDone;
        moveToEffectLayer(target, null);
        LevelData.LevelState level = session.level;
        showItemGain(target, "bug", level.bugTotal - level.bugDone, false);
    }

    @Override
    public void onPause() {
        // App pause reuses the pause menu, which opens only from Wait.
        showPauseMenu();
    }

    protected void onCellTypeCollected(Actor target) {
        ++session.level.cellType1Done;
        Actor sprite = createItemSprite(target, "cell_type1", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "cell_type1", level.cellType1Total - level.cellType1Done, false);
    }

    public void showMissionDialog() {
        // Opens only from Wait. The done callback plays an intro sound for skeleton levels, or for
        // rock levels when there are no skeletons.
        if (this.state == PageState.Wait) {
            this.state = PageState.Mission;
            BaseScene dialog = new MissionDialog(this);
            dialog.setCallback(new AdCallbacks.SimpleCallback() {
                @Override
                public void onDone() {
                    if (levelData.getStage().skeletonTotal > 0) {
                        soundManager.playSound(SoundManager.GameAction.SkeletonAppear);
                        return;
                    }
                    if (levelData.getStage().rockTotal > 0) {
                        soundManager.playSound(SoundManager.GameAction.BoatRockAppear);
                    }
                }
            });
            this.addActor(dialog);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        Actor bg = new TextureImage(ScreenAssets.getHomeBackground());
        // A fixed 800x1344 background, centred on the screen.
        bg.setSize(800.0F, 1344.0F);
        bg.setPosition(-(800.0F - getWidth()) / 2.0F, -(1344.0F - getHeight()) / 2.0F);
        loadingLayer.addActor(bg);
        float y = getHeight() / 2.0F;
        float x = (getWidth() - 150.0F - 40.0F) / 2.0F;
        // Five gems 40 px apart, all starting transparent at 0.45 scale. pulseEffects lights them
        // in turn.
        for (int i = 0; i <= 4; i++) {
            Actor gem = new RegionImage(ScreenAssets.getMainIcon().findRegion("Type1"));
            gem.setPosition(x, y - 50.0F);
            gem.setColor(1.0F, 1.0F, 1.0F, 0.0F);
            gem.setOrigin(Align.center);
            gem.setScale(0.45F);
            loadingLayer.addActor(gem);
            x += 40.0F;
            sparkles.add(gem);
        }
        pulseEffects();
    }

    protected void onChainCollected(Actor target) {
        ++session.level.chain1Done;
        Actor sprite = createItemSprite(target, "chain1", false);
        moveToEffectLayer(target, sprite);
        LevelData.LevelState level = session.level;
        showItemGain(sprite, "chain1", level.chain1Total - level.chain1Done, false);
    }

    public void showPauseMenu() {
        // Only from Wait, so a second tap or any other dialog cannot stack another menu.
        if (this.state == PageState.Wait) {
            this.soundManager.playMusic(SoundManager.Music.Play, false);
            this.pauseDialog = new PauseMenu(this);
            this.pauseDialog.setCallback(new AdCallbacks.SimpleCallback() {
                @Override
                public void onDone() {
                    pauseDialog = null;
                }
            });
            this.addActor(this.pauseDialog);
            // State is set to Pause after the menu is added, which blocks further pause requests
            // while it is open.
            this.state = PageState.Pause;
        }
    }

    protected void prepareLevel() {
        // startLevel calls this before anything else. This body throws a NullPointerException, so
        // a subclass must override it for a level to start.
        throw null;
    }
}
