/*
 * Shows a horizontal bar whose visible width follows a percentage, by cropping its own copy of a
 * texture region.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class ProgressBarActor extends Group{

        private RegionImage bar;
        private float percent = 100f;

        public ProgressBarActor(TextureRegion region) {

                // Copied so that cropping the width leaves the caller's region unchanged.
                bar = new RegionImage(new TextureRegion(region));
                addActor(bar);

                setSize(region.getRegionWidth(), region.getRegionHeight());
                setOrigin(Align.center);

        }

        public void setPercentWithReset(float percent) {
                clearActions(); // reset animation of bar
                setPercent(percent);
        }

        /**
         * Clamps to 0–100, then crops both the region and the image to that share of the full
         * width; e.g. 37.5 on a 200-wide bar gives 75, and 150 counts as 100.
         */
        public void setPercent(float percent) {
                if (percent > 100) {
                        percent = 100;
                } else if (percent < 0) {
                        percent = 0;
                }

                this.percent = percent;

                float width = (this.percent / 100f) * getWidth();

                bar.getRegion().setRegionWidth(MathUtils.round(width));
                bar.setWidth(width);
        }
}
