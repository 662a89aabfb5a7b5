package app.dialog;

import app.ads.AdCallbacks;
import app.ads.LevelInfo;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.screen.BoardScreen;
import app.state.AssetManager;
import app.state.Localization;
import app.state.StateManager;
import com.cyrira.jewelsancient.GameApp;
import d6.g_2;
import f5.i_2;
import g6.f_2;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.action.b0_2;

/**
 * Shown after a level is lost. It records the failure, may offer skipping the level or a challenge
 * dialog, and offers a booster video, retry or quit.
 */
public class GameOverDialog extends BaseScene {
    private BoardScreen game;

    public GameOverDialog(BoardScreen game) {
        this.game = game;
    }

    @Override
    protected void setActive(){
        super.setActive();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        game.bonusStage();

        localizer.playAction(AssetManager.GameAction.GameOverBg);
        localizer.playAction(AssetManager.GameAction.MatchFail);
        final f_2 title = new TextureImage(ScreenAssets.getDialogScreen().k("dlg_title"));
        title.r0(139,498);
        stage.L0(title);
        // lion sad
        f_2 lionSad = UiFactory.createSpriteWith("lion_sad", ScreenAssets.getDialogScreen());
        lionSad.r0(title.L() + title.K()/2,title.N()+title.z() - 19);
        stage.L0(lionSad);

        TextLabel textTitle = new TextLabel(Localization.instance().get("dlg_title_you_fail"),"fntTitle");
        textTitle.setWidth(title.K() -30);
        textTitle.r0(title.L()+15,title.N()+20);
        textTitle.setAlignment(1);
        textTitle.setFontScale(Localization.instance().getFloat("game_over_title"));
        stage.L0(textTitle);

        final f_2 bg = new TextureImage(ScreenAssets.getDialogScreen().k("box_mission"));
        bg.r0(-80,300);
        stage.L0(bg);

        TextLabel textContent = new TextLabel(Localization.instance().get("game_over_retry"),"dialog_text");
        textContent.setWidth(580);
        textContent.setFontScale(Localization.instance().getFloat("game_over_content"));
        textContent.r0(30,bg.N() + 50);
        textContent.setWrap(true);
        textContent.setAlignment(1);
        stage.L0(textContent);

        LevelInfo level = game.getLevelData();
        int pack = LevelInfo.Packs.index(level.pack);
        // Every showing increments "<pack>_Fail<number>". OutOfMovesDialog counts only the first
        // out-of-moves per level.
        int outOfMoves = prefs.getInt(pack+"_Fail"+level.number,0);
        outOfMoves++;
        prefs.putInt(pack+"_Fail"+level.number,outOfMoves);
        // "<pack>_PassLevel<number>" counts losses toward the level-skip offer. The offer needs
        // pack 3, a locked next level, at least 4 losses and a level below the pack's count. For
        // example, the fourth loss on level 7 of 20 qualifies.
        int countPass =  prefs.getInt(pack+"_PassLevel"+level.number);
        countPass++;
        boolean shouldShowBuyLevel = pack == 3 && !prefs.isLevelUnlocked(pack,level.number+1)
                && countPass >= 4 && level.number < prefs.getLevelCount(pack);
        if (shouldShowBuyLevel){
            PassLevelDialog dialog = new PassLevelDialog(game);
            dialog.r0((640 - dialog.K())/2,50);
            stage.L0(dialog);
            dialog.setOnPass(new AdCallbacks.SimpleCallback() {
                @Override
                public void onAction() {
                    localizer.playAction(AssetManager.GameAction.GetCoin);
                    int lastPack = prefs.getLastPack();
                    LevelInfo level = GameOverDialog.this.game.getLevelData();
                    ((GameApp) i_2.a.o()).updateLastLevel(lastPack, level.number + 1);
                    // The save, the passed mark and "IsNextLevel" are all committed before the
                    // transition reloads the level.
                    prefs.saveLevel(lastPack,level.number + 1);
                    prefs.markLevelPassed(LevelInfo.Packs.index(level.pack), level.number + 1);
                    prefs.putBoolean("IsNextLevel",true);
                    prefs.commit();
                    runTransition(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.closeScene();
                            GameOverDialog.this.game.reloadLevel();
                        }
                    }));
                }
            });
            // Once the offer is shown the counter stays at 4. Every further loss offers it again
            // until the next level is unlocked.
            countPass = 4;
        }
        // Because of &&, shouldOfferChallenge is called only in challenge mode.
        if (prefs.isChallengeMode() && prefs.shouldOfferChallenge(level.number)){
            ChallengeDialog2 dialog = new ChallengeDialog2(level);
            dialog.setOnConfirm(new AdCallbacks.SimpleCallback() {
                @Override
                public void onAction() {
                    runTransition(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.closeScene();
                            GameOverDialog.this.game.reloadLevel();
                        }
                    }));
                }
            });
            // This dialog is added through L0 on the dialog itself, while PassLevelDialog goes on
            // stage.
            L0(dialog);
        }
        // The pass counter is saved whether or not either offer appeared.
        prefs.putInt(pack+"_PassLevel"+level.number,countPass);
        prefs.commit();

        final MenuButton btnReward = new MenuButton(ScreenAssets.getDialogScreen().k("btn_reward_booster"));
        btnReward.r0((640-btnReward.K())/2,193+7.5F);

        int boosterType = g_2.o(1,3);
        final int finalBoosterType = boosterType;
        String name = null;
        // Only 1, 2 and 3 are mapped. Any other value leaves name null for the k lookup.
        switch (boosterType){
            case 1: name = "bomb"; break;
            case 2: name = "collect_fruit"; break;
            case 3: name = "thunder"; break;
        }
        f_2 itemBooster = new RegionImage(ScreenAssets.getDialogScreen().k(name));
        itemBooster.r0(90,5);
        itemBooster.p0(12);
        itemBooster.u0(0.75F);
        btnReward.L0(itemBooster);

        stage.L0(btnReward);
        btnReward.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                ((GameApp) i_2.a.o()).logEventWithParam("my_ads", "video_reward", "game_over_booster");
                ((GameApp) i_2.a.o()).showRewardedVideo(new AdCallbacks.RewardCallback() {
                    @Override
                    public void onRewarded() {
                        btnReward.A0(false);
                        // Applies the booster picked at layout time, the same one shown as the
                        // button's icon.
                        game.useRandomBooster(finalBoosterType);
                    }
                    @Override
                    public void onAdDismissed() {

                    }
                });
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.instance().get("no"));
        btnNo.r0(112, 193);
        stage.L0(btnNo);
        btnNo.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                runTransition(b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        GameOverDialog.this.closeScene();
                        ((GameApp) i_2.a.o()).getStateManager().switchTo(StateManager.Target.LEVEL);
                    }
                }));
            }
        }));

        final MenuButton btnYes = UiFactory.createWoodLongButton(ScreenAssets.getDialogScreen().k("retry_yellow_icon"),
                Localization.instance().get("yes"),Localization.instance().getFloat("wood_button"));
        // btnYes mirrors btnNo around btnReward. The gap between btnNo's right edge and btnReward
        // is repeated after btnReward. For example, with btnReward at 250 and 140 wide and btnNo
        // 100 wide at 112: 250 + 140 + 250 - 112 - 100 = 428.
        btnYes.r0(btnReward.L() + btnReward.K() + btnReward.L() - btnNo.L() - btnNo.K(), 193);
        stage.L0(btnYes);
        btnYes.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                runTransition(b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        GameOverDialog.this.closeScene();
                        ((GameApp) i_2.a.o()).showNormalSmartWall();
                        GameOverDialog.this.game.reloadLevel();
                    }
                }));
            }
        }));

        finishLayout(lionSad.N()+lionSad.z() + 30, 3);
    }

    @Override
    protected void onActivated(){
        // Leaving through onActivated goes to LEVEL, the same as the No button.
        if (game != null)((GameApp) i_2.a.o()).getStateManager().switchTo(StateManager.Target.LEVEL);
    }
}
