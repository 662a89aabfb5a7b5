/*
 * Shows the super chain overlay as a scaled image with the remaining count as a label over it;
 * setChainCount replaces the text and makes the label pop.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.core.Tile;

public class SuperChainActor extends Group {

        private TextLabel label;
        private int chainCount = 0;
        private boolean finished = false;

        public SuperChainActor(Tile tile) {
                setSize(70, 70);

                TextureRegion mainTex = ScreenAssets.getMainIcon().findRegion("super_chain");
                RegionImage mainImage = new RegionImage(mainTex,
                mainTex.getRegionWidth() * 0.7777778f, mainTex.getRegionHeight() * 0.7777778f);
                addActor(mainImage);

                label = new TextLabel("" + tile.superChainCount, "booster");
                label.setAlignment(Align.center);
                // The label sits in a transformed container with a centre origin, so the pop in
                // updateLabel scales around the label's middle rather than a corner.
                Container<TextLabel> container = new Container<TextLabel>(label);
                container.setSize(label.getWidth(), label.getHeight());
                container.setPosition(33, 12);
                container.setTransform(true);
                container.setOrigin(Align.center);
                addActor(container);

        }

        private void updateLabel(int amount) {
                label.setText("" + amount);
                // The parent is that container: it grows to 1.5 over 0.3 s, then snaps straight
                // back to 1, since the second scaleTo has no duration.
                label.getParent().addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f), Actions.scaleTo(1, 1)));
        }

        public void setChainCount(int amount) {
                updateLabel(amount);
        }
}
