/*
 * Shop dialog for one booster kind, priced by the kind name given to the constructor. buildLayout
 * stacks coin-priced rows for four, two and one packs, plus a free row while the one_booster_free
 * preference is unset. Each paid click checks the coin balance and goes through applyPurchase,
 * which stores the new count, charges coins and refreshes every count label and the coin counter.
 * The free row and the dialog offered from setActive both pay out after a rewarded ad by calling
 * applyPurchase with price 0. Bought items are also handed to itemCallback as a spinning icon
 * built by makeItemIcon.
 */
package app.dialog;

import app.bonus.CoinCounter;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import app.services.AdCallbacks;
import manager.Localization;

import java.util.ArrayList;

public class BoosterScene extends BaseScene {
	CoinCounter coinCounter;
    MenuButton freeButton;
	/**
	 * Single-pack price; buildLayout derives the four- and two-pack prices from it.
	 */
	int basePrice = 150;
	/**
	 * Boosters per single pack; Hammer doubles every pack size.
	 */
	int multiplier = 1;

	String texture;
	AdCallbacks.ItemCallback itemCallback;

	String kind;
	private int rewardIndex = 0;

	private ArrayList<TextLabel> boosterLabels;

    public BoosterScene(String texture, String name, AdCallbacks.ItemCallback callback){
		super();
		this.itemCallback = callback;
		this.kind = name;
		this.texture = texture;
		// Names other than Hammer and Color keep price 150, multiplier 1 and an upper bound of 8.
		if(name.equals("Hammer")){
			this.multiplier = 2;
			rewardIndex = 8;
		}
		else if(name.equals("Color")){
			this.basePrice = 250;
			rewardIndex = 12;
		}
		else
			rewardIndex = 8;

		// MathUtils.random(int, int) includes both ends, so a 5 comes up once in 8 rolls, or once
		// in 12 for Color.
		rewardIndex = MathUtils.random(1, rewardIndex);
		if(rewardIndex == 5) {
			rewardIndex = 0;
			long lastShowRewarded = prefs.getLong("LastestVideoRewardedBooster", 0L);
			// 4 * 60 * 60 * 1000 is four hours in milliseconds; within that time of the stored
			// timestamp rewardIndex stays 0, otherwise it becomes 5 only if checkRewardedVideo
			// calls back.
			if (System.currentTimeMillis() >= lastShowRewarded + 4 * 60 * 60 * 1000) {
				((GameApp) Gdx.app.getApplicationListener()).checkRewardedVideo(new AdCallbacks.SimpleCallback() {
					@Override
					public void onDone() {
						rewardIndex = 5;
					}
				});
			}
		}
	}

	final Actor makeItemIcon(Actor from){
        Group root = new Group();
        Vector2 pos = UiFactory.toStagePoint(from, new Vector2(0,0));
        Actor icon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(texture));
        root.addActor(icon);
        root.setSize(icon.getWidth(), icon.getHeight());
        // The icon is centered on the source actor's point as converted by toStagePoint.
        root.setPosition(pos.x - root.getWidth()/2, pos.y - root.getHeight()/2);

        // reward mark
        Actor star = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        star.setOrigin(Align.center);
        // The star turns 10 degrees every 0.15 s without end and sits at index 0, behind the icon,
        // shifted up 9 units.
        star.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
        star.setPosition((root.getWidth() - star.getWidth())/2, (root.getHeight() - star.getHeight())/2 + 9);
        star.setScale(0.8f);
        star.setTouchable(Touchable.disabled);
        root.addActorAt(0, star);

        // The icon is added to this scene rather than to content, so it is not part of the sliding
        // content group.
        addActor(root);

