/*
 * Makes a 76 x 70 map button that bounces. It starts hidden when the app settings hold
 * "dontshowagain" as true, and one tap asks the application listener for a review and takes the
 * button off the stage.
 */
package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;

/**
 * A bouncing rate button on the level map: a tap asks for the store review and takes the hint
 * away; once the player has rated, it is no longer shown.
 */
public class RateHint extends MenuButton {

    public RateHint() {
        super(ScreenAssets.getDefaultScreen().findRegion("btn_rate"), 76, 70);
        setVisible(!((GameApp) Gdx.app.getApplicationListener()).getSettings().getBoolean("dontshowagain"));
        playBounce();
        addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).requestReview();
                // Only this button is removed. Whether it shows again next time depends on the
                // stored setting alone.
                remove();
            }
        }));
    }
}
