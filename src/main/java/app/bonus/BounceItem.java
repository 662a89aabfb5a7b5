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
    public BounceItem(TextureRegion item, float duration, float width, float height) {
        setupBounce(item, duration, width, height);
    }

    private void setupBounce(TextureRegion item, float duration,
                             float width, float height) {
        Group group = new Group();
        addActor(group);

        Actor img1 = new RegionImage(item, width, height);
        group.addActor(img1);

        Actor img2 = new RegionImage(item, width, height);
        img2.setPosition(width, 0);
        group.addActor(img2);

        group.setSize(2 * width, 2 * height);

        // The clip is one copy wide, hiding the second copy until it scrolls in.
        setSize(width, height);

        // Two copies side by side slide left one width, then snap back to 0. The second copy then
        // stands where the first was, so the loop looks seamless.
        RepeatAction bounceAction = Actions.forever(Actions.sequence(
                Actions.moveBy(-width, 0, duration),
                Actions.moveTo(0, 0)
        ));

        group.addAction(bounceAction);

    }
}
