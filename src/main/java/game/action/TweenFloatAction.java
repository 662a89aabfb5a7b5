/*
 * Tweens the target's rotation, read at begin, toward end; percent 0 and 1 give exact endpoints,
 * and between them smoothLerp or a straight line is used depending on smooth.
 */
package game.action;

import game.math.RandomUtil;

/** Tweens a float to a value continuously. */
public class TweenFloatAction extends TimedAction {
	private float start, end;
    private boolean smooth = false;

    @Override
    protected void begin() {
		start = target.getRotation();
	}

	@Override
	protected void update (float percent) {
		float v;
		if(percent == 0)
			v = start;
		else if(percent == 1)
			v = end;
		else if (smooth)
			v = RandomUtil.smoothLerp(start, end, percent);
		else
			v = start + (end - start) * percent;
		target.setRotation(v);
	}

	public void setEnd (float end) {
		this.end = end;
	}
}
