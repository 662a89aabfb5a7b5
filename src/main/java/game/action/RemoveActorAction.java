package game.action;

import game.scene.Action;

/** An action that removes an action from the target actor. */
public class RemoveActorAction extends Action {
	private Action action;

	@Override
	public boolean act(float delta) {
		// Always reports completion, so this runs for a single frame.
		target.removeAction(action);
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		action = null;
	}
}
