/*
 * Level-selection screen for one pack. onLoaded clears the stage, shows the banner, starts the
 * menu music, sets packIndex to 1 and marks that pack active, then calls buildLevelMap. That
 * method stacks a tiled background and torches, a scroll pane of LevelBadges in rows of four that
 * opens on the highest unlocked level, and a bottom bar with settings, home and reward-coin
 * buttons plus the coin counter. The settings button toggles a clipped popup through spinOpen and
 * spinClosed, and each of them installs the other as the button's next action. A rewarded video
 * leads to flyCoins, which credits the coins once the last coin has landed.
 */
package app.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.bonus.ClipGroup;
import app.bonus.CoinCounter;
import app.bonus.LevelBadge;
import app.bonus.MenuButton;
import app.bonus.MusicButton;
import app.bonus.RegionImage;
import app.bonus.SoundButton;
import app.bonus.TextureImage;
import app.bonus.TiledImage;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.dialog.RewardDialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import app.services.AdCallbacks;
import manager.SoundManager;
import manager.Localization;
import manager.StateManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.screens.ScreenAssets;
import game.screens.UiFactory;

import java.util.ArrayList;

public class LevelScreen extends BaseScreen {
  private int packIndex;
  private float scrollX = 0.0f;
  private float scrollY = 0.0f;
  private RegionImage titleLabel;
  private CoinCounter coinLabel;

  /**
   * Reports this page's name to GameApp when the screen is built.
   */
  public LevelScreen() {
    ((GameApp) Gdx.app.getApplicationListener()).setScreenName("Page_LevelHardStage");
  }

  /**
   * Puts a blur overlay and ten coins on a new top layer. Each coin scales up over 0.5s, waits
   * 0.5s, then flies to (x, y) over 0.4s. The layer's child count is what decides when the last
   * coin is done.
   */
  private void flyCoins(final float x, float y, final int coins,
                        final AdCallbacks.SimpleCallback callback) {
    final Group layer = new Group();
    addActor(layer);

    Actor blur = new RegionImage(ScreenAssets.getDialogScreen().findRegion("blur"));
    blur.setSize(getWidth(), getHeight());
    layer.addActor(blur);

    float centerX = getWidth() / 2;
    float centerY = getHeight() / 2;
    for (int i = 0; i < 10; i++) {
      final RegionImage coin = new RegionImage(ScreenAssets.getDialogScreen().findRegion("coin"));
      coin.setOrigin(Align.center);
      coin.setScale(0.1f);
      // random(-3, 3) returns an integer, so each coin sits on a 50-unit grid within 150 units of
      // the centre; that gives 49 spots, and two coins can share one.
      coin.setPosition(centerX + MathUtils.random(-3, 3) * 50,
              centerY + MathUtils.random(-3, 3) * 50);
      layer.addActor(coin);
      coin.addAction(sequence(
              scaleTo(1.2f, 1.2f, 0.5f, Interpolation.smooth),
              delay(0.5f),
              moveTo(x, y, 0.4f),
              run(new Runnable() {
                @Override
                public void run() {
                  coin.remove();
                  soundManager.playSound(SoundManager.GameAction.GetCoin);
                  // only the blur is left once the last coin has arrived
                  if (layer.getChildren().size == 1) {
                    layer.remove();
                    // This runs once, after all ten coins, and saves before the counter refreshes.
                    // coinLabel is assigned in buildLevelMap before the reward button can be used,
                    // and callback may be null.
                    prefs.addCoins(coins);
                    prefs.save();
                    coinLabel.setCoins(prefs.getCoins());
                    if (callback != null) callback.onDone();
                  }
                }
              })
      ));
    }
  }

  /**
   * Disables the button, then rotates it -360 degrees over 0.7s while the panel slides down by its
   * own height, out of the clip area, and the menu is then hidden. Finally it re-enables the
   * button and installs spinOpen, so successive presses alternate.
   */
  private SequenceAction spinClosed(final MenuButton button, final Group menu, final Group panel) {
    return new SequenceAction(
            run(new Runnable() {
              @Override
              public void run() {
                button.setTouchable(Touchable.disabled);
              }
            }),
            parallel(
                    rotateBy(-360, 0.7f),
                    run(new Runnable() {
                      @Override
                      public void run() {
                        // The panel's slide is started from a run action, so it plays alongside
                        // the rotation rather than after it.
                        panel.addAction(sequence(
                                moveTo(0, -panel.getHeight(), 0.7f),
                                Actions.run(new Runnable() {
                                  @Override
                                  public void run() {
                                    menu.setVisible(false);
                                  }
                                })
                        ));
                      }
                    })
            ),
            run(new Runnable() {
              @Override
              public void run() {
                button.setTouchable(Touchable.enabled);
                button.setAction(spinOpen(button, menu, panel));
              }
            })
    );
  }

