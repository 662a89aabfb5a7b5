/*
 * Wraps a named animation, chosen by the tile kind's toString, in a 70×70 group. playAnim and
 * stopAnim pass straight through to it.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Group;
import game.anim.NamedAnimation;
import game.core.Tile;

public class LabelActor extends Group {

    NamedAnimation label;

    public LabelActor(Tile state) {
        label = new NamedAnimation(state.getKind().toString());

        // With a centered origin the scale shrinks toward the middle, so centering by the unscaled
        // size below still centers the scaled label.
        label.setOrigin(label.getWidth() / 2, label.getHeight() / 2);

        float s = 0.7777778F;
        label.setScale(s);

        float w = 70;
        float x = (w - label.getWidth()) / 2;
        float h = 70;
        float y = (h - label.getHeight()) / 2;
        label.setPosition(x, y);
        addActor(label);

        setSize(70, 70);
    }

    public void playAnim() {
        label.play();
    }

    public void stopAnim() {
        label.stop();
    }
}
