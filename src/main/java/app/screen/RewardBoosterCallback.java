/*
 * Handles the rewarded-video result for the reward button. On reward, it slides the button left by
 * its own width, and RewardBoosterHide then removes it. It also grants the booster and, if the
 * pause menu is open, shakes it 0.05 s later. Closing without a reward does nothing.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.services.AdCallbacks;

class RewardBoosterCallback implements AdCallbacks.RewardCallback {
    final RewardBoosterTask task;

    RewardBoosterCallback(RewardBoosterTask task) {
        this.task = task;
    }

    @Override
    public void onClosed() {}

    @Override
    public void onRewarded() {
        this.task.screen.rewardBoosterButton.addAction(Actions.sequence(Actions.moveBy(-this.task.screen.rewardBoosterButton.getWidth(), 0.0F, 0.5F), Actions.run(new RewardBoosterHide(this))));
        RewardBoosterTask owner = this.task;
        owner.screen.grantBooster(owner.boosterType);
        if (null != this.task.screen.pauseDialog && this.task.screen.pauseDialog.hasParent()) {
            this.task.screen.pauseDialog.addAction(Actions.sequence(Actions.delay(0.05F), Actions.run(new RewardBoosterShake(this))));
        }
    }
}
