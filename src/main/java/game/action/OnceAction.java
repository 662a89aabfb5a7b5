package game.action;

import game.scene.Action;

/** An action that removes the target actor once and completes immediately. */
public class OnceAction extends Action {
	private boolean fired;

	@Override
	public boolean act (float delta) {
		// The flag keeps repeated act calls from removing the target twice.
		if (!fired) {
			fired = true;
			target.remove();
		}
		return true;
	}

	@Override
	public void restart () {
		fired = false;
	}
}
