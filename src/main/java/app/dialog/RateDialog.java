/*
 * Asks the player to rate the game: Rate Now logs a yes event, then after the drop-out closes the
 * scene and asks the application for a review; Later logs a no event and only closes the scene.
 * Constructing the dialog also stores the current time under date_firstlaunch and saves prefs at
 * once.
 */
package app.dialog;

import app.bonus.MenuButton;
import app.bonus.TextLabel;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import manager.Localization;
import sprite.XmlSprite;

public class RateDialog extends BaseScene  {

    public RateDialog() {
		// write time for the rate date
        prefs.putLong("date_firstlaunch", System.currentTimeMillis());
        prefs.save();
    }

    @Override
    protected void fadeIn() {
        // The scene turns Active only after the content has dropped into place.
        UiFactory.dropIn(content, Actions.run(new Runnable() {
			@Override
			public void run() {
				setActive();
			}
		}));
    }

    @Override
    protected void runTransition(RunnableAction action) {
        // With no content the action is not run, so closeScene and the review request are skipped.
        if (content != null) {
            UiFactory.dropOut(content, action);
        } else {
            remove();
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

		Actor background = UiFactory.createWinBackgroundThree();
		background.setPosition(77, 262);
		content.addActor(background);

		XmlSprite winCongra = UiFactory.createSprite("lion_congra", "win_congra");
		// Anchored at the background's horizontal centre, 107 px above its bottom.
		winCongra.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 107);
		winCongra.setAnimation("rate");
		// The bottom origin makes the 0.9 scale shrink the sprite toward its base.
		winCongra.setOrigin(Align.bottom);
		winCongra.setScale(.9f);
		content.addActor(winCongra);

		String str = Localization.getInstance().text("rate_us");
		// Fills the format placeholder in the localized template with a fixed title.
		str = String.format(str, "Jewel Ancient");
		TextLabel textLabel = new TextLabel(str, "dialog_text");
		textLabel.setWidth(background.getWidth() - 30);
		// 15 px margins on each side, so the wrapped text spans the background width minus 30.
		textLabel.setPosition(background.getX() + 15, background.getY() + 315);
		textLabel.setAlignment(Align.center);
		textLabel.setWrap(true);
		textLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_content"));
		content.addActor(textLabel);

		MenuButton rateNow = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_green_medium"));
		// Rate Now goes on the right at x + 269 and Later on the left at x + 44, both at y + 25 of
		// the background.
		rateNow.setPosition(background.getX() + 269, background.getY() + 25);
		TextLabel rateLabel = new TextLabel(Localization.getInstance().text("rate_now"), "button");
		rateLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
		rateLabel.setPosition((rateNow.getWidth() - rateLabel.getPrefWidth()) / 2, 22);
		rateNow.addActor(rateLabel);
		content.addActor(rateNow);
		rateNow.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game","rate_dialog","yes");
				// The event is logged at the click; the review request waits for the drop-out to
				// end.
				runTransition(Actions.run(new Runnable() {

					@Override
					public void run() {
						closeScene();

						((GameApp) Gdx.app.getApplicationListener()).requestReview();
					}
				}));
			}
		}));

		MenuButton later = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_gray_medium"));
		later.setPosition(background.getX() + 44, rateNow.getY());
        TextLabel laterLabel = new TextLabel(Localization.getInstance().text("later"), "button");

        laterLabel.setPosition((rateNow.getWidth() - laterLabel.getWidth())/2 , 22);
        laterLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
        later.addActor(laterLabel);
		content.addActor(later);
		later.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game","rate_dialog","no");
				runTransition(Actions.run(new Runnable() {

					@Override
					public void run() {
						closeScene();
					}
				}));
			}
		}));
    }


}
