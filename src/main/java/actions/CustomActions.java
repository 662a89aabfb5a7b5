/*
 * Builds a reusable scene2d move: floatTo wraps Actions.moveTo with a fixed 0.8-second duration
 * and sine easing, so the speed grows with the distance.
 */
package actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/** Actions of the game's own that libGDX's Actions does not have. */
public final class CustomActions {
    private CustomActions() {
    }

    /** A floating flight to (x, y): eased in and out, over the same time whatever the distance. */
    public static Action floatTo(float x, float y) {
        return Actions.moveTo(x, y, 0.8f, Interpolation.sine);
    }
}
