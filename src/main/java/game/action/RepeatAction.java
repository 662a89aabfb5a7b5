package game.action;

public class RepeatAction extends DelegateAction {
	private int count;
	private int counter;
	private boolean endless;

	@Override
	public void restart () {
		super.restart();
		counter = 0;
		endless = false;
	}

	@Override
	protected boolean delegate (float delta) {
		// A count of zero completes at once without running the action.
		if (counter == count) return true;
		if (action.act(delta)) {
			if (endless) return true;
			// A negative count never increments the counter, so it never equals count and the
			// action repeats forever.
			if (count > 0) counter++;
			if (counter == count) return true;
			if (action != null) action.restart();
		}
		return false;
	}

	/** Sets how many times the action runs; a negative count repeats it forever. */
	public void setCount (int count) {
		this.count = count;
	}
}
