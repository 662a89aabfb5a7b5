/*
 * Final step of a purchase flight. It removes the flying art and sets the button to the count
 * stored in the screen's prefs for the booster's key.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;

class BoosterBuyFinish implements Runnable {
    final BoosterBuyCallback callback;
    final Actor item;

    BoosterBuyFinish(BoosterBuyCallback callback, Actor item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void run() {
        this.item.remove();
        BoosterBuyCallback owner = this.callback;
        owner.button.setCount(owner.screen.prefs.getInt(owner.prefKey));
    }
}
