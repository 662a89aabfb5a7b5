package app.bonus;

import game.screens.ScreenAssets;
import game.action.b0_2;

/**
 * Button with a coin badge and a count label. The artwork switches to the "_dis" variant when the
 * count is zero or the button is dimmed.
 */
public class CounterButton extends MenuButton {
    private TextLabel countLabel;
    private int slotIndex;
    RegionImage coinImage;

    private int count = 0;

    private float alpha = 1;
    private String iconBase = "";
    private boolean dimmed = false;
    float scale = 1.0F;

    public CounterButton(p5.r_2 r) {
        super(r);
        buildLayout(r);
    }

    private void buildLayout(p5.r_2 r) {
        coinImage = new RegionImage(ScreenAssets.getDialogScreen().k("bg_number_coin"));
        coinImage.y0(g6.r_2.disabled);
        coinImage.r0(-17, -10);
        L0(coinImage);

        countLabel = new TextLabel("" + count, "booster");
        countLabel.w0(coinImage.K(), coinImage.z());
        countLabel.r0(coinImage.L(), coinImage.N() + 6);
        countLabel.P0(1);
        L0(countLabel);

        // The badge starts at x -17, so only its right edge can overhang the icon. For example, a
        // 60-wide badge and a 40-wide icon give width 43 and icon x 1.5.
        if (coinImage.L() + coinImage.K() > icon.K()) {
            B0(coinImage.L() + coinImage.K());
            icon.C0((K() - icon.K()) / 2);
        } else {
            B0(icon.K());
        }

        n0(icon.z());
        p0(1);
    }

    public void playBounce2() {
        icon.k(b0_2.g(b0_2.E(b0_2.A(1.3F, 1.0F, 0.8F, d6.f_2.x), b0_2.e(0.05F),
                b0_2.A(1.0F, 1.3F, 0.8F, d6.f_2.x))));
    }

    public int getCount() {
        return count;
    }

    public void markSpent() {
        icon.o();
        icon.k(b0_2.z(1.0F, 1.0F, 0.2F));
    }


    /**
     * setCount runs first so the icon artwork matches the new dimmed flag. When not dimmed, the
     * label shows only for a positive count.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        setCount(count);
        if(dimmed){
            coinImage.A0(false);
            countLabel.A0(false);
        } else {
            coinImage.A0(true);
            countLabel.A0(count > 0);
        }
    }

    public void setCount(int count) {
        this.count = count;
        countLabel.U0("" + this.count);

        // With an empty iconBase only the label text changes; artwork and visibility stay as they
        // are.
        if (!iconBase.equals("")) {
            // an empty counter switches to the disabled artwork
            if (count == 0) {
                // Only exactly zero takes this branch; a negative count shows its label.
                countLabel.A0(false);
                icon.setRegion(ScreenAssets.getDialogScreen().k(this.iconBase + "_dis"));
                coinImage.setRegion(ScreenAssets.getDialogScreen().k("bg_number_coin_dis"));
                // The disabled badge is scaled to 1.2 here and set back to 1.0 once the count is
                // nonzero.
                coinImage.u0(1.2f);
                coinImage.y0(g6.r_2.disabled);
                icon.C0((K() - icon.K()) / 2);
            } else {
                countLabel.A0(true);

                if(dimmed) {
                    icon.setRegion(ScreenAssets.getDialogScreen().k(this.iconBase + "_dis"));
                } else {
                    icon.setRegion(ScreenAssets.getDialogScreen().k(this.iconBase));
                }

                coinImage.setRegion(ScreenAssets.getDialogScreen().k("bg_number_coin"));
                coinImage.u0(1.0F);
            }
        }
    }

    public void setSlotIndex(int slotIndex)
    {
        this.slotIndex = slotIndex;
    }
    public void setIconBase(String s) {
        this.iconBase = s;
    }
}
