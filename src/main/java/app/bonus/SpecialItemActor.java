/*
 * Stacks two 70 x 70 images in one group: the item's own art, and on top of it an overlay chosen
 * by the tile's specialType that pulses in opacity for as long as the actor lives.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.core.Tile;
import game.screens.ScreenAssets;

/**
 * A special gem: the item's own art with the item atlas overlay "special&lt;specialType&gt;"
 * glowing on top of it (the gem alone when the atlas has no such overlay).
 */
public class SpecialItemActor extends Group {

    public SpecialItemActor(Tile tile) {
        // The base region is looked up by the item's toString value.
        addActor(new RegionImage(ScreenAssets.getMainIcon().findRegion(tile.getItem().toString()), 70, 70));

        TextureRegion overlay = ScreenAssets.getMainIcon().findRegion("special" + tile.specialType);
        if (overlay != null) {
            RegionImage mark = new RegionImage(overlay, 70, 70);
            // Fades to half opacity over 0.6 s and back over 0.6 s, a 1.2 s cycle repeated without
            // end.
            mark.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.6f), Actions.alpha(1f, 0.6f))));
            addActor(mark);
        }
        setSize(70, 70);
    }
}
