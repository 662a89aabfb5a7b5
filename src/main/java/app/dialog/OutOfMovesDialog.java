/*
 * Shown when a level runs out of moves, it offers five extra moves for 150 coins or for a rewarded
 * video, or lets the player decline. Building the layout records per-level statistics in prefs: an
 * offer count and, on the first offer for a level, a fail. Either paid path reports the moves
 * through resultCallback.onResult with a stage point at the paying button, then closes. No reports
 * onCancel. While the scene is active, act() counts down a six-second badge on the video button
 * and hides the button at zero unless a video was started.
 */
package app.dialog;

import app.services.AdCallbacks;
import logic.LevelData;
import app.bonus.CoinCounter;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import manager.SoundManager;
import manager.Localization;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class OutOfMovesDialog extends BaseScene {
    /**
     * Moves granted by both the coin path and the video path.
     */
    private static final int ADDITION_MOVES = 5;
    /**
     * Seconds the video offer stays visible. The badge shows the remainder rounded up.
     */
    private static final float MAX_COUNTDOWN = 6.0f;

    private LevelData level;
    private ArrayList<String> extraTexts;
    private ArrayList<Integer> extraValues;

    private LevelData.LevelListener levelListener;
    /**
     * The coin, video and No handlers call it directly; only onDismissed checks it for null.
     */
    private AdCallbacks.ResultCallback resultCallback;
    private boolean videoAvailable;

    private boolean initialized;
    private TextLabel timerLabel;
    private MenuButton videoButton;
    private Group timerGroup;
    private float remainingTime = MAX_COUNTDOWN;
    private boolean timerRunning = true;

    public OutOfMovesDialog(LevelData level,ArrayList<String> extraTexts, ArrayList<Integer> extraValues,
        LevelData.LevelListener levelListener, AdCallbacks.ResultCallback resultCallback){
        this.level = level;
        this.extraTexts = extraTexts;
        this.extraValues = extraValues;
        this.levelListener = levelListener;
        this.resultCallback = resultCallback;

        initialized = true;
        // videoAvailable is set only here, so buildLayout always creates videoButton and
        // timerLabel, which act() dereferences.
        videoAvailable = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Counting only in the Active state keeps time before activation off the clock. It stops
        // for good once a video starts or remainingTime drops to zero or below, so the hide branch
        // runs on a single frame.
        if (state ==SceneState.Active && remainingTime > 0 && timerRunning){
            remainingTime -= delta;
            if (remainingTime <= 0){
                // The hidden button takes its child badge with it, and the label is never set to
                // "0s".
                videoButton.setVisible(false);
            }else {
                // For example, 0.5 s into the countdown the label shows ceil(5.5) = 6s, and after
                // 1.2 s it shows ceil(4.8) = 5s.
                timerLabel.setText(MathUtils.ceil(remainingTime) + "s");
            }
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        soundManager.playSound(SoundManager.GameAction.OutOfMoveBuyMore);

        // extra_move_<level> counts how often this dialog has been built for the level. getInt
        // gives 0 when the key is absent, which lets the fail count below run only on the first
        // showing.
        int move  = prefs.getInt("extra_move_"+level.level);
        int pack = LevelData.LevelType.keyOf(level.type);
        if (move == 0){
            int failCount = prefs.getInt(pack+"_Fail"+level.level,0);
            failCount++;
            prefs.putInt(pack+"_Fail"+level.level,failCount);
            if (prefs.isChallengeMode()){
               prefs.shouldOfferChallenge(level.level);
            }
        }
        // Written on every build, after the check above read the old value, and saved together
        // with any fail increment.
        prefs.putInt("extra_move_"+level.level,move+1);
        prefs.save();

        final Actor title = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        title.setPosition(139,496);
        content.addActor(title);

        TextLabel textTitle = new TextLabel(Localization.getInstance().text("dlg_out_of_move"),"fntTitle");
        textTitle.setWidth(title.getWidth() -30);
        textTitle.setPosition(title.getX()+15,title.getY()+20);
        textTitle.setAlignment(Align.center);
        textTitle.setFontScale(Localization.getInstance().getFloat("more_move_dlg_title"));
        content.addActor(textTitle);

        final Actor bg = UiFactory.createWinBackgroundThree();
        bg.setPosition(77,50);
        content.addActor(bg);

        TextLabel textContent = new TextLabel(Localization.getInstance().text("ask_extra_move"),"dialog_text");
        textContent.setSize(bg.getWidth() - 40,270);
        textContent.setAlignment(Align.center);
        textContent.setWrap(true);
        textContent.setPosition(bg.getX() + 20, bg.getY() + 180);
        textContent.setFontScale(Localization.getInstance().getFloat("more_move_dlg_content"));
        content.addActor(textContent);

        Actor text5move = new RegionImage(ScreenAssets.getDialogScreen().findRegion("text_5_move"));
        // Centred on the panel, bg.x + (bg.width - image.width) / 2, and 140 units above its
        // bottom.
        text5move.setPosition(bg.getX() + (bg.getWidth() - text5move.getWidth())/2, bg.getY() + 140);
        content.addActor(text5move);

        // Created before the coin handler so the handler can refresh it after paying. It is added
        // to content last, so it draws above the panel.
        final CoinCounter counter = new CoinCounter();
        final MenuButton btnCoin = new MenuButton(ScreenAssets.getDialogScreen().findRegion("bg_button_number_coin_green"),132,63);
        // The label is fixed at 150 to match the price checked and charged in the handler, so
        // change them together.
        btnCoin.addLabel("150","button",6,15,0.75f);
        content.addActor(btnCoin);
        btnCoin.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With fewer than 150 coins the tap does nothing: no sound, no message, and the
                // dialog stays as it is.
                if (prefs.getCoins() >= 150){
                    ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "extra_move", "coin");
                    soundManager.playSound(SoundManager.GameAction.GetCoin);

                    // Coins are deducted and committed before the float animation starts. The
                    // moves are reported only when the animation's last step runs, so the dialog
                    // takes no further tap (a second payment, No, the video) nor the back key until
                    // it closes.
                    content.setTouchable(Touchable.disabled);
                    prefs.addCoins(-150);
                    prefs.addSpentCoins(150);
                    prefs.save();
                    ((GameApp) Gdx.app.getApplicationListener()).onCoinsSpent();

                    // Refreshed from prefs after the deduction, so a balance of 420 shows 270.
                    counter.setCoins(prefs.getCoins());
                    final TextLabel text = new TextLabel("-150 " + Localization.getInstance().text("coins"),"dialog_text");
                    text.setFontScale(0.9f);
                    text.setPosition(btnCoin.getX(), btnCoin.getY());
                    content.addActor(text);
                    // Starts fully transparent so alpha(1, 0.1) fades it in. The moves are granted
                    // about 0.5 s later (0.4 s of movement plus a 0.1 s fade-out).
                    text.setColor(1,1,1,0);
                    // fade in while floating up, fade out, then grant the moves
                    text.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.alpha(1,0.1f),
                                    Actions.moveBy(0,100,0.4f)
                            ),
                            Actions.alpha(0,0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    text.remove();
                                    // The move count is reported together with the button's point
                                    // (btnCoin.getWidth() / 2, 0), passed through UiFactory.toStagePoint.
                                    Vector2 point = UiFactory.toStagePoint(btnCoin, new Vector2(btnCoin.getWidth() / 2, 0));
                                    // onResult is reported before the closing transition starts,
                                    // so the listener gets the moves while the dialog is still on
                                    // screen.
                                    resultCallback.onResult(ADDITION_MOVES, point.x, point.y);
                                    runTransition(Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            OutOfMovesDialog.this.closeScene();
                                        }
                                    }));
                                }
                            })
                    ));
                }
            }
        }));
        // btnCoin is placed here because the video button and btnNo both read btnCoin.getY() for
        // their own rows. Keep this line before them.
        btnCoin.setPosition(bg.getX() + 329, bg.getY() + 36);

        if (videoAvailable){
            videoButton = UiFactory.createFreeButton();
            // Placed 3 units below the coin button's row and 166 units in from the panel's left
            // edge.
            videoButton.setPosition(bg.getX() + 166, btnCoin.getY() - 3);
            videoButton.addClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Starting a video stops the countdown and hides the badge, so the button
                    // cannot vanish during or after the ad.
                    timerRunning = false;
                    if (timerGroup != null) timerGroup.setVisible(false);
                    ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "extra_move", "video");
                    ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "extra_move");
                    ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdCallbacks.RewardCallback() {
                        @Override
                        public void onRewarded() {
                            // Grants the same ADDITION_MOVES as the coin path. onClosed does
                            // nothing, so the dialog stays open with the countdown stopped.
                            videoButton.setVisible(false);
                            // The point is read after the button is hidden; hiding changes
                            // visibility, not coordinates.
                            Vector2 point = UiFactory.toStagePoint(videoButton, new Vector2(videoButton.getWidth() / 2, 0));
                            resultCallback.onResult(ADDITION_MOVES, point.x, point.y);
                            runTransition(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    OutOfMovesDialog.this.closeScene();
                                }
                            }));
                        }

                        @Override
                        public void onClosed() {

                        }
                    });
                }
            }));
            content.addActor(videoButton);

            // countdown badge shaking on the video button
            timerGroup = new Group();
            // As a child of the button, the badge is placed in the button's own coordinates, 30
            // units in from its top-right corner.
            timerGroup.setPosition(videoButton.getWidth() - 30,videoButton.getHeight() - 30);
            timerGroup.setTouchable(Touchable.disabled);
            // Each shake takes 0.16 s, so 50 repeats last 8 s, longer than the six-second
            // countdown.
            timerGroup.addAction(Actions.repeat(50,Actions.sequence(Actions.moveBy(2,0,0.08f),Actions.moveBy(-2,0,0.08f))));
            videoButton.addActor(timerGroup);
            Actor timerBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("timer_bg"));
            timerGroup.addActor(timerBg);
            // The initial text is ceil(6.0) = "6s", shown before the first act() call.
            timerLabel = new TextLabel(MathUtils.ceil(remainingTime)+"s","timer");
            timerLabel.setWidth(timerBg.getWidth());
            timerLabel.setAlignment(Align.center);
            timerLabel.setPosition(timerBg.getX(),timerBg.getY()+16);
            timerGroup.addActor(timerLabel);
            timerRunning = true;
        }

        MenuButton btnNo = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_buy"),132,63);
        btnNo.addLabelCentered(Localization.getInstance().text("no"),"button",10);
        // The leftmost button, 25 units inside the panel on the coin button's row.
        btnNo.setPosition(bg.getX() + 25, btnCoin.getY());
        btnNo.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "extra_move", "no");
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // onCancel is reported before closeScene, inside the transition's action.
                        resultCallback.onCancel();
                        OutOfMovesDialog.this.closeScene();
                    }
                }));
            }
        }));
        content.addActor(btnNo);

        content.addActor(counter);
        // Right-aligned with a 5-unit margin on the 640-wide layout, 555 units above the panel's
        // bottom. finishLayout below uses its top plus 20.
        counter.setPosition(640 -counter.getWidth()-5,bg.getY()+555);

        finishLayout(counter.getY()+counter.getHeight() + 20, 2);
    }

    @Override
    public void dismiss(){
        // Once paid (the dialog takes no taps), the back key waits for the moves, which close it.
        if (content == null || content.isTouchable()) super.dismiss();
    }

    @Override
    protected void onDismissed(){
        // onCancel is also reported here whenever onDismissed runs with a callback set. This is
        // separate from the No button's call.
        if (resultCallback != null)resultCallback.onCancel();
    }
}
