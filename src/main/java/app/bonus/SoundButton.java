/*
 * A menu button that toggles the game's sound on click. Both constructors pick the starting icon
 * from the sound manager's current state, cache the on and off regions, and register the click
 * action. The second constructor also passes an explicit size.
 */
package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import manager.SoundManager;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SoundButton  extends MenuButton
{
    private TextureRegion soundOnRegion;
    private TextureRegion soundOffRegion;

    public SoundButton()
    {
        // The state is read inside the super call because super must come first, before the region
        // fields can be assigned.
        super(((GameApp) Gdx.app.getApplicationListener()).getSoundManager().isSoundOn() ?
                        ScreenAssets.getDefaultScreen().findRegion("btn_sound") :
                        ScreenAssets.getDefaultScreen().findRegion("btn_sound_off")
                );
        soundOnRegion =  ScreenAssets.getDefaultScreen().findRegion("btn_sound");
        // Both regions are cached so each click swaps icons without looking them up again.
        soundOffRegion = ScreenAssets.getDefaultScreen().findRegion("btn_sound_off");
        setupClick();
    }

    private void setupClick()
    {
        addClickAction(Actions.run(new Runnable() {
            public void run() {
                SoundManager soundManager = ((GameApp) Gdx.app.getApplicationListener()).getSoundManager();
                // The toggle happens first, and the icon then follows the state read back from the
                // manager.
                soundManager.toggleSound();
                setIcon(soundManager.isSoundOn() ? soundOnRegion : soundOffRegion);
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
        soundOnRegion =  ScreenAssets.getDefaultScreen().findRegion("btn_sound");
        soundOffRegion = ScreenAssets.getDefaultScreen().findRegion("btn_sound_off");
        setupClick();
    }
}
