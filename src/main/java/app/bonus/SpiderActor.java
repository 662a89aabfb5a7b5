package app.bonus;

import g6.f_2;
import g6.j_2;
import game.anim.FrameAnimation;
import game.core.Tile;
import game.screens.ScreenAssets;
import game.action.b0_2;

public class SpiderActor extends j_2 {

    private final float scale = 0.7f;
    private FrameAnimation spiderAnim;
    private RegionImage doorImage;

    public SpiderActor(Tile state) {
        buildLayout(state);
    }

    private void buildLayout(Tile state) {
        p5.r_2  bgRegion = ScreenAssets.getMainIcon().k("spider_bg");
        RegionImage bgImg = new RegionImage(bgRegion, bgRegion.c() * 0.7777778F, bgRegion.b()  * 0.7777778F);
        L0(bgImg);

        spiderAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().j("spider"), 0.1F);
        spiderAnim.o0(0.0F, 0.0F);
        spiderAnim.u0(0.7777778F);
        spiderAnim.r0(3, 2);
        L0(spiderAnim);

        ClipGroup spiderContent = new ClipGroup();
        spiderContent.r0(2.3333335F, 0.0F);
        p5.r_2  cageRegion = ScreenAssets.getMainIcon().k("spider_door");
        doorImage = new RegionImage(cageRegion,cageRegion.c() * 0.7777778F, cageRegion.b() * 0.7777778F);
        spiderContent.w0(doorImage.K(), doorImage.z());
        spiderContent.L0(doorImage);
        L0(spiderContent);

        // flipState 0 puts the door at the clip height, 1 at half of it, 2 at 0. Any other value
        // leaves the door where it was created.
        int flip = state.flipState;
        if (flip == 0) {
            doorImage.r0(0, spiderContent.z());
        } else if (flip == 1) {
            doorImage.r0(0, spiderContent.z() / 2);
        } else if (flip == 2) {
            doorImage.r0(0.0F, 0.0F);
        }

        w0(70, 70);
    }

    public f_2 getSpiderAnim() {
        return spiderAnim;
    }

    /**
     * Same three states as buildLayout. Other values leave the door unchanged.
     */
    public void updateDoor(Tile state) {
        int flip = state.flipState;
        if (flip == 0) {
            doorImage.k(b0_2.k(0, doorImage.z(), 0.7F));
        } else if (flip == 1) {
            // The door jumps straight to half height, and the following action targets that same
            // spot.
            doorImage.r0(0, doorImage.z() / 2);
            doorImage.k(b0_2.k(0, doorImage.z() / 2, 0.7F));
        } else if (flip == 2) {
            doorImage.k(b0_2.k(0, 0, 0.7F));
        }
    }
}
