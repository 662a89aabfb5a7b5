/*
 * Shows a pyramid base with seven blocks that each start at zero size and grow to full size, one
 * per call to revealNextBlock. Blocks are kept in the order added, bottom row first. revealIndex
 * counts how many reveals have started. Once a growth finishes after all seven have started, the
 * base image is replaced by a looping yellow light drawn behind everything.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import game.screens.ScreenAssets;
import game.anim.FrameAnimation;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public class PyramidView extends Group {
    /**
     * Reaches the block count after the seventh reveal. The light step raises it one further, so
     * later growth callbacks skip adding a second light.
     */
    int revealIndex;
    RegionImage base;
    private List<ClipGroup> blocks;

    public PyramidView() {
        revealIndex = 0;

        TextureRegion baseRegion = ScreenAssets.getMainIcon().findRegion("big_pyramid_bg");
        base = new RegionImage(baseRegion, baseRegion.getRegionWidth() * (140f / 180f), baseRegion.getRegionHeight() * (140f / 180f));
        base.setPosition((140 - base.getWidth()) / 2f, 0);
        addActor(base);

        // Seven blocks are added below, matching this initial capacity.
        blocks = new ArrayList<>(7);

        //row 1
        addBlock(1, 11, -3);
        addBlock(2, 72, -3);
        addBlock(3, 120, -3);

        //row 2
        addBlock(4, 41, 56);
        addBlock(5, 97, 56);

        //row 3
        addBlock(6, 62, 89);

        //row 4
        addBlock(7, 69, 143);


        setSize(140, 140);
    }

    /**
     * Each block is a zero-size ClipGroup holding the full-size image for "big_pyramid" plus the
     * number; revealNextBlock later grows the group. Positions are scaled by 140/180 and then
     * nudged 5 left and 2 up, so block 2 at x 72 lands at about 51.0.
     */
    private void addBlock(int number, float x, float y) {
        ClipGroup block = new ClipGroup();
        block.setSize(0, 0);
        block.setPosition(x * (140f / 180f) - 5, base.getY() + y * (140f / 180f) + 2);
        addActor(block);

        TextureRegion blockRegion = ScreenAssets.getMainIcon().findRegion("big_pyramid" + number);
        RegionImage image = new RegionImage(blockRegion, blockRegion.getRegionWidth() * (140f / 180f), blockRegion.getRegionHeight() * (140f / 180f));
        block.addActor(image);
        blocks.add(block);
    }

    /**
     * Does nothing once every block has started. revealIndex rises at once rather than when the
     * growth ends, so rapid calls run overlapping growths. The light is added by whichever growth
     * finishes first after all seven have started.
     */
    public void revealNextBlock() {
        if (revealIndex < blocks.size()) {

            ClipGroup block = blocks.get(revealIndex);
            // Relies on the block image being the group's only and first child, as addBlock sets
            // up.
            Actor image = block.getChildren().get(0);

            SequenceAction sizeAction = Actions.sequence(
                    Actions.sizeTo(image.getWidth(), image.getHeight(), 1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (revealIndex == blocks.size()) {
                                base.remove();

                                FrameAnimation light = new FrameAnimation(ScreenAssets.getMainIconEffect().findRegions("light_yellow"), 0.11f);
                                light.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                                // A bottom-center origin makes the scale of about 1.24 (140/180
                                // times 1.6) grow the light upward and sideways from its base.
                                light.setOrigin(light.getWidth() / 2, 0);
                                light.setScale(140f / 180f * 1.6f);
                                light.setPosition((140 - light.getWidth()) / 2, 5);
                                // Index 0 draws the light behind every block.
                                addActorAt(0, light);

                                revealIndex++;
                            }

                        }
                    }));

            block.addAction(sizeAction);

            revealIndex++;

        }
    }

}
