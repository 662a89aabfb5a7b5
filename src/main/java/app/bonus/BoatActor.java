/*
 * Builds a boat tile from three stacked layers: a back water strip, a rocking boat group that
 * carries a count label, and a front water strip. Children are added back to front, so the front
 * water is drawn over the boat. addRock later rewrites the label and lays a rock image on top,
 * returning the rock so the caller can animate it.
 */
package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.core.Tile;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class BoatActor extends Group {
    TextLabel boatLabel;

    public BoatActor(Tile tile) {

        TextureRegion  waterBackRegion = ScreenAssets.getMainIcon().findRegion("water_back");
        // The back water is added first so it is drawn beneath the boat.
        addActor(new BounceItem(waterBackRegion, 2.2F, waterBackRegion.getRegionWidth() * 0.7777778F, waterBackRegion.getRegionHeight() * 0.7777778F));

        Group boatGroup = new Group();
        TextureRegion  boatRegion = ScreenAssets.getMainIcon().findRegion("boat");
        RegionImage boatImage = new RegionImage(boatRegion,boatRegion.getRegionWidth() * 0.7777778F, boatRegion.getRegionHeight() * 0.7777778F);
        boatGroup.addActor(boatImage);
        boatGroup.setSize(boatImage.getWidth(), boatImage.getHeight());
        // A bottom origin makes the endless rotation below pivot the boat at its base, so it rocks
        // instead of turning about its center.
        boatGroup.setOrigin(Align.bottom);
        addActor(boatGroup);

        boatLabel = new TextLabel("" + tile.count, "fntBoat");
        boatLabel.setSize(32, 22);
        boatLabel.setPosition(29, 33);
        boatLabel.setAlignment(Align.center);
        // The label is a child of the rocking group, so the number tilts with the boat.
        boatGroup.addActor(boatLabel);

        boatGroup.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(5F,1.2F), Actions.rotateBy(-5.0F, 1.2F))));

        TextureRegion waterFrontRegion = ScreenAssets.getMainIcon().findRegion("water_front");
        addActor(new BounceItem(waterFrontRegion, 2.2F, waterFrontRegion.getRegionWidth() * 0.7777778F, waterFrontRegion.getRegionHeight() * 0.7777778F));

        setSize(140, 70);
    }

    public Actor addRock(Tile tile) {
        // A count of zero or less shows a single space, which blanks the label instead of showing
        // "0".
        boatLabel.setText(tile.count > 0 ? "" + tile.count : " ");

        RegionImage rock = new RegionImage(ScreenAssets.getMainIcon().findRegion("rock"), 63.0F, 55.0F);
        rock.setPosition(18.0F, 15.0F);
        addActor(rock);
        return rock;
    }
}
