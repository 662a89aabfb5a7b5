package app.dialog;

import app.bonus.CoinCounter;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.jewelsancient.GameApp;
import app.services.AdCallbacks.RewardCallback;
import app.services.AdCallbacks.SimpleCallback;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import manager.SoundManager;
import manager.Localization;
import app.screen.BoardScreen;

/**
 * Runs a shop over a BoardScreen where boosters are bought with coins and a rewarded video grants
 * 100 coins. buildLayout counts shop launches, then lays out the title, panel, free-coin strip,
 * back button, four booster rows and, last, the coin counter. Each buy button checks the balance,
 * calls buyBooster to update preferences, and floats a "-cost" label through showCoinChange. A
 * rewarded video, started either from the free-coin button or from the FreeCoinsDialog that
 * setActive may add, runs spawnCoinBurst, which credits the coins when the last coin lands, and
 * slides the free-coin strip away. On dismissal the board refreshes its booster counts, and
 * closeScene brings back the banner that prepareAds hid.
 */
public class ShopScreen extends BaseScene {
    CoinCounter coinCounter;
    /**
     * Incremented and saved each time the layout is built.
     */
    int shopLaunchCount;
    private int hammerCount;
    private int boomCount;
    private int thunderVCount;
    private int thunderCount;
    private int colorCount;
    private int novaCount;
    private BoardScreen screen;
    private Group panel;
    /**
     * Set to null after the slide-out on the setActive reward path, which is what the null check
     * before that slide-out tests.
     */
    private Group freeCoinGroup;
    /**
     * Number of coin images per burst; the reward is still credited once, not per coin.
     */
    private final int coinBurstCount = 10;

    public ShopScreen(BoardScreen screen) {
        this.screen = screen;
    }

