package app.dialog;

import app.bonus.MenuButton;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.state.Localization;
import com.cyrira.jewelsancient.GameApp;
import f5.i_2;
import g6.f_2;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.action.b0_2;

/**
 * Dialog that switches between challenge and normal mode. Yes flips the stored flag and No only
 * closes it.
 */
public class ChallengeDialog extends BaseScene {
    @Override
    protected void buildLayout() {
        super.buildLayout();

        final f_2 title = new TextureImage(ScreenAssets.getDialogScreen().k("dlg_title"));
        title.r0(139,460);
        stage.L0(title);

        TextLabel textTitle = new TextLabel(Localization.instance().get("challenge_mode"),"fntTitle");
        textTitle.setWidth(title.K() -30);
        textTitle.setFontScale(Localization.instance().getFloat("title_ask_challenge"));
        textTitle.r0(title.L()+15,title.N()+20);
        textTitle.setAlignment(1);
        stage.L0(textTitle);

        final f_2 bg = UiFactory.createWinBackgroundSimple();
        bg.r0(77,title.N()-26-bg.z());
        stage.L0(bg);

        // The text describes the mode the player would switch to. In challenge mode it shows the
        // normal-mode description, and the reverse.
        final String text = prefs.isChallengeMode()?Localization.instance().get("normal_mode_description")
                :Localization.instance().get("challenge_mode_description");
        TextLabel textContent = new TextLabel(text,"dialog_text");
        textContent.setWidth(bg.K() - 30);
        textContent.setHeight(bg.z() - 50);
        textContent.setFontScale(Localization.instance().getFloat("content_ask_challenge"));
        textContent.setWrap(true);
        textContent.r0(bg.L() + 15, bg.N() + 25);
        textContent.setAlignment(8);
        stage.L0(textContent);

        MenuButton btnYes = UiFactory.createTitleButton(Localization.instance().get("yes"));
        btnYes.r0(bg.L() + 50, bg.N() - btnYes.z() - 20);
        stage.L0(btnYes);
        btnYes.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                // The flag is flipped and committed before the event is logged. The logged label
                // is read back from prefs, so it names the new mode.
                prefs.setChallengeMode(!prefs.isChallengeMode());
                prefs.commit();
                if (prefs.isChallengeMode()){
                    ((GameApp) i_2.a.o()).logEventWithParam("my_game", "challenge", "challenge");
                }else {
                    ((GameApp) i_2.a.o()).logEventWithParam("my_game", "challenge", "normal");
                }
                runTransition(b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeDialog.this.closeScene();
                    }
                }));
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.instance().get("no"));
        // btnNo mirrors btnYes: it sits 50 in from the right edge of bg instead of the left, on
        // the same row as btnYes.
        btnNo.r0(bg.L() + bg.K() - btnNo.K() - 50, btnYes.N());
        stage.L0(btnNo);
        btnNo.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                runTransition(b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeDialog.this.closeScene();
                    }
                }));
            }
        }));
    }
}
