/*
 * Builds a yes/no dialog about leaving challenge mode on top of BaseScene's content group, placing
 * each piece relative to the one above it. Building the layout records the challenge as current
 * and saves it. Yes turns challenge mode off, saves, then closes after the transition and calls
 * the optional onConfirm. No only closes.
 */
package app.dialog;

import app.bonus.MenuButton;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import app.services.AdCallbacks.SimpleCallback;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import manager.Localization;

/**
 * Asks whether to leave challenge mode.
 */
public class LeaveChallengeDialog extends BaseScene {
    /**
     * The id given to setCurrentChallenge when the layout is built.
     */
    private int challenge;
    private SimpleCallback onConfirm;

    public LeaveChallengeDialog(int challenge) {
        this.challenge = challenge;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // The challenge is recorded as current as soon as the dialog is built, whichever answer is
        // given.
        prefs.setCurrentChallenge(challenge);
        prefs.save();

        Actor titleBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        // The title bar sets the anchor: the panel, the text and the buttons are all placed from
        // it.
        titleBg.setPosition(139, 460);
        content.addActor(titleBg);

        TextLabel titleLabel = new TextLabel(Localization.getInstance().text("challenge_mode"), "fntTitle");
        // The title text is inset 15 px on each side of the bar, so it is 30 px narrower.
        titleLabel.setWidth(titleBg.getWidth() - 30);
        titleLabel.setFontScale(0.85f);
        titleLabel.setPosition(titleBg.getX() + 15, titleBg.getY() + 20);
        titleLabel.setAlignment(Align.center);
        content.addActor(titleLabel);

        Actor panel = UiFactory.createWinBackgroundSimple();
        // The panel's top edge sits 26 px below the title bar's bottom.
        panel.setPosition(77, titleBg.getY() - 26 - panel.getHeight());
        content.addActor(panel);

        TextLabel descriptionLabel = new TextLabel(Localization.getInstance().text("switch_normal_mode_description"), "dialog_text");
        descriptionLabel.setWidth(panel.getWidth() - 30);
        // The text box is inset 15 px at the sides, 25 px at the bottom, with 50 px of height
        // given up, and wraps inside that box.
        descriptionLabel.setHeight(panel.getHeight() - 50);
        descriptionLabel.setWrap(true);
        descriptionLabel.setFontScale(0.9f);
        descriptionLabel.setPosition(panel.getX() + 15, panel.getY() + 25);
        descriptionLabel.setAlignment(Align.left);
        content.addActor(descriptionLabel);

        MenuButton btnYes = UiFactory.createTitleButton(Localization.getInstance().text("yes"));
        // Yes sits 50 px in from the panel's right edge and 20 px below it. No mirrors it 50 px in
        // from the left.
        btnYes.setPosition(panel.getX() + panel.getWidth() - btnYes.getWidth() - 50, panel.getY() - btnYes.getHeight() - 20);
        content.addActor(btnYes);

        btnYes.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Challenge mode is switched off and flushed at once, before the transition, so
                // the change persists even if the dialog never finishes closing.
                prefs.setChallengeMode(false);
                prefs.save();
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                        // onConfirm is optional. Set it before Yes is tapped, because it is read
                        // only when the transition ends.
                        if (onConfirm != null) {
                            onConfirm.onDone();
                        }
                    }
                }));
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.getInstance().text("no"));
        // No shares Yes's row, 50 px in from the panel's left edge.
        btnNo.setPosition(panel.getX() + 50, btnYes.getY());
        content.addActor(btnNo);

        btnNo.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // No leaves challenge mode as it was; only the current challenge saved in
                // buildLayout remains changed.
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                }));
            }
        }));
    }

    public void setOnConfirm(SimpleCallback onConfirm) {
        this.onConfirm = onConfirm;
    }
}
