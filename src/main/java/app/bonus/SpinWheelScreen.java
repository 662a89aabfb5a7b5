/*
 * Full-screen daily reward wheel. buildLayout must run after this group is on a stage, because it
 * reads the stage width. It creates every widget the other methods use and loads the wheel atlas
 * that remove unloads. Tapping the spin button or the wheel center runs createSpinAction, which
 * charges coins for paid spins and calls startSpin. startSpin picks the prize and rotates the
 * wheel onto it. When the rotation ends, it adds a back button and the double offer, and
 * showRewardResult stores the prize in preferences. The close, back and continue buttons remove
 * this screen and navigate to the level state.
 */
package app.bonus;

import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.services.AppPrefs;
import manager.SoundManager;
import manager.StateManager;
import manager.Localization;
import app.dialog.RewardDialog;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import com.badlogic.gdx.utils.Align;

public class SpinWheelScreen extends Group {
    Image wheel;
    Image arrow;
    /**
     * Set by startSpin to a wheel item name, with coin amounts replaced by "Coin".
     */
    String prize;
    /**
     * 1 for item prizes, or the parsed amount (10, 20, 30 or 40) for coin prizes.
     */
    int rewardAmount;
    TextureAtlas atlas;
    MenuButton spinButton;
    TextureImage background;
    MenuButton hand;
    RegionImage hint;
    Group rewardPanel;
    MenuButton backButton;
    MenuButton closeButton;
    RewardDialog rewardDialog;
    TextLabel dailyTitle;
    RegionImage titleBanner;
    CoinCounter coinCounter;
    MenuButton centerCircle;
    MenuButton continueButton;
    MenuButton doubleButton;
    float startY = 0f;
    /**
     * Only a spin that runs while this is true skips the 70-coin charge. The spin action clears it
     * after every spin.
     */
    boolean freeSpin = true;
    boolean spinEnabled = true;
    /**
     * Set by SpinRewardAction when the video starts. It stops the double-reward button from being
     * added.
     */
    boolean adInProgress = false;
    /**
     * Cleared by SpinAdCallback once the doubled reward has been granted.
     */
    boolean doubleAvailable = true;
    /**
     * Evaluated when the object is constructed, so Gdx.app must already hold a GameApp listener by
     * then.
     */
    SoundManager soundManager = ((GameApp) Gdx.app.getApplicationListener()).getSoundManager();

    public SpinWheelScreen() {
    }

    /**
     * Returns early once the double has been used or while an ad runs. Otherwise it shows the
     * continue button and fills the x2 button with the prize's dialog icon. The click action
     * starts the rewarded video with the storage key. The mapping matches showRewardResult:
     * ThunderH is stored as Thunder, and Coin or any unlisted prize maps to Coin. It is only
     * reached when the first rotation ends, while backButton is still null, so the click action is
     * added once.
     */
    private void addDoubleRewardButton() {
        if (!doubleAvailable || adInProgress) return;

        continueButton.setVisible(true);


        String prizeKey = "Boom";
        String textureDialogKey = "bomb";
        if (prize.equals("Boom")) {
            prizeKey = "Boom";
            textureDialogKey = "bomb";
        } else if (prize.equals("ThunderV")) {
            prizeKey = "ThunderV";
            textureDialogKey = "thunderv";
        } else if (prize.equals("ThunderH")) {
            prizeKey = "Thunder";
            textureDialogKey = "thunder";
        } else if (prize.equals("Hammer")) {
            prizeKey = "Hammer";
            textureDialogKey = "collect_fruit";
        } else if (prize.equals("Color")) {
            prizeKey = "Color";
            textureDialogKey = "harvest";
        } else {
            prizeKey = "Coin";
            textureDialogKey = "coin";
        }

        Group itemGroup = new Group();
        // Coin icons sit slightly higher and larger (scale 0.85 at 105, 19) than item icons (scale
        // 0.75 at 100, 12).
        Actor itemIcon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(textureDialogKey));
        if (textureDialogKey.equals("coin")) {
            itemIcon.setPosition(105, 19);
            itemIcon.setScale(0.85f);
        } else {
            itemIcon.setPosition(100, 12);
            itemIcon.setScale(0.75f);
        }

        // With the origin at bottom-left, the scale keeps the icon's lower-left corner at the
        // position set above.
        itemIcon.setOrigin(Align.bottomLeft);
        itemGroup.addActor(itemIcon);
        doubleButton.addActor(itemGroup);

        doubleButton.addClickAction(Actions.run(new SpinRewardAction(this, prizeKey)));

