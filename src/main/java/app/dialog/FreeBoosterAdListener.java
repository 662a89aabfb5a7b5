/*
 * Pays out the free booster once the rewarded video grants its reward: the icon goes to
 * itemCallback, the free button is removed, and one booster is added at price 0.
 */
package app.dialog;

import app.services.AdCallbacks;

class FreeBoosterAdListener implements AdCallbacks.RewardCallback {
    final FreeBoosterClick click;

    FreeBoosterAdListener(FreeBoosterClick click) {
        this.click = click;
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onRewarded() {
        if (click.scene.itemCallback != null) {
            click.scene.itemCallback.onItem(click.scene.makeItemIcon(click.scene.freeButton));
        }
        click.scene.freeButton.remove();

        // This flag is saved by the save inside applyPurchase below.
        click.scene.prefs.putBoolean("one_booster_free", true);

        click.scene.applyPurchase(1, 0, click.key);
    }
}
