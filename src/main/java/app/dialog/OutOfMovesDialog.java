package app.dialog;

import app.ads.AdCallbacks;
import app.ads.LevelInfo;
import app.bonus.CoinCounter;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.state.AssetManager;
import app.state.Localization;
import com.cyrira.jewelsancient.GameApp;
import d6.g_2;
import d6.m_2;
import f5.i_2;
import g6.f_2;
import g6.j_2;
import g6.r_2;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.action.b0_2;

import java.util.ArrayList;

/**
 * Offers ADDITION_MOVES extra moves, either for 150 coins or for a rewarded video. The video
 * button carries a countdown badge starting at MAX_COUNTDOWN.
 */
public class OutOfMovesDialog extends BaseScene {
    private static final int ADDITION_MOVES = 5;
    private static final float MAX_COUNTDOWN = 6.0f;

    private LevelInfo level;
    private ArrayList<String> extraTexts;
    private ArrayList<Integer> extraValues;

    private LevelInfo.LevelListener levelListener;
    private AdCallbacks.ResultCallback callback2;
    private boolean videoAvailable;

    private boolean initialized;
    private TextLabel timerLabel;
    private MenuButton videoButton;
    private j_2 timerGroup;
    private float remainingTime = MAX_COUNTDOWN;
    private boolean timerRunning = true;

    public OutOfMovesDialog(LevelInfo level,ArrayList<String> extraTexts, ArrayList<Integer> extraValues,
        LevelInfo.LevelListener levelListener, AdCallbacks.ResultCallback callback2){
        this.level = level;
        this.extraTexts = extraTexts;
        this.extraValues = extraValues;
        this.levelListener = levelListener;
        this.callback2 = callback2;

        initialized = true;
        videoAvailable = true;
    }

