package app.bonus;

import app.screen.BoardScreen;
import audio.AssetManager;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import game.action.b0_2;

/**
 * Button that toggles the music on and off
 */
public class MusicButton extends MenuButton {
    /**
     * Field initializers run after super(), so the constructors look the icon up again instead of
     * using these fields.
     */
    private p5.r_2 musicOnRegion=ScreenAssets.getDefaultScreen().k("btn_music");
    private p5.r_2 musicOffRegion=ScreenAssets.getDefaultScreen().k("btn_music_off");
    public MusicButton() {
		super(((GameApp)f5.i_2.a.o()).getAssetManager().isMusicOn() ?
                ScreenAssets.getDefaultScreen().k("btn_music") :
                ScreenAssets.getDefaultScreen().k("btn_music_off"));
        setupClick();
    }
    private void setupClick() {
        // Clicks pass through MenuButton's busy flag, so a second toggle is dropped until the
        // press sequence ends.
        addClickAction(b0_2.v(new Runnable()
        {
            @Override
            public void run() {
                GameApp app=(GameApp)f5.i_2.a.o();
                AssetManager am=app.getAssetManager();
                am.toggleMusic();
                // Icon and track follow the state after toggleMusic. The track is Play when H() is
                // a BoardScreen and Menu otherwise.
                setIcon(am.isMusicOn() ? musicOnRegion : musicOffRegion);
                if (H() instanceof BoardScreen)
                    am.playMusic(AssetManager.MusicTrack.Play, am.isMusicOn());
                else
                    am.playMusic(AssetManager.MusicTrack.Menu, am.isMusicOn());
            }
        }));
    }
    public MusicButton(float width, float height) {
        super(((GameApp)f5.i_2.a.o()).getAssetManager().isMusicOn() ?
                ScreenAssets.getDefaultScreen().k("btn_music") :
                ScreenAssets.getDefaultScreen().k("btn_music_off"),width, height);
        setupClick();
    }
}
