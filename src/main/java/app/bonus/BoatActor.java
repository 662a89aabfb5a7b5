package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.core.Tile;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Added in this order: back water, boat group with its count label, front water. The boat sits
 * between the two water layers.
 */
public class BoatActor extends Group {
    TextLabel boatLabel;

    public BoatActor(Tile item) {

        TextureRegion  waterbRegion = ScreenAssets.getMainIcon().findRegion("water_back");
        addActor(new BounceItem(waterbRegion, 2.2F, waterbRegion.getRegionWidth() * 0.7777778F, waterbRegion.getRegionHeight() * 0.7777778F));

        Group boatGroup = new Group();
        TextureRegion  imgRegion = ScreenAssets.getMainIcon().findRegion("boat");
        RegionImage regionImage = new RegionImage(imgRegion,imgRegion.getRegionWidth() * 0.7777778F, imgRegion.getRegionHeight() * 0.7777778F);
        boatGroup.addActor(regionImage);
        boatGroup.setSize(regionImage.getWidth(), regionImage.getHeight());
        boatGroup.setOrigin(4);
        addActor(boatGroup);

        boatLabel = new TextLabel("" + item.count, "fntBoat");
        boatLabel.setSize(32, 22);
        boatLabel.setPosition(29, 33);
        boatLabel.setAlignment(1);
        boatGroup.addActor(boatLabel);

        // The rocking is set on the boat group, so the count label moves with the boat.
        boatGroup.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(5F,1.2F), Actions.rotateBy(-5.0F, 1.2F))));

        TextureRegion waterfRegion = ScreenAssets.getMainIcon().findRegion("water_front");
        addActor(new BounceItem(waterfRegion, 2.2F, waterfRegion.getRegionWidth() * 0.7777778F, waterfRegion.getRegionHeight() * 0.7777778F));

        setSize(140, 70);
    }

    public Actor addRock(Tile item) {
        // A count of zero shows a single space instead of "0". Every call adds another rock at the
        // same spot and returns it.
        boatLabel.setText(item.count > 0 ? "" + item.count : " ");

        RegionImage rock = new RegionImage(ScreenAssets.getMainIcon().findRegion("rock"), 63.0F, 55.0F);
        rock.setPosition(18.0F, 15.0F);
        addActor(rock);
        return rock;
    }
}
