/*
 * Builds the dialog shown when a level is lost. It plays the failure sounds, shows a title, a sad
 * lion sprite and a retry prompt, and updates per-level counters in prefs. From those counters it
 * may embed a PassLevelDialog that unlocks the next level and restarts. In challenge mode it may
 * add a LeaveChallengeDialog. It also offers a rewarded video for a random booster, a No button
 * that goes to the level map, and a Yes button that retries on the same BoardScreen. onDismissed
 * also returns to the level map.
 */
package app.dialog;

import app.services.AdCallbacks;
import logic.LevelData;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.screen.BoardScreen;
import manager.SoundManager;
import manager.Localization;
import manager.StateManager;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class GameOverDialog extends BaseScene {
    /**
     * The board that lost. It supplies level data and is called back to restart the level or grant
     * boosters. onDismissed skips navigation when this is null.
     */
    private BoardScreen screen;

    public GameOverDialog(BoardScreen screen) {
        this.screen = screen;
    }

    @Override
    protected void setActive(){
        super.setActive();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        screen.getStarsReached();

        soundManager.playSound(SoundManager.GameAction.GameOverBg);
        soundManager.playSound(SoundManager.GameAction.MatchFail);
        final Actor title = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        title.setPosition(139,498);
        content.addActor(title);
        // lion sad
        Actor lionSad = UiFactory.createSpriteWith("lion_sad", ScreenAssets.getDialogScreen());
        // The lion's left edge starts at the title's horizontal middle. Its bottom sits 19 units
        // below the title's top edge, so it overlaps the banner.
        lionSad.setPosition(title.getX() + title.getWidth()/2,title.getY()+title.getHeight() - 19);
        content.addActor(lionSad);

        TextLabel textTitle = new TextLabel(Localization.getInstance().text("dlg_title_you_fail"),"fntTitle");
        textTitle.setWidth(title.getWidth() -30);
        textTitle.setPosition(title.getX()+15,title.getY()+20);
        textTitle.setAlignment(Align.center);
        textTitle.setFontScale(Localization.getInstance().getFloat("game_over_title"));
        content.addActor(textTitle);

        final Actor bg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("box_mission"));
        bg.setPosition(-80,300);
        content.addActor(bg);

        TextLabel textContent = new TextLabel(Localization.getInstance().text("game_over_retry"),"dialog_text");
        textContent.setWidth(580);
        textContent.setFontScale(Localization.getInstance().getFloat("game_over_content"));
        textContent.setPosition(30,bg.getY() + 50);
        textContent.setWrap(true);
        textContent.setAlignment(Align.center);
        content.addActor(textContent);

        LevelData level = screen.getLevelData();
        int pack = LevelData.LevelType.keyOf(level.type);
        // The key joins the pack key, "_Fail" and the level number; pack 3, level 12 gives
        // "3_Fail12". OutOfMovesDialog increments the same key on its first showing for a level.
        int failCount = prefs.getInt(pack+"_Fail"+level.level,0);
        failCount++;
        prefs.putInt(pack+"_Fail"+level.level,failCount);
        // countPass counts losses toward the buy-level offer. It is incremented here but written
        // back only further down, after the offer check may have replaced it.
        int countPass =  prefs.getInt(pack+"_PassLevel"+level.level);
        countPass++;
        // The offer needs pack 3, a still-locked next level, at least four counted losses, and a
        // level number below the pack's level count. For example, a fourth loss on level 10 of 30
        // shows it.
        boolean shouldShowBuyLevel = pack == 3 && !prefs.isLevelUnlocked(pack,level.level+1)
                && countPass >= 4 && level.level < prefs.getLevelCount(pack);
        if (shouldShowBuyLevel){
            PassLevelDialog dialog = new PassLevelDialog(screen);
            // Centred on a 640-unit-wide layout: (640 - width) / 2, 50 units above the bottom.
            dialog.setPosition((640 - dialog.getWidth())/2,50);
            content.addActor(dialog);
            dialog.setOnPass(new AdCallbacks.SimpleCallback() {
                @Override
                public void onDone() {
                    soundManager.playSound(SoundManager.GameAction.GetCoin);
                    // The current level is advanced for prefs.getCurrentPack(), while the unlock
                    // uses the pack derived from the level's type. All these writes go out in the
                    // single save below.
                    int lastPack = prefs.getCurrentPack();
                    LevelData level = GameOverDialog.this.screen.getLevelData();
                    ((GameApp) Gdx.app.getApplicationListener()).updateLastLevel(lastPack, level.level + 1);
                    prefs.setCurrentLevel(lastPack,level.level + 1);
                    prefs.unlockLevel(LevelData.LevelType.keyOf(level.type), level.level + 1);
                    prefs.putBoolean("IsNextLevel",true);
                    prefs.save();
                    runTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.closeScene();
                            GameOverDialog.this.screen.restartLevel();
                        }
                    }));
                }
            });
            // Pins the stored count at 4 whenever the offer is shown. The next loss then reads 4,
            // increments it to 5, and still passes the >= 4 check while the next level stays
            // locked.
            countPass = 4;
        }
        // Confirming the leave-challenge dialog restarts the level the same way the retry button
        // does, but without showNormalSmartWall.
        if (prefs.isChallengeMode() && prefs.shouldOfferChallenge(level.level)){
            LeaveChallengeDialog dialog = new LeaveChallengeDialog(level.level);
            dialog.setOnConfirm(new AdCallbacks.SimpleCallback() {
                @Override
                public void onDone() {
                    runTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.closeScene();
                            GameOverDialog.this.screen.restartLevel();
                        }
                    }));
                }
            });
            // This dialog is added through addActor on the dialog itself, while PassLevelDialog goes on
            // content.
            addActor(dialog);
        }
        // Written after the offer check, so the saved value is either the incremented count or the
        // pinned 4. The fail and pass counters go out in this one save.
        prefs.putInt(pack+"_PassLevel"+level.level,countPass);
        prefs.save();

        final MenuButton btnReward = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_reward_booster"));
        // Centred on the 640-wide layout and raised 7.5 units above the 193 row used by No and
        // Yes.
        btnReward.setPosition((640-btnReward.getWidth())/2,193+7.5F);

        // MathUtils.random(int, int) includes both bounds, so the value is 1, 2 or 3. The same
        // number is later passed to grantBooster.
        final int boosterType = MathUtils.random(1,3);
        String name = null;
        // Only 1, 2 and 3 are mapped. Any other value leaves name null for the findRegion lookup.
        switch (boosterType){
            case 1: name = "bomb"; break;
            case 2: name = "collect_fruit"; break;
            case 3: name = "thunder"; break;
        }
        Actor itemBooster = new RegionImage(ScreenAssets.getDialogScreen().findRegion(name));
        itemBooster.setPosition(90,5);
        // With a bottom-left origin, the 0.75 scale shrinks toward the (90, 5) anchor inside the
        // button.
        itemBooster.setOrigin(Align.bottomLeft);
        itemBooster.setScale(0.75F);
        btnReward.addActor(itemBooster);

        content.addActor(btnReward);
        btnReward.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "game_over_booster");
                ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdCallbacks.RewardCallback() {
                    @Override
                    public void onRewarded() {
                        // Hiding the button stops a second claim from this dialog. onClosed leaves
                        // it visible, so an unrewarded video can be retried.
                        btnReward.setVisible(false);
                        screen.grantBooster(boosterType);
                    }
                    @Override
                    public void onClosed() {

                    }
                });
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.getInstance().text("no"));
        btnNo.setPosition(112, 193);
        content.addActor(btnNo);
        btnNo.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameOverDialog.this.closeScene();
                        ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
                    }
                }));
            }
        }));

        final MenuButton btnYes = UiFactory.createWoodLongButton(ScreenAssets.getDialogScreen().findRegion("retry_yellow_icon"),
                Localization.getInstance().text("yes"),Localization.getInstance().getFloat("wood_button"));
        // Mirrors btnNo around the reward button by reusing the gap between No's right edge and
        // the reward button's left edge. With the reward at x 220, width 200 and No at 112, width
        // 100: 220 + 200 + 220 - 112 - 100 = 428, an 8-unit gap on both sides.
        btnYes.setPosition(btnReward.getX() + btnReward.getWidth() + btnReward.getX() - btnNo.getX() - btnNo.getWidth(), 193);
        content.addActor(btnYes);
        btnYes.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameOverDialog.this.closeScene();
                        ((GameApp) Gdx.app.getApplicationListener()).showNormalSmartWall();
                        // showNormalSmartWall is called after closeScene and before the restart on
                        // the same screen.
                        GameOverDialog.this.screen.restartLevel();
                    }
                }));
            }
        }));

        // The layout height passed on is the lion sprite's top plus 30 units.
        finishLayout(lionSad.getY()+lionSad.getHeight() + 30, 3);
    }

    @Override
    protected void onDismissed(){
        // Leaving through onDismissed goes to LEVEL, the same as the No button.
        if (screen != null)((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
    }
}
