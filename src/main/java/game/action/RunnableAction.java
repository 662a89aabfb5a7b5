package game.action;

import game.scene.Action;
import game.utils.Pool;

/** An action that runs a Runnable once and completes immediately. */
public class RunnableAction extends Action {
	private Runnable runnable;
	private boolean ran;

	@Override
	public boolean act (float delta) {
		// The flag runs the runnable at most once until restart.
		if (!ran) {
			ran = true;
			runAction();
		}
		return true;
	}

	/** Calls the {@link #getRunnable() runnable}. */
	public void runAction () {
		Pool pool = getPool();
		setPool(null); // the pool is unset while the runnable runs

		try {
			runnable.run();
		} finally {
			// Restored in finally, so the pool is set again even if the runnable throws.
			setPool(pool);
		}
	}

	@Override
	public void restart () {
		ran = false;
	}

	public Runnable getRunnable () {
		return runnable;
	}

	public void setRunnable (Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void reset () {
		super.reset();
		runnable = null;
	}
}
