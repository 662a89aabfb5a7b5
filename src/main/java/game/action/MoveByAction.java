package game.action;

/** Updates the actor's position relative to the current position. */
public class MoveByAction extends RelativeAction {

	private float dx;
	private float dy;

	@Override
	protected void updateRelative(float delta) {
		// The offset is scaled by delta; dx 10 at delta 0.5 moves by 5.
		target.moveBy(this.dx * delta,this.dy * delta);
	}

	/**
	 * Sets the offset.
	 */
	public void setOffset (float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
	}
}
