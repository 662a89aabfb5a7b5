/*
 * Replaces the app's current screen with a new one built for the requested state. The old screen
 * leaves and hides, then the new one is installed and starts loading. The old screen is disposed
 * only later, in a runnable posted for the next frame.
 */
package manager;

import app.screen.BaseScreen;
import app.screen.LevelScreen;
import app.screen.LevelSelectStage;
import app.screen.OneMissionStage;
import com.badlogic.gdx.Gdx;
import com.cyrira.jewelsancient.GameApp;

/**
 * Switches screens: LEVEL is the main level map (pack 3), LEVEL_HARD the hard map (pack 1),
 * ONE_MISSION the board that plays the chosen level.
 */
public class StateManager {

    public enum State {
        LEVEL, LEVEL_HARD, ONE_MISSION
    }

    private final GameApp app;

    public StateManager(GameApp app) {
        this.app = app;
    }

    /**
     * The old screen leaves at once and is disposed on the next frame, since this is often called
     * from inside its own act().
     */
    public void navigate(State state) {
        final BaseScreen old = app.getCurrentScreen();
        // A null current screen, as on the first navigation, skips both the leave and the later
        // dispose.
        if (old != null) {
            old.leave();
            old.hide();
        }
        BaseScreen next;
        switch (state) {
            case LEVEL_HARD:
                next = new LevelScreen();
                break;
            case ONE_MISSION:
                next = new OneMissionStage();
                break;
            // Every state other than LEVEL_HARD and ONE_MISSION, LEVEL included, builds a
            // LevelSelectStage.
            default:
                next = new LevelSelectStage();
                break;
        }
        app.setCurrentScreen(next);
        next.startLoading();
        if (old != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    old.dispose();
                }
            });
        }
    }
}