        addActor(doubleButton);


    }

    /**
     * Replaces any earlier result panel with the text "you got +N" and the prize icon. It adds
     * rewardAmount to the stored count under the prize key, saves, notifies the app and refreshes
     * the coin counter. The rotation callback calls it after addDoubleRewardButton, so the base
     * reward is saved before any doubling.
     */
    private void showRewardResult() {

        if (rewardPanel != null) {
            rewardPanel.remove();
            rewardPanel = null;
        }

        rewardPanel = new Group();
        // Placed 20 below the daily title, which the same rotation callback hides just before this
        // runs.
        rewardPanel.setY(dailyTitle.getY() - 20);
        addActor(rewardPanel);

        TextLabel resultLabel = new TextLabel(Localization.getInstance().text("you_got") + " +" + rewardAmount, "fntTitle");
        resultLabel.setAlignment(Align.left);
        resultLabel.setWidth(240);
        resultLabel.setPosition(dailyTitle.getX() + 10, 22);
        resultLabel.setFontScale(Localization.getInstance().getFloat("reward_result_title"));
        rewardPanel.addActor(resultLabel);

        String textureDialogKey = "bomb";
        String prizeKey = "Boom";
        if (prize.equals("Boom")) {
            textureDialogKey = "bomb";
            prizeKey = "Boom";
        } else if (prize.equals("ThunderV")) {
            textureDialogKey = "thunderv";
            prizeKey = "ThunderV";
        } else if (prize.equals("ThunderH")) {
            textureDialogKey = "thunder";
            prizeKey = "Thunder";
        } else if (prize.equals("Color")) {
            textureDialogKey = "harvest";
            prizeKey = "Color";
        } else if (prize.equals("Hammer")) {
            textureDialogKey = "collect_fruit";
            prizeKey = "Hammer";
        } else {
            textureDialogKey = "coin";
            prizeKey = "Coin";
        }
        AppPrefs prefs = ((GameApp) Gdx.app.getApplicationListener()).getSettings();
        // Adds to whatever is already stored; 100 stored under Coin plus a 30-coin prize gives
        // 130.
        prefs.putInt(prizeKey, prefs.getInt(prizeKey) + rewardAmount);
        prefs.save();

        ((GameApp) Gdx.app.getApplicationListener()).onItemGained(prizeKey);
        coinCounter.setCoins(prefs.getCoins());
        Actor itemIcon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(textureDialogKey));
        itemIcon.setOrigin(itemIcon.getWidth() / 2, itemIcon.getHeight() / 2);
        // Placed 10 to the right of the label's preferred text width rather than its fixed width
        // of 240, so the icon follows the end of the text.
        itemIcon.setX(resultLabel.getX() + resultLabel.getPrefWidth() + 10);
        if (textureDialogKey.equals("coin")) {
            itemIcon.setY(25);
        } else {
            itemIcon.setY(20);
        }
        rewardPanel.addActor(itemIcon);

        // Stops the hint hand's bounce actions now that a result is shown.
        hand.clearActions();
    }

    /**
     * One RunnableAction is shared by the spin button and the center circle. Whether coins are
     * charged is decided by the freeSpin field when the action runs. Any open reward dialog is
     * removed first.
     */
    private RunnableAction createSpinAction(final boolean isFree) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                if (rewardDialog != null) {
                    rewardDialog.remove();
                    rewardDialog = null;
                }
                spinButton.setVisible(false);
                if (!freeSpin) {
                    AppPrefs prefs = ((GameApp) Gdx.app.getApplicationListener()).getSettings();
                    int price = 70;
                    // With fewer than 70 coins the method returns before spinning, with the spin
                    // button already hidden.
                    if (prefs.getCoins() < price) {
                        if (rewardDialog != null) {
                            rewardDialog.remove();
                            rewardDialog = null;
                        }
                        return;
                    }
                    // Deducts and saves first, then notifies the app, shows a floating price label
                    // and updates the counter from the saved value.
                    prefs.addCoins(-price);
                    prefs.save();
                    ((GameApp) Gdx.app.getApplicationListener()).onCoinsSpent();
                    TextLabel priceLabel = new TextLabel("-7 " + Localization.getInstance().text("coins"), "dialog_text");
                    priceLabel.setFontScale(0.8f);
                    priceLabel.setPosition(spinButton.getX() + 15, spinButton.getY());
                    UiFactory.animateSlideIn(priceLabel, 0.7f, 100);
                    addActor(priceLabel);

                    coinCounter.setCoins(prefs.getCoins());
                }
                hand.setVisible(false);
                // Disabling touch on both triggers keeps a second spin from starting while the
                // wheel turns.
                centerCircle.setTouchable(Touchable.disabled);
                spinButton.setTouchable(Touchable.disabled);
                // Resetting rotation to zero means the relative rotateBy in startSpin ends at an
                // absolute slice angle.
                wheel.setRotation(0);
                startSpin();
                if (hint != null) hint.setVisible(false);
                if (freeSpin) {
                    spinButton.setVisible(false);
                }
                // Any spin run after this point is charged.
                freeSpin = false;
            }
        });
    }

    /**
     * Picks a prize, rotates the wheel onto its slice over 3 seconds with smooth easing, waits
     * half a second, and then shows the result. The wheel has 8 slices of 45 degrees in the order
     * of wheelItems.
     */
    private void startSpin() {
        wheel.setRotation(0);


        soundManager.playSound(SoundManager.GameAction.DailyReward);
        // Each name maps to its first slice in wheelItems, so repeated names carry more weight. 30
        // and 20 appear three times and Hammer twice among 13 entries, giving 30 coins a 3 in 13
        // chance.
        String[] weightedItems = new String[]{"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom", "20", "30", "Hammer", "20", "30"};
        // Both bounds are inclusive, covering all 13 entries. For example, 9 picks "30", which the
        // loop maps to slice 4.
        int index = MathUtils.random(0, 12);
        String[] wheelItems = new String[]{"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom"};
        for (int i = 0; i < wheelItems.length; i++) {
            if (wheelItems[i].equals(weightedItems[index])) {
                index = i;
                break;
            }
        }

        // Whole turns, from 4 to 8 inclusive, added before the final offset.
        int extraRounds = MathUtils.random(4, 8);
        int itemCount = wheelItems.length;
        float sliceAngle = 360f / itemCount;

        // Lands at least 5 degrees inside the slice. For slice 4 the angle is 180 plus 5 to 40, so
        // 185 to 220. With 6 extra rounds and 200, the total is 2360, applied as a negative
        // rotation.
        float targetAngle = index * sliceAngle + MathUtils.random(5f, sliceAngle - 5f);
        float totalRotation = 360f * extraRounds + targetAngle;

        prize = wheelItems[index];
        rewardAmount = 1;
        // Coin slices are parsed into the amount, so "30" gives rewardAmount 30 with prize "Coin".
        // Every other slice gives one of that item.
        if (prize.equals("10") || prize.equals("20") || prize.equals("30") || prize.equals("40")) {
            rewardAmount = Integer.parseInt(prize);
            prize = "Coin";
        } else {
            rewardAmount = 1;
        }

        // The callback runs after the 3-second rotation and the 0.5-second delay.
        wheel.addAction(Actions.sequence(
                Actions.rotateBy(-totalRotation, 3f, Interpolation.smooth), Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        soundManager.playSound(SoundManager.GameAction.GetCoin);

                        // Only the first rotation end builds the back button, removes the spin
                        // button and offers the double reward. Later spins skip straight to the
                        // result.
                        if (backButton == null) {
                            TextureRegion arrowRegion = new TextureRegion(ScreenAssets.getDialogScreen().findRegion("btn_back"));
                            arrowRegion.flip(true, false);
                            backButton = new MenuButton(arrowRegion);
                            backButton.setPosition(getWidth() - backButton.getWidth() - 10, spinButton.getY() + (spinButton.getHeight() - backButton.getHeight()) / 2);

                            addActor(backButton);
                            backButton.addClickAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    SpinWheelScreen.this.remove();
                                    ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
                                }
                            }));

                            spinButton.remove();

                            // adInProgress is checked here and again inside addDoubleRewardButton,
                            // so no offer appears while a video runs.
                            if (!adInProgress)
                                addDoubleRewardButton();
                        }
                        dailyTitle.setVisible(false);
                        showRewardResult();

                    }
                })));
    }

    /**
     * Unloads the wheel atlas loaded in buildLayout, if it is still loaded, before detaching. The
     * close, back and continue buttons all go through this method.
     */
    @Override
    public boolean remove() {
        if (((GameApp) Gdx.app.getApplicationListener()).getAssetManager().isLoaded("lucky.pak")) {
            ((GameApp) Gdx.app.getApplicationListener()).getAssetManager().unload("lucky.pak");
        }
        return super.remove();
    }

    /**
     * Needs a stage, because several positions use the stage width. It must run before any spin,
     * since the spin code uses the widgets created here.
     */
    public void buildLayout() {
        background = new TextureImage(ScreenAssets.getDialogScreen().findRegion("blur"));
        background.setPosition(0, 0);
        background.setSize(800, 1344);
        addActor(background);


        atlas = ScreenAssets.loadPak("lucky.pak");
        soundManager.playMusic(SoundManager.Music.Menu, true);

        Image circle = new Image(atlas.findRegion("on_circle"));
        // Centered horizontally at y 200. The wheel, center circle, arrow and title are all placed
        // relative to this circle.
        circle.setPosition((getStage().getWidth() - circle.getWidth()) / 2, 200);
        circle.setOrigin(circle.getWidth() / 2, circle.getHeight() / 2);
        addActor(circle);


        // The title banner sits 20 units above the top of the circle.
        float titleY = circle.getY() + circle.getHeight() + 20;


        wheel = new Image(atlas.findRegion("bonus"));
        // Centered inside the circle, nudged 2 left and 1 up.
        wheel.setPosition(circle.getX() + (circle.getWidth() - wheel.getWidth()) / 2 - 2, circle.getY() + (circle.getHeight() - wheel.getHeight()) / 2 + 1);
        // A center origin makes the wheel turn in place.
        wheel.setOrigin(wheel.getWidth() / 2, wheel.getHeight() / 2);
        addActor(wheel);

        centerCircle = new MenuButton(atlas.findRegion("center_circle"));
        centerCircle.setPosition(wheel.getX() + (wheel.getWidth() - centerCircle.getWidth()) / 2,
                wheel.getY() + (wheel.getHeight() - centerCircle.getHeight()) / 2);
        addActor(centerCircle);


        spinButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_buy"));
        spinButton.addLabelAnimated(Localization.getInstance().text("btn_spin"), "button", 9, 0);
        spinButton.setPosition(wheel.getX() + (wheel.getWidth() - spinButton.getWidth()) / 2,
                wheel.getY() - spinButton.getHeight() - 50);
        addActor(spinButton);

        titleBanner = new RegionImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        titleBanner.setPosition((getStage().getWidth() - titleBanner.getWidth()) / 2, titleY);
        addActor(titleBanner);

        dailyTitle = new TextLabel(Localization.getInstance().text("daily_reward"), "fntTitle");
        dailyTitle.setWidth(titleBanner.getWidth() - 30);
        dailyTitle.setAlignment(Align.center);
        dailyTitle.setPosition(titleBanner.getX() + 15, titleBanner.getY() + 20);
        dailyTitle.setFontScale(Localization.getInstance().getFloat("reward_title"));
        addActor(dailyTitle);


        hand = new MenuButton(atlas.findRegion("hand"));
        hand.setPosition(spinButton.getX() + (spinButton.getWidth()) / 2 - 5, spinButton.getY() + (spinButton.getHeight()) / 2 - hand.getHeight() - 10);
        // A non-touchable actor is skipped by scene2d hit testing, so taps on the hand reach the
        // spin button beneath it.
        hand.setTouchable(Touchable.disabled);
        addActor(hand);
        hand.playBounce();

        arrow = new Image(atlas.findRegion("arrow"));
        arrow.setPosition((getStage().getWidth() - arrow.getWidth()) / 2, circle.getY() + circle.getHeight() - arrow.getHeight() - 3);
        addActor(arrow);

        startY = circle.getY();

        // The same action instance is attached to both the spin button and the center circle.
        RunnableAction spin = createSpinAction(false);
        spinButton.addClickAction(spin);
        centerCircle.addClickAction(spin);

        coinCounter = new CoinCounter();
        coinCounter.setPosition(10, titleBanner.getY() + titleBanner.getHeight() + 77 - coinCounter.getHeight());
        addActor(coinCounter);

        TextureRegion arrowRegion = new TextureRegion(ScreenAssets.getDialogScreen().findRegion("btn_back"));
        arrowRegion.flip(true, false);

        closeButton = new MenuButton(arrowRegion);
        closeButton.setPosition(getStage().getWidth() - closeButton.getWidth() - 10, coinCounter.getY());
        addActor(closeButton);
        closeButton.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SpinWheelScreen.this.remove();
                ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
            }
        }));

        continueButton = UiFactory.createGreenButton(ScreenAssets.getDialogScreen().findRegion("continue_icon"),
                Localization.getInstance().text("btn_play"), 1f);
        float stageWidth = getStage().getWidth();
        // Splits the remaining width into three equal gaps. With a stage 800 wide and buttons 300
        // wide, the gap is about 66.7, the x2 button sits at 66.7 and the continue button at about
        // 433.3.
        float buttonGap = (stageWidth - continueButton.getWidth() * 2) / 3;
        continueButton.setPosition(buttonGap * 2 + continueButton.getWidth(),
                wheel.getY() - continueButton.getHeight() - 50);
        addActor(continueButton);
        continueButton.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SpinWheelScreen.this.remove();
                ((GameApp) Gdx.app.getApplicationListener()).getStateManager().navigate(StateManager.State.LEVEL);
            }
        }));

        // Stays hidden until addDoubleRewardButton shows it after the first spin.
        continueButton.setVisible(false);
        // Positioned here but added to the screen only by addDoubleRewardButton.
        doubleButton = new MenuButton(atlas.findRegion("btn_x2"));
        doubleButton.setPosition(buttonGap, continueButton.getY());

        // Preloads the sound that startSpin plays as the wheel starts turning.
        ArrayList<SoundManager.GameAction> actions = new ArrayList<>();
        actions.add(SoundManager.GameAction.DailyReward);
        soundManager.preloadSounds(actions);
    }
}