    /**
     * Adds a group to the scene holding a screen-sized "blur" overlay and coinBurstCount coins.
     * Each coin grows from 0.1 to 1.2 with a bounce over 0.5s, waits 0.5s, and flies to the target
     * in 0.4s, so each coin takes 1.4s. It then removes itself and plays the coin sound.
     */
    private void spawnCoinBurst(final float targetX, final float targetY, final int reward) {
        final Group coinBurstGroup = new Group();
        addActor(coinBurstGroup);

        final Actor whiteOverlay = new RegionImage(ScreenAssets.getDialogScreen().findRegion("blur"));
        whiteOverlay.setSize(screen.getWidth(), screen.getHeight());
        coinBurstGroup.addActor(whiteOverlay);

        final float centerX = screen.getWidth() / 2.0f;
        final float centerY = screen.getHeight() / 2.0f;

        for (int i = 0; i < coinBurstCount; ++i) {
            final RegionImage coinItem = new RegionImage(ScreenAssets.getDialogScreen().findRegion("coin"));
            coinItem.setOrigin(Align.center);
            coinItem.setScale(0.1f);
            // MathUtils.random(-3, 3) returns an integer, so coins land on a 50-unit grid within
            // 150 units of the screen centre; a roll of 2 places a coin 100 units right.
            coinItem.setPosition(centerX + MathUtils.random(-3, 3) * 50, centerY + MathUtils.random(-3, 3) * 50);
            coinBurstGroup.addActor(coinItem);

            coinItem.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn), Actions.delay(0.5f), Actions.moveTo(targetX, targetY, 0.4f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    coinItem.remove();
                    soundManager.playSound(SoundManager.GameAction.GetCoin);
                    // The overlay is the last child left once every coin has arrived
                    if (coinBurstGroup.getChildren().size == 1) {
                        coinBurstGroup.remove();

                        // Coins are added, saved and shown only here, so the balance changes once
                        // per burst and not once per coin.
                        prefs.addCoins(reward);
                        prefs.save();
                        coinCounter.setCoins(prefs.getCoins());
                    }
                }
            })));
        }
    }

    /**
     * Floats an amount label with a coin icon from (x, y) in content coordinates. It fades in over
     * 0.2s while rising 150 units over 0.8s, then removes itself and refreshes the counter from
     * the stored balance.
     */
    private void showCoinChange(final float x, final float y, final int amount) {
        final Group flyGroup = new Group();
        flyGroup.setPosition(x, y);
        flyGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        flyGroup.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1.0f, 0.2f), Actions.moveBy(0.0f, 150.0f, 0.8f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                flyGroup.remove();
                coinCounter.setCoins(prefs.getCoins());
            }
        })));
        content.addActor(flyGroup);

        String text = "+" + amount;
        // Negative numbers already carry their minus sign when converted, so -150 shows as "-150";
        // zero and positive amounts get "+", so 0 shows as "+0".
        if (amount < 0) {
            text = "" + amount;
        }

        final Actor label = new TextLabel(text, "dialog_text");
        flyGroup.addActor(label);

        final Actor coinIcon = new TextureImage(ScreenAssets.getDialogScreen().findRegion("coin"));
        // The icon sits 10 units right of the label's width.
        coinIcon.setPosition(label.getWidth() + 10.0f, 0.0f);
        flyGroup.addActor(coinIcon);
    }

    /**
     * Adds reward to the stored booster count, takes cost from the coins, records the spend and
     * saves, then notifies the app and relabels the row. For example, with Hammer at 3, reward 2,
     * cost 150 and 400 coins, it ends with Hammer 5 and 250 coins. The balance check is done by
     * the caller.
     */
    private void buyBooster(final int reward, final int cost, final String boosterKey, final TextLabel countLabel) {
        final int currentCount = prefs.getInt(boosterKey);
        prefs.putInt(boosterKey, currentCount + reward);
        prefs.addCoins(-cost);
        prefs.addSpentCoins(cost);
        prefs.save();

        ((GameApp) Gdx.app.getApplicationListener()).onCoinsSpent();
        ((GameApp) Gdx.app.getApplicationListener()).onItemGained(boosterKey);
        countLabel.setText("" + prefs.getInt(boosterKey, 0));
        ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "buy_booster", boosterKey);
    }

    /**
     * Builds one shop row at (x, y): a background, the booster icon, a count badge 25 units inside
     * the background's right edge, the "x" reward label and the buy button priced at cost.
     */
    private void addBoosterButton(final float x, final float y, final int cost, final int reward,
                                  final String boosterKey, final String iconName) {
        final Group itemGroup = new Group();
        itemGroup.setPosition(x, y);
        content.addActor(itemGroup);

        final Actor background = new RegionImage(ScreenAssets.getPlayScreen().findRegion("booster_bg"));
        itemGroup.addActor(background);

        final Actor icon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(iconName));
        itemGroup.addActor(icon);

        final Actor counterBg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("bg_number_coin"));
        counterBg.setTouchable(Touchable.disabled);
        counterBg.setPosition(background.getWidth() - 25.0f, 0.0f);
        itemGroup.addActor(counterBg);

        final TextLabel countLabel = new TextLabel("" + prefs.getInt(boosterKey, 0), "booster");
        countLabel.setSize(counterBg.getWidth(), counterBg.getHeight());
        countLabel.setPosition(counterBg.getX(), counterBg.getY() + 3.0f);
        countLabel.setAlignment(Align.center);
        itemGroup.addActor(countLabel);

        final TextLabel rewardLabel = new TextLabel("x" + reward, "button");
        rewardLabel.setPosition(97.0f, 26.0f);
        itemGroup.addActor(rewardLabel);

        final MenuButton buyButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("bg_button_number_coin"));
        buyButton.addLabel("" + cost, "button", 6.0f, 15.0f, 0.75f);
        buyButton.setPosition(304.0f, 10.0f);
        buyButton.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With too few coins, for example 100 against a cost of 150, nothing is bought or
                // saved; the button is handed to onBoosterLocked and the click ends.
                if (prefs.getCoins() < cost) {
                    onBoosterLocked(buyButton, 1);
                    return;
                }
                // The button's position in content is taken before the purchase, so the floating
                // "-cost" starts at the button.
                if (buyButton != null && buyButton.isDescendantOf(content)) {
                    // Converts the button's own origin into content coordinates, the space
                    // showCoinChange positions in.
                    final Vector2 localPoint = buyButton.localToAscendantCoordinates(content, new Vector2(0.0f, 0.0f));
                    buyBooster(reward, cost, boosterKey, countLabel);
                    showCoinChange(localPoint.x, localPoint.y, -cost);
                }
            }
        }));
        itemGroup.addActor(buyButton);
    }

    /**
     * Reads the six booster keys, using 0 for any that are absent.
     */
    private void loadBoosterCounts() {
        hammerCount = prefs.getInt("Hammer", 0);
        boomCount = prefs.getInt("Boom", 0);
        thunderVCount = prefs.getInt("ThunderV", 0);
        thunderCount = prefs.getInt("Thunder", 0);
        colorCount = prefs.getInt("Color", 0);
        novaCount = prefs.getInt("Nova", 0);
    }

    private void onBoosterLocked(final MenuButton button, final int boosterIndex) {
    }

    /**
     * Each activation increments "countWatchVideoFor100ShopCoins" and saves it; watchCount holds
     * the value from before the increment. Once checkRewardedVideo calls back, a free-coin dialog
     * is added if watchCount is at least 5 and "launch_count" is at least 3, and the counter is
     * reset to 0.
     */
    @Override
    protected void setActive() {
        super.setActive();
        final int watchCount = prefs.getInt("countWatchVideoFor100ShopCoins", 0);
        prefs.putInt("countWatchVideoFor100ShopCoins", watchCount + 1);
        prefs.save();

        ((GameApp) Gdx.app.getApplicationListener()).checkRewardedVideo(new SimpleCallback() {
            @Override
            public void onDone() {
                // Counting from a reset counter, activations see watchCount values 0 through 4
                // first, so the earliest offer comes on the sixth activation, provided
                // launch_count is 3 or more.
                if (watchCount >= 5 && prefs.getInt("launch_count") >= 3) {
                    prefs.putInt("countWatchVideoFor100ShopCoins", 0);
                    prefs.save();
                    final FreeCoinsDialog dialog = new FreeCoinsDialog(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new RewardCallback() {
                                @Override
                                public void onClosed() {
                                }

                                @Override
                                public void onRewarded() {
                                    soundManager.playSound(SoundManager.GameAction.GetCoin);
                                    final Vector2 targetPoint = UiFactory.toStagePoint(coinCounter, new Vector2(0.0f, 0.0f));
                                    spawnCoinBurst(targetPoint.x, targetPoint.y, 100);
                                    // The strip is slid out only if it is still referenced, and
                                    // the reference is cleared once it has been removed.
                                    if (freeCoinGroup != null) {
                                        UiFactory.slideOutRight(freeCoinGroup, Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                freeCoinGroup.remove();
                                                freeCoinGroup = null;
                                            }
                                        }));
                                    }
                                }
                            });
                        }
                    });
                    addActor(dialog);
                }
            }
        });
    }

    /**
     * Builds the shop. The launch count is saved before any actor is created, and the booster
     * counts are loaded before the rows are built.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();

        shopLaunchCount = prefs.getInt("Shop_Launch") + 1;
        prefs.putInt("Shop_Launch", shopLaunchCount);
        prefs.save();

        screen.getLevelData();
        loadBoosterCounts();

        final Actor titleBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        titleBg.setPosition(139.0f, 705.0f);
        content.addActor(titleBg);

        final TextLabel titleLabel = new TextLabel(Localization.getInstance().text("buy_booster"), "fntTitle");
        titleLabel.setWidth(titleBg.getWidth() - 30.0f);
        titleLabel.setPosition(titleBg.getX() + 15.0f, titleBg.getY() + 20.0f);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(Localization.getInstance().getFloat("shop_title"));
        content.addActor(titleLabel);

        panel = UiFactory.createWinBackgroundThree();
        panel.setPosition(77.0f, 259.0f);
        content.addActor(panel);

        final Actor freeCoinBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("free_coin_bg"));
        freeCoinGroup = new Group();
        freeCoinGroup.setSize(freeCoinBg.getWidth(), freeCoinBg.getHeight());
        freeCoinGroup.setPosition(76.0f, 149.0f);
        content.addActor(freeCoinGroup);
        freeCoinGroup.addActor(freeCoinBg);

        final Actor freeCoinIcon = new TextureImage(ScreenAssets.getDialogScreen().findRegion("free_coin_text"));
        freeCoinIcon.setPosition(30.0f, 29.0f);
        freeCoinGroup.addActor(freeCoinIcon);

        final TextLabel freeCoinTitle = new TextLabel(Localization.getInstance().text("free_coins"), "fntScore");
        freeCoinTitle.setPosition(freeCoinIcon.getX() + 80.0f, freeCoinIcon.getY() - 10.0f);
        freeCoinTitle.setFontScale(Localization.getInstance().getFloat("free_coins"));
        freeCoinGroup.addActor(freeCoinTitle);

        final MenuButton freeCoinBtn = UiFactory.createFreeButton();
        freeCoinBtn.setPosition(300.0f, 21.0f);
        freeCoinGroup.addActor(freeCoinBtn);

        final Actor coinIcon = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        coinIcon.setOrigin(Align.center);
        coinIcon.addAction(Actions.forever(Actions.rotateBy(10.0f, 0.15f)));
        // Centres the spinning coin over the free button, raised 9 units; it rotates 10 degrees
        // every 0.15s without end.
        coinIcon.setPosition(freeCoinBtn.getX() + (freeCoinBtn.getWidth() - coinIcon.getWidth()) / 2.0f, freeCoinBtn.getY() + (freeCoinBtn.getHeight() - coinIcon.getHeight()) / 2.0f + 9.0f);
        coinIcon.setScale(0.8f);
        // The icon is inserted just before the button in the child list. Adding the button again
        // moves it to the end, so it draws after the icon.
        freeCoinGroup.addActorBefore(freeCoinBtn, coinIcon);
        freeCoinGroup.addActor(freeCoinBtn);

        // The request is logged before the video is shown. On reward, the burst credits 100 coins
        // and the strip slides out right and is removed.
        freeCoinBtn.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_ads", "video_reward", "shop_100_coin");
                ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new RewardCallback() {
                    @Override
                    public void onClosed() {
                    }

                    @Override
                    public void onRewarded() {
                        soundManager.playSound(SoundManager.GameAction.GetCoin);
                        final Vector2 targetPos = UiFactory.toStagePoint(coinCounter, new Vector2(0.0f, 0.0f));
                        spawnCoinBurst(targetPos.x, targetPos.y, 100);
                        UiFactory.slideOutRight(freeCoinGroup, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                freeCoinGroup.remove();
                            }
                        }));
                    }
                });
            }
        }));

        final MenuButton backButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_back"));
        backButton.setPosition(17.0f, 806.0f);
        content.addActor(backButton);
        backButton.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                }));
            }
        }));

        // Rows start 32 units above the panel's bottom and are 95 apart (offsets 0, 95, 190, 285),
        // so Hammer sits lowest and Boom highest.
        final float rowX = panel.getX() + 25.0f;
        final float rowY = panel.getY() + 32.0f;
        final float itemGap = 95.0f;

        // Arguments are cost, amount granted, preference key and icon region: Hammer costs 150 for
        // 2, Color 250 for 1, Thunder and Boom 150 for 1.
        addBoosterButton(rowX, rowY, 150, 2, "Hammer", "collect_fruit");
        addBoosterButton(rowX, rowY + itemGap, 250, 1, "Color", "harvest");
        addBoosterButton(rowX, rowY + itemGap * 2.0f, 150, 1, "Thunder", "thunder");
        addBoosterButton(rowX, rowY + itemGap * 3.0f, 150, 1, "Boom", "bomb");

        // Created last so it draws above the rows. Every use of coinCounter runs from a later click
        // or callback, after it has been set.
        coinCounter = new CoinCounter();
        // The counter is placed near the top right, level with the back button on the left.
        coinCounter.setPosition(475.0f, 814.0f);
        content.addActor(coinCounter);
    }

    /**
     * screen may be null, so the board is notified only when one was given.
     */
    @Override
    protected void onDismissed() {
        if (screen != null) {
            screen.refreshBoosterCounts();
        }
    }

    /**
     * Hides the banner while the shop is open; closeScene shows it again.
     */
    @Override
    protected void prepareAds() {
        ((GameApp) Gdx.app.getApplicationListener()).hideBanner();
    }

    /**
     * The base close runs first, then the banner hidden in prepareAds is shown again.
     */
    @Override
    protected void closeScene() {
        super.closeScene();
        ((GameApp) Gdx.app.getApplicationListener()).showBanner();
    }
}
