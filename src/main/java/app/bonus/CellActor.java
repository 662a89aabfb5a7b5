package app.bonus;

import g6.f_2;
import g6.j_2;
import game.core.Tile;
import game.screens.ScreenAssets;

public class CellActor extends j_2 {

    public CellActor(Tile cell) {
        // X2 cells get only the background and the effect, both tagged CELL_TYPE_TAG. No key or
        // type overlay is built.
        if (cell.cellType == Tile.CellType.X2) {
            p5.o_2.a_2 bg = ScreenAssets.getMainIcon().k("cell_x2");
            // A missing region skips the image, but the effect is still added.
            if (bg != null) {
                f_2 img = new RegionImage(bg, 70, 70);
                img.z0("CELL_TYPE_TAG");
                L0(img);
            }
            addX2Effect();
        } else {
            updateKey(cell);
            updateType(cell);
        }
        w0(70, 70);
    }

    private void addX2Effect() {
        EffectActor effectActor = new EffectActor("effects/x2.xml", ScreenAssets.getPlayScreen());
        effectActor.r0(0, -30);
        effectActor.z0("CELL_TYPE_TAG");
        L0(effectActor);
    }

    private void setTagged(boolean show, String tag, String icon) {

        // findTagged returns the first match only, so one child is removed per call. An X2 cell
        // holds two CELL_TYPE_TAG children.
        f_2 old = findTagged(tag);
        if (old != null) {
            old.c0();
        }

        if (show) {
            p5.o_2.a_2 keyTagImage = ScreenAssets.getMainIcon().k(icon);
            if (keyTagImage != null) {
                f_2 img = new RegionImage(keyTagImage, 70, 70);
                img.z0(tag);
                L0(img);
            }
        }
    }

    public f_2 findTagged(String tag) {
        for (f_2 a : Y0()) {
            // Untagged children are skipped.
            if (a.J() != null && a.J().equals(tag)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Types not listed here, X2 included, keep whatever overlay is already present.
     */
    public void updateType(Tile cell) {
        if (cell.cellType == Tile.CellType.RockBackplane) {
            setTagged(true, "CELL_TYPE_TAG", "cell_type" + cell.variant);
        } else if (cell.cellType == Tile.CellType.Stretch) {
            setTagged(true, "CELL_TYPE_TAG", "stretch");
        } else if (cell.cellType == Tile.CellType.FindKey) {
            setTagged(true, "CELL_TYPE_TAG", "find_key" + cell.variant);
        } else if (cell.cellType == Tile.CellType.None){
            f_2 a = findTagged("CELL_TYPE_TAG");
            if (a != null) {
                a.c0();
            }
        }
    }

    public void updateKey(Tile cell) {
        // The old key group is removed even when the new keyType is None.
        f_2 old = findTagged("KEY_TAG");
        if (old != null) {
            old.c0();
        }

        if (cell.keyType != Tile.KeyType.None) {
            j_2 group = new j_2();
            group.z0("KEY_TAG");
            L0(group);

            p5.r_2 keyImage = ScreenAssets.getMainIcon().k("celltype_gold");
            float w = keyImage.c();
            float h = keyImage.b();

            switch (cell.keyType) {
                case Key2H: {
                    RegionImage img0 = new RegionImage(keyImage, w * 0.7777778F, h * 0.7777778F);
                    img0.o0(0, 0);
                    img0.t0(90.0F);

                    // w and h are the unscaled region size. With h = 60, over = 80 and x = 100,
                    // and the image x is 100 minus half its width.
                    float over = (140.0F - h);
                    float x =  h + over / 2;
                    img0.r0(x - img0.K() / 2, 0);
                    group.L0(img0);

                    RegionImage img1 = new RegionImage(keyImage, w * 0.7777778F, h  * 0.7777778F);
                    img1.o0(0, 0);
                    img1.t0(90.0F);

                    // Shifted from the first image by 140 minus the image height, plus 7.
                    img1.r0(x - img1.K() / 2 + (140.0F - img1.z()) + 7,0);
                    group.L0(img1);

                    // Key group sizes are whole cells of 70: 140x70 spans two cells across.
                    group.w0(140, 70);
                    break;
                }
                case Key6H: {
                    RegionImage img0 = new RegionImage(keyImage,  w * 0.7777778F * 2, h * 0.7777778F * 2);
                    img0.o0(0, 0);
                    img0.t0(90.0F);

                    // Doubled sizes for the 210-wide group. With h = 60, x = 165, so the image
                    // sits at x 135.
                    float over = (210.0F - h * 2);
                    float x =  h * 2 + over / 2;
                    img0.r0(x - 30, 0);
                    group.L0(img0);

                    group.w0(210, 140);
                    break;
                }
                case Key2V: {
                    RegionImage img0 = new RegionImage(keyImage, w * 0.7777778F, h * 0.7777778F);
                    img0.r0(0, 0);
                    group.L0(img0);

                    RegionImage img1 = new RegionImage(keyImage, w * 0.7777778F, h * 0.7777778F);
                    img1.r0(0, 140 - img1.z());
                    group.L0(img1);

                    group.w0(70, 140);
                    break;
                }
                case Key6V: {
                    RegionImage img0 = new RegionImage(keyImage, w * 0.7777778F * 2, h * 0.7777778F * 2);

                    // Uses h, not h * 2. With h = 60 the image sits at y 36.
                    float over = (140.0F - h);
                    float y =  over / 2;

                    img0.r0(0, y - 4);
                    group.L0(img0);

                    group.w0(140, 210);
                    break;
                }
                case Key4: {
                    // Three images: two on the bottom corners and one centred at y 140 minus its
                    // height.
                    RegionImage img0 = new RegionImage(keyImage,  w * 0.7777778F * 1.1f, h * 0.7777778F * 1.1f);
                    group.L0(img0);
                    img0.r0(0, 0);

                    RegionImage img1 = new RegionImage(keyImage,  w * 0.7777778F * 1.1f, h * 0.7777778F * 1.1f);
                    group.L0(img1);
                    img1.r0(140 - img1.K(), 0);

                    RegionImage img2 = new RegionImage(keyImage,  w * 0.7777778F * 1.1f, h * 0.7777778F * 1.1f);
                    group.L0(img2);
                    float x =  (140 - img2.K()) / 2;
                    img2.r0(x, 140 - img2.z());

                    group.w0(140, 140);

                    break;
                }
                case Key9: {
                    // Same layout as Key4 inside a 210 square, at 1.6 times size.
                    RegionImage img0 = new RegionImage(keyImage,  w * 0.7777778F * 1.6f, h * 0.7777778F * 1.6f);
                    group.L0(img0);
                    img0.r0(0, 0);

                    RegionImage img1 = new RegionImage(keyImage,  w * 0.7777778F * 1.6f, h * 0.7777778F * 1.6f);
                    group.L0(img1);
                    img1.r0(210 - img1.K(), 0);

                    RegionImage img2 = new RegionImage(keyImage,  w * 0.7777778F * 1.6f, h * 0.7777778F * 1.6f);
                    group.L0(img2);
                    float x =  (210 - img2.K()) / 2;
                    img2.r0(x, 210 - img2.z());

                    group.w0(210, 210);

                    break;
                }
                case None:
                default:
                    break;
            }
        }
    }
}
