/*
 * A menu button with a count badge: a coin image at the lower-left corner and a centered number
 * over it. setCount updates the number and, once an icon base name is set, swaps the icon and coin
 * between normal and "_dis" art. setDimmed stores its flag, reapplies setCount, and then sets
 * badge visibility itself. The button widens to fit the badge when the badge sticks out past the
 * icon.
 */
package app.bonus;

import game.screens.ScreenAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class CounterButton extends MenuButton {
    private TextLabel countLabel;
    private int unlockLevel;
    RegionImage coinImage;

    private int count = 0;

    private float alpha = 1;
    private String iconBase = "";
    private boolean dimmed = false;
    float scale = 1.0F;

    public CounterButton(TextureRegion r) {
        super(r);
        buildLayout(r);
    }

    private void buildLayout(TextureRegion r) {
        // The badge starts at -17, -10, so it hangs off the icon's lower-left corner.
        coinImage = new RegionImage(ScreenAssets.getDialogScreen().findRegion("bg_number_coin"));
        // The badge ignores touch so it does not take input meant for the button.
        coinImage.setTouchable(Touchable.disabled);
        coinImage.setPosition(-17, -10);
        addActor(coinImage);

        countLabel = new TextLabel("" + count, "booster");
        countLabel.setSize(coinImage.getWidth(), coinImage.getHeight());
        // The label covers the coin exactly and is raised 6 units within it.
        countLabel.setPosition(coinImage.getX(), coinImage.getY() + 6);
        countLabel.setAlignment(Align.center);
        addActor(countLabel);

        // Width becomes the larger of the badge's right edge and the icon width, and the icon is
        // re-centered when the badge is wider. At x = -17, this happens only if the coin is more
        // than 17 wider than the icon.
        if (coinImage.getX() + coinImage.getWidth() > icon.getWidth()) {
            setWidth(coinImage.getX() + coinImage.getWidth());
            icon.setX((getWidth() - icon.getWidth()) / 2);
        } else {
            setWidth(icon.getWidth());
        }

        setHeight(icon.getHeight());
        setOrigin(Align.center);
    }

    public void playIconBounce() {
        // Alternates a horizontal and a vertical stretch to 1.3 with sine easing, forever, until
        // stopIconBounce clears it.
        icon.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.3F, 1.0F, 0.8F, Interpolation.sine), Actions.delay(0.05F),
                Actions.scaleTo(1.0F, 1.3F, 0.8F, Interpolation.sine))));
    }

    public int getCount() {
        return count;
    }

    public void stopIconBounce() {
        // Clearing removes the endless bounce, and the icon then eases back to normal scale in
        // 0.2s.
        icon.clearActions();
        icon.addAction(Actions.scaleTo(1.0F, 1.0F, 0.2F));
    }


    /**
     * setCount runs first so the art matches the new dimmed state, and the visibility set
     * afterwards overrides what setCount chose. When not dimmed, the label shows only for a
     * positive count.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        setCount(count);
        if(dimmed){
            coinImage.setVisible(false);
            countLabel.setVisible(false);
        } else {
            coinImage.setVisible(true);
            countLabel.setVisible(count > 0);
        }
    }

    public void setCount(int count) {
        this.count = count;
        countLabel.setText("" + this.count);

        // With no icon base set, only the label text changes.
        if (!iconBase.equals("")) {
            // an empty counter switches to the disabled artwork
            if (count == 0) {
                countLabel.setVisible(false);
                icon.setRegion(ScreenAssets.getDialogScreen().findRegion(this.iconBase + "_dis"));
                coinImage.setRegion(ScreenAssets.getDialogScreen().findRegion("bg_number_coin_dis"));
                // The disabled coin is drawn at 1.2 scale, and the other branch resets it to 1.
                coinImage.setScale(1.2f);
                coinImage.setTouchable(Touchable.disabled);
                icon.setX((getWidth() - icon.getWidth()) / 2);
            } else {
                countLabel.setVisible(true);

                // A positive count while dimmed keeps the disabled icon but restores the normal
                // coin.
                if(dimmed) {
                    icon.setRegion(ScreenAssets.getDialogScreen().findRegion(this.iconBase + "_dis"));
                } else {
                    icon.setRegion(ScreenAssets.getDialogScreen().findRegion(this.iconBase));
                }

                coinImage.setRegion(ScreenAssets.getDialogScreen().findRegion("bg_number_coin"));
                coinImage.setScale(1.0F);
            }
        }
    }

    public void setUnlockLevel(int unlockLevel)
    {
        this.unlockLevel = unlockLevel;
    }
    public void setIconBase(String iconBase) {
        this.iconBase = iconBase;
    }
}