  /**
   * The mirror of spinClosed. The menu is made visible first so the panel is seen sliding up from
   * -height to 0, and spinClosed is installed at the end.
   */
  private SequenceAction spinOpen(final MenuButton button,
                                  final Group menu,
                                  final Group panel) {
    return new SequenceAction(
            run(new Runnable() {
              @Override
              public void run() {
                button.setTouchable(Touchable.disabled);
              }
            }),
            parallel(
                    rotateBy(360, 0.7f),
                    run(new Runnable() {
                      @Override
                      public void run() {
                        menu.setVisible(true);
                        panel.addAction(moveTo(0, 0, 0.7f));
                      }
                    })
            ),
            run(new Runnable() {
              @Override
              public void run() {
                button.setTouchable(Touchable.enabled);
                button.setAction(spinClosed(button, menu, panel));
              }
            })
    );
  }

  private void buildLevelMap() {
    final Group layer = new Group();
    layer.setPosition(0, 0);
    addActor(layer);

    final float width = getWidth();
    final float height = getHeight();
    // Background scale relative to the 640-unit design width: a width of 720 gives 1.125, and the
    // viewport limits it to between 1.0 and 1.25.
    final float scale = getWidth() / 640f;

    final Group background = new Group();
    // The tile height is divided by scale so the background still covers the full stage height
    // after scaling.
    Actor backImage = new TiledImage(ScreenAssets.getLevelBackground(),
            640f,
            getHeight() / scale);
    background.addActor(backImage);
    background.setSize(backImage.getWidth(), backImage.getHeight());
    background.setOrigin(Align.bottomLeft);
    background.setScale(scale);

    layer.addActor(background);

    // Centres the 640-wide layout: with a width of 720, offsetX is 40 and the torches sit at x
    // 360, 50 and 641.
    float offsetX = (width - 640f) / 2.f;
    float centerTorchX = 320.f + offsetX;
    float leftTorchX = 10.f + offsetX;
    float rightTorchX = 601.f + offsetX;

    layer.addActor(BoardScreen.createTorch(centerTorchX, 870));
    layer.addActor(BoardScreen.createTorch(leftTorchX, 160));
    layer.addActor(BoardScreen.createTorch(rightTorchX, 610));

    layer.addActor(BoardScreen.createTorch(centerTorchX, 410));

    final Group levelPanel = new Group();

    final float paddingTop = 100;
    final float rowDistance = 198;
    final float paddingLeft = 32;
    float margin = offsetX + paddingLeft;

    final int levelCount = prefs.getLevelCount(packIndex);
    final ArrayList<LevelBadge> badges = new ArrayList<>(levelCount);
    final TextureRegion brickTexture =
            new TextureRegion(ScreenAssets.getDefaultScreen().findRegion("brick2"));
    brickTexture.flip(true, false);

    // Ceiling division by four: 10 levels give 2 + 1 = 3 rows.
    int rowCount = levelCount / 4 + (levelCount % 4 != 0 ? 1 : 0);
    for (int levelIdx = 1; levelIdx <= levelCount; levelIdx++) {
      int levelNum = levelIdx - 1;
      // levelIdx is 1-based and column runs from 0 to 3.
      int column = levelNum % 4;
      boolean unlocked = prefs.isLevelUnlocked(packIndex, levelIdx);
      int starCount = prefs.getLevelStars(packIndex, levelIdx);

      // Level 1 is always playable, whatever was saved.
      if (levelIdx <= 1) {
        unlocked = true;
      }

      // Row 0 gets the highest y, so levels run downward from the top. With 3 rows, level 1 is at
      // y = 100 + 2 * 198 = 496, and level 9 is at y = 100.
      final float y = paddingTop + (rowCount - 1 - (levelNum / 4)) * rowDistance;
      if (column == 0) {
        // brick decoration behind each row of four badges
        Group decoratorGroup = new Group();
        Actor decLeftAct = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("brick2"));
        decoratorGroup.addActor(decLeftAct);
        Actor decRightAct = new RegionImage(brickTexture);
        decRightAct.setPosition(decLeftAct.getWidth(), 0);
        decoratorGroup.addActor(decRightAct);
        // The group is two regions wide because the right brick is the horizontally flipped copy.
        decoratorGroup.setSize(brickTexture.getRegionWidth() * 2, brickTexture.getRegionHeight());
        decoratorGroup.setOrigin(Align.bottomLeft);
        decoratorGroup.setScale(scale);
        // The strip sits at x 0 and lies below the badge row by its unscaled height minus 27.
        decoratorGroup.setPosition(0,
                y - decoratorGroup.getHeight() + 27);
        levelPanel.addActor(decoratorGroup);
      }

      LevelBadge badge = new LevelBadge(levelIdx, starCount, unlocked);
      // Columns are 149 units apart, starting at offsetX + 32.
      badge.setPosition(margin + 149 * column,
              y);
      levelPanel.addActor(badge);
      badges.add(badge);

      // A per-iteration final copy so each badge's closure keeps its own level number.
      final int level = levelIdx;
      badge.addPressAction(run(new Runnable() {
        @Override
        public void run() {
            // The level count is read again at press time. A level beyond it gets an auto-closing
            // message dialog inside the panel. Otherwise the level and pack are saved and the
            // state manager moves to ONE_MISSION.
            if (level > prefs.getLevelCount(packIndex)) {
              RewardDialog dialog = new RewardDialog(
                      Localization.getInstance().text("problem_game_level"), 0, 0);
              dialog.disableBlur();
              dialog.setPosition(160, y + 100);
              dialog.closeAfterDelay();
              levelPanel.addActor(dialog);

              return;
            }
            prefs.setCurrentLevel(packIndex, level);
            prefs.setCurrentPack(packIndex);
            prefs.save();
            ((GameApp) Gdx.app.getApplicationListener()).getStateManager()
                    .navigate(StateManager.State.ONE_MISSION);
        }
      }));
    }

