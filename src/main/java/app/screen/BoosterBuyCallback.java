/*
 * Receives the bought booster's art from the buy dialog and flies it to the booster button in 0.5
 * s. BoosterBuyFinish then removes the art and reloads the button's count from prefs under
 * prefKey.
 */
package app.screen;

import app.bonus.CounterButton;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.screens.UiFactory;

import app.services.AdCallbacks;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Purchase callback that flies the booster item art onto the booster button.
 */
class BoosterBuyCallback implements AdCallbacks.ItemCallback {
    final BoardScreen screen;
    final CounterButton button;
    final String prefKey;

    BoosterBuyCallback(BoardScreen screen, CounterButton button, String prefKey) {
        this.screen = screen;
        this.button = button;
        this.prefKey = prefKey;
    }

    @Override
    public void onItem(Actor item) {
        // The target is the button's origin in stage coordinates, matching the art's stage
        // position.
        Vector2 target = UiFactory.toStagePoint(this.button, new Vector2(0.0F, 0.0F));
        item.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(target.x, target.y, 0.5F)), Actions.run(new BoosterBuyFinish(this, item))));
    }
}
