package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import app.services.AppPrefs;

/**
 * Coin counter: a "coin_bg2" background, a "coin" icon and the coin count
 * in the "button" label style.
 */
public class CoinCounter extends Group {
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
        RegionImage bg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("coin_bg2"));
        bg.setOrigin(Align.center);
        bg.setPosition(3,1);
        bg.setTouchable(Touchable.disabled);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        // Coin icon
        RegionImage coin = new RegionImage(ScreenAssets.getDialogScreen().findRegion("coin"));
        coin.setOrigin(Align.center);
        coin.setTouchable(Touchable.disabled);
        coin.setPosition(0,1);
        addActor(coin);

        // Text
        AppPrefs prefs=((GameApp)Gdx.app.getApplicationListener()).getSettings();
        // coins is read from AppPrefs only here; setCoins changes the field and label but writes
        // nothing back.
        coins=prefs.getCoins();
        countLabel = new TextLabel(coins+"", "button"); // skin label style
        countLabel.setTouchable(Touchable.disabled);
        // Text offset depends on the font choice: 0 with the alternate font, otherwise 4.
        float textY = ((GameApp)Gdx.app.getApplicationListener()).getFontProvider().isAlternateFont() ? 0 : 4;
        // Must follow the coin's setPosition call; e.g. coin getX()=0 and getWidth()=40 give x=47.
        countLabel.setPosition(coin.getX() + coin.getWidth() + 7f, textY);
        addActor(countLabel);
    }

    public void setCoins(int value) {
        this.coins = value;
        countLabel.setText(value+"");
    }
}
