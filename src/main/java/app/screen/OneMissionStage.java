/*
 * Plays the level chosen on the map: prepareLevel builds LevelData from the stored current pack
 * and its current level, then onLoaded starts it.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import logic.LevelData;

import com.cyrira.jewelsancient.GameApp;

public class OneMissionStage extends BoardScreen 
{	
	public OneMissionStage(){
		GameApp app = (GameApp)Gdx.app.getApplicationListener();
		app.logEventWithParam("visit_page", "page", "OneMissionStage");
	}
	
	@Override
	protected void prepareLevel(){
		int currentPack = prefs.getCurrentPack();
		int currentMission = prefs.getCurrentLevel(currentPack);
				
		levelData = new LevelData();
		levelData.setup(currentMission, currentPack);
	}
	
	@Override
	protected void onLoaded(){
		super.onLoaded();		
		startLevel();
		// Slides the optional reward booster button to the board's x at y 0 over half a second.
		if (rewardBoosterButton != null) {
			rewardBoosterButton.addAction(Actions.moveTo(boardRoot.getX(), 0.0F, 0.5F));
		}
	}
}
