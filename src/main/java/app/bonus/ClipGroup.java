/*
 * Draws its children clipped to its own bounds, flushing the batch before and after so only their
 * draws fall inside the clip; an empty clip draws nothing.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClipGroup extends Group {

        @Override
        public void draw(Batch batch, float parentAlpha) {
                batch.flush();
                if (clipBegin(getX(), getY(), getWidth(), getHeight())){
                        super.draw(batch, parentAlpha);
                        batch.flush();
                        clipEnd();
                }
        }

}
