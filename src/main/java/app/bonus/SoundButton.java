package app.bonus;

import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import game.settings.SoundSettings;
import game.action.b0_2;

public class SoundButton  extends MenuButton
{
    private p5.r_2 soundOnImage;
    private p5.r_2 soundOffImage;

    public SoundButton()
    {
        // The starting icon must be chosen inside the super call. The two region fields are only
        // assigned after it.
        super(((GameApp) f5.i_2.a.o()).getAssetManager().isSoundOn() ?
                        ScreenAssets.getDefaultScreen().k("btn_sound") :
                        ScreenAssets.getDefaultScreen().k("btn_sound_off")
                );
        soundOnImage =  ScreenAssets.getDefaultScreen().k("btn_sound");
        soundOffImage = ScreenAssets.getDefaultScreen().k("btn_sound_off");
        setupClick();
    }

    private void setupClick()
    {
        // Both constructors call this once, so each button holds exactly one click action.
        addClickAction(b0_2.v(new Runnable() {
            public void run() {
                SoundSettings assetManager = ((GameApp) f5.i_2.a.o()).getAssetManager();
                assetManager.toggleSound();
                // The setting is read back after toggling, so the icon shows whatever the setting
                // now is.
                setIcon(assetManager.isSoundOn() ? soundOnImage : soundOffImage);
            }
        }));
    }

    public SoundButton(float width, float height)
    {
        super(((GameApp) f5.i_2.a.o()).getAssetManager().isSoundOn() ?
                        ScreenAssets.getDefaultScreen().k("btn_sound") :
                        ScreenAssets.getDefaultScreen().k("btn_sound_off"),
                width,
                height);
        soundOnImage =  ScreenAssets.getDefaultScreen().k("btn_sound");
        soundOffImage = ScreenAssets.getDefaultScreen().k("btn_sound_off");
        setupClick();
    }
}
