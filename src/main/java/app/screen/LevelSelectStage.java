/*
 * Shows the level map for pack 3. onLoaded clears the stage, marks the pack active and calls
 * buildLevelMap. That method lays out a scrollable board of level tiles, rows counted from the
 * top, then an optional hard-map button, two store promo strips, and a header with achievement,
 * rate, settings and coin controls plus either a mode switch or a coin offer. Button callbacks
 * read and write the shared prefs and navigate through the app's StateManager. After building,
 * restoreProgress polls for pending stars, unlocks those tiles and rescrolls; onHide cancels that
 * poll and nulls the references it checks.
 */
package app.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.bonus.ClipGroup;
import app.bonus.CoinCounter;
import app.bonus.LevelTile;
import app.bonus.MenuButton;
import app.bonus.MusicButton;
import app.bonus.RateHint;
import app.bonus.RegionImage;
import app.bonus.SoundButton;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import app.bonus.TiledImage;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.dialog.BaseScene;
import app.dialog.ChallengeDialog;
import app.dialog.HardMapDialog;
import app.dialog.LanguageDialog;
import app.dialog.MainMenuScene;
import app.dialog.RewardDialog;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import app.services.AdCallbacks;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import manager.SoundManager;
import manager.Localization;
import manager.StateManager;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.cyrira.jewelsancient.GameApp;

import game.screens.ScreenAssets;
import game.screens.UiFactory;

/**
 * The level selection page. Contains the level map
 */
public class LevelSelectStage extends BaseScreen 
{	
	/**
	 * Static, so it is shared across instances: the first map build in the process only sets it,
	 * and every later build shows a smart wall.
	 */
	private static boolean shownBefore = false;
	private ScrollPane levelScroll;
	/**
	 * Tiles in level order, so level n sits at index n-1; set to null in onHide so a late restore
	 * run skips its work.
	 */
	ArrayList<LevelTile> levelButtons;
	private CoinCounter coinLabel;
	private RegionImage titleLabel;
	private TextLabel modeTopLabel;
	private TextLabel modeBottomLabel;
	/**
	 * Kept so it can be cancelled both by itself after a successful restore and by onHide.
	 */
	private Timer.Task restoreTask;
	/**
	 * Set to 3 in onLoaded before buildLevelMap reads it for every prefs lookup.
	 */
	private int packIndex;
	private float offsetX = 0, offsetY = 0;
		
	public LevelSelectStage()
	{
		GameApp app = (GameApp)Gdx.app.getApplicationListener();
		app.setScreenName("Page_LevelStage");
	}
		
	/**
	 * Draws a full-width brick strip 47 high, starting 24 below y, and a store button centered
	 * horizontally 16 above y; a click passes the given identifier to the app's store-page opener.
	 */
	private void addPromoButton(Group parent, float y, TextureRegion region,
			final String activity) {
		Actor background = new TiledImage(ScreenAssets.getDefaultScreen().findRegion("brick"), getWidth(), 47);
		background.setPosition(0, y-24);
		parent.addActor(background);
		
		MenuButton button = new MenuButton(region);
        button.setPosition((getWidth() - button.getWidth()) / 2, y+16);
        button.addClickAction(Actions.run(new Runnable() {			
			@Override
			public void run() {
				GameApp app = (GameApp)Gdx.app.getApplicationListener();
				app.openStorePage(activity);
			}
		}));
        parent.addActor(button);
	}
	