    // The scroll target is clamped to the level count. The lookup below needs levelScroll of at
    // least 1, so the pack must have levels and getMaxUnlocked must return 1 or more.
    int levelScroll = prefs.getMaxUnlocked(packIndex);
    if (levelScroll > prefs.getLevelCount(packIndex)) {
      levelScroll = prefs.getLevelCount(packIndex);
    }

    // Panel height is 100 of top padding, plus 198 per row, plus 40 at the bottom: 3 rows give
    // 734.
    levelPanel.setSize(width, paddingTop + (rowCount * rowDistance) + paddingTop * 0.4f);
    ScrollPane scroller = new ScrollPane(levelPanel);
    // The pane starts at y 0 and is 127 units shorter than the stage, leaving that strip at the
    // top.
    scroller.setSize(getWidth(), height - 127);
    layer.addActor(scroller);
    // layout must run first so getMaxY is known before the scroll percent is computed.
    scroller.layout();
    // Percent 0 is the top. This works out to a scroll of maxY - badgeY + height/2, which moves
    // the target badge toward mid-screen, and ScrollPane clamps the percent to 0..1.
    scroller.setScrollPercentY(1.0f - ((badges.get(levelScroll - 1).getY() - height / 2)
            / scroller.getMaxY()));
    // Jumps the visible scroll straight to the target instead of animating to it.
    scroller.updateVisualScroll();

    // A 120-tall bar across the bottom, added after the scroller so it draws over it.
    Actor boosterBar = new TiledImage(
      ScreenAssets.getPlayScreen().findRegion("booster_bar"), width, 120);
    boosterBar.setPosition(0, 0);
    layer.addActor(boosterBar);

    final Group topMenu = new Group();
    topMenu.setPosition(0, 0);
    layer.addActor(topMenu);

    float startX = 15;
    float buttonY = 14;
    // The settings button comes first; the home and reward buttons each sit 95 units to the right
    // of the one before.
    final MenuButton settingsButton = createSettingsMenu(topMenu, startX, buttonY);

