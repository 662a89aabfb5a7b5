package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class RegionImage extends Image {
    protected TextureRegion region;

    public TextureRegion getRegion() {
        return region;
    }

    /**
     * Unlike applyRegion, neither setSize nor setOrigin is called, so the current values stay; a null region
     * is stored but setDrawable is not called.
     */
    public void setRegion(TextureRegion newRegion) {
        this.region=newRegion;
        if (region!=null) {
            super.setDrawable(new TextureRegionDrawable(region));
        }
    }

    public RegionImage(TextureRegion region) {
        applyRegion(region);
    }

    public void applyRegion(TextureRegion region) {
        this.region=region;
        if (region!=null) {
            super.setDrawable(new TextureRegionDrawable(region));
            this.setSize(region.getRegionWidth(), region.getRegionHeight());
            this.setOrigin(Align.center);
        }
    }
    public RegionImage(TextureRegion region, float width,float height) {
        applyRegionSized(region, width, height);
    }

    /**
     * Same as applyRegion, but setSize gets the given width and height instead of region.getRegionWidth() and
     * region.getRegionHeight().
     */
    public void applyRegionSized(TextureRegion region, float width,float height) {
        this.region=region;
        if (region!=null) {
            super.setDrawable(new TextureRegionDrawable(region));
            this.setSize(width, height);
            this.setOrigin(Align.center);
        }
    }

}
