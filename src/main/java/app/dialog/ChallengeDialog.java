/*
 * Builds a confirmation dialog that toggles the stored challenge mode. It shows a title banner, a
 * panel describing the mode the player would switch to, and Yes and No buttons placed relative to
 * that panel. Yes flips and saves the flag, logs the new mode, then closes the scene through
 * runTransition. No only runs the same closing transition. buildLayout calls super.buildLayout()
 * first and then uses content and prefs, which the subclass never assigns.
 */
package app.dialog;

import app.bonus.MenuButton;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import manager.Localization;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ChallengeDialog extends BaseScene {
    @Override
    protected void buildLayout() {
        super.buildLayout();

        final Actor title = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        title.setPosition(139,460);
        content.addActor(title);

        TextLabel textTitle = new TextLabel(Localization.getInstance().text("challenge_mode"),"fntTitle");
        textTitle.setWidth(title.getWidth() -30);
        textTitle.setFontScale(Localization.getInstance().getFloat("title_ask_challenge"));
        textTitle.setPosition(title.getX()+15,title.getY()+20);
        textTitle.setAlignment(Align.center);
        content.addActor(textTitle);

        final Actor bg = UiFactory.createWinBackgroundSimple();
        // The panel's top edge sits 26 units below the title's bottom edge. With the title at y
        // 460 and a 300-high panel, y = 460 - 26 - 300 = 134.
        bg.setPosition(77,title.getY()-26-bg.getHeight());
        content.addActor(bg);

        // The text is inverted relative to the flag. While challenge mode is on, the panel
        // explains normal mode, because Yes would switch to it.
        final String text = prefs.isChallengeMode()?Localization.getInstance().text("normal_mode_description")
                :Localization.getInstance().text("challenge_mode_description");
        TextLabel textContent = new TextLabel(text,"dialog_text");
        textContent.setWidth(bg.getWidth() - 30);
        textContent.setHeight(bg.getHeight() - 50);
        textContent.setFontScale(Localization.getInstance().getFloat("content_ask_challenge"));
        textContent.setWrap(true);
        // The label is inset 15 units on each side and 25 from the panel's bottom, matching the
        // width and height reductions above.
        textContent.setPosition(bg.getX() + 15, bg.getY() + 25);
        textContent.setAlignment(Align.left);
        content.addActor(textContent);

        MenuButton btnYes = UiFactory.createTitleButton(Localization.getInstance().text("yes"));
        btnYes.setPosition(bg.getX() + 50, bg.getY() - btnYes.getHeight() - 20);
        content.addActor(btnYes);
        btnYes.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The flag is flipped and saved before the event is logged, so the logged value
                // names the mode just entered, not the one left.
                prefs.setChallengeMode(!prefs.isChallengeMode());
                prefs.save();
                if (prefs.isChallengeMode()){
                    ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "challenge", "challenge");
                }else {
                    ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "challenge", "normal");
                }
                // closeScene runs inside the action passed to runTransition rather than directly
                // in the click handler. No uses the same pattern.
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeDialog.this.closeScene();
                    }
                }));
            }
        }));

        MenuButton btnNo = UiFactory.createTitleButton(Localization.getInstance().text("no"));
        // No is right-aligned inside the panel with a 50-unit margin and reuses Yes's y, so btnYes
        // must be positioned before this line.
        btnNo.setPosition(bg.getX() + bg.getWidth() - btnNo.getWidth() - 50, btnYes.getY());
        content.addActor(btnNo);
        btnNo.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeDialog.this.closeScene();
                    }
                }));
            }
        }));
    }
}