    MenuButton homeButton = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_home"),
            76, 70);
    homeButton.setPosition(settingsButton.getX() + 95, settingsButton.getY());
    homeButton.addClickAction(run(new Runnable() {
      @Override
      public void run() {
        ((GameApp) Gdx.app.getApplicationListener()).getStateManager()
                .navigate(StateManager.State.LEVEL);
      }
    }));
    topMenu.addActor(homeButton);

    final MenuButton rewardCoinButton =
            new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_reward_coin"));
    rewardCoinButton.setPosition(homeButton.getX() + 95, buttonY);
    topMenu.addActor(rewardCoinButton);
    // Logs the ad event and shows a rewarded video. On reward, 100 coins fly to the counter, after
    // which the button is removed and the title is shown. The TurnOffPlusCoin flag is saved right
    // away, before the coins land.
    rewardCoinButton.addClickAction(run(new Runnable() {
      @Override
      public void run() {
        ((GameApp) Gdx.app.getApplicationListener()).logEventWithParam(
                "my_ads",
                "video_reward",
                "level_screen_50_coin");
        ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdCallbacks.RewardCallback() {
          @Override
          public void onClosed() {

          }

          @Override
          public void onRewarded() {
            // The counter's local origin (its bottom-left) converted to stage coordinates is where
            // the coins fly to.
            final Vector2 centerPoint = UiFactory.toStagePoint(coinLabel, new Vector2(0, 0));
            flyCoins(centerPoint.x, centerPoint.y, 100,
              new AdCallbacks.SimpleCallback() {
                @Override
                public void onDone() {
                  rewardCoinButton.remove();
                  titleLabel.setVisible(true);
                }
              });
            prefs.putBoolean("TurnOffPlusCoin", true);
            prefs.save();
          }
        });
      }
    }));

    coinLabel = new CoinCounter();
    coinLabel.setPosition(width - coinLabel.getWidth() - 15, 23);
    topMenu.addActor(coinLabel);

    float centerX = (width / 2);
    float between = centerX - (settingsButton.getX() + settingsButton.getWidth());
    titleLabel = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("txt_title"));
    // The title sits 20 units left of the coin counter and stays hidden until a reward completes.
    titleLabel.setPosition(coinLabel.getX() - titleLabel.getWidth() - 20, buttonY);
    titleLabel.setVisible(false);
    topMenu.addActor(titleLabel);

    ((GameApp) Gdx.app.getApplicationListener()).showRandomSmartWall();
  }

  /**
   * Builds a 76x205 ClipGroup 35 units above the button. Its panel starts at -height, fully
   * clipped. Sound sits at y 50 and music at 50 + 70 + 15 = 135.
   */
  private MenuButton createSettingsMenu(Group topMenu, float x, float y) {
    final ClipGroup menu = new ClipGroup();
    menu.setSize(76, 205);
    menu.setPosition(x, 35 + y);
    menu.setVisible(false);
    topMenu.addActor(menu);

    final Group panel = new Group();
    panel.setSize(menu.getWidth(), menu.getHeight());
    panel.setPosition(0, -panel.getHeight());
    menu.addActor(panel);

    Actor popupBack = new TextureImage(ScreenAssets.getDialogScreen().findRegion("blur"));
    popupBack.setSize(menu.getWidth(), menu.getHeight());
    panel.addActor(popupBack);

    Actor soundButton = new SoundButton(76, 70);
    soundButton.setPosition(0, 50);
    panel.addActor(soundButton);
    Actor musicButton = new MusicButton(76, 70);
    musicButton.setPosition(0, soundButton.getY() + soundButton.getHeight() + 15);
    panel.addActor(musicButton);

    Actor settingBack = new TextureImage(
      ScreenAssets.getDefaultScreen().findRegion("btn_setting"));
    settingBack.setPosition(x, y);
    topMenu.addActor(settingBack);
    MenuButton button = new MenuButton(
            ScreenAssets.getDefaultScreen().findRegion("setting_icon"), 76, 70);
    button.setOrigin(38, 38);
    button.setPosition(x, y);
    // The click action is empty; the open and close behaviour comes from the spin actions passed
    // to setAction, which are rebuilt after each run.
    button.addClickAction(run(new Runnable() {
      @Override
      public void run() {
      }
    }));
    button.setAction(spinOpen(button, menu, panel));

    topMenu.addActor(button);
    return button;
  }

  @Override
  public void onLoaded() {
    // clear removes every actor, so each load rebuilds the map from scratch.
    clear();
    ((GameApp) Gdx.app.getApplicationListener()).showBanner();
    soundManager.playMusic(SoundManager.Music.Menu, true);
    // The pack is fixed to 1, so the flag key below is "1_Active1"; it is written only the first
    // time.
    packIndex = 1;
    if (!prefs.getBoolean(packIndex + "_Active1", false)) {
      prefs.putBoolean(packIndex + "_Active1", true);
      prefs.save();
    }
    buildLevelMap();
  }

  /**
   * Back with no dialog open goes to the LEVEL state, the same as the home button.
   */
  @Override
  protected void onHomeRequested() {
    ((GameApp) Gdx.app.getApplicationListener()).getStateManager()
            .navigate(StateManager.State.LEVEL);
  }
}
