/*
 * Draws a one-cell pyramid blocker as a single scaled image inside a 70 x 70 group. The image is
 * centred horizontally and rests on the bottom edge. The starting level is found by probing the
 * atlas. setLevel swaps the art and plays a bounce around the centre.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;

/**
 * One-cell pyramid blocker drawn from the item atlas region "pyramid&lt;level&gt;" at 7/9 size. It
 * starts at the highest level the atlas has; setLevel swaps the art with a short bounce.
 */
public class PyramidActor extends Group {
    private final RegionImage image;
    private int level;

    public PyramidActor() {
        // Probes pyramid2, pyramid3, ... until a region is missing. If only pyramid1 exists, the
        // start level stays 1.
        int top = 1;
        while (ScreenAssets.getMainIcon().findRegion("pyramid" + (top + 1)) != null) {
            top++;
        }
        level = top;
        TextureRegion r = ScreenAssets.getMainIcon().findRegion("pyramid" + level);
        image = new RegionImage(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
        // The scaled art is centred across the 70 px width and sits on the bottom edge.
        image.setPosition((70 - image.getWidth()) / 2f, 0);
        addActor(image);
        setSize(70, 70);
        // The bounce in setLevel scales about this centre origin.
        setOrigin(Align.center);
    }

    public void setLevel(int level) {
        // Setting the same level does nothing, so there is no bounce.
        if (level == this.level) {
            return;
        }
        this.level = level;
        TextureRegion r = ScreenAssets.getMainIcon().findRegion("pyramid" + level);
        // A level with no region keeps the old art, but the level is still stored and the bounce
        // still plays.
        if (r != null) {
            image.applyRegionSized(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
            image.setPosition((70 - image.getWidth()) / 2f, 0);
        }
        // Grows 10% over 0.1 s and shrinks back over 0.1 s.
        addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));
    }
}
