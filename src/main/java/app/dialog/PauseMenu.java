/*
 * Builds the pause dialog: Shop, Home, Replay and Continue buttons stacked upward, sound and music
 * toggles on the left, and promo content. Home closes the scene and navigates to the LEVEL state,
 * Replay closes it and restarts the level, and Continue closes it and resumes play, each after the
 * drop-out transition ends. Shop opens a shop on top of the menu. A tap on the backdrop calls
 * dismiss, and onDismissed resumes play.
 */
package app.dialog;

import app.bonus.CrossPromoButton;
import app.bonus.MenuButton;
import app.bonus.MusicButton;
import app.bonus.RegionImage;
import app.bonus.SoundButton;
import app.bonus.TextLabel;
import app.screen.BoardScreen;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import logic.LevelData;
import manager.Localization;
import manager.StateManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class PauseMenu extends BaseScene {


	private LevelData levelData;
	private BoardScreen screen;
	/**
	 * Session count from prefs, read when the layout is built.
	 */
	private int sessionCount = 0;

	public PauseMenu(BoardScreen screen) {
		super();
		this.screen = screen;
        CrossPromoButton.backgroundNames();
	}

	/**
	 * Combines the icon and a label 5 px to its right into one group, sized to the label's end and
	 * height, then centres that group in the button and lifts it 9 px.
	 */
	private void addMenuButton(MenuButton button, TextureRegion region,
			String text) {
		Group group = new Group();
		Actor pauseIcon = new RegionImage(region);
		group.addActor(pauseIcon);

		TextLabel pauseText = new TextLabel(text, "button");
		pauseText.setPosition(pauseIcon.getWidth() + 5, (pauseIcon.getHeight() - 
		pauseText.getHeight()) / 2 + 5);
		pauseText.setFontScale(Localization.getInstance().getFloat("pause_button"));
		group.addActor(pauseText);
		group.setSize(
				pauseText.getX() + pauseText.getPrefWidth(), pauseText.getHeight());
		group.setPosition((button.getWidth() - group.getWidth()) / 2,
				(button.getHeight() - group.getHeight()) / 2 + 9);
		button.addActor(group);
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		levelData = screen.getLevelData();
		sessionCount = prefs.getSessionCount();

		// Prefix for the per-level fail counter key used by Replay.
		int baseKey = LevelData.LevelType.keyOf(levelData.type);

		// SHOP
		MenuButton buttonShop = new MenuButton(ScreenAssets.getDialogScreen().findRegion( "btn_button_bg_green"));
		buttonShop.setOrigin(Align.center);
		addMenuButton(buttonShop, ScreenAssets.getDialogScreen().findRegion("shop_icon"), Localization.getInstance().text("btn_shop"));

		buttonShop.setPosition(196, 250);

		content.addActor(buttonShop);
		buttonShop.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				ShopScreen shopScreen = new ShopScreen(screen);
				// Added to this scene, over the menu, without closing it.
				addActor(shopScreen);
			}
		}));

		// HOME
		MenuButton buttonHome = new MenuButton(ScreenAssets.getDialogScreen().findRegion( "btn_button_bg"));
		buttonHome.setOrigin(Align.center);
		addMenuButton(buttonHome, ScreenAssets.getDialogScreen().findRegion("home_icon"), Localization.getInstance().text("btn_home"));
		// Each following button goes 122 px higher: Shop 250, Home 372, Replay 494, Continue 616.
		buttonHome.setPosition(buttonShop.getX(), buttonShop.getY() + 122);
		content.addActor(buttonHome);
		buttonHome.addClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				runTransition(Actions.run(new Runnable() {

					@Override
					public void run() {
						closeScene();
						((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
					}
				}));
			}
		}));

		// REPLAY
		MenuButton buttonReplay = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_button_bg"));
		buttonReplay.setOrigin(Align.center);
		addMenuButton(buttonReplay, ScreenAssets.getDialogScreen().findRegion("replay_icon"), Localization.getInstance().text("btn_replay"));
		buttonReplay.setPosition(buttonHome.getX(), buttonHome.getY() + 122);
		content.addActor(buttonReplay);
		buttonReplay.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {	
				// The drop-out starts here, and the smart wall call below runs at once, before the
				// drop-out ends.
				runTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						
						// A fail is counted only after more than 10 plays; the key joins the type
						// key, _Fail and the level, for example 2_Fail15, and the count starts at
						// 0 when the key is absent.
						if  (levelData.plays > 10){
							int failCount = prefs.getInt(baseKey +
							 "_Fail" + levelData.level, 0);	
		
							failCount++;
		
							prefs.putInt(baseKey + "_Fail" + levelData.level, failCount);
							prefs.save();
						}
						closeScene();
						screen.restartLevel();
					}
				}));
				((GameApp) Gdx.app.getApplicationListener()).showNormalSmartWall();
			}
		}));

		// CONTINUE
		MenuButton buttonContinue = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_button_bg_green"));
		buttonContinue.setOrigin(Align.center);
		addMenuButton(buttonContinue, ScreenAssets.getDialogScreen().findRegion("continue_icon"), Localization.getInstance().text("btn_continue"));
		buttonContinue.setPosition(buttonHome.getX(), buttonReplay.getY() + 122);
		content.addActor(buttonContinue);
		buttonContinue.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						closeScene();
						screen.resumePlay();
					}
				}));
			}
		}));

		int launchCount = prefs.getInt("launch_count");

		// The extra promo button appears only once launch_count is 3 or more, at the right edge
		// with a 20 px margin.
		if (launchCount >= 3) {
			CrossPromoButton cross = new CrossPromoButton("com.cyrira.jewelsatlantic");
			cross.setPosition(640 - cross.getWidth() - 20, buttonContinue.getY() + buttonContinue.getHeight() - 10);
			content.addActor(cross);
		}

		// SOUND and MUSIC:
		Actor btnSound = new SoundButton();
		// Both toggles sit at x 20 and line up with the Shop and Home rows.
		btnSound.setPosition(20, buttonShop.getY());
		content.addActor(btnSound);

		Actor btnMusic = new MusicButton();
		btnMusic.setPosition(20, buttonShop.getY() + 122);
		content.addActor(btnMusic);

		// cross promo
		addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
			@Override
			public void run() {
				// check if there's any available banner to show
				if (CrossPromoButton.backgroundNames().size() > 0) {
					// Picks a random name; the loop below discards names whose promo image is
					// missing until one is found or none are left.
					int idx = MathUtils.random(0, CrossPromoButton.backgroundNames().size() - 1);

					// work on a copy so entries can be removed

					ArrayList<String> copy = new ArrayList<String>(
							CrossPromoButton.backgroundNames());
					// Each pass drops the current name and draws a new index; an empty copy
					// returns with no banner.
					while (!UiFactory
							.hasFile("backgrounds/pr_"
									+ copy.get(idx) + ".jpg")) {
						copy.remove(idx);
						// check list count
						if (copy.size() == 0)
							return;
						idx = MathUtils.random(0, copy.size() - 1);

						if (prefs.contains(copy.get(idx))) {
							copy.remove(idx);

							if (copy.size() == 0)
								return;
							idx = MathUtils.random(0, copy.size() - 1);
						}

					}

					// Final copy of the chosen name for the click runnable, which opens the store
					// page with it.
					final String backgroundName = copy.get(idx);

					MenuButton cross = new MenuButton(
							ScreenAssets.loadTexture("backgrounds/pr_"
									+ copy.get(idx) + ".jpg"), 550, 210);
					// The banner is 550 by 210, centred in 640 px and placed 30 px below y 250:
					// 250 - 210 - 30 = 10.
					cross.setPosition((640 - cross.getWidth()) / 2, 250
							- cross.getHeight() - 30);
					cross.addClickAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							((GameApp) Gdx.app.getApplicationListener())
									.openStorePage(backgroundName);
						}
					}));


					content.addActor(cross);

				}
			}
		})));

		// A tap on the blurred backdrop calls dismiss.
		blurBackground.setTouchable(Touchable.enabled);
		blurBackground.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				dismiss();
			};
		});

		finishLayout(buttonContinue.getY() + buttonContinue.getHeight() + 30, 1);
	}

	@Override
	protected void onDismissed() {
		if (screen != null) {
			// With a null screen nothing is resumed.
			screen.resumePlay();
		}
	}

	@Override
	protected void prepareAds() {
		 ((GameApp) Gdx.app.getApplicationListener()).showBanner();
	}

	/** A short sideways shake, when a reward arrives while the menu is open. */
	public void shake() {
		// Moves right 10, left 20 and right 10 again: a net shift of zero over 0.2 s.
		addAction(Actions.sequence(Actions.moveBy(10, 0, 0.05f), Actions.moveBy(-20, 0, 0.1f), Actions.moveBy(10, 0, 0.05f)));
	}
}
