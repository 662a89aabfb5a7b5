/*
 * Offers free coins with a five-second countdown: when it runs out while the scene is Active, the
 * callback runs once and the scene closes, and Cancel drops the panel out and closes it with no
 * callback. act drives the countdown, fadeIn turns it on by activating the scene after the
 * drop-in, and buildLayout builds the panel and the label that act rewrites each frame.
 */
package app.dialog;

import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.dialog.BaseScene.SceneState;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import app.services.AdCallbacks;
import manager.Localization;

public class FreeCoinsDialog extends BaseScene {

	private TextLabel countdownLabel;
	/**
	 * Seconds until onFinish is called; act subtracts the frame delta from it.
	 */
	private double remaining = 5;
	
	AdCallbacks.SimpleCallback onFinish;

	public FreeCoinsDialog(AdCallbacks.SimpleCallback onFinish) {
		this.onFinish = onFinish;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);

		// Before the drop-in ends the state is not Active, so no time is counted.
		if (state != SceneState.Active)
			return;

		remaining -= delta;
		if (remaining <= 0) {
			if (onFinish != null) {
				onFinish.onDone();
				// Set to null so the callback cannot run again on a later frame while the scene is
				// still closing.
				onFinish = null;
				closeScene();
			}
		} else {		
			// Rounds down: with 2.9 seconds left it shows 2, and for the last stretch below one
			// second it shows 0.
			countdownLabel.setText(Localization.getInstance().text("video_start_in") + (int) Math.floor(remaining) + "...");
		}
	}

	@Override
	protected void fadeIn() {
		UiFactory.dropIn(content, Actions.run(new Runnable() {
			@Override
			public void run() {
				setActive();
			}
		}));
	}

	@Override
	protected void runTransition(RunnableAction action) {
		if (content != null) {
			UiFactory.dropOut(content, action);
		} else {
			// With no content the action is not run.
			remove();
		}
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		Actor background = UiFactory.createWinBackgroundThree();
		background.setPosition(77, 262);
		content.addActor(background);

		String str = Localization.getInstance().text("get_free_coins_watch_reward");
		str = String.format(str, "Jewel Ancient");
		TextLabel textLabel = new TextLabel(str, "dialog_text");
		textLabel.setWidth(background.getWidth() - 40);
		textLabel.setPosition(background.getX() + 20, background.getY() + 320);
		textLabel.setAlignment(Align.center);
		textLabel.setWrap(true);
		textLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_content"));
		content.addActor(textLabel);

		Actor count = new TextLabel("x100", "button");				
		count.setPosition(background.getX() + 180, background.getY() + 210);
		content.addActor(count);

		// The coin region is drawn at 57 by 55 and placed 8 px right of the x100 label.
		Actor countImg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("coin"), 57, 55); 
		countImg.setPosition(count.getX() + count.getWidth() + 8, count.getY());
		content.addActor(countImg);

		MenuButton cancelButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_green_medium"));
		// Centred horizontally on the background and 100 px above its bottom.
		cancelButton.setPosition(background.getX() + (background.getWidth()-cancelButton.getWidth())/2, background.getY() + 100);
		TextLabel cancelLabel = new TextLabel(Localization.getInstance().text("cancel"), "button");
		cancelLabel.setFontScale(Localization.getInstance().getFloat("rate_dialog_rate_now"));
		// The label is centred across the button from its preferred width and raised 22 px.
		cancelLabel.setPosition((cancelButton.getWidth() - cancelLabel.getPrefWidth()) / 2, 22);
		cancelButton.addActor(cancelLabel);
		content.addActor(cancelButton);
		cancelButton.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				remaining = 100;	// keep the countdown from finishing while closing
				runTransition(Actions.run(new Runnable() {

					@Override
					public void run() {
						closeScene();
					}
				}));
			}
		}));

		// Built with the raw double, so it first reads 5.0 until act rewrites it.
		countdownLabel = new TextLabel(Localization.getInstance().text("video_start_in") + remaining + "...", "dialog_text");
		countdownLabel.setPosition(background.getX() + 20, background.getY() + 30);
		countdownLabel.setWidth(background.getWidth() - 40);
		countdownLabel.setAlignment(Align.center);
		countdownLabel.setFontScale(.6f);
		content.addActor(countdownLabel);

	}
}
