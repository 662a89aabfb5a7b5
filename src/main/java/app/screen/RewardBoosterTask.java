package app.screen;

import com.cyrira.jewelsancient.GameApp;

import core.AppContextHolder;

class RewardBoosterTask implements Runnable {
    final BoardScreen screen;
    final int boosterType;

    RewardBoosterTask(BoardScreen screen, int boosterType) {
        this.screen = screen;
        this.boosterType = boosterType;
    }

    /**
     * Logs the reward request and shows a rewarded video. The booster is given only in
     * RewardBoosterCallback.onRewarded.
     */
    @Override
    public void run() {
        ((GameApp) AppContextHolder.app.get()).logEventWithParam("my_ads", "video_reward", "play_screen_free_booster");
        ((GameApp) AppContextHolder.app.get()).showRewardedVideo(new RewardBoosterCallback(this));
    }
}
