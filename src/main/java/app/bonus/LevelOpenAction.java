/*
 * Runnable that tells the application's state manager to navigate to the level state when run.
 */
package app.bonus;

import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import manager.StateManager;

/**
 * Performs the navigation to the level selection screen.
 */
class LevelOpenAction implements Runnable {
    final SpinAdCallback callback;

    LevelOpenAction(SpinAdCallback owner) {
        callback = owner;
    }

    @Override
    public void run() {
        ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
    }
}
