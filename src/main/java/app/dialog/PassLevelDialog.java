/*
 * Panel that offers to pass the current level by watching a rewarded video, calling the callback
 * set with setOnPass only when the reward is granted. It is a plain Group with its own state: the
 * first act call after it gains a parent moves it from None to Init and starts the slide to the
 * centre.
 */
package app.dialog;

import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.dialog.BaseScene.SceneState;
import app.screen.BoardScreen;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import app.services.AdCallbacks;
import manager.Localization;
import app.bonus.MenuButton;

public class PassLevelDialog extends Group {
	SceneState state = SceneState.None;

	private BoardScreen screen;

	public PassLevelDialog(BoardScreen screen) {
        this.screen = screen;
       buildUi();
	}

	/**
	 * May be null, in which case a granted reward does nothing; set it before the video can
	 * finish.
	 */
	private AdCallbacks.SimpleCallback onPass;

	private void buildUi() {

		Actor bg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("free_coin_bg")) ;
		bg.setOrigin(Align.bottom);
		bg.setScale(1.2f, 1.1f);
		addActor(bg);
		// The group size comes from the background's unscaled width and height, not from its 1.2
		// by 1.1 scale.
		setSize(bg.getWidth(), bg.getHeight());

		String content = Localization.getInstance().text("pass_level");
		TextLabel label = new TextLabel(content, "dialog_text");
		label.setWidth(375);
		label.setHeight(100);
		label.setWrap(true);
		label.setFontScale(Localization.getInstance().getFloat("pass_level_text"));
		label.setAlignment(Align.center);
		label.setPosition(-30, 10);
		addActor(label);

		MenuButton videoButton = UiFactory
				.createVideoFreeButton(Localization.getInstance().text("pass"));
		videoButton.setPosition(355, 21);
		addActor(videoButton);

		
		videoButton.addClickAction(Actions.run(new Runnable(){
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener())
				.logEventWithParam("my_ads","video_reward","pass_level");
	((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdCallbacks.RewardCallback() {			
		@Override
		public void onRewarded() {
			if (onPass != null)
				onPass.onDone();		
		}
		
		// Closing the video without a reward leaves the panel and its state unchanged.
		@Override
		public void onClosed() {
			
		}
	});

			}
		}));

		Actor item = new RegionImage(
				ScreenAssets.getDialogScreen().findRegion("win_item2"));
		item.setOrigin(Align.center);
		 // 10 degrees every 0.15 s is about 67 degrees a second, or one full turn every 5.4 s.
		 item.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
			
		item.setPosition(videoButton.getX()
				+ (videoButton.getWidth() - item.getWidth()) / 2,
				videoButton.getY()
						+ (videoButton.getHeight() - item.getHeight()) / 2 + 9);
		item.setScale(0.8f);
		// Touch is off so that taps on this decoration, which addActorAfter draws above the
		// button, reach the button.
		item.setTouchable(Touchable.disabled);

		addActorAfter(videoButton, item);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// The None check makes animateIn run once, on the first frame with a parent.
		if (state == SceneState.None) {
			if (hasParent()) {
				state = SceneState.Init;
				animateIn();
			}
		}
	}

	protected void animateIn() {
		// Keeps the current y and slides x to the centre of the 640-wide layout over 0.4 s. With
		// no stage, the panel does not move.
		if (getStage() != null) {
			addAction(Actions.sequence(Actions.moveTo(
					(640 - getWidth()) / 2, getY(), .4f)));
		}
	}

	public void setOnPass(AdCallbacks.SimpleCallback c) {
		this.onPass = c;
	}
}
