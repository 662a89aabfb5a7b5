/*
 * Scrolls two side-by-side copies of a region leftward inside a clipping group, looping forever so
 * the strip looks continuous.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Scrolls a region horizontally in an endless loop.
 */
public class BounceItem extends ClipGroup {
    public BounceItem(TextureRegion region, float duration, float width, float height) {
        setupScroll(region, duration, width, height);
    }

    private void setupScroll(TextureRegion region, float duration,
                             float width, float height) {
        Group group = new Group();
        addActor(group);

        Actor firstCopy = new RegionImage(region, width, height);
        group.addActor(firstCopy);

        Actor secondCopy = new RegionImage(region, width, height);
        // The second copy starts one width to the right. After the group has moved a full width
        // left, it shows what the first copy showed at rest.
        secondCopy.setPosition(width, 0);
        group.addActor(secondCopy);

        group.setSize(2 * width, 2 * height);

        // The outer group is one copy wide, while the inner group spans both copies.
        setSize(width, height);

        // Each cycle slides left by width over duration seconds, then snaps back to zero. Because
        // both copies are identical, the jump is not visible.
        RepeatAction scrollAction = Actions.forever(Actions.sequence(
                Actions.moveBy(-width, 0, duration),
                Actions.moveTo(0, 0)
        ));

        group.addAction(scrollAction);

    }
}
