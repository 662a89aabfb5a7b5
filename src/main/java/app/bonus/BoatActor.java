package app.bonus;

import g6.f_2;
import g6.j_2;
import game.core.Tile;
import game.screens.ScreenAssets;
import game.action.b0_2;

/**
 * Added in this order: back water, boat group with its count label, front water. The boat sits
 * between the two water layers.
 */
public class BoatActor extends j_2 {
    TextLabel boatLabel;

    public BoatActor(Tile item) {

        p5.r_2  waterbRegion = ScreenAssets.getMainIcon().k("water_back");
        L0(new BounceItem(waterbRegion, 2.2F, waterbRegion.c() * 0.7777778F, waterbRegion.b() * 0.7777778F));

        j_2 boatGroup = new j_2();
        p5.r_2  imgRegion = ScreenAssets.getMainIcon().k("boat");
        RegionImage regionImage = new RegionImage(imgRegion,imgRegion.c() * 0.7777778F, imgRegion.b() * 0.7777778F);
        boatGroup.L0(regionImage);
        boatGroup.w0(regionImage.K(), regionImage.z());
        boatGroup.p0(4);
        L0(boatGroup);

        boatLabel = new TextLabel("" + item.count, "fntBoat");
        boatLabel.w0(32, 22);
        boatLabel.r0(29, 33);
        boatLabel.P0(1);
        boatGroup.L0(boatLabel);

        // The rocking is set on the boat group, so the count label moves with the boat.
        boatGroup.k(b0_2.g(b0_2.D(b0_2.r(5F,1.2F), b0_2.r(-5.0F, 1.2F))));

        p5.r_2 waterfRegion = ScreenAssets.getMainIcon().k("water_front");
        L0(new BounceItem(waterfRegion, 2.2F, waterfRegion.c() * 0.7777778F, waterfRegion.b() * 0.7777778F));

        w0(140, 70);
    }

    public f_2 addRock(Tile item) {
        // A count of zero shows a single space instead of "0". Every call adds another rock at the
        // same spot and returns it.
        boatLabel.U0(item.count > 0 ? "" + item.count : " ");

        RegionImage rock = new RegionImage(ScreenAssets.getMainIcon().k("rock"), 63.0F, 55.0F);
        rock.r0(18.0F, 15.0F);
        L0(rock);
        return rock;
    }
}
