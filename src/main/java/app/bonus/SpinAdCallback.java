/*
 * Reward callback for the rewarded video started by SpinRewardAction. When the reward is granted,
 * it removes the double offer and adds the spin's reward amount again under the prize key. It then
 * refreshes the coin counter and navigates to the level state two seconds later. Closing the video
 * does nothing.
 */
package app.bonus;

import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.services.AdCallbacks;
import app.services.AppPrefs;

/**
 * Receives ad rewards for the spin wheel.
 */
class SpinAdCallback implements AdCallbacks.RewardCallback {
    final SpinRewardAction action;

    SpinAdCallback(SpinRewardAction rewardAction) {
        action = rewardAction;
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onRewarded() {
        // With doubleAvailable cleared, addDoubleRewardButton returns early if it is called again.
        action.spinScreen.doubleAvailable = false;
        action.spinScreen.doubleButton.remove();

        AppPrefs prefs = ((GameApp) Gdx.app.getApplicationListener()).getSettings();
        // Grants the same amount a second time: a 30-coin prize with 130 stored after the spin
        // becomes 160.
        int doubled = prefs.getInt(action.prizeKey) + action.spinScreen.rewardAmount;
        prefs.putInt(action.prizeKey, doubled);
        prefs.save();

        action.spinScreen.coinCounter.setCoins(prefs.getCoins());
        action.spinScreen.addAction(Actions.sequence(Actions.delay(2.0f), Actions.run(new LevelOpenAction(this))));
    }
}
