/*
 * Shakes the pause menu once a booster reward arrives while the menu is open.
 */
package app.screen;

class RewardBoosterShake implements Runnable {
    final RewardBoosterCallback callback;

    RewardBoosterShake(RewardBoosterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.task.screen.pauseDialog.shake();
    }
}
