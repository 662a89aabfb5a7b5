package app.screen;

import core.AppContextHolder;

import scene.Actor;

import app.bonus.SpinWheelScreen;
import app.bonus.TextureImage;

import manager.AssetManager;
import manager.StateManager;

import game.screens.ScreenAssets;

import com.cyrira.jewelsancient.GameApp;

public class BackgroundStage extends BaseScreen 
{	
	/**
	 * Same 800x1344 centred background as the level screen.
	 */
	private void addBackground(){
		Actor background = new TextureImage(ScreenAssets.getHomeBackground());
		background.setSize(800, 1344);
		background.setPosition(-(800-viewWidth())/2, -(1344-viewHeight())/2);
		addToStage(background);
	}
	
	@Override
	public void onLoaded() {		
		super.onLoaded();		
		analytics.playMusic(AssetManager.Music.Menu,  true);
		addBackground();
		SpinWheelScreen screen = new SpinWheelScreen();		
		// Added to the stage before its layout is built.
		addToStage(screen);
		screen.buildLayout();		
	}
	
	@Override
	protected void onHomeRequested() {
		// Home returns to the level-select state.
		GameApp app = (GameApp)AppContextHolder.instance.get(); app.getStateManager().navigate(StateManager.State.LEVEL);		
	}
}