	/**
	 * Animates 10 coins from screen center, each offset by a multiple of 50 between -150 and 150
	 * on each axis, growing, pausing, then flying to the target point. Each coin removes itself on
	 * arrival and plays a sound.
	 */
	private void spawnCoinBurst(float targetX, float targetY, final int coinAmount, final AdCallbacks.SimpleCallback callback){
		final Group layer = new Group();
		addActor(layer);
		
		//overlay
		Actor background = new RegionImage(ScreenAssets.getMainEffect().findRegion("blur"));
		background.setSize(getWidth(), getHeight());
		layer.addActor(background);
		
		float fromX = getWidth()/2, fromY = getHeight()/2;
		final int maxCoins = 10;
		for(int i = 0; i < maxCoins; ++i){
			final RegionImage coin = new RegionImage(ScreenAssets.getMainEffect().findRegion("coin"));
			coin.setOrigin(Align.center);
			coin.setScale(0.1f);
			coin.setPosition(fromX + MathUtils.random(-3, 3)*50, fromY + MathUtils.random(-3, 3)*50);
			layer.addActor(coin);			
			coin.addAction(Actions.sequence(
					Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.smooth),
					Actions.delay(0.5f),
					Actions.moveTo(targetX, targetY, 0.4f),
					Actions.run(new Runnable() {						
						@Override
						public void run() {
							coin.remove();
							soundManager.playSound(SoundManager.GameAction.GetCoin);
							// The blur overlay is the layer's first child, so a size of 1 means
							// every coin has arrived; only that last arrival removes the layer,
							// credits coinAmount once, saves, refreshes the counter and runs the
							// optional callback.
							if (layer.getChildren().size == 1){
								layer.remove();
								
								prefs.addCoins(coinAmount);
								prefs.save();
								coinLabel.setCoins(prefs.getCoins());
								if (callback != null){
									callback.onDone();
								}
							}
						}
					})
					));
		}
	}
	
	/**
	 * Splits the localized mode name at spaces and shows the first two words on two lines, e.g.
	 * "Normal Mode" becomes "Normal" over "Mode"; a one-word text leaves both labels unchanged.
	 * Both labels exist only when the mode button branch of buildLevelMap ran.
	 */
	private void refreshModeLabels() {
		String modeText = !prefs.isChallengeMode()
				? Localization.getInstance().text("normal_mode")
				: Localization.getInstance().text("challenge_mode");
		String[] parts = modeText.split(" ");
		if (parts.length >= 2) {
			modeTopLabel.setText(parts[0]);
			modeBottomLabel.setText(parts[1]);
		}
	}	
	
	/**
	 * Creates the button board containing all levels and extra, then sets up the scroll pane
	 */
	private void buildLevelMap()
	{
		Group levelLayer = new Group();
		Group boardLayer = new Group();
		levelLayer.setPosition(0, 0);
		addActor(levelLayer);
		
		//background must use the standard coordinate system
		Actor background = new TextureImage(ScreenAssets.getHomeBackground());
		background.setSize(800, 1344);
		background.setPosition(-(800-getWidth())/2, -(1344-getHeight())/2);
		levelLayer.addActor(background);
		levelLayer.addActor(BoardScreen.createTorch(background.getX() + 182, background.getY() + 1110));
		levelLayer.addActor(BoardScreen.createTorch(background.getX() + 707, background.getY() + 1044));
		levelLayer.addActor(BoardScreen.createTorch(background.getX() + 411, background.getY() + 757));
		levelLayer.addActor(BoardScreen.createTorch(background.getX() + 411, background.getY() + 440));
		
		// Rows are 286 apart; promos take the two lowest rows, at y 100 and 386.
		float marginTop = 100;
		float cellHeight = 286;
		float startY = 100;
		float gridWidth = 640;
		
		int cellWidth = 212;
		// Three 212-wide columns inside a 640 grid centered on the screen, shifted 7 to the left.
		float boardStart = (getWidth() - gridWidth)/2;
		
		boardStart -= 7;
		
		float boardWidth = getWidth();
		float boardHeight = getHeight();
		
		//create the actual buttons
		int numLevels = prefs.getLevelCount(packIndex);
		
		int levelPerRow = 3;
		// Rows round up: 10 levels give 3 full rows plus 1 partial row, which is 4, plus 2 promo
		// rows, making finalRow 6.
		int realRows = numLevels / levelPerRow;
		
		int extraRow = numLevels % levelPerRow != 0 ? 1 : 0; 
		realRows += extraRow;
		int promoRows = 2;
		int finalRow = realRows + promoRows;
				
		
		boolean unlocked = true; //always
		if (unlocked){
			// The hard-map button is added only when hard mode is unlocked or every level of the
			// pack is completed.
			if (prefs.isHardUnlocked() || prefs.getCompleted(packIndex) >= prefs.getLevelCount(packIndex))
			{
				unlocked = true;
			}
			else
			{
				unlocked = false;
			}
			
			if (unlocked){
				// When the last tile fills its row, e.g. 9 levels where (9-1)%3 == 2, the map
				// button needs its own row, so one more row is reserved.
				if ((numLevels-1) % levelPerRow == levelPerRow-1){
					finalRow += 1;
				}
			}
		}
		
		levelButtons = new ArrayList<LevelTile>(numLevels);
		float y = startY;
				
		for (int i = 0; i < numLevels; ++i){
			int level = i+1;
			int col = i%levelPerRow;
			boolean locked = !prefs.isLevelUnlocked(packIndex, level);
			int stars = prefs.getLevelStars(packIndex, level);
						
			// Level 1 is always shown unlocked, whatever prefs say.
			if (level <= 1){
				locked = false;
			}
									
			// Level 1 sits on the top row. With finalRow 6: i=0 gives 100 + 5*286 = 1530, i=3
			// gives 1244 and i=9 gives 672.
			y = startY + (finalRow - 1 - i/levelPerRow)*cellHeight;
			
			// One brick strip per row, drawn beneath the row's first column.
			if (col == 0){
				Actor brick = new TiledImage(ScreenAssets.getDefaultScreen().findRegion("brick"), getWidth(), 47);
				brick.setPosition(0, y-24);
				boardLayer.addActor(brick);
			}
			
			final LevelTile button = new LevelTile(level, stars, !locked);
			button.setPosition(boardStart + col*cellWidth, y);			
			boardLayer.addActor(button);
			levelButtons.add(button);
			// Copies into finals so the click handler keeps this tile's level and y.
			final int levelIndex = level;
			final float tileY = y;
			button.addPressAction(Actions.run(new Runnable(){
				@Override
				public void run() {					
					// A level past the pack's current count shows a self-closing message above the
					// tile instead of starting a game.
					if (levelIndex > prefs.getLevelCount(packIndex)){
						RewardDialog dialog = new RewardDialog(Localization.getInstance().text("problem_game_level"), 0, 0);
						dialog.disableBlur();
						dialog.setPosition(160, tileY + 100);
						dialog.closeAfterDelay();
						boardLayer.addActor(dialog);				
						return;
					}
					// Stores pack and level before navigating, because
					// OneMissionStage.prepareLevel reads them back from prefs.
					prefs.setCurrentPack(packIndex);
					prefs.setCurrentLevel(packIndex, levelIndex);
					prefs.save();
					GameApp app = (GameApp)Gdx.app.getApplicationListener(); app.getStateManager().navigate(StateManager.State.ONE_MISSION);
				}
			}));
		}
		
		//hard map
		if (unlocked){
			// col is the slot after the last tile: 10 levels give col 1. The decremented count
			// repeats the row-full test above. If the row is full, col is 0 and y moves to 672,
			// the reserved row just above the promos. Otherwise y still holds the last tile's row,
			// so the button shares it, e.g. 10 levels put it beside level 10.
			int col = numLevels % levelPerRow;
			numLevels--;
			if (numLevels%levelPerRow == levelPerRow-1){
				Actor brick = new TiledImage(ScreenAssets.getDefaultScreen().findRegion("brick"), getWidth(), 47);
				brick.setPosition(0, 672-24);
				boardLayer.addActor(brick);
				
				y = 672;//add at the end
			}
			
			MenuButton button = new MenuButton(ScreenAssets.getDefaultScreen().findRegion("icon_map"));
			// Centers the icon inside a 231-wide slot.
			button.setPosition(boardStart + col*cellWidth + (231 - button.getWidth())/2, y);
			button.addClickAction(Actions.run(new Runnable(){
				@Override
				public void run() {
					if (prefs.isHardUnlocked()){
						GameApp app = (GameApp)Gdx.app.getApplicationListener(); app.getStateManager().navigate(StateManager.State.LEVEL_HARD);
					}else
					{						
						// Hard mode is still locked, so a description dialog appears instead of
						// navigating.
						HardMapDialog dialog = new HardMapDialog(Localization.getInstance().text("hard_map_description"), Localization.getInstance().getFloat("hard_map_description_level"), null);
						addActor(dialog);
					}
				}				
			}));			
			boardLayer.addActor(button);
		}
		
		//add promotion at the end
		addPromoButton(boardLayer, 386, ScreenAssets.getPrizeJewels(),
				"com.cyrira.jewelsancient2");
		addPromoButton(boardLayer, 100, ScreenAssets.loadTexture("backgrounds/pr_com.cyrira.fruitblock.jpg"), 
				"com.cyrira.fruitblock");
		
		// Clamped to the tile count so the tile lookup used for the initial scroll stays within
		// levelButtons.
		int lastUnlock = prefs.getMaxUnlocked(packIndex);
		if (lastUnlock > prefs.getLevelCount(packIndex)){
			lastUnlock = prefs.getLevelCount(packIndex);
		}
				
		// Height covers every reserved row plus a 100 margin, e.g. 6*286 + 100 = 1816.
		boardLayer.setSize(getWidth(), finalRow*cellHeight + marginTop);
		levelScroll = new ScrollPane(boardLayer);
		levelScroll.setSize(getWidth(), getHeight()-100);
		levelLayer.addActor(levelScroll);
		// layout() must run first so getMaxY reflects the board size. The percent turns the tile's
		// upward y into ScrollPane's top-based fraction, which brings the tile near mid-screen.
		// updateVisualScroll then jumps there without animating.
		levelScroll.layout();		
		levelScroll.setScrollPercentY(1 - (levelButtons.get(lastUnlock-1).getY() - getHeight()/2)/levelScroll.getMaxY());		
		levelScroll.updateVisualScroll();
		
		//heading
		Actor coinBackground = new TiledImage(ScreenAssets.getPlayScreen().findRegion("booster_bar"), getWidth(), 120);
		coinBackground.setPosition(0, -15);				
		levelLayer.addActor(coinBackground);		
						
		Group menuLayer = new Group();
		menuLayer.setPosition(0, 8);
		levelLayer.addActor(menuLayer);
		
		final MenuButton btnAchievement = new MenuButton(ScreenAssets.getDefaultScreen().findRegion("btn_archievement"), 76, 70);
        btnAchievement.setPosition(15, 0);
        btnAchievement.addClickAction(Actions.run(new Runnable() {			
			@Override
			public void run() {
				GameApp app = (GameApp)Gdx.app.getApplicationListener();
		        app.showAchievements();
			}
		}));
        menuLayer.addActor(btnAchievement);
        
        float lastX = btnAchievement.getX();
    	// A stored "dontshowagain" flag removes the rate button; lastX chains the header buttons
    	// 95 apart.
    	boolean rateDismissed = prefs.getBoolean("dontshowagain");
    	if (!rateDismissed){
	    	MenuButton btnRate = new MenuButton(ScreenAssets.getDefaultScreen().findRegion("btn_rate"), 76, 70);
	        btnRate.setPosition(btnAchievement.getX() + 95, 0);
	        btnRate.addClickAction(Actions.run(new Runnable() {			
				@Override
				public void run() {
					GameApp app = (GameApp)Gdx.app.getApplicationListener();
			        app.requestReview();
				}
			}));
	        menuLayer.addActor(btnRate);
	        lastX = btnRate.getX();
    	}
        
		// The settings button's right edge and the coin counter's left edge bound the middle slot,
		// itemW, where the mode button, title or coin offer is centered.
		Actor setting = buildSideMenu(menuLayer, lastX + 95, 0);		
		float itemX = setting.getX() + setting.getWidth();
		
		coinLabel = new CoinCounter();
		coinLabel.setPosition(getWidth() - coinLabel.getWidth() - 15, 11);
		menuLayer.addActor(coinLabel);
		float itemW = coinLabel.getX() - itemX;
		
		// Uses completions in the current pack, not packIndex, to choose between the mode switch
		// and the title area.
		if (prefs.getCompleted(prefs.getCurrentPack()) >= 20)
		{			
			MenuButton playButton = new MenuButton(ScreenAssets.getMainEffect().findRegion("btn_button_bg_green"), 196, 69);
			playButton.setPosition(itemX + (itemW - playButton.getWidth()) / 2, 1);
			menuLayer.addActor(playButton);
			modeTopLabel = new TextLabel("", "button");
			modeTopLabel.setWidth(playButton.getWidth());
			modeTopLabel.setAlignment(Align.center);
			modeTopLabel.setPosition(0, 54);
			playButton.addActor(modeTopLabel);
			modeBottomLabel = new TextLabel("", "button");
			modeBottomLabel.setWidth(playButton.getWidth());
			modeBottomLabel.setAlignment(Align.center);
			modeBottomLabel.setPosition(0, 28);
			playButton.addActor(modeBottomLabel);
			refreshModeLabels();
			// The challenge dialog's callback relabels the button so a mode change shows at once.
			playButton.addClickAction(Actions.run(new Runnable() {
				
				@Override
				public void run() {
					BaseScene dialog = new ChallengeDialog();
					dialog.setCallback(new AdCallbacks.SimpleCallback() {
						@Override
						public void onDone() {
							refreshModeLabels();
						}
					});
					addActor(dialog);
				}
			}));
		}else
		{ 		
			titleLabel = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("txt_title"));
			titleLabel.setPosition(itemX + (itemW - titleLabel.getWidth())/2, 2);
						
			// The coin offer replaces the title only while "TurnOffPlusCoin" is unset and
			// "UseCoin" is at least 500.
			if (!prefs.getBoolean("TurnOffPlusCoin") && prefs.getInt("UseCoin") >= 500){
				titleLabel.setVisible(false);
								
				// Offer coin and hide the logo
				MenuButton rewardButton = new MenuButton(ScreenAssets.getMainEffect().findRegion("btn_reward_coin"));
				rewardButton.setPosition(itemX + (itemW - rewardButton.getWidth())/2, 2);
				menuLayer.addActor(rewardButton);
				rewardButton.addClickAction(Actions.run(new Runnable() {					
					@Override
					public void run() {
						GameApp app = (GameApp)Gdx.app.getApplicationListener();
						app.logEventWithParam("my_ads", "video_reward", "level_screen_50_coin");
						app.showRewardedVideo(new AdCallbacks.RewardCallback() {									
							@Override
							public void onClosed() {																							
							}							
							@Override
							public void onRewarded() {
								// On reward, 100 coins fly to the counter's stage position; the
								// flag is saved right away so the offer never returns. The burst's
								// callback later removes the button and shows the title again.
								Vector2 p = UiFactory.toStagePoint(coinLabel, new Vector2(0, 0));								
								spawnCoinBurst(p.x, p.y, 100, new AdCallbacks.SimpleCallback() {									
									@Override
									public void onDone() {
										rewardButton.remove();
										titleLabel.setVisible(true);
									}
								});
								prefs.putBoolean("TurnOffPlusCoin", true);
								prefs.save();
							}
						});
					}
				}));
			}
			menuLayer.addActor(titleLabel);
		}
		
		// Starts the pending-star poll after the tiles exist, since the poll reads levelButtons.
		restoreProgress();
		if (shownBefore){
			GameApp app = ((GameApp) Gdx
					.app.getApplicationListener());
			app.showRandomSmartWall();
		}else
		{
			shownBefore = true;
		}
		
		// The rate hint appears from the fourth launch on, as counted by "launch_count".
		if (prefs.getInt("launch_count") >= 4){
			Actor rateButton = new RateHint();
			rateButton.setPosition(getWidth()-rateButton.getWidth()-23, 110);
			levelLayer.addActor(rateButton);
		}
	}
	
	/**
	 * configure and create side menu
	 * @param parent
	 */
	private MenuButton buildSideMenu(Group parent, float x, float y) {
		float width = 76;
		float height = 205;
		
		ClipGroup menuLayer = new ClipGroup();
		menuLayer.setSize(width, height);
		menuLayer.setPosition(x, y+35);		
		menuLayer.setVisible(false);
		parent.addActor(menuLayer);
		
		Group menuContainer = new Group();
		menuContainer.setSize(menuLayer.getWidth(), menuLayer.getHeight());
		menuContainer.setPosition(x, y+35);
		menuLayer.addActor(menuContainer);
		
		Actor background = new TextureImage(ScreenAssets.getMainEffect().findRegion("blur"));
		background.setSize(menuLayer.getWidth(), menuLayer.getHeight());
		menuContainer.addActor(background);
		
		float itemH = 70;
		Actor soundButton = new SoundButton(width, itemH);
		soundButton.setPosition(0, 50);
		menuContainer.addActor(soundButton);
		
		Actor musicButton = new MusicButton(width, itemH);
		musicButton.setPosition(0, soundButton.getY() + soundButton.getHeight() + 15);
		menuContainer.addActor(musicButton);
		
		MenuButton settingButton = new MenuButton(ScreenAssets.getDefaultScreen().findRegion("btn_setting"), width, itemH);
		settingButton.setPosition(x, y);
		settingButton.addClickAction(Actions.run(new Runnable() {				
			@Override
			public void run() {
				BaseScene dialog = new LanguageDialog();
				dialog.setCallback(new AdCallbacks.SimpleCallback() {
					@Override
					public void onDone() {
						if (modeTopLabel != null) {
							refreshModeLabels();
						}
					}
				});
				addActor(dialog);
			}
		}));
		parent.addActor(settingButton);
		return settingButton;
	}
	
	@Override
	protected void onHide() {
		if (levelButtons != null){
			levelButtons.clear();
			levelButtons = null;
		}
		if (restoreTask != null){
			restoreTask.cancel();
		}
		levelScroll = null;
	}

	/**
	 * Runs first after 1 second, then every second, 11 times at most. pending stars hold a
	 * comma-separated list of level numbers. When the list is non-empty and the map still exists,
	 * the stored value is cleared first so it applies once. Each listed tile in range is unlocked,
	 * the view rescrolls to the last one and the task cancels itself. E.g. "3,4" unlocks tiles 3
	 * and 4 and centers on 4. An empty value keeps polling. Any exception, such as a non-numeric
	 * token, ends that run quietly.
	 */
	public void restoreProgress() {
		Timer.schedule(restoreTask = new Timer.Task(){
			@Override
			public void run() {
				try{
					String stars = prefs.getPendingStars();
					if (!stars.equals("") && levelButtons != null){
						prefs.setPendingStars("");
						prefs.save();
						int lastUnlocked = 1;
						String[] parts = stars.split(",");
						for (String token:parts){
							if (!token.equals("")){
								int id = Integer.parseInt(token);
								if (id-1 < levelButtons.size()){
									levelButtons.get(id-1).tryUnlock();
									lastUnlocked = id;
								}
							}
						}
						if (levelScroll != null){
							
							// Clamped so the scroll lookup stays inside the list.
							if (lastUnlocked > levelButtons.size()){
								lastUnlocked = levelButtons.size();
							}
							levelScroll.layout();
							levelScroll.setScrollPercentY(1 - (levelButtons.get(lastUnlocked-1).getY() - getHeight()/2)/levelScroll.getMaxY());							
							levelScroll.updateVisualScroll();
						}
						restoreTask.cancel();
					}
				}catch(Exception e){}
			}			
		}, 1, 1, 10);
	}
	
	@Override
	public void onLoaded() {		
		// Removes every actor from an earlier load so the map is rebuilt from scratch.
		clear();
		GameApp app = (GameApp)Gdx.app.getApplicationListener(); app.showBanner();
		soundManager.playMusic(SoundManager.Music.Menu,  true);
		packIndex = 3;
		// Records the first visit to pack 3 under the key "3_Active1".
		if (!prefs.getBoolean(packIndex+"_Active1", false)){
			prefs.putBoolean(packIndex+"_Active1", true);
			prefs.save();
		}
		buildLevelMap();
	}
	
	@Override
	protected void onHomeRequested() {
		addActor(new MainMenuScene());
	}
}