    @Override
    public void j(float delta) {
        super.j(delta);
        if (state ==SceneState.Active && remainingTime > 0 && timerRunning){
            remainingTime -= delta;
            if (remainingTime <= 0){
                videoButton.A0(false);
            }else {
                timerLabel.setText(g_2.e(remainingTime) + "s");
            }
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        localizer.playAction(AssetManager.GameAction.OutOfMoveBuyMore);

        // Keys are per level. For example, level 12 in pack index 2 uses "extra_move_12" and
        // "2_Fail12". The fail counter rises only on the first opening for a level (move == 0).
        // Later openings for that level are not counted as fails.
        int move  = prefs.getInt("extra_move_"+level.number);
        int pack = LevelInfo.Packs.index(level.pack);
        if (move == 0){
            int outOfMoves = prefs.getInt(pack+"_Fail"+level.number,0);
            outOfMoves++;
            prefs.putInt(pack+"_Fail"+level.number,outOfMoves);
            if (prefs.isChallengeMode()){
               prefs.shouldOfferChallenge(level.number);
            }
        }
        // Always incremented and committed, so every later opening for this level sees move >= 1.
        prefs.putInt("extra_move_"+level.number,move+1);
        prefs.commit();

        final f_2 title = new TextureImage(ScreenAssets.getDialogScreen().k("dlg_title"));
        title.r0(139,496);
        stage.L0(title);

        TextLabel textTitle = new TextLabel(Localization.instance().get("dlg_out_of_move"),"fntTitle");
        textTitle.setWidth(title.K() -30);
        textTitle.r0(title.L()+15,title.N()+20);
        textTitle.setAlignment(1);
        textTitle.setFontScale(Localization.instance().getFloat("more_move_dlg_title"));
        stage.L0(textTitle);

        final f_2 bg = UiFactory.createWinBackgroundThree();
        bg.r0(77,50);
        stage.L0(bg);

        TextLabel textContent = new TextLabel(Localization.instance().get("ask_extra_move"),"dialog_text");
        textContent.w0(bg.K() - 40,270);
        textContent.setAlignment(1);
        textContent.setWrap(true);
        textContent.r0(bg.L() + 20, bg.N() + 180);
        textContent.setFontScale(Localization.instance().getFloat("more_move_dlg_content"));
        stage.L0(textContent);

        f_2 text5move = new RegionImage(ScreenAssets.getDialogScreen().k("text_5_move"));
        text5move.r0(bg.L() + (bg.K() - text5move.K())/2, bg.N() + 140);
        stage.L0(text5move);

        final CoinCounter counter = new CoinCounter();
        // The price 150 is repeated in the label, the balance check, the deduction, the spent
        // total and the floating text. Change all of them together.
        final MenuButton btnCoin = new MenuButton(ScreenAssets.getDialogScreen().k("bg_button_number_coin_green"),132,63);
        btnCoin.addLabel("150","button",6,15,0.75f);
        stage.L0(btnCoin);
        btnCoin.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                // With fewer than 150 coins the click does nothing: no charge and no moves.
                if (prefs.getCoins() >= 150){
                    ((GameApp) i_2.a.o()).logEventWithParam("my_game", "extra_move", "coin");
                    localizer.playAction(AssetManager.GameAction.GetCoin);

                    // Coins are deducted and committed before the float animation starts. The
                    // moves are reported only when the animation's last step runs.
                    prefs.addCoins(-150);
                    prefs.addSpentCoins(150);
                    prefs.commit();
                    ((GameApp) i_2.a.o()).onGameStart();

                    counter.setCoins(prefs.getCoins());
                    final TextLabel text = new TextLabel("-150 " + Localization.instance().get("coins"),"dialog_text");
                    text.setFontScale(0.9f);
                    text.r0(btnCoin.L(), btnCoin.N());
                    stage.L0(text);
                    text.setColor(1,1,1,0);
                    // fade in while floating up, fade out, then grant the moves
                    text.k(b0_2.E(
                            b0_2.n(
                                    b0_2.c(1,0.1f),
                                    b0_2.h(0,100,0.4f)
                            ),
                            b0_2.c(0,0.1f),
                            b0_2.v(new Runnable() {
                                @Override
                                public void run() {
                                    text.remove();
                                    // The move count is reported together with the button's point
                                    // (btnCoin.K() / 2, 0), passed through UiFactory.toLocalPoint.
                                    m_2 vtmp = UiFactory.toLocalPoint(btnCoin, new m_2(btnCoin.K() / 2, 0));
                                    callback2.onResult(ADDITION_MOVES, vtmp.b, vtmp.c);
                                    runTransition(b0_2.v(new Runnable() {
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
        // btnCoin is placed here because the video button and btnNo both read btnCoin.N() for
        // their own rows. Keep this line before them.
        btnCoin.r0(bg.L() + 329, bg.N() + 36);

        if (videoAvailable){
            videoButton = UiFactory.createFreeButton();
            videoButton.r0(bg.L() + 166, btnCoin.N() - 3);
            videoButton.addClickAction(b0_2.v(new Runnable() {
                @Override
                public void run() {
                    // The countdown is frozen and its badge hidden as soon as the video is
                    // requested. This happens before any ad result comes back.
                    timerRunning = false;
                    if (timerGroup != null) timerGroup.A0(false);
                    ((GameApp) i_2.a.o()).logEventWithParam("my_game", "extra_move", "video");
                    ((GameApp) i_2.a.o()).logEventWithParam("my_ads", "video_reward", "extra_move");
                    ((GameApp) i_2.a.o()).showRewardedVideo(new AdCallbacks.RewardCallback() {
                        @Override
                        public void onRewarded() {
                            // Grants the same ADDITION_MOVES as the coin path. onAdDismissed does
                            // nothing, so the dialog stays open with the countdown stopped.
                            videoButton.A0(false);
                            m_2 vtmp = UiFactory.toLocalPoint(videoButton, new m_2(videoButton.K() / 2, 0));
                            callback2.onResult(ADDITION_MOVES, vtmp.b, vtmp.c);
                            runTransition(b0_2.v(new Runnable() {
                                @Override
                                public void run() {
                                    OutOfMovesDialog.this.closeScene();
                                }
                            }));
                        }

                        @Override
                        public void onAdDismissed() {

                        }
                    });
                }
            }));
            stage.L0(videoButton);

            // countdown badge shaking on the video button
            timerGroup = new j_2();
            timerGroup.r0(videoButton.K() - 30,videoButton.z() - 30);
            timerGroup.y0(r_2.disabled);
            timerGroup.k(b0_2.q(50,b0_2.D(b0_2.h(2,0,0.08f),b0_2.h(-2,0,0.08f))));
            videoButton.L0(timerGroup);
            f_2 timerBg = new TextureImage(ScreenAssets.getDialogScreen().k("timer_bg"));
            timerGroup.L0(timerBg);
            timerLabel = new TextLabel(g_2.e(remainingTime)+"s","timer");
            timerLabel.setWidth(timerBg.K());
            timerLabel.setAlignment(1);
            timerLabel.r0(timerBg.L(),timerBg.N()+16);
            timerGroup.L0(timerLabel);
            timerRunning = true;
        }

        MenuButton btnNo = new MenuButton(ScreenAssets.getDialogScreen().k("btn_buy"),132,63);
        btnNo.addLabelCentered(Localization.instance().get("no"),"button",10);
        btnNo.r0(bg.L() + 25, btnCoin.N());
        btnNo.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                ((GameApp) i_2.a.o()).logEventWithParam("my_game", "extra_move", "no");
                runTransition(b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        // onCancel runs inside the transition, before the scene closes.
                        callback2.onCancel();
                        OutOfMovesDialog.this.closeScene();
                    }
                }));
            }
        }));
        stage.L0(btnNo);

        stage.L0(counter);
        // The counter is placed 5 in from x 640. finishLayout takes the counter's top plus 20.
        counter.r0(640 -counter.K()-5,bg.N()+555);

        finishLayout(counter.N()+counter.z() + 20, 2);
    }

    @Override
    protected void onActivated(){
        // onCancel is also reported here whenever onActivated runs with a callback set. This is
        // separate from the No button's call.
        if (callback2 != null)callback2.onCancel();
    }
}
