package app.bonus;

import g6.f_2;
import g6.j_2;
import game.anim.FrameAnimation;
import game.core.Tile;
import game.screens.ScreenAssets;
import game.action.b0_2;

public class MummyFlipActor extends j_2 {

    private final float scale = 0.7f;
    private RegionImage door;
    private f_2 flipImage;

    public MummyFlipActor(Tile state) {
        buildLayout(state);
    }

    /**
     * The group is sized to the face image, so the eye animation at its fixed offset does not
     * affect the bounds.
     */
    public static f_2 createFlipImage(boolean isWhite) {

        j_2 group = new j_2();
        String name = isWhite ? "flip_mummy_white":"flip_mummy_red";
        p5.r_2  r = ScreenAssets.getMainIcon().k(name);
        RegionImage regionImage = new RegionImage(r, r.c() * 0.7777778F, r.b() * 0.7777778F);
        group.L0(regionImage);

        FrameAnimation anim = new FrameAnimation(ScreenAssets.getMainIcon().j("mummy_eye"), 0.2F);
        anim.o0(0, 0);
        anim.u0(0.7777778F);
        anim.r0(8.555555F, 31.11111F);
        group.L0(anim);

        group.w0(regionImage.K(), regionImage.z());

        return group;
    }


    private void buildLayout(Tile state) {
        p5.r_2 bg = ScreenAssets.getMainIcon().k("flip_bg");
        RegionImage bgImg = new RegionImage(bg,bg.c() * 0.7777778F, bg.b() * 0.7777778F);
        L0(bgImg);

        // flipState 0 and 1 pick the white face; 2 and above pick the red one.
        flipImage = createFlipImage(state.flipState < 2);

        flipImage.r0(20.222223F, 3.8888888F);

        L0(flipImage);

        ClipGroup doorContent = new ClipGroup();
        doorContent.r0(15.555555F, 6.2222223F);
        p5.r_2  doorRegion = ScreenAssets.getMainIcon().k("flip_door");
        door = new RegionImage(doorRegion,doorRegion.c() * 0.7777778F, doorRegion.b() * 0.7777778F);
        doorContent.w0(door.K(), door.z());
        doorContent.L0(door);
        L0(doorContent);

        // Even states start with the door at the clip height, odd states at 0.
        if (state.flipState % 2 == 0) {
            door.r0(0, doorContent.z());
        }

        w0(70, 70);
    }

    public f_2 getFlipImage() {
        return flipImage;
    }

    /**
     * Even states move the door to the clip height. Other odd states move it to 0 and rebuild a
     * white face if none is held.
     */
    public void updateFlip(Tile state) {
        int flip = state.flipState;
        if (flip % 2 == 0) {
            door.k(b0_2.k(0.0F, door.z(), 0.7F));
            return;
        }
        // Checked before the general odd branch because 5 is odd too. Only the reference is
        // cleared, so getFlipImage returns null afterwards.
        if (flip == 5) {
            flipImage = null;
            return;
        }
        if (flip % 2 == 1) {
            door.k(b0_2.k(0.0F, 0.0F, 0.7F));
            // Only null after state 5, so the next odd state brings back a white face.
            if (flipImage == null) {
                flipImage = createFlipImage(true);
                flipImage.r0(20.222223F, 3.8888888F);
                flipImage.l0(1.0F, 1.0F, 1.0F, 0.0F);
                j_2 parent = door.D();
                O0(parent, flipImage);
                flipImage.k(b0_2.c(1.0F, 0.7F));
            }
        }
    }
}
