/*
 * Attaches its listener to the target actor in a single step, as a capture listener when
 * useAlternate is set and as a normal one otherwise.
 */
package game.action;

import game.scene.Action;
import game.scene.EventListener;

public class ChooseAction extends Action {
	private EventListener target;
	private boolean useAlternate;

	@Override
	public boolean act (float delta) {
		if (useAlternate)
			super.target.addCaptureListener(target);
		else
			super.target.addListener(target);
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		target = null;
	}
}
