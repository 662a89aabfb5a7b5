/*
 * Runs the level-won dialog. buildLayout reads the finished level from the BoardScreen, writes
 * best score, stars, unlocks and counters to prefs, reports the result through GameApp, and lays
 * out the title, star panel, chest, free-coin box, coin counter and bottom buttons. fadeIn drops
 * the content in and then calls setActive, which sets state to IncreasePoint so that act() counts
 * the score label up frame by frame. When the count reaches the final score, act() shows the
 * earned stars and an optional new-best badge, and two seconds later may open a rate prompt.
 * Fields filled in buildLayout (panel, levelInfo, starCount, bestScore, coinCounter, chestButton)
 * are read by these later callbacks, so buildLayout has to run before setActive.
 */
package app.dialog;

import app.bonus.CoinCounter;
import app.bonus.CrossPromoButton;
import app.bonus.EffectActor;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import manager.SoundManager.GameAction;
import manager.Localization;
import manager.StateManager;
import app.services.AdCallbacks;
import logic.LevelData;
import app.effect.GlowEffect;
import app.screen.BoardScreen;
import com.badlogic.gdx.Gdx;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

/**
 * Dialog scene whose content group, prefs and soundManager come from BaseScene. Coins reach prefs
 * in three ways: star flights that take pendingCoins in steps of 10, coin bursts that credit a
 * fixed reward after their last coin lands, and runTransition, which credits whatever pendingCoins
 * is left.
 */
public class LevelWinDialog extends BaseScene {

    /**
     * Star panel background. The score labels, star slots, chest and win item are placed as
     * offsets from its x and y, so moving it moves them together.
     */
    private Group               panel;
    private CoinCounter         coinCounter;

    private TextLabel           scoreLabel;
    /**
     * Value shown in scoreLabel. It climbs toward targetScore, the board's final score, only while
     * state is IncreasePoint.
     */
    private int displayedScore;
    private int targetScore;
    /**
     * Null until setActive sets IncreasePoint. act() changes it to Active once the count-up
     * reaches targetScore, which stops further counting.
     */
    private SceneState          state;
    /**
     * Set in buildLayout only for a three-star win that beats an existing best by the margin
     * checked there.
     */
    private boolean bonusUnlocked = false;
    /**
     * Box offering 100 coins for a rewarded video. It is set to null after it slides out, and both
     * reward paths check for null, so a second reward cannot remove it twice.
     */
    private Group               freeCoinGroup;

    private MenuButton          chestButton;
    private LevelData           levelInfo;
    private int mapId;
    private int starCount;
    /**
     * Coins earned from stars but not yet written to prefs: 0, 10 or 20 for 1, 2 or 3 stars. Star
     * coin flights and runTransition both take from it, and neither lets it be credited twice.
     */
    private int                 pendingCoins;
    /**
     * Best score as it was before this win. It is read before the new score is saved, so the
     * new-best badge and the bonus check compare against the old record.
     */
    private int bestScore;
    /**
     * Any touch on the dialog removes it and sets it to null. The delayed hint branch in act()
     * only runs while it is null.
     */
    private Group hintGroup;
    private BoardScreen screen;
    /**
     * Set when the free-coins offer opens. The rate prompt is skipped if this is already true when
     * the prompt's delayed check runs.
     */
    private boolean videoRewardShown = false;

    /**
     * Only plays the sound and keeps the screen. Level data and score are read from the screen
     * later, in buildLayout.
     */
    public LevelWinDialog(BoardScreen screen) {
        soundManager.playSound(GameAction.DailyReward);
        this.screen = screen;
    }

