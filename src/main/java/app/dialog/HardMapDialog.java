package app.dialog;

import app.ads.AdCallbacks;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.state.Localization;
import app.state.StateManager;
import com.cyrira.jewelsancient.GameApp;
import f5.i_2;
import g6.f_2;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.action.b0_2;
import app.bonus.MenuButton;

/**
 * Asks whether to enter the hard map. Yes unlocks it and switches state; No closes through a
 * transition.
 */
public class HardMapDialog extends BaseScene {
    private AdCallbacks.RewardCallback resultListener;
    private String message;
    private float fontScale;

    public HardMapDialog(String msg, float fontScale, AdCallbacks.RewardCallback callback) {
        resultListener = callback;
        this.message = msg;
        this.fontScale = fontScale;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        final f_2 title = new TextureImage(ScreenAssets.getDialogScreen().k("dlg_title"));
        title.r0(139,460);
        stage.L0(title);

        TextLabel textTitle = new TextLabel(Localization.instance().get("hard_map"),"fntTitle");
        textTitle.setWidth(title.K() -30);
        textTitle.setFontScale(Localization.instance().getFloat("hard_map_description_win_title"));
        textTitle.r0(title.L()+15,title.N()+20);
        textTitle.setAlignment(1);
        stage.L0(textTitle);

        final f_2 bg = UiFactory.createWinBackgroundSimple();
        bg.r0(77,title.N()-26-bg.z());
        stage.L0(bg);

        TextLabel textContent = new TextLabel(message,"dialog_text");
        textContent.setWidth(bg.K() - 30);
        textContent.setHeight(bg.z() - 50);
        textContent.setWrap(true);
        textContent.setFontScale(fontScale);
        textContent.r0(bg.L() + 15, bg.N() + 25);
        textContent.setAlignment(8);
        stage.L0(textContent);

        MenuButton btnYes = UiFactory.createTitleButton(Localization.instance().get("yes"));
        // Unlike ChallengeDialog, Yes is on the right here and No is on the left.
        btnYes.r0(bg.L() + bg.K() - btnYes.K() - 50, bg.N() - btnYes.z() - 20);
        stage.L0(btnYes);
        btnYes.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                // The unlock and the "hardmap" event happen only while prefs.isUnlocked() is
                // false. Later Yes clicks only switch state.
                if (!prefs.isUnlocked()) {
                    prefs.unlock();
                    ((GameApp) i_2.a.o()).logEventWithParam("my_game", "challenge", "hardmap");
                }
                ((GameApp) i_2.a.o()).getStateManager().switchTo(StateManager.Target.LEVEL_HARD);
                if (resultListener != null)resultListener.onRewarded();
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.instance().get("no"));
        btnNo.r0(bg.L() + 50, btnYes.N());
        stage.L0(btnNo);
        btnNo.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                runTransition(b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        HardMapDialog.this.closeScene();
                        // onAdDismissed serves as the decline signal. It is called after
                        // closeScene.
                        if (resultListener != null)resultListener.onAdDismissed();
                    }
                }));
            }
        }));
    }
}
