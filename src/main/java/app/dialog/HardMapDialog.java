/*
 * Asks the player whether to enter the hard map, showing a message and font scale chosen by the
 * caller. Yes unlocks the hard map on first acceptance, navigates to LEVEL_HARD and reports
 * onRewarded. No runs the closing transition and reports onClosed. The RewardCallback serves as an
 * accept/decline pair here and may be null.
 */
package app.dialog;

import app.services.AdCallbacks;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import manager.Localization;
import manager.StateManager;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import app.bonus.MenuButton;

public class HardMapDialog extends BaseScene {
    /**
     * Optional. Both button handlers check it for null before calling it.
     */
    private AdCallbacks.RewardCallback resultListener;
    private String message;
    /**
     * Applied to the message label exactly as given. The title's scale, by contrast, comes from
     * localization.
     */
    private float fontScale;

    public HardMapDialog(String msg, float fontScale, AdCallbacks.RewardCallback callback) {
        resultListener = callback;
        this.message = msg;
        this.fontScale = fontScale;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        final Actor title = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        title.setPosition(139,460);
        content.addActor(title);

        TextLabel textTitle = new TextLabel(Localization.getInstance().text("hard_map"),"fntTitle");
        textTitle.setWidth(title.getWidth() -30);
        textTitle.setFontScale(Localization.getInstance().getFloat("hard_map_description_win_title"));
        textTitle.setPosition(title.getX()+15,title.getY()+20);
        textTitle.setAlignment(Align.center);
        content.addActor(textTitle);

        final Actor bg = UiFactory.createWinBackgroundSimple();
        // The panel's top edge sits 26 units below the title, the same arrangement as
        // ChallengeDialog.
        bg.setPosition(77,title.getY()-26-bg.getHeight());
        content.addActor(bg);

        TextLabel textContent = new TextLabel(message,"dialog_text");
        textContent.setWidth(bg.getWidth() - 30);
        textContent.setHeight(bg.getHeight() - 50);
        textContent.setWrap(true);
        textContent.setFontScale(fontScale);
        textContent.setPosition(bg.getX() + 15, bg.getY() + 25);
        textContent.setAlignment(Align.left);
        content.addActor(textContent);

        MenuButton btnYes = UiFactory.createTitleButton(Localization.getInstance().text("yes"));
        // Yes sits on the right and No on the left, the reverse of ChallengeDialog. Both are 50
        // units in from the panel edges and 20 below it, and No reuses Yes's y.
        btnYes.setPosition(bg.getX() + bg.getWidth() - btnYes.getWidth() - 50, bg.getY() - btnYes.getHeight() - 20);
        content.addActor(btnYes);
        btnYes.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The unlock and the "hardmap" event happen only while prefs.isHardUnlocked() is
                // false. Later Yes clicks only switch state.
                if (!prefs.isHardUnlocked()) {
                    prefs.unlockHard();
                    ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "challenge", "hardmap");
                }
                ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL_HARD);
                // Yes navigates directly, without runTransition or closeScene, and the listener
                // hears onRewarded after the navigation call.
                if (resultListener != null)resultListener.onRewarded();
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.getInstance().text("no"));
        btnNo.setPosition(bg.getX() + 50, btnYes.getY());
        content.addActor(btnNo);
        btnNo.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        HardMapDialog.this.closeScene();
                        // onClosed serves as the decline signal. It is called after
                        // closeScene.
                        if (resultListener != null)resultListener.onClosed();
                    }
                }));
            }
        }));
    }
}
