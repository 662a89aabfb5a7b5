package app.bonus;

import g6.f_2;
import g6.j_2;
import game.core.Tile;
import game.screens.ScreenAssets;
import game.action.b0_2;

public class CharacterActor extends j_2 {

    public CharacterActor(Tile state) {
        w0(70, 70);
        p0(1);

        // The kind's name is the prefix for both the body and head region names.
        String animName = state.getKind().toString();

        j_2 group = new j_2();
        group.w0(70, 70);
        L0(group);

        String resourceId = animName + "_sp_body";
        p5.r_2 bodyRegion = ScreenAssets.getMainIcon().k(resourceId);
        BounceItem body = new BounceItem(bodyRegion, 1.4F, bodyRegion.c() * 0.7777778F, bodyRegion.b() * 0.7777778F);
        body.r0((70 - body.K()) / 2, (70 - body.z()) / 2);
        group.L0(body);

        f_2 head = new RegionImage(ScreenAssets.getMainIcon().k(animName + "_sp_head"), 70.0F, 70.0F);
        head.p0(1);
        head.k(b0_2.g(b0_2.D(b0_2.z(0.95F, 1.0F, 1.2F), b0_2.z(1.0F, 1.0F, 1.2F))));
        group.L0(head);

        // Only orientation 3 changes the inner group. The x of 70 equals the group's own size.
        if (state.orientation == 3) {
            group.g0(90.0F);
            group.r0(70.0F, 0.0F);
        }
    }
}
