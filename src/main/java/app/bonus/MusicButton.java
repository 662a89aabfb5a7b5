/*
 * Toggles the game music on click and keeps the button icon in step with the music state. The
 * starting icon is chosen from the SoundManager's current state. Each click toggles the music,
 * swaps the icon and restarts the track that suits the current stage.
 */
package app.bonus;

import app.screen.BoardScreen;
import manager.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Button that toggles the music on and off
 */
public class MusicButton extends MenuButton {
    /**
     * Field initializers run only after super() returns, so the constructors look up the starting
     * region themselves instead of using these fields.
     */
    private TextureRegion musicOnRegion=ScreenAssets.getDefaultScreen().findRegion("btn_music");
    private TextureRegion musicOffRegion=ScreenAssets.getDefaultScreen().findRegion("btn_music_off");
    public MusicButton() {
		super(((GameApp)Gdx.app.getApplicationListener()).getSoundManager().isMusicOn() ?
                ScreenAssets.getDefaultScreen().findRegion("btn_music") :
                ScreenAssets.getDefaultScreen().findRegion("btn_music_off"));
        setupClick();
    }
    private void setupClick() {
        addClickAction(Actions.run(new Runnable()
        {
            @Override
            public void run() {
                GameApp app=(GameApp)Gdx.app.getApplicationListener();
                SoundManager soundManager = app.getSoundManager();
                soundManager.toggleMusic();
                // Icon and track follow the state after toggleMusic. The track is Play when getStage() is
                // a BoardScreen and Menu otherwise.
                setIcon(soundManager.isMusicOn() ? musicOnRegion : musicOffRegion);
                if (getStage() instanceof BoardScreen)
                    soundManager.playMusic(SoundManager.Music.Play, soundManager.isMusicOn());
                else
                    soundManager.playMusic(SoundManager.Music.Menu, soundManager.isMusicOn());
            }
        }));
    }
    /**
     * Same as the no-argument constructor, except the icon is drawn at the given width and height.
     */
    public MusicButton(float width, float height) {
        super(((GameApp)Gdx.app.getApplicationListener()).getSoundManager().isMusicOn() ?
                ScreenAssets.getDefaultScreen().findRegion("btn_music") :
                ScreenAssets.getDefaultScreen().findRegion("btn_music_off"),width, height);
        setupClick();
    }
}
