/*
 * Loads a menu screen that starts looping menu music, lays a centered home background and places a
 * spin-wheel actor on top. buildLayout runs only after the wheel is added. The home request
 * navigates to the LEVEL state.
 */
package app.screen;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.bonus.SpinWheelScreen;
import app.bonus.TextureImage;

import manager.SoundManager;
import manager.StateManager;

import game.screens.ScreenAssets;

import com.cyrira.jewelsancient.GameApp;

public class BackgroundStage extends BaseScreen 
{	
	private void addBackground(){
		Actor background = new TextureImage(ScreenAssets.getHomeBackground());
		background.setSize(800, 1344);
		// Centers the oversized image: with a width of 480, x = -(800-480)/2 = -160, so each side
		// overhangs equally.
		background.setPosition(-(800-getWidth())/2, -(1344-getHeight())/2);
		addActor(background);
	}
	
	@Override
	public void onLoaded() {		
		super.onLoaded();		
		soundManager.playMusic(SoundManager.Music.Menu,  true);
		addBackground();
		SpinWheelScreen screen = new SpinWheelScreen();		
		addActor(screen);
		screen.buildLayout();		
	}
	
	@Override
	protected void onHomeRequested() {
		GameApp app = (GameApp)Gdx.app.getApplicationListener(); app.getStateManager().navigate(StateManager.State.LEVEL);		
	}
}
