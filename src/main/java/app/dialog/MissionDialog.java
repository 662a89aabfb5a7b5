/*
 * Shows the level's mission goals as a row of icons with counts, then closes itself and starts
 * play once the scene has been Active for interval seconds. Closing goes through resumeLevel,
 * which runs the drop-out transition and, when it ends, closes the scene and calls beginPlay on
 * the board screen. From level 4 on, a free-moves panel is added after the drop-in; its rewarded
 * video grants 5 bonus moves, and both ad callbacks, like the timer, lead to resumeLevel.
 */
package app.dialog;

import app.bonus.MummyFlipActor;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.dialog.BaseScene.SceneState;
import app.screen.BoardScreen;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.anim.FrameAnimation;
import app.services.AdCallbacks;
import logic.LevelData;
import manager.SoundManager;
import manager.Localization;

import java.util.ArrayList;

public class MissionDialog extends BaseScene {

    private BoardScreen screen;

	public MissionDialog(BoardScreen screen) {
		this.screen = screen;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Time counts only while Active; runTransition sets the state to Out, so after its first
		// call the timer stops reaching resumeLevel.
		if (state == SceneState.Active) {
			elapsed += delta;
			if (elapsed >= interval) {
				if (hasParent()) {
					resumeLevel();
				}
			}
		}
	}

	private void resumeLevel() {
		runTransition(Actions.run(new Runnable() {
			@Override
			public void run() {
				// This runs after the drop-out animation, and both the timer and the ad callbacks
				// can queue it, so hasParent is checked again at that point.
				if (hasParent()) {
					closeScene();
					screen.beginPlay();
				}
			}
		}));
	}

	// =========================================================================

	// one icon per mission goal, with its count beside it
	private void layoutItems() {
		@SuppressWarnings("unused")
		LevelData data = screen.getLevelData();
		// itemCounts is read with the same index as itemNames, so it must have at least as many
		// entries.
		ArrayList<String> itemNames = screen.itemNames;
		itemCounts = screen.itemCounts;

		items = new ArrayList<Actor>();

		// Picks the icon by goal name: a flip image, a spider animation at 0.1 s per frame, a coin
		// from the dialog atlas, or any other name from the main icon atlas.
		for (int i = 0; i < itemNames.size(); i++) {
			if (itemNames.get(i).equals("blocker_flip_o")) {
				Actor img = MummyFlipActor.createFlipImage(true);
				items.add(img);
			} else if (itemNames.get(i).equals("spider")) {
				FrameAnimation img = new FrameAnimation(
						ScreenAssets.getMainIconEffect().findRegions("spider"),
						0.1f);
				img.setOrigin(0, 0);
				items.add(img);
			} else if (itemNames.get(i).equals("coin")) {
				items.add(new RegionImage(ScreenAssets.getDialogScreen()
						.findRegion(itemNames.get(i))));
			} else {
				items.add(new RegionImage(ScreenAssets.getMainIcon()
						.findRegion(itemNames.get(i))));
			}
		}

		float pieceW = 94;
		// Icons take 94 px slots with 60 px gaps, centred in 640 px: three items give 3*94 + 2*60
		// = 402, so startX = 119 and the icons sit at 119, 273 and 427.
		float rowWidth = items.size() * pieceW + (items.size() - 1) * 60;
		float startX = (640 - rowWidth) / 2;

		for (int i = 0; i < items.size(); i++) {
			// Scales each icon to 70 px tall; getWidth stays unscaled, so the count position
			// multiplies it by scale.
			float scale = 70 / items.get(i).getHeight();
			items.get(i).setOrigin(0, 0);
			items.get(i).setScale(scale);
			items.get(i).setPosition(startX + i * (pieceW + 60),
					missionBox.getY() + 46.5f);
			content.addActor(items.get(i));

			// add mission count text
			TextLabel textCount = new TextLabel("" + itemCounts.get(i),
					"dialog_text");
			textCount.setPosition(items.get(i).getX()
					+ items.get(i).getWidth() * scale - 2,
					items.get(i).getY() - 6);
			textCount.setFontScale(0.85f);
			textCount.setAlignment(Align.center);
			content.addActor(textCount);

		}
	}

	private RegionImage missionBox;
	private float elapsed = 0;
	/**
	 * Seconds of Active time before the dialog closes on its own; the free-move callback resets it
	 * to 4.
	 */
	private float interval = 3f;
	ArrayList<Actor> items ;
	ArrayList<Integer> itemCounts; 
	/**
	 * Added to the scene rather than to content, so runTransition dismisses it separately instead
	 * of letting it drop out with the box.
	 */
	private FreeMoveRewardPanel panel;

	@Override
	protected void fadeIn() {
		UiFactory.dropIn(content, Actions.run(() -> {
			setActive();
			soundManager.playSound(SoundManager.GameAction.ShowLevelMissions);

			if (screen.getLevelData().level >= 4)
				{
				panel = new FreeMoveRewardPanel();
				panel.setPosition((640 - panel.getWidth()) / 2, missionBox.getY() - panel.getHeight() - 40);
				addActor(panel);
				panel.setCallback(new AdCallbacks.SimpleCallback() {
					@Override
					public void onDone() {						
						
						((GameApp) Gdx.app.getApplicationListener())
						.logEventWithParam("my_ads","video_reward","mission_dlg_free_move");
							((GameApp) Gdx.app.getApplicationListener())
									.showRewardedVideo(new AdCallbacks.RewardCallback() {

										@Override
										public void onRewarded() {
											screen.getLevelData().bonusMoves += 5;
											// Converts the point (400, 50) in the panel's own
											// coordinates to stage coordinates for the moves
											// effect.
											Vector2 pos = UiFactory.toStagePoint(panel, new Vector2(400, 50));
											screen.addMovesEffect(pos.x, pos.y);
											resumeLevel();
										}

										@Override
										public void onClosed() {
											resumeLevel();
										}
									});
						

						// Restarts the close timer with 4 s, so the dialog still resumes on its
						// own while it stays Active after the ad request.
						elapsed = 0;
						interval = 4f;
					}
				});
			}
		}));
	}

	@Override
	protected void runTransition(RunnableAction action) {
		soundManager.playSound(SoundManager.GameAction.DialogMissionOut);

		state = SceneState.Out;
		if (panel != null) {
			panel.dismiss();
		}
		if (content != null) {
			UiFactory.dropOut(content, action);
		} else {
			// With no content there is nothing to animate, so the action is not run.
			remove();
		}
	}


	@Override
	protected void buildLayout() {
		super.buildLayout();

		screen.getStarsReached();

		// Centres the 640-wide layout in the world width; with no stage, the fallback width of 640
		// gives x = 0.
		content.setPosition( (getStage() != null? getStage().getViewport().getWorldWidth() : 640) / 2 - 320, 0);

		float worldHeight = getStage() != null? getStage().getViewport()
				.getWorldHeight() : 1066;

		missionBox = new RegionImage(ScreenAssets.getDialogScreen().findRegion(
				"box_mission"));
		// The box is centred vertically, using 1066 as the world height when there is no stage.
		missionBox.setPosition(-80, (worldHeight - missionBox.getHeight()) / 2);
		content.addActor(missionBox);

		LevelData data = screen.getLevelData();

		String localizeText = Localization.getInstance().text("alert_level");
		int levelNumber = data.level;	

		layoutItems();
	}

	@Override
    protected void onDismissed() {
		screen.beginPlay();
    }
}
