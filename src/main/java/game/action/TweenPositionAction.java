/*
 * Tweens the target's X and Y scale, not its position, from the values read at begin to the pair
 * given to setEnd, with exact endpoints at percent 0 and 1.
 */
package game.action;

/** Tweens two float values of the target actor. */
public class TweenPositionAction extends TimedAction {
    private float startX, startY, endX, endY;

    @Override
    protected void begin() {
        startX = target.getScaleX();
        startY = target.getScaleY();
    }

    @Override
    protected void update (float percent) {
        float v1,v2;
        if(percent == 0) {
            v1 = startX;
            v2 = startY;
        }
        else if(percent == 1) {
            v1 = endX;
            v2 = endY;
        }
        else {
            // Example: start 1, 1 and end 2, 0.5 give 1.5 and 0.75 at percent 0.5.
            v1 = startX + (endX - startX) * percent;
            v2 = startY + (endY - startY) * percent;
        }
        target.setScaleXY(v1,v2);
    }

    public void setEnd (float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
    }
}
