/*
 * A scene2d Stage that serves as the common base for the app's screens and supplies lifecycle
 * hooks that subclasses override. The constructor fixes the viewport and takes the preferences and
 * sound manager from the running GameApp. startLoading disposes shared screen assets, then runs
 * showLoading, onLoaded and clearLoading in that order, and onLoaded calls build by default. Back
 * and escape dismiss any open BaseScene dialogs, and if none is open the call falls through to
 * onHomeRequested.
 */
package app.screen;

import com.cyrira.jewelsancient.GameApp;
import math.AnimationSet;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import core.KeyHandler;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.dialog.BaseScene;
import app.services.AppPrefs;
import com.badlogic.gdx.utils.Array;
import manager.SoundManager;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import game.screens.ScreenAssets;

public class BaseScreen extends Stage implements KeyHandler {
  protected AnimationSet animations;
  protected PageState state;
  protected boolean stopped=false;
  protected Group currentPage;
  protected Group loadingLayer;


  protected final AppPrefs prefs;
  protected final SoundManager soundManager;

  public BaseScreen() {
    // The ExtendViewport always shows at least 640x1066 world units and grows up to 800x1344 on
    // other aspect ratios, so subclasses see getWidth between 640 and 800.
    super(new ExtendViewport(640f, 1066f, 800f, 1344f));
    animations =new AnimationSet();

    // These casts need the application listener to be a GameApp, so a screen can only be built
    // once the app is running.
    prefs = ((GameApp) Gdx.app.getApplicationListener()).getSettings();
    soundManager = ((GameApp) Gdx.app.getApplicationListener()).getSoundManager();
  }

  protected void onHide() {}

  public void hide() {
    state =PageState.Hide;
    onHide();
  }


  /**
   * Back and escape close dialogs and return false, which leaves the key unconsumed; any other key
   * goes to Stage.keyDown.
   */
  @Override
  public boolean onKeyBack(int keyCode) {
    // back and escape keys
    if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
      closeDialogs();
      return false;
    } else {
      return super.keyDown(keyCode);
    }
  }

  public void onShow() {}
  protected AssetManager getAssetManager() {
    return ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
  }

  /**
   * This detaches the page group and sets stopped; openPage clears the flag again.
   */
  public void stopPage() {
    stopped = true;
    if (currentPage != null) {
      currentPage.remove();
      currentPage = null;
    }
  }

  /**
   * All three loading steps run synchronously inside this call, so loadingLayer exists only while
   * onLoaded runs.
   */
  public void startLoading() {
    ScreenAssets.dispose();
    state = PageState.Loading;
    ((GameApp) Gdx.app.getApplicationListener()).showBanner();
    ((GameApp) Gdx.app.getApplicationListener()).setBannerPosition(false);
    showLoading();
    onLoaded();
    clearLoading();
  }

  public void showLoading() {
    loadingLayer = new Group();
    addActor(loadingLayer);
  }

  public void clearLoading() {
    if (loadingLayer != null) {
      loadingLayer.remove();
      loadingLayer = null;
    }
  }

  protected void build() {}

  protected void onLoaded() { build(); }

  public void refresh() {}

  public void leave() { closeScreen(); }

  /**
   * Only input is disabled here; the root's actors stay on the stage.
   */
  public void closeScreen() { getRoot().setTouchable(Touchable.disabled); }

  public void onPause() {}

  public void onResume() {}

  public void onStart() { }

  /**
   * Only direct children of the root are checked, starting from the last one added.
   * onHomeRequested runs only when no BaseScene was found.
   */
  public void closeDialogs() {
    boolean found = false;
    Array<Actor> children = getActors();
    for (int i = children.size - 1; i >= 0; i--) {
      Actor actor = children.get(i);
      if (actor instanceof BaseScene) {
        ((BaseScene) actor).dismiss();
        found = true;
      }
    }
    if (!found) onHomeRequested();
  }

  public void onDestroy() { }

  protected void onHomeRequested() { }

  /**
   * A new group is created on each call, and the previous currentPage is not detached here;
   * stopPage is what removes it.
   */
  public void openPage() {
    stopped = false;
    currentPage = new Group();
    addActor(currentPage);
  }

  /**
   * In this class, only Hide and Loading are ever assigned.
   */
  enum PageState {
    None, Loading, Wait, Finish, Pause, GameOver, Mission, Shop, Hide, AskExtraMove, WinDlg, BuyBooster, SaleDialog
  }
}
