package app.screen;

import com.badlogic.gdx.Gdx;

import data.LevelData;

import com.cyrira.jewelsancient.GameApp;

public class OneMissionStage extends BoardScreen 
{	
	public OneMissionStage(){
		GameApp app = (GameApp)Gdx.app.getApplicationListener();
		app.logEventWithParam("visit_page", "page", "OneMissionStage");
	}
	
	@Override
	protected void createLevel(){
		// Loads the highest unlocked mission of the current pack, not the level stored by
		// setCurrentLevel.
		int currentPack = gameData.getCurrentPack();
		int currentMission = gameData.getMaxUnlocked(currentPack);
				
		levelData = new LevelData();
		levelData.setup(currentMission, currentPack);
	}
	
	@Override
	protected void onLoaded(){
		super.onLoaded();		
		startLevel();
	}
}
