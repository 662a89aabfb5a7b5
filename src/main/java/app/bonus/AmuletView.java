/*
 * Builds a 140 by 140 widget with a particle halo behind a locker image and four color icons on
 * top of it, each centered on a circular blocker. The constructor takes one color from the tile
 * for each slot: top, bottom, left, then right. Each icon is recorded in colorIcons with its color
 * attached as its user object. Callers later take icons out by color through removeIconByColor.
 * playPulse scales and fades the whole view and then removes this view's parent.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.core.Tile;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public class AmuletView extends Group {
    /**
     * Holds the icons in the order addSlot created them. removeIconByColor drops entries from this
     * list, so a removed icon is never returned again.
     */
    private List<Actor> colorIcons;

    public AmuletView(Tile blockTile) {
        // The halo is added before the locker, so it draws behind it, and it is started right
        // away.
        EffectActor halo = new EffectActor("effects/amulet_halo.xml", ScreenAssets.getMainIconEffect());
        halo.setPosition(70, 70);
        addActor(halo);
        halo.start();
        TextureRegion lockerRegion = ScreenAssets.getMainIcon().findRegion("big_s_locker");
        // The region is scaled by 140/180, so a region 180 wide becomes 140 wide. The next line
        // centers the result horizontally in the 140-wide view.
        Actor amulet = new RegionImage(lockerRegion, lockerRegion.getRegionWidth() * (140f / 180f), lockerRegion.getRegionHeight() * (140f / 180f));
        amulet.setPosition((140 - amulet.getWidth()) / 2, 0);
        addActor(amulet);

        // Slots live in their own group with the locker's size and position, so slot coordinates
        // count from the locker's lower-left corner.
        Group inner = new Group();
        inner.setSize(amulet.getWidth(), amulet.getHeight());
        inner.setOrigin(Align.center);
        inner.setPosition(amulet.getX(), amulet.getY());
        addActor(inner);

        colorIcons = new ArrayList<>();

        // The tile must carry at least four colors, or get throws. Coordinates are passed unscaled
        // and addSlot multiplies them by 140/180, so 58 becomes about 45.1 and 138 about 107.3.
        addSlot(inner, blockTile.colors.get(0), 58f, 138f);
        addSlot(inner, blockTile.colors.get(1), 58f, 0f);
        addSlot(inner, blockTile.colors.get(2), 0f, 53f);
        addSlot(inner, blockTile.colors.get(3), 118f, 53f);

        setSize(140, 140);
    }

    /**
     * Adds a blocker circle about 32.7 square (42 times 140/180) at the scaled position, then an
     * icon about 28 square centered on it. The icon's atlas region is looked up by the color's
     * toString, so every color used needs a region of that name.
     */
    private void addSlot(Group inner, Tile.Feature color, float x, float y) {
        TextureAtlas.AtlasRegion blockerRegion = ScreenAssets.getMainIcon().findRegion("color_blocker_circle");
        Actor blocker = new RegionImage(blockerRegion, 42f * 140 / 180f, 42f * 140 / 180f);
        blocker.setPosition(x * (140f / 180f), y * (140f / 180f));
        inner.addActor(blocker);

        TextureAtlas.AtlasRegion iconRegion = ScreenAssets.getMainIcon().findRegion(color.toString());
        Actor icon = new RegionImage(iconRegion, 36f * 140 / 180f, 36f * 140 / 180f);
        // removeIconByColor compares this user object against the requested color by reference.
        icon.setUserObject(color);
        icon.setPosition(blocker.getX() + (blocker.getWidth() - icon.getWidth()) / 2,
                blocker.getY() + (blocker.getHeight() - icon.getHeight()) / 2);
        inner.addActor(icon);

        colorIcons.add(icon);
    }

    /**
     * Scans from the end, so if several icons share a color the one added last is returned.
     * Returns null when the list is empty or nothing matches. Only the list entry is removed; the
     * icon stays attached to its group.
     */
    public Actor removeIconByColor(Tile.Feature color) {
        if (colorIcons.size() > 0) {
            for (int i = colorIcons.size() - 1; i >= 0; i--) {
                if (color == colorIcons.get(i).getUserObject()) {
                    Actor icon = colorIcons.get(i);
                    colorIcons.remove(i);
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * The center origin makes the 7x scale over 1.5 seconds grow from the middle while alpha
     * reaches zero in 1.4 seconds. When both finish, this view's parent is detached, so the view
     * must still have a parent at that moment.
     */
    public void playPulse() {
        setOrigin(Align.center);

        ParallelAction parallelAction = Actions.parallel(
                Actions.scaleTo(7, 7, 1.5f),
                Actions.alpha(0, 1.4f)
        );

        SequenceAction sequenceAction = Actions.sequence(
                parallelAction,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getParent().remove();
                    }
                })
        );
        addAction(sequenceAction);
    }
}
