/*
 * Click action of the reward button. It logs the ad event and asks the app listener to show a
 * rewarded video. RewardBoosterCallback receives the result, carrying the boosterType chosen in
 * startLevel.
 */
package app.screen;

import com.cyrira.jewelsancient.GameApp;

import com.badlogic.gdx.Gdx;

class RewardBoosterTask implements Runnable {
    final BoardScreen screen;
    final int boosterType;

    RewardBoosterTask(BoardScreen screen, int boosterType) {
        this.screen = screen;
        this.boosterType = boosterType;
    }

    @Override
    public void run() {
        ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "play_screen_free_booster");
        ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new RewardBoosterCallback(this));
    }
}
