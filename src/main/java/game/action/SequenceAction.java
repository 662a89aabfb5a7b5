/*
 * Runs its child actions one after another, acting only on the current child each frame, and
 * finishes once the last child does.
 */
package game.action;

import game.scene.Action;
import game.utils.Pool;

public class SequenceAction extends CompositeAction {
	private int index;

	public SequenceAction () {
	}

	public SequenceAction (Action action1, Action action2, Action action3) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
	}

	@Override
	public boolean act (float delta) {
		if (index >= actions.size) return true;
		Pool pool = getPool();
		setPool(null);
		try {
			if (actions.get(index).act(delta)) {
				// A null actor after a child finishes ends the sequence without moving on.
				if (actor == null)
					return true;
				index++;
				return index >= actions.size;
			}
			return false;
		} finally {
			setPool(pool);
		}
	}

	@Override
	public void restart () {
		super.restart();
		index = 0;
	}
}