        return root;
    }

	/**
	 * Requires boosterLabels to exist, since each row registers its count label there; buildLayout
	 * creates the list first.
	 */
	private void addBoosterRow(float x, float y, final int price, final int count, final String name, final String texture){
		Group row = new Group();
		row.setPosition(x, y);
		content.addActor(row);

		Actor background = new RegionImage(ScreenAssets.getPlayScreen().findRegion("booster_bg"));
		row.addActor(background);

		Actor icon = new RegionImage(ScreenAssets.getDialogScreen().findRegion(texture));
		row.addActor(icon);
		{
            Actor counterBg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("bg_number_coin"));
			counterBg.setTouchable(Touchable.disabled);
            counterBg.setPosition(background.getWidth() - 25, 0);
            row.addActor(counterBg);

            // Shows the count stored under the booster key, or 0 when none is stored yet.
            TextLabel countLabel = new TextLabel("" + prefs.getInt(name, 0), "booster");
            countLabel.setSize(counterBg.getWidth(), counterBg.getHeight());
            countLabel.setPosition(counterBg.getX(), counterBg.getY() + 3);
            countLabel.setAlignment(Align.center);
            row.addActor(countLabel);
			boosterLabels.add(countLabel);
		}

		TextLabel rewardLabel = new TextLabel("x" + count, "button");
		rewardLabel.setPosition(97f, 26f);
		row.addActor(rewardLabel);

		// freeButton is reset on every row and set only by a price-0 row; because the free row is
		// added last, it ends up pointing to that row's button, or to null when there is no free
		// row.
		freeButton = null;
		if(price == 0){
			freeButton = UiFactory.createFreeButton();
			freeButton.setPosition(288.5f, -2);
			freeButton.addClickAction(Actions.run(new FreeBoosterClick(this, name)));
			row.addActor(freeButton);

			// reward mark
			Actor star = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
			star.setOrigin(Align.center);
			star.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
			star.setPosition((freeButton.getWidth() - star.getWidth())/2, (freeButton.getHeight() - star.getHeight())/2 + 9);
			star.setScale(0.8f);
			star.setTouchable(Touchable.disabled);
			freeButton.addActorAt(0, star);
		}
		else{
			final MenuButton coinButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("bg_button_number_coin"));
			coinButton.addLabel("" + price, "button", 6f, 15, 0.75f);
			coinButton.setPosition(304, 10);
			coinButton.addClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					// check coin
					if(prefs.getCoins() >= price){
						TextLabel coinLabel = new TextLabel("-" + price + " " + Localization.getInstance().text("coins"), "dialog_text");
						coinLabel.setFontScale(0.8f);

						// Purchases need enough coins. Coins are charged only while the button is
						// still inside content; the item callback below runs either way.
						if(coinButton != null && coinButton.isDescendantOf(content)){
							Vector2 pos = coinButton.localToActorCoordinates(content, new Vector2(0,0));
							coinLabel.setPosition(pos.x, pos.y);
							UiFactory.animateSlideIn(coinLabel, 0.7f, 100);
							content.addActor(coinLabel);

                            applyPurchase(count, price, name);
						}

						if(itemCallback != null) {
							itemCallback.onItem(makeItemIcon(coinButton));
						}
					}
				}
			}));
			row.addActor(coinButton);
		}
}

	/**
	 * Stores count more boosters under name, deducts price from the coins, adds it to the spent
	 * total and saves, so a flag set just before the call is saved too. Every registered label
	 * gets the same value, since all rows show one key. With price 0 the coin counter update and
	 * the purchase event are skipped.
	 */
	final void applyPurchase(int count, int price, String name) {
		// add the boosters and charge the coins
		int currentCount = prefs.getInt(name);
		prefs.putInt(name, currentCount + count);
		prefs.addCoins(-price);
		prefs.addSpentCoins(price);
		prefs.save();

		((GameApp) Gdx.app.getApplicationListener()).onCoinsSpent();
		((GameApp) Gdx.app.getApplicationListener()).onItemGained(name);

        // update the label
        if(boosterLabels != null){
            for(TextLabel lb : boosterLabels){
                lb.setText("" + prefs.getInt(name, 0));
            }
        }

		// update the owner coin
		if(price > 0) {
			coinCounter.setCoins(prefs.getCoins());
			((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "buy_booster", name);
		}
	}

	@Override
	protected void prepareAds(){
        ((GameApp) Gdx.app.getApplicationListener()).showBanner();
	}

	@Override
	protected void setActive(){
		super.setActive();

		// Counts openings of the dialog; count holds the value from before this increment.
		final int count = prefs.getInt("countWatchVideoForFreeOnBooster", 0);
		prefs.putInt("countWatchVideoForFreeOnBooster", count+1);
		prefs.save();

		((GameApp) Gdx.app.getApplicationListener()).checkRewardInterstitial(new AdCallbacks.SimpleCallback() {
			@Override
			public void onDone() {
				// Example: the counter reads 5 on the sixth activation since its last reset, so
				// the offer appears from then on, provided at least 3 launches are recorded and
				// the free row is shown; making the offer resets the counter to 0.
				if (count >= 5) {
					int launchCount = prefs.getInt("launch_count");
					if (launchCount >= 3 && freeButton != null) {
						prefs.putInt("countWatchVideoForFreeOnBooster", 0);
						prefs.save();
						FreeBoosterDialog view = new FreeBoosterDialog(texture, new AdCallbacks.SimpleCallback() {
							@Override
							public void onDone() {
								// buy free
								((GameApp) Gdx.app.getApplicationListener()).showRewardInterstitial(new AdCallbacks.RewardCallback() {
									@Override
									public void onClosed() {}

									@Override
									public void onRewarded() {
										if(itemCallback != null) {
											itemCallback.onItem(makeItemIcon(freeButton));
										}
										if(freeButton != null) {
											freeButton.remove();
										}

										// This is the same grant as FreeBoosterAdListener makes;
										// the flag is saved by the save inside applyPurchase.
										prefs.putBoolean("one_booster_free", true);

										applyPurchase(1, 0, kind);
									}
								});
							}
						});

						addActor(view);
					}
				}
			}
		});
	}

	@Override
	protected void buildLayout(){
		super.buildLayout();

		// dialog title
		{
			Actor titleBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
			titleBg.setPosition(139, 705);
			content.addActor(titleBg);

			TextLabel titleLabel = new TextLabel(Localization.getInstance().text("buy_booster"), "fntTitle");
			titleLabel.setWidth(titleBg.getWidth() - 30);
			titleLabel.setPosition(titleBg.getX() + 15, titleBg.getY() + 20);
			titleLabel.setAlignment(Align.center);
			titleLabel.setFontScale(Localization.getInstance().getFloat("buy_booster_title"));
			content.addActor(titleLabel);
		}

		// background
		Actor panel = UiFactory.createWinBackgroundThree();
		panel.setPosition(77, 259);
		content.addActor(panel);

		{
			MenuButton backButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_back"));
			backButton.setPosition(17, 806);
			content.addActor(backButton);
			backButton.addClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					// Slides out first and only then removes the scene, which fires the callback.
					runTransition(Actions.run(new Runnable() {
						@Override
						public void run() {
							closeScene();
						}
					}));
				}
			}));

            boosterLabels = new ArrayList<>(3);

			// Row placement: panel y is 259, so topHeader is 339, lowered to 289 when the free row
			// is shown; rows then sit 100 apart at 289, 389, 489 and 589, with the free row on
			// top.
			float topHeader = 80 + panel.getY();
            if(!prefs.getBoolean("one_booster_free")) {
                topHeader -= 50;
            }
			float space = 100;
			// Prices truncate to int: base 150 gives 480, 270 and 150 for the four-, two- and
			// single packs, and base 250 gives 800, 450 and 250; a Hammer pack holds 8, 4 and 2.
			addBoosterRow(25 + panel.getX(), topHeader, (int) (basePrice * 4 * 0.8), 4 * multiplier, kind, texture);
			addBoosterRow(25 + panel.getX(), topHeader + space, (int) (basePrice * 2 * 0.9), 2 * multiplier, kind, texture);
			addBoosterRow(25 + panel.getX(), topHeader + space*2, basePrice, multiplier, kind, texture);
			if(!prefs.getBoolean("one_booster_free"))
				addBoosterRow(25 + panel.getX(), topHeader + space*3, 0, 1, kind, texture);
		}

        // coin count
        {
            coinCounter = new CoinCounter();
            coinCounter.setPosition(475, 814);
            content.addActor(coinCounter);
        }
	}
}
