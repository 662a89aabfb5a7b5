/*
 * Shows a mummy cell: a background, a mummy image with an animated eye, and a door drawn over the
 * mummy. flipState drives both parts: a value below 2 picks the white mummy over the red one. Even
 * values place the door raised by its own height, and odd values slide it down to cover the mummy.
 * updateFlip animates these changes and can build a new white mummy under the door.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.anim.FrameAnimation;
import game.core.Tile;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MummyFlipActor extends Group {

    private final float scale = 0.7f;
    private RegionImage door;
    private Actor flipImage;

    public MummyFlipActor(Tile state) {
        buildLayout(state);
    }

    /**
     * Static, so the same mummy art can be built without an instance. The eye frames sit over the
     * body at a fixed offset.
     */
    public static Actor createFlipImage(boolean isWhite) {

        Group group = new Group();
        String name = isWhite ? "flip_mummy_white":"flip_mummy_red";
        TextureRegion  r = ScreenAssets.getMainIcon().findRegion(name);
        RegionImage regionImage = new RegionImage(r, r.getRegionWidth() * 0.7777778F, r.getRegionHeight() * 0.7777778F);
        group.addActor(regionImage);

        FrameAnimation anim = new FrameAnimation(ScreenAssets.getMainIcon().createSprites("mummy_eye"), 0.2F);
        anim.setOrigin(0, 0);
        anim.setScale(0.7777778F);
        anim.setPosition(8.555555F, 31.11111F);
        group.addActor(anim);

        group.setSize(regionImage.getWidth(), regionImage.getHeight());

        return group;
    }


    private void buildLayout(Tile state) {
        TextureRegion bg = ScreenAssets.getMainIcon().findRegion("flip_bg");
        RegionImage bgImg = new RegionImage(bg,bg.getRegionWidth() * 0.7777778F, bg.getRegionHeight() * 0.7777778F);
        addActor(bgImg);

        // flipState 0 or 1 gives the white mummy, and 2 or more gives the red one.
        flipImage = createFlipImage(state.flipState < 2);

        flipImage.setPosition(20.222223F, 3.8888888F);

        addActor(flipImage);

        // The door group is sized to the door image, so raising the image by its full height puts
        // it just above the group.
        ClipGroup doorContent = new ClipGroup();
        doorContent.setPosition(15.555555F, 6.2222223F);
        TextureRegion  doorRegion = ScreenAssets.getMainIcon().findRegion("flip_door");
        door = new RegionImage(doorRegion,doorRegion.getRegionWidth() * 0.7777778F, doorRegion.getRegionHeight() * 0.7777778F);
        doorContent.setSize(door.getWidth(), door.getHeight());
        doorContent.addActor(door);
        addActor(doorContent);

        if (state.flipState % 2 == 0) {
            // An even state starts with the door raised by its own height. An odd state leaves it
            // at 0, over the mummy.
            door.setPosition(0, doorContent.getHeight());
        }

        setSize(70, 70);
    }

    public Actor getFlipImage() {
        return flipImage;
    }

    public void updateFlip(Tile state) {
        int flip = state.flipState;
        // Even states slide the door up over 0.7s and stop here.
        if (flip % 2 == 0) {
            door.addAction(Actions.moveTo(0.0F, door.getHeight(), 0.7F));
            return;
        }
        // State 5 drops the reference to the mummy image, so a later odd state other than 5
        // creates a fresh one.
        if (flip == 5) {
            flipImage = null;
            return;
        }
        if (flip % 2 == 1) {
            door.addAction(Actions.moveTo(0.0F, 0.0F, 0.7F));
            if (flipImage == null) {
                flipImage = createFlipImage(true);
                flipImage.setPosition(20.222223F, 3.8888888F);
                flipImage.setColor(1.0F, 1.0F, 1.0F, 0.0F);
                // The new image is inserted just before the door's group so the door is drawn over
                // it. It fades in from zero alpha while the door closes.
                addActorBefore(door.getParent(), flipImage);
                flipImage.addAction(Actions.alpha(1.0F, 0.7F));
            }
        }
    }
}