    /**
     * Flies one coin image from the given point to the counter in about 0.7 s: fade in, move, fade
     * out. Only the final runnable changes prefs, so a flight still in progress when the dialog
     * leaves adds nothing.
     */
    private void flyCoinToCounter(float startX, float startY) {
        final TextureImage coin = new TextureImage(ScreenAssets.getDialogScreen().findRegion("coin"));
        coin.setPosition(startX, startY);
        coin.setColor(1, 1, 1, 0);
        content.addActor(coin);
        soundManager.playSound(GameAction.GetCoin);
        coin.addAction(Actions.sequence(
            Actions.alpha(1, 0.1f),
            Actions.moveTo(coinCounter.getX() + 5, coinCounter.getY() + 5, 0.5f),
            Actions.alpha(0, 0.1f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Guard so the flights never credit more than the star reward. If
                    // runTransition has already flushed pendingCoins to 0, the flight only removes
                    // itself.
                    if (pendingCoins > 0) {
                        prefs.addCoins(10);
                        prefs.save();
                        pendingCoins -= 10;
                    }
                    coin.remove();
                    // Refreshes the counter from prefs rather than adding 10 locally, so it
                    // matches the stored total even when nothing was credited.
                    coinCounter.setCoins(prefs.getCoins());
                }
            })
        ));
    }

    /**
     * Full-screen burst of 10 coins that pop up, hover, then fly to (x, y), which callers pass as
     * the coin counter's stage position. rewardCoins is credited once, when the last coin arrives.
     * The group is added to the dialog itself, not to content.
     */
    private void showCoinBurst(float x, float y, final int rewardCoins) {
        final Group coinGroup = new Group();
        addActor(coinGroup);

        // Nền mờ phía sau coins
        final RegionImage bg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("blur"));
        // Sized to the board screen and added first. It stays as the group's only child once every
        // coin has removed itself.
        bg.setSize(screen.getWidth(), screen.getHeight());
        coinGroup.addActor(bg);

        final float centerX = screen.getWidth() / 2;
        final float centerY = screen.getHeight() / 2;

        for (int i = 0; i < 10; i++) {
            final RegionImage coin = new RegionImage(ScreenAssets.getDialogScreen().findRegion("coin"));
            // The origin is the centre, so the scale-up grows around the coin's middle.
            coin.setOrigin(Align.center);
            coin.setScale(0.1f);

            // Spawn quanh giữa màn hình, rộng hơn để có hiệu ứng "bùng"
            float randomX = centerX + MathUtils.random(-3, 3) * 50;
            float randomY = centerY + MathUtils.random(-3, 3) * 50;
            // Each axis gets a whole multiple of 50 from -150 to 150, because random(-3, 3)
            // includes both ends. Coins therefore land on a 7 by 7 grid around the centre and can
            // share a cell.
            coin.setPosition(randomX, randomY);

            coinGroup.addActor(coin);

            coin.addAction(Actions.sequence(
                // 1. Xuất hiện + phóng to
                Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),

                // 2. Lơ lửng một chút
                Actions.delay(0.5f),

                // 3. Bay về bộ đếm coin
                Actions.moveTo(x, y, 0.4f),

                // 4. Biến mất
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        coin.remove();
                        soundManager.playSound(GameAction.GetCoin);
                        // Every coin removes itself before this check, so the count drops to 1
                        // only for the tenth coin. The reward is saved once and the whole burst,
                        // background included, is removed.
                        if (coinGroup.getChildren().size == 1) { // chỉ còn bg
                            coinGroup.remove();
                            prefs.addCoins(rewardCoins);
                            prefs.save();
                            coinCounter.setCoins(prefs.getCoins());
                        }
                    }
                })
            ));
        }
    }

    /**
     * Drops a gold star from scale 12 onto a grey slot after delay seconds, then plays a sound,
     * starts a particle effect and fades in a lion image. Stars with a non-zero delay (the second
     * and third) also send one coin to the counter.
     */
    private void showWinStar(final float x, final float y, final float delay, float degree) {
        final RegionImage star = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_star_star"));
        star.setTouchable(Touchable.disabled);
        star.setOrigin(star.getWidth()/2, star.getHeight()/2);
        star.setRotation(degree);
        // The gold art is offset by (37, 11) from the slot point passed to showGreyStar, so it
        // lands on top of the grey star drawn there.
        star.setPosition(x+37, y+11);
        star.setColor(1, 1, 1, 0);
        // The centre origin set above makes the shrink from 12 to 1 close in on the star's middle
        // instead of its corner.
        star.setScale(12, 12);
        content.addActor(star);

        star.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                    Actions.alpha(1, 0.2f),
                    Actions.scaleTo(1, 1, 0.4f, Interpolation.bounceOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        soundManager.playSound(GameAction.Select);
                        // The first star is shown with delay 0 and earns no coin flight. This
                        // matches pendingCoins = (starCount - 1) * 10, so each flight lines up
                        // with one 10-coin step.
                        if (delay>0) {
                            flyCoinToCounter(x+20, y+20);
                        }
                        final EffectActor eff = new EffectActor("effects/win_star_bg2.xml", ScreenAssets.getPlayScreen());

                        eff.setPosition(x + 56, y+63);
                        content.addActor(eff);
                        eff.start();

                        final RegionImage lion = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_star_lion"));
                        lion.setPosition(x + 36, y+61);
                        lion.setColor(1, 1, 1, 0);
                        lion.addAction(
                            Actions.sequence(
                                Actions.delay(0.2f),
                                Actions.alpha(1, 0.3f))
                        );
                        content.addActor(lion);

                    }
                })
            ));
    }

    /**
     * Empty star slot that fades in over 0.2 s after delay. buildLayout adds all three before
     * act() adds any gold star, so the gold stars draw on top.
     */
    private void showGreyStar(final float x, final float y, float degree, float delay) {
        final RegionImage star = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_star_grey"));
        star.setOrigin(star.getWidth()/2, star.getHeight()/2);
        star.setRotation(degree);
        star.setPosition(x, y);
        star.setColor(1, 1, 1, 0);
        content.addActor(star);

        star.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.alpha(1, 0.2f))
        );
    }

    /**
     * Adds the best and current score rows. It reads panel and bestScore, so it must run after
     * both are set in buildLayout. Values sit at x + 337, 3 px below their captions.
     */
    private void buildScoreLabels() {
        TextLabel bestText = new TextLabel(Localization.getInstance().text("best"), "fntScore");

        bestText.setPosition(panel.getX() + 214, panel.getY() + 74f);
        bestText.setFontScale(Localization.getInstance().getFloat("win_text"));
        content.addActor(bestText);

        TextLabel bestScoreLabel = new TextLabel(bestScore+"", "dialog_text");
        bestScoreLabel.setFontScale(0.85f);
        bestScoreLabel.setPosition(panel.getX() + 337, bestText.getY()-3);
        content.addActor(bestScoreLabel);

        TextLabel scoreText = new TextLabel(Localization.getInstance().text("win_score"), "fntScore");
        scoreText.setFontScale(Localization.getInstance().getFloat("win_text"));
        scoreText.setPosition(panel.getX() + 214, panel.getY() + 130);
        content.addActor(scoreText);

        // Starts at 0 and is rewritten each frame by act() while the score counts up.
        scoreLabel = new TextLabel("0", "dialog_text");
        scoreLabel.setFontScale(0.85f);
        scoreLabel.setPosition(panel.getX() + 337, scoreText.getY()-3);
        content.addActor(scoreLabel);
    }
    /**
     * Shows RateDialog with a callback that does nothing, so closing it leaves this dialog open
     * and unchanged.
     */
    private void showRateDialog() {
        RateDialog dialog = new RateDialog();
        dialog.setCallback(new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {}
        });
        addActor(dialog);
    }
    /**
     * Counts the score up, then reveals the results once. Each frame closes 17 % of the remaining
     * gap, with a minimum step of 30 so the count always finishes.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (state == SceneState.IncreasePoint) {
            int diff = targetScore - displayedScore;
            // Example for a final score of 1000 from 0: steps of 170, 141, 117 and so on until the
            // gap is under about 176. After that the 30-point minimum takes over, and the last
            // step snaps to exactly 1000.
            int step = (int) ( diff * 0.17);
            if (step < 30) {
                step = 30;
            }

            // Strict < means a step that would reach or pass the target snaps to it instead. A
            // target of 0 therefore finishes on the first frame.
            if (displayedScore + step < targetScore) {
                // tăng điểm
                displayedScore += step;
            } else {
                displayedScore = targetScore;
                state = SceneState.Active;

                // Compares against the best from before this win, so the badge appears only when
                // the record was actually beaten. It waits 2.5 s so it comes after the stars.
                if (targetScore > bestScore) {
                    final RegionImage best = new RegionImage(ScreenAssets.getDialogScreen().findRegion("new_high_score"));
                    best.setTouchable(Touchable.disabled);
                    // Placed at fixed coordinates, not relative to the panel. It starts at scale 4
                    // and transparent, then bounces down to scale 1.
                    best.setPosition(491, 578);
                    best.setScale(4);
                    best.setColor(1, 1, 1, 0);
                    content.addActor(best);

                    best.addAction(
                        Actions.sequence(
                            Actions.delay(2.5f),
                            Actions.alpha(1, 0.2f),
                            Actions.scaleTo(1,1, 0.5f, Interpolation.bounceOut),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    soundManager.playSound(GameAction.MakeSpecial);
                                }
                            })
                        ));
                }

                // Stars reveal in order, 0.4 s apart. Their slot points match the grey slots added
                // in buildLayout.
                if (starCount >= 1) {
                    showWinStar(panel.getX() + 51, panel.getY() + 248, 0, 0);
                }
                if (starCount >= 2) {
                    showWinStar(panel.getX() + 192, panel.getY() + 269, 0.4f, 0);
                }
                if (starCount >= 3) {
                    showWinStar(panel.getX()+330, panel.getY()+248, 0.8f, 0);
                }

                // Runs 2 s after the count-up ends, so the stars and badge play first.
                addAction(Actions.sequence(
                    Actions.delay(2),
                    Actions.run(new Runnable() {
                        // The rate prompt opens when prefs report it is due, or when the player
                        // has not opted out and this is level 12 or a multiple of 10 above 10 (20,
                        // 30 and so on, not 10). It is capped at 20 showings and skipped once the
                        // free-coins offer has opened.
                        public void run() {
                            // popup rate nếu thỏa điều kiện
                            if ((prefs.isRatePromptDue() || (
                                !prefs.getBoolean("dontshowagain")
                                    && (levelInfo.level == 12
                                    || (levelInfo.level % 10 == 0 && levelInfo.level > 10))))
                                && prefs.getInt("ShowRateCount", 0) < 20 && !videoRewardShown) {
                                // The count is saved before the dialog opens, so the cap of 20
                                // holds even if the app stops while the prompt is up.
                                prefs.putInt("ShowRateCount", prefs.getInt("ShowRateCount", 0)+1);
                                prefs.save();
                                LevelWinDialog.this.showRateDialog();
                                return ;
                            }

                            if (hintGroup==null && (levelInfo.level == 3
                                || levelInfo.level == 10
                                || levelInfo.level == 30)) {
                                final String shareFBWinClick = "ShareFBWinClick";
                                boolean shareClicked = prefs.getBoolean(shareFBWinClick);
                            }
                        }
                        }))
                );
            }
            // Inside the IncreasePoint branch but after the snap, so the frame that ends counting
            // still writes the exact final score.
            scoreLabel.setText(displayedScore + "");
        }
    }
    /**
     * Starts the count-up, then raises the chest and enables it. It also bumps a per-win counter
     * that decides whether a free-coins offer opens.
     */
    @Override
    protected void setActive() {
        state = SceneState.IncreasePoint;
        soundManager.playSound(GameAction.Firework);

        // The chest is built 70 px below its resting place and not touchable. Moving it up 70 puts
        // it at panel y + 43, and only after that does it get its effects and accept clicks.
        chestButton.addAction(
            Actions.sequence(
                Actions.moveBy(0, 70, 0.2f, Interpolation.bounceIn)
                ,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final EffectActor eff = new EffectActor("effects/gold_box_smoke.xml", ScreenAssets.getDialogScreen());
                        eff.setPosition(chestButton.getX()+chestButton.getWidth()/2, chestButton.getY()+30);
                        content.addActor(eff);
                        eff.start();

                        final GlowEffect glowEffect = new GlowEffect(ScreenAssets.getMainIconEffect().findRegion("light_yellow"), 0.13f);
                        glowEffect.setOrigin(Align.bottom);
                        glowEffect.setScale(1.6f);
                        glowEffect.setPosition(chestButton.getX()+(chestButton.getWidth()-glowEffect.getWidth())/2, chestButton.getY()+60);
                        glowEffect.setTouchable(Touchable.disabled);
                        // The glow is inserted directly after the chest in draw order, so it
                        // renders over it. It is not touchable, so clicks still reach the chest.
                        content.addActorAfter(chestButton, glowEffect);
                        chestButton.setTouchable(Touchable.enabled);
                    }
                }))
        );
        // The chest is clicked at most once: it disables itself immediately. Its 50-coin burst
        // only plays when the GameApp call reports done.
        chestButton.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {


                ((GameApp) Gdx.app.getApplicationListener()).showDirectSmartWall(new AdCallbacks.SimpleCallback() {
                    @Override
                    public void onDone() {
                        soundManager.playSound(GameAction.GetCoin);
                        Vector2 target = UiFactory.toStagePoint(coinCounter, new Vector2(0,0));
                        showCoinBurst(target.x, target.y, 50);
                        ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "win_chest_50");
                    }
                });
                chestButton.setTouchable(Touchable.disabled);
            }
        }));

        // The value read here is the count before this win. The callback below compares that older
        // value.
        final int watchCount = prefs.getInt("countWatchVideoFor100Coins", 0);
        prefs.putInt("countWatchVideoFor100Coins", watchCount+1);
        prefs.save();

        ((GameApp) Gdx.app.getApplicationListener()).checkRewardInterstitial(new AdCallbacks.SimpleCallback() {
            @Override public void onDone() {
                final int launchCount = prefs.getInt("launch_count");
                // The offer needs at least 15 earlier wins since the last reset and at least 3
                // launches. For example, a stored value of 15 passes on the 16th win, after which
                // the counter resets to 0.
                if (watchCount < 15 || launchCount < 3) return;
                videoRewardShown = true;

                prefs.putInt("countWatchVideoFor100Coins", 0);
                prefs.save();

                // Accepting the offer shows a reward interstitial. Being rewarded plays a 100-coin
                // burst and slides the free-coin box away, the same result as the box's own
                // button.
                final FreeCoinsDialog freeCoinsDialog = new FreeCoinsDialog(new AdCallbacks.SimpleCallback() {
                    @Override
                    public void onDone() {
                        ((GameApp) Gdx.app.getApplicationListener()).showRewardInterstitial(new AdCallbacks.RewardCallback() {
                            @Override
                            public void onClosed() {}

                            @Override
                            public void onRewarded() {
                                soundManager.playSound(GameAction.GetCoin);
                                Vector2 target = UiFactory.toStagePoint(coinCounter, new Vector2(0,0));
                                showCoinBurst(target.x, target.y, 100);

                                // The inner null check covers the case where the other reward path
                                // removed the box while this slide was running.
                                if (freeCoinGroup!=null) {
                                    UiFactory.slideOutRight(freeCoinGroup,
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (freeCoinGroup!=null) {
                                                    freeCoinGroup.remove();
                                                    freeCoinGroup = null;
                                                }
                                            }
                                        }));
                                }
                            }
                        });
                    }
                });
                addActor(freeCoinsDialog);
            }
        });
    }

    /**
     * setActive is passed as the action to UiFactory.dropIn on content, so counting, the chest and
     * the offer check start from that action rather than as soon as the dialog is built.
     */
    @Override
    protected void fadeIn() {
        UiFactory.dropIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                setActive();
            }
        }));
    }

    /**
     * Any star coins whose flights have not finished are credited in one go on leaving. Setting
     * pendingCoins to 0 makes later flight callbacks add nothing.
     */
    @Override
    protected void runTransition(RunnableAction after) {
        super.runTransition(after);
        if (pendingCoins > 0) {
            prefs.addCoins(pendingCoins);
            prefs.save();
            pendingCoins = 0;
        }
    }

    /**
     * Builds the layout and also records the win. It saves the best score and stars, activates the
     * next level, resets the fail and extra-move counters, clears the level state, unlocks the
     * level and sends reports through GameApp. Each of these happens once per dialog build.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Content stays hidden until the drop-in animation started by fadeIn.
        content.setVisible(false);
        levelInfo = screen.getLevelData();
        mapId     = LevelData.LevelType.keyOf(levelInfo.type);

        // --- Title ---
        final TextureImage titleBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        titleBg.setPosition(139, 694);
        content.addActor(titleBg);

        // From the third launch on, a cross-promotion button sits just above the title, its right
        // edge 20 px inside x = 640.
        if (prefs.getInt("launch_count")>=3) {
            String gameId = "com.cyrira.jewelsatlantic";
            CrossPromoButton crossPromoIcon = new CrossPromoButton(gameId);
            crossPromoIcon.setPosition(640-crossPromoIcon.getWidth()-20, titleBg.getY()+titleBg.getHeight()-10);
            content.addActor(crossPromoIcon);
        }

        final GlowEffect glowTitleEffect = new GlowEffect(ScreenAssets.getMainIconEffect().findRegion("light_yellow"), 0.09f);
        glowTitleEffect.setPosition(titleBg.getX()+(titleBg.getWidth()-glowTitleEffect.getWidth())/2, titleBg.getY()+titleBg.getHeight()-5);
        content.addActorAfter(titleBg, glowTitleEffect);

        final Actor lionHappy = UiFactory.createSpriteWith("lion_happy", ScreenAssets.getDialogScreen());
        lionHappy.setPosition(titleBg.getX()+titleBg.getWidth()/2, titleBg.getY()+titleBg.getHeight()-19);
        content.addActor(lionHappy);

        final TextLabel title = new TextLabel(Localization.getInstance().text("dlg_title_win"), "fntTitle");
        title.setWidth(titleBg.getWidth()-30);
        title.setPosition(titleBg.getX()+15, titleBg.getY()+20);
        title.setAlignment(Align.center);
        title.setFontScale(Localization.getInstance().getFloat("title_ask_exit"));
        content.addActor(title);

        // --- Star ---
        panel = UiFactory.createWinBackgroundThree();
        panel.setPosition(77, 262);
        content.addActor(panel);

        TextureImage winItem = new TextureImage(ScreenAssets.getDialogScreen().findRegion("win_item1"));
        winItem.setPosition(panel.getX()+99, panel.getY()+59);
        content.addActor(winItem);

        final int chestY = 43;
        chestButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("chest"));
        // Starts 70 px below the resting height given by chestY. setActive moves it up by exactly
        // 70.
        chestButton.setPosition(panel.getX()+29, panel.getY()+chestY-70);
        chestButton.setTouchable(Touchable.disabled);
        content.addActor(chestButton);

        // --- Free coins box ---
        freeCoinGroup = new Group();
        // The box takes the size of the win item image, while its children are positioned inside
        // it.
        freeCoinGroup.setSize(winItem.getWidth(), winItem.getHeight());
        freeCoinGroup.setPosition(76, 141);
        content.addActor(freeCoinGroup);

        TextureImage bg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("free_coin_bg"));
        freeCoinGroup.addActor(bg);

        final TextureImage freeCoins = new TextureImage(ScreenAssets.getDialogScreen().findRegion("free_coin_text"));
        freeCoins.setPosition(30, 29);
        freeCoinGroup.addActor(freeCoins);

        TextLabel freeCoinText = new TextLabel(Localization.getInstance().text("free_coins"), "fntScore");
        freeCoinText.setPosition(freeCoins.getX()+80, freeCoins.getY()-10);
        freeCoinText.setFontScale(Localization.getInstance().getFloat("free_coins"));
        freeCoinGroup.addActor(freeCoinText);

        // --- Coins icon spinning ---
        final MenuButton btnFree = UiFactory.createFreeButton();
        btnFree.setPosition(300, 21);
        freeCoinGroup.addActor(btnFree);

        final RegionImage coin = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        coin.setOrigin(Align.center);
        // Spins 10 degrees every 0.15 s, about 67 degrees a second, around its centre.
        coin.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
        coin.setPosition(btnFree.getX() + (btnFree.getWidth()-coin.getWidth())/2, btnFree.getY() + (btnFree.getHeight()-coin.getHeight())/2+9);
        coin.setScale(0.8f);
        coin.setTouchable(Touchable.disabled);
        // Drawn directly above the free button and not touchable, so taps on the coin still hit
        // the button.
        freeCoinGroup.addActorAfter(btnFree, coin);

        // A rewarded video. Only onRewarded grants coins (100, through a burst), and it then
        // slides the box out. Closing without the reward changes nothing.
        btnFree.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "win_dlg_100_coin");
                ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdCallbacks.RewardCallback() {
                    @Override public void onClosed() {}
                    @Override
                    public void onRewarded() {
                        soundManager.playSound(GameAction.GetCoin);
                        Vector2 target = UiFactory.toStagePoint(coinCounter, new Vector2(0,0));
                        showCoinBurst(target.x, target.y, 100);

                        if (freeCoinGroup!=null) {
                            UiFactory.slideOutRight(freeCoinGroup,
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (freeCoinGroup!=null) {
                                            freeCoinGroup.remove();
                                            freeCoinGroup = null;
                                        }
                                    }
                                }));
                        }
                    }
                });
            }
        }));

        // --- Coin counter ---
        coinCounter = new CoinCounter();
        // The counter's top edge ends 77 px above the top of the title background.
        coinCounter.setPosition(5, titleBg.getY() + titleBg.getHeight()+77-coinCounter.getHeight());
        content.addActor(coinCounter);

// --- Lưu điểm & sao ---
        bestScore = 0;
        // Best score source: when prefs have no progress for this map, the map-wide best is used
        // and saved. Otherwise the per-level best for this level is used.
        targetScore = screen.getScore();
        if (!prefs.hasMapProgress(mapId)) {
            bestScore = prefs.getMapBest(mapId);
        } else {
            bestScore = prefs.getLevelBest(mapId, levelInfo.level);
        }

        // Saves only a strictly higher score. bestScore keeps the old value for the comparisons
        // that follow.
        if (targetScore > bestScore) {
            if (!prefs.hasMapProgress(mapId)) {
                prefs.setMapBest(mapId, targetScore);
            } else {
                prefs.setLevelBest(mapId, levelInfo.level, targetScore);
            }
        }
        // A win always earns at least one star. For example, with targetScore 5000 and star2Score
        // 3000, a score of 4000 gives 2 stars and 5000 gives 3.
        if (targetScore >= levelInfo.targetScore) starCount=3;
        else if (targetScore >= levelInfo.star2Score) starCount=2;
        else starCount=1;

        if (starCount>=3) {
            // Needs an earlier non-zero best that was beaten, and a score more than 9 % over the
            // level target. With a target of 5000, the score must be above 5450.
            if (bestScore > 0 && targetScore > bestScore && targetScore > levelInfo.targetScore*1.09) {
                bonusUnlocked = true;
            }
        }

// --- Cấu hình next level ---
        boolean isNewActive = false;
        // The next level's active flag is keyed by map and level number. Only its first activation
        // updates the user property and marks isNewActive for the report below.
        if (!prefs.getBoolean(mapId+"_Active"+(levelInfo.level+1))) {
            prefs.putBoolean(mapId+"_Active"+(levelInfo.level+1), true);
            ((GameApp)Gdx.app.getApplicationListener()).setUserProperty("Level_" +mapId, ""+(levelInfo.level+1));
            isNewActive = true;
        }
        // Stored stars only ever go up. A weaker replay keeps the earlier count.
        if (prefs.getLevelStars(mapId, levelInfo.level)<starCount){
            prefs.setStars(mapId, levelInfo.level, starCount);
        }

        // 1 star gives 0, 2 stars give 10 and 3 stars give 20. These are paid by the second and
        // third star flights, or by runTransition.
        pendingCoins = (starCount-1)*10;

        // The fail count is read before it is reset, so the reports below include the failures
        // that came before this win.
        final int failCount = prefs.getInt(mapId+"_Fail"+levelInfo.level, 0);
        prefs.putInt(mapId+"_Fail"+levelInfo.level, 0);
        prefs.putInt("extra_move_"+levelInfo.level, 0);
        prefs.clearLevelState(levelInfo.level);
        prefs.save();

        // With per-level progress, level stats are only reported for levels with at least 5 moves,
        // and the game state uses the values just stored. Otherwise the map-level trackers get the
        // map best and stars.
        if (prefs.hasMapProgress(mapId)) {
            if (levelInfo.moves>=5) {
                ((GameApp) Gdx.app.getApplicationListener()).reportLevelStats(mapId, levelInfo.level, targetScore, starCount, failCount, levelInfo.moves);
            }
            ((GameApp) Gdx.app.getApplicationListener()).onGameState(prefs.getLevelBest(mapId, levelInfo.level), levelInfo.level, isNewActive , prefs.getLevelStars(mapId, levelInfo.level), mapId);
        }else {
            ((GameApp)Gdx.app.getApplicationListener()).trackBoardEvent(levelInfo.level, mapId, targetScore, failCount);
            ((GameApp)Gdx.app.getApplicationListener()).trackLevelResult(mapId, prefs.getMapBest(mapId), prefs.getMapStars(mapId));
        }
        // Sums the stored stars over levels 1 to getLevelCount, inclusive, after this win's stars
        // were saved.
        int starTotal = 0;
        for (int i=1; i<=prefs.getLevelCount(mapId); i++) {
            starTotal+=prefs.getLevelStars(mapId, i);
        }
        ((GameApp)Gdx.app.getApplicationListener()).onScoreChanged(starTotal, mapId);

        // Called after bestScore and panel are set, both of which it reads.
        buildScoreLabels();

        // --- Button bottom ---
        final MenuButton btnHome = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_home"));
        // Bottom row, left to right: home, share, retry and next, each 119 px after the previous
        // one at y 19.
        btnHome.setPosition(54.5f, 19);
        content.addActor(btnHome);
        btnHome.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Closing and navigating run as the transition's final action. runTransition
                // credits pendingCoins before that happens.
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                        ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
                    }
                }));
            }
        }));

        final float sx = btnHome.getX()+119;
        final MenuButton btnShare = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_share"));
        btnShare.setPosition(sx, 19);
        content.addActor(btnShare);

        // Shares the final score, map key, level and stars. Its done callback does nothing.
        btnShare.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp)Gdx.app.getApplicationListener()).shareResult(targetScore, LevelData.LevelType.keyOf(levelInfo.type), levelInfo.level, starCount, new AdCallbacks.SimpleCallback() {
                    @Override public void onDone() {}
                });
            }
        }));

        final MenuButton btnRetry = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_retry2"));
        btnRetry.setPosition(btnShare.getX()+119, 19);
        content.addActor(btnRetry);

        // Restarts the same level: the current level is saved unchanged before restartLevel.
        // showNormalSmartWall is called at click time, not after the transition.
        btnRetry.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                        prefs.setCurrentLevel(LevelData.LevelType.keyOf(levelInfo.type), levelInfo.level);
                        prefs.save();
                        screen.restartLevel();
                    }
                }));
                ((GameApp) Gdx.app.getApplicationListener()).showNormalSmartWall();
            }
        }));

        // Wood-style button with an icon and localized text, placed after retry on the home
        // button's row.
        final MenuButton btnNext = UiFactory.createWoodLongButton(
            ScreenAssets.getDialogScreen().findRegion("next_icon"),
            Localization.getInstance().text("next"),
            Localization.getInstance().getFloat("win_next"));
        btnNext.setPosition(btnRetry.getX()+119, btnHome.getY());
        content.addActor(btnNext);

        btnNext.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // At the map's last level there is no next level to start, so this opens a dialog
                // instead of restarting.
                if (levelInfo.level == prefs.getLevelCount(mapId)) {

                    // Map 3 opens HardMapDialog, which goes back to the level list when closed.
                    // Other maps show a message that closes by itself and then navigates to
                    // LEVEL_HARD.
                    if (mapId == 3) {
                        final HardMapDialog hardMapDialog = new HardMapDialog(
                            Localization.getInstance().text("suggest_hard_map_description"),
                            Localization.getInstance().getFloat("hard_map_description_win"),
                            new AdCallbacks.RewardCallback() {
                                @Override
                                public void onClosed() {
                                    ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
                                }
                                @Override
                                public void onRewarded() {}
                            });
                        addActor(hardMapDialog);
                    } else {
                        RewardDialog dialog = new RewardDialog(
                            Localization.getInstance().text("problem_game_level"), 160, btnNext.getY()+100);
                        dialog.closeAfterDelay();
                        dialog.setOnClose(new AdCallbacks.SimpleCallback() {
                            @Override
                            public void onDone() {
                                ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL_HARD);
                            }
                        });
                        addActor(dialog);
                    }
                } else {
                    // Otherwise the following level is saved as current and IsNextLevel is set
                    // before restartLevel loads it.
                    runTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            closeScene();
                            prefs.setCurrentLevel(LevelData.LevelType.keyOf(levelInfo.type), levelInfo.level + 1);
                            prefs.putBoolean("IsNextLevel", true);
                            prefs.save();
                            screen.restartLevel();
                        }
                    }));
                    ((GameApp) Gdx.app.getApplicationListener()).showNormalSmartWall();
                }
            }
        }));

        // Empty slots at the same points act() later passes to showWinStar. Unearned stars stay
        // grey.
        showGreyStar(panel.getX() + 51, panel.getY() + 248, 0, 0);
        showGreyStar(panel.getX() + 192, panel.getY() + 269, 0, 0);
        showGreyStar(panel.getX() + 330, panel.getY() + 248, 0, 0);

        // Any touch-down on the dialog clears the hint group. Returning true makes this listener
        // handle the touch.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (hintGroup!=null) {
                    hintGroup.remove();
                    hintGroup = null;
                }
                return true;
            }
        });

        prefs.unlockLevel(LevelData.LevelType.keyOf(levelInfo.type), levelInfo.level);
        prefs.save();

        // Completion event only for levels 1, 2, 5, 10 and 15 and every multiple of 20.
        if (levelInfo.level == 1 || levelInfo.level == 2 || levelInfo.level == 5 || levelInfo.level == 15 || levelInfo.level == 10 || levelInfo.level % 20 == 0) {
            ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("finishlevel"+levelInfo.level, "mode"+mapId, "Level_"+levelInfo.level);
        }
    }

    /**
     * Returns to the level list only when a board screen was given.
     */
    @Override
    protected void onDismissed() {
        if (screen != null) {
            ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
        }
    }
}
