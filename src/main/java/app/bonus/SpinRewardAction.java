/*
 * Click action for the double-reward button. It marks an ad as in progress, logs an analytics
 * event and requests a rewarded video.
 */
package app.bonus;

import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;

/**
 * Starts the double-reward ad flow after a spin.
 */
class SpinRewardAction implements Runnable {
    final SpinWheelScreen spinScreen;

    final String prizeKey;

    SpinRewardAction(SpinWheelScreen screen, String key) {
        spinScreen = screen;
        prizeKey = key;
    }

    @Override
    public void run() {
        // Setting this first makes addDoubleRewardButton return early while the video runs.
        spinScreen.adInProgress = true;
        ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "spin");
        ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new SpinAdCallback(this));
    }
}
