/*
 * Draws one board cell's background and overlays. Children are tagged through their user object:
 * "CELL_TYPE_TAG" marks cell-type art and "KEY_TAG" marks the key group, so updateType and
 * updateKey can each find and replace their own layer without touching the other. X2 cells get a
 * fixed background plus a particle effect at construction and skip both update methods there.
 * Other cells call updateKey and then updateType, so the type overlay is added after the key and
 * drawn over it. Keys that cover several cells are laid out in a group larger than the 70×70 cell.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.core.Tile;
import game.screens.ScreenAssets;

public class CellActor extends Group {

    public CellActor(Tile cell) {
        if (cell.cellType == Tile.CellType.X2) {
            AtlasRegion bg = ScreenAssets.getMainIcon().findRegion("cell_x2");
            if (bg != null) {
                Actor img = new RegionImage(bg, 70, 70);
                // Tagged as cell-type art, so a later updateType call for a different type removes
                // this image.
                img.setUserObject("CELL_TYPE_TAG");
                addActor(img);
            }
            addX2Effect();
        } else {
            updateKey(cell);
            updateType(cell);
        }
        setSize(70, 70);
    }

    private void addX2Effect() {
        EffectActor effectActor = new EffectActor("effects/x2.xml", ScreenAssets.getPlayScreen());
        // The effect sits 30 units below the cell origin and carries the same tag as the
        // background.
        effectActor.setPosition(0, -30);
        effectActor.setUserObject("CELL_TYPE_TAG");
        addActor(effectActor);
    }

    /**
     * Removes each child with the tag. Then, only when show is true, it adds a 70×70 image of the
     * named region under that tag. If the region is missing, the layer is left empty.
     */
    private void setTagged(boolean show, String tag, String icon) {

        // Every child with the tag is removed: an X2 cell holds two CELL_TYPE_TAG children.
        Actor old;
        while ((old = findTagged(tag)) != null) {
            old.remove();
        }

        if (show) {
            AtlasRegion region = ScreenAssets.getMainIcon().findRegion(icon);
            if (region != null) {
                Actor img = new RegionImage(region, 70, 70);
                img.setUserObject(tag);
                addActor(img);
            }
        }
    }

    /**
     * Scans the children in order and returns the first one whose user object equals the tag, or
     * null. Children with no user object are skipped, so equals is not called on null.
     */
    public Actor findTagged(String tag) {
        for (Actor a : getChildren()) {
            if (a.getUserObject() != null && a.getUserObject().equals(tag)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Only the four listed types change the overlay, and any other type leaves the current one in
     * place. For example, a RockBackplane with variant 2 looks up region "cell_type2".
     */
    public void updateType(Tile cell) {
        if (cell.cellType == Tile.CellType.RockBackplane) {
            setTagged(true, "CELL_TYPE_TAG", "cell_type" + cell.variant);
        } else if (cell.cellType == Tile.CellType.Stretch) {
            setTagged(true, "CELL_TYPE_TAG", "stretch");
        } else if (cell.cellType == Tile.CellType.FindKey) {
            setTagged(true, "CELL_TYPE_TAG", "find_key" + cell.variant);
        } else if (cell.cellType == Tile.CellType.None){
            setTagged(false, "CELL_TYPE_TAG", null);
        }
    }

    /**
     * The previous key group is removed first. Since only this method adds KEY_TAG children,
     * repeated calls keep at most one.
     */
    public void updateKey(Tile cell) {
        Actor old = findTagged("KEY_TAG");
        if (old != null) {
            old.remove();
        }

        if (cell.keyType != Tile.KeyType.None) {
            Group group = new Group();
            group.setUserObject("KEY_TAG");
            addActor(group);

            // Every key shape uses this one region. Shapes differ only in image count, scale,
            // rotation and position.
            TextureRegion keyRegion = ScreenAssets.getMainIcon().findRegion("celltype_gold");
            float w = keyRegion.getRegionWidth();
            float h = keyRegion.getRegionHeight();

            switch (cell.keyType) {
                case Key2H: {
                    RegionImage img0 = new RegionImage(keyRegion, w * 0.7777778F, h * 0.7777778F);
                    img0.setOrigin(0, 0);
                    // Rotating 90° about the bottom-left corner lays the image flat but swings it
                    // to the left of its position. That is why x below is offset by the region
                    // height.
                    img0.setRotation(90.0F);

                    // over is the spare room in the 140-wide span after one region height, and
                    // half of it centers the first key. With a height of 40, over is 100 and x is
                    // 90.
                    float over = (140.0F - h);
                    float x =  h + over / 2;
                    img0.setPosition(x - img0.getWidth() / 2, 0);
                    group.addActor(img0);

                    RegionImage img1 = new RegionImage(keyRegion, w * 0.7777778F, h  * 0.7777778F);
                    img1.setOrigin(0, 0);
                    img1.setRotation(90.0F);

                    // The second key is shifted right by the room left after its scaled height,
                    // plus 7, which puts it toward the right end of the span.
                    img1.setPosition(x - img1.getWidth() / 2 + (140.0F - img1.getHeight()) + 7,0);
                    group.addActor(img1);

                    // The group spans two cells across and one high.
                    group.setSize(140, 70);
                    break;
                }
                case Key6H: {
                    RegionImage img0 = new RegionImage(keyRegion,  w * 0.7777778F * 2, h * 0.7777778F * 2);
                    img0.setOrigin(0, 0);
                    img0.setRotation(90.0F);

                    // Key6H draws one double-size key in a 210×140 group. Its x uses twice the raw
                    // region height to match the doubled image.
                    float over = (210.0F - h * 2);
                    float x =  h * 2 + over / 2;
                    img0.setPosition(x - 30, 0);
                    group.addActor(img0);

                    group.setSize(210, 140);
                    break;
                }
                case Key2V: {
                    RegionImage img0 = new RegionImage(keyRegion, w * 0.7777778F, h * 0.7777778F);
                    img0.setPosition(0, 0);
                    group.addActor(img0);

                    RegionImage img1 = new RegionImage(keyRegion, w * 0.7777778F, h * 0.7777778F);
                    // Key2V stacks two unrotated keys, one at the bottom and one flush with the
                    // top of a 140-high group.
                    img1.setPosition(0, 140 - img1.getHeight());
                    group.addActor(img1);

                    group.setSize(70, 140);
                    break;
                }
                case Key6V: {
                    RegionImage img0 = new RegionImage(keyRegion, w * 0.7777778F * 2, h * 0.7777778F * 2);

                    // Key6V draws one double-size unrotated key in a 140×210 group, raised by half
                    // of over minus 4.
                    float over = (140.0F - h);
                    float y =  over / 2;

                    img0.setPosition(0, y - 4);
                    group.addActor(img0);

                    group.setSize(140, 210);
                    break;
                }
                case Key4: {
                    RegionImage img0 = new RegionImage(keyRegion,  w * 0.7777778F * 1.1f, h * 0.7777778F * 1.1f);
                    group.addActor(img0);
                    img0.setPosition(0, 0);

                    RegionImage img1 = new RegionImage(keyRegion,  w * 0.7777778F * 1.1f, h * 0.7777778F * 1.1f);
                    group.addActor(img1);
                    img1.setPosition(140 - img1.getWidth(), 0);

                    RegionImage img2 = new RegionImage(keyRegion,  w * 0.7777778F * 1.1f, h * 0.7777778F * 1.1f);
                    group.addActor(img2);
                    // Key4 places three keys at 1.1 size in a 140×140 group: bottom-left,
                    // bottom-right, and centered along the top edge.
                    float x =  (140 - img2.getWidth()) / 2;
                    img2.setPosition(x, 140 - img2.getHeight());

                    group.setSize(140, 140);

                    break;
                }
                case Key9: {
                    // Key9 repeats the Key4 triangle at 1.6 size across a 210×210 group.
                    RegionImage img0 = new RegionImage(keyRegion,  w * 0.7777778F * 1.6f, h * 0.7777778F * 1.6f);
                    group.addActor(img0);
                    img0.setPosition(0, 0);

                    RegionImage img1 = new RegionImage(keyRegion,  w * 0.7777778F * 1.6f, h * 0.7777778F * 1.6f);
                    group.addActor(img1);
                    img1.setPosition(210 - img1.getWidth(), 0);

                    RegionImage img2 = new RegionImage(keyRegion,  w * 0.7777778F * 1.6f, h * 0.7777778F * 1.6f);
                    group.addActor(img2);
                    float x =  (210 - img2.getWidth()) / 2;
                    img2.setPosition(x, 210 - img2.getHeight());

                    group.setSize(210, 210);

                    break;
                }
                // The outer check already excludes None. Any other unlisted key type leaves an
                // empty tagged group.
                case None:
                default:
                    break;
            }
        }
    }
}
