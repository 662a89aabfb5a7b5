package app.bonus;

import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import services.AppPrefs;

/**
 * Coin counter: a "coin_bg2" background, a "coin" icon and the coin count
 * in the "button" label style.
 */
public class CoinCounter extends g6.j_2 {
    private TextLabel countLabel;
    private int coins = 0;

    public CoinCounter() {
        build();
    }

    /**
     * Public and adds new children on every call; the constructor calls it once.
     */
    public void build() {
        // Background
        RegionImage bg = new RegionImage(ScreenAssets.getDialogScreen().k("coin_bg2"));
        bg.p0(1);
        bg.r0(3,1);
        bg.y0(g6.r_2.disabled);
        L0(bg);
        w0(bg.K(), bg.z());

        // Coin icon
        RegionImage coin = new RegionImage(ScreenAssets.getDialogScreen().k("coin"));
        coin.p0(1);
        coin.y0(g6.r_2.disabled);
        coin.r0(0,1);
        L0(coin);

        // Text
        AppPrefs prefs=((GameApp)f5.i_2.a.o()).getSettings();
        // coins is read from AppPrefs only here; setCoins changes the field and label but writes
        // nothing back.
        coins=prefs.getCoins();
        countLabel = new TextLabel(coins+"", "button"); // skin label style
        countLabel.y0(g6.r_2.disabled);
        // Text offset depends on the font choice: 0 with the alternate font, otherwise 4.
        float textY = ((GameApp)f5.i_2.a.o()).getProgress().isAlternateFont() ? 0 : 4;
        // Must follow the coin's r0 call; e.g. coin L()=0 and K()=40 give x=47.
        countLabel.r0(coin.L() + coin.K() + 7f, textY);
        L0(countLabel);
    }

    public void setCoins(int value) {
        this.coins = value;
        countLabel.U0(value+"");
    }
}
