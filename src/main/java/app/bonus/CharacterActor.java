/*
 * Builds a 70×70 character tile whose art is picked by the tile's kind name. A bouncing body is
 * centered in an inner group, and above it a head breathes by narrowing its width. When
 * orientation is 3, the inner group is turned a quarter turn.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.core.Tile;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class CharacterActor extends Group {

    public CharacterActor(Tile state) {
        setSize(70, 70);
        setOrigin(Align.center);

        String kindName = state.getKind().toString();

        Group group = new Group();
        group.setSize(70, 70);
        addActor(group);

        // Region names are the kind's toString plus "_sp_body" or "_sp_head".
        TextureRegion bodyRegion = ScreenAssets.getMainIcon().findRegion(kindName + "_sp_body");
        BounceItem body = new BounceItem(bodyRegion, 1.4F, bodyRegion.getRegionWidth() * 0.7777778F, bodyRegion.getRegionHeight() * 0.7777778F);
        body.setPosition((70 - body.getWidth()) / 2, (70 - body.getHeight()) / 2);
        group.addActor(body);

        Actor head = new RegionImage(ScreenAssets.getMainIcon().findRegion(kindName + "_sp_head"), 70.0F, 70.0F);
        head.setOrigin(Align.center);
        // Scales x to 0.95 and back over 1.2s each way, forever, while y stays at 1.
        head.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95F, 1.0F, 1.2F), Actions.scaleTo(1.0F, 1.0F, 1.2F))));
        group.addActor(head);

        if (state.orientation == 3) {
            group.rotateBy(90.0F);
            // A 90° turn about the group's bottom-left origin swings it into negative x. Shifting
            // it right by 70 brings it back over the tile.
            group.setPosition(70.0F, 0.0F);
        }
    }
}
