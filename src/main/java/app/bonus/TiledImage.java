/*
 * Fills the given width and height by repeating the region through a TiledDrawable.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

/**
 * The region repeated over the given size. Tiles do not scale or rotate, so the image is used
 * at scale 1 and rotation 0.
 */
public class TiledImage extends Image {

    public TiledImage(TextureRegion region, float width, float height) {
        super(new TiledDrawable(region));
        setSize(width, height);
    }
}
