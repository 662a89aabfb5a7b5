/*
 * Actor that draws a texture region stretched to its own size, rotated about its origin, with its
 * scale ignored.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureImage extends Actor {

    protected TextureRegion region;

    /**
     * A null region gives a zero-size actor that draws nothing.
     */
    public TextureImage(TextureRegion region) {
        float w = 0, h = 0;
        if (region != null) {
            w = region.getRegionWidth();
            h = region.getRegionHeight();
        }
        setTextureRegion(region, w, h);
    }

    public void setTextureRegion(TextureRegion region, float w, float h) {
        this.region = region;
        super.setSize(w, h);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Alpha is the smaller of the actor's own alpha and parentAlpha, not their product. Scale
        // is passed as 1 on both axes.
        batch.setColor(getColor().r, getColor().g, getColor().b, (getColor().a > parentAlpha ? parentAlpha : getColor().a));
        if (region != null)
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1f, 1f, getRotation());
    }
}
