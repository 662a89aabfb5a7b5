/*
 * Draws a 140x140 colour blocker: a background and a ring group holding five circles, each with an
 * icon for one of the tile's first five colours, the ring turning once every 15 s. Each icon is
 * also kept in a list and tagged with its colour, so removeCircle can hand a matching icon back to
 * the caller. playMagicRingExit spins, grows and fades the blocker away, then removes its parent,
 * and plays a sound as it starts.
 */
package app.bonus;

import manager.SoundManager.GameAction;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import game.core.Tile;
import game.core.Tile.Feature;

import java.util.ArrayList;
import java.util.List;

public class ColorBlockerActor extends Group {

    /**
     * Icons in the order added, one per colour slot; removeCircle drops entries from it.
     */
    private List<Actor> circles;

    public ColorBlockerActor(Tile blockTile) {
        addActor(new RegionImage(ScreenAssets.getMainIcon().findRegion("color_blocker_bg"), 140, 140));

        Group ring = new Group();
        ring.setSize(140, 140);
        ring.setOrigin(Align.center);
        addActor(ring);

        circles = new ArrayList<Actor>();

        // Reads colours 0 to 4, so the tile must hold at least five. Slot coordinates are scaled
        // in addCircle, e.g. (63, 119) becomes about (49, 92.6).
        addCircle(ring, blockTile.colors.get(0), 63, 119);
        addCircle(ring, blockTile.colors.get(1), 121, 76);
        addCircle(ring, blockTile.colors.get(2), 96, 4);
        addCircle(ring, blockTile.colors.get(3), 21, 4);
        addCircle(ring, blockTile.colors.get(4), 1, 76);

        ring.addAction(Actions.forever(Actions.rotateBy(360f, 15f)));

        setSize(140, 140);
    }

    private void addCircle(Group ring, Feature color, float x, float y) {
        TextureRegion circleRegion = ScreenAssets.getMainIcon().findRegion("color_blocker_circle");

        Actor circle = new RegionImage(circleRegion, circleRegion.getRegionWidth() * 0.7777778f, circleRegion.getRegionHeight() * 0.7777778f);
        circle.setPosition(x * 0.7777778f, y * 0.7777778f);
        ring.addActor(circle);

        AtlasRegion iconRegion = ScreenAssets.getMainIcon().findRegion(color.toString());

        Actor icon = new RegionImage(iconRegion, 35, 35);
        // The colour is stored on the icon so removeCircle can match it by reference.
        icon.setUserObject(color);
        // Centres the 35x35 icon on its circle using the circle's scaled size.
        icon.setPosition(circle.getX() + (circle.getWidth() - icon.getWidth()) / 2f,
                circle.getY() + (circle.getHeight() - icon.getHeight()) / 2f);

        ring.addActor(icon);

        circles.add(icon);
    }


    /**
     * Searches from the end, so with repeated colours the most recently added icon is returned
     * first; colours are compared by reference. The icon stays a child of the ring; only the list
     * entry goes. Returns null when nothing matches.
     */
    public Actor removeCircle(Feature color) {
        if (circles.size() > 0) {
            for (int i = circles.size() - 1; i >= 0; i--) {
                if (color == circles.get(i).getUserObject()) {
                    Actor icon = circles.get(i);
                    circles.remove(i);
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * Nine turns and a 7x scale over 1.5 s around the centre, with alpha reaching 0 at 1.4 s so it
     * is invisible before the motion ends; then the parent, not this actor, is removed, so a
     * parent must still exist at that moment.
     */
    public void playMagicRingExit() {
        setOrigin(Align.center);

        addAction(Actions.sequence(
                Actions.parallel(Actions.rotateBy(9 * 360f, 1.5f), Actions.scaleTo(7, 7, 1.5f), Actions.alpha(0, 1.4f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getParent().remove();
                    }
                })));

        ((GameApp) Gdx.app.getApplicationListener()).getSoundManager().playSound(GameAction.MagicRingFlyOut);
    }
}
