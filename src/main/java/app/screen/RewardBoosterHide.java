/*
 * Removes the reward button after its slide and nulls the screen's field, so onMoveDone and
 * restartLevel skip it afterwards.
 */
package app.screen;

class RewardBoosterHide implements Runnable {
    final RewardBoosterCallback callback;

    RewardBoosterHide(RewardBoosterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (null != this.callback.task.screen.rewardBoosterButton) {
            this.callback.task.screen.rewardBoosterButton.remove();
            this.callback.task.screen.rewardBoosterButton = null;
        }
    }
}
