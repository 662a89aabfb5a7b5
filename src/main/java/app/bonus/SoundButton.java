package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import manager.SoundManager;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SoundButton  extends MenuButton
{
    private TextureRegion soundOnImage;
    private TextureRegion soundOffImage;

    public SoundButton()
    {
        // The starting icon must be chosen inside the super call. The two region fields are only
        // assigned after it.
        super(((GameApp) Gdx.app.getApplicationListener()).getSoundManager().isSoundOn() ?
                        ScreenAssets.getDefaultScreen().findRegion("btn_sound") :
                        ScreenAssets.getDefaultScreen().findRegion("btn_sound_off")
                );
        soundOnImage =  ScreenAssets.getDefaultScreen().findRegion("btn_sound");
        soundOffImage = ScreenAssets.getDefaultScreen().findRegion("btn_sound_off");
        setupClick();
    }

    private void setupClick()
    {
        // Both constructors call this once, so each button holds exactly one click action.
        addClickAction(Actions.run(new Runnable() {
            public void run() {
                SoundManager soundManager = ((GameApp) Gdx.app.getApplicationListener()).getSoundManager();
                soundManager.toggleSound();
                // The setting is read back after toggling, so the icon shows whatever the setting
                // now is.
                setIcon(soundManager.isSoundOn() ? soundOnImage : soundOffImage);
            }
        }));
    }

    public SoundButton(float width, float height)
    {
        super(((GameApp) Gdx.app.getApplicationListener()).getSoundManager().isSoundOn() ?
                        ScreenAssets.getDefaultScreen().findRegion("btn_sound") :
                        ScreenAssets.getDefaultScreen().findRegion("btn_sound_off"),
                width,
                height);
        soundOnImage =  ScreenAssets.getDefaultScreen().findRegion("btn_sound");
        soundOffImage = ScreenAssets.getDefaultScreen().findRegion("btn_sound_off");
        setupClick();
    }
}
