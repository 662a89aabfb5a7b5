package app.screen;

import com.badlogic.gdx.Gdx;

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
		int currentPack = gameData.getCurrentPack();
		int currentMission = gameData.getCurrentLevel(currentPack);
				
		levelData = new LevelData();
		levelData.setup(currentMission, currentPack);
	}
	
	@Override
	protected void onLoaded(){
		super.onLoaded();		
		startLevel();
	}
}
