/*
 * Shows a spider cell: a background, an animated spider, and a door in a group sized to it, drawn
 * over the spider. flipState 0, 1 and 2 put the door fully raised, half raised and down; other
 * values leave it at 0, 0 in buildLayout and unchanged in updateDoor. updateDoor moves the door
 * between these positions with 0.7s animations.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.anim.FrameAnimation;
import game.core.Tile;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SpiderActor extends Group {

    private final float scale = 0.7f;
    private FrameAnimation spiderAnim;
    private RegionImage doorImage;

    public SpiderActor(Tile state) {
        buildLayout(state);
    }

    private void buildLayout(Tile state) {
        TextureRegion  bgRegion = ScreenAssets.getMainIcon().findRegion("spider_bg");
        RegionImage bgImg = new RegionImage(bgRegion, bgRegion.getRegionWidth() * 0.7777778F, bgRegion.getRegionHeight()  * 0.7777778F);
        addActor(bgImg);

        // The spider frames come from the effect atlas, while the background and door come from
        // the main icon atlas.
        spiderAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().createSprites("spider"), 0.1F);
        spiderAnim.setOrigin(0.0F, 0.0F);
        spiderAnim.setScale(0.7777778F);
        spiderAnim.setPosition(3, 2);
        addActor(spiderAnim);

        ClipGroup doorContent = new ClipGroup();
        // The door group is sized to the door image, so raising the image by its full height puts
        // it just above the group.
        doorContent.setPosition(2.3333335F, 0.0F);
        TextureRegion  doorRegion = ScreenAssets.getMainIcon().findRegion("spider_door");
        doorImage = new RegionImage(doorRegion,doorRegion.getRegionWidth() * 0.7777778F, doorRegion.getRegionHeight() * 0.7777778F);
        doorContent.setSize(doorImage.getWidth(), doorImage.getHeight());
        doorContent.addActor(doorImage);
        addActor(doorContent);

        int flip = state.flipState;
        if (flip == 0) {
            // State 0 raises the door by the full group height, 1 by half, and 2 leaves it at the
            // bottom.
            doorImage.setPosition(0, doorContent.getHeight());
        } else if (flip == 1) {
            doorImage.setPosition(0, doorContent.getHeight() / 2);
        } else if (flip == 2) {
            doorImage.setPosition(0.0F, 0.0F);
        }

        setSize(70, 70);
    }

    public Actor getSpiderAnim() {
        return spiderAnim;
    }

    /**
     * Targets match buildLayout's positions: they are computed from the door image height, which
     * the group height was set from.
     */
    public void updateDoor(Tile state) {
        int flip = state.flipState;
        if (flip == 0) {
            doorImage.addAction(Actions.moveTo(0, doorImage.getHeight(), 0.7F));
        } else if (flip == 1) {
            // State 1 jumps straight to the half position, and the move that follows targets that
            // same point.
            doorImage.setPosition(0, doorImage.getHeight() / 2);
            doorImage.addAction(Actions.moveTo(0, doorImage.getHeight() / 2, 0.7F));
        } else if (flip == 2) {
            doorImage.addAction(Actions.moveTo(0, 0, 0.7F));
        }
    }
}
