/*
 * Grows the target's scale by scale times each delta that RelativeAction passes in.
 */
package game.action;

public class ScaleAction extends RelativeAction {

	private float scale;

	@Override
	protected void updateRelative(float delta) {
		target.scaleBy(scale * delta);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

}
