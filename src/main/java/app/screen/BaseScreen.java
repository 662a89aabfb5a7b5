package app.screen;

import com.cyrira.jewelsancient.GameApp;
import math.AnimationSet;
import core.AppContextHolder;
import core.KeyHandler;
import graphics.StageView;
import scene.Actor;
import scene.Group;
import scene.Stage;
import app.dialog.BaseScene;
import service.AppPrefs;
import collection.ActorList;
import manager.SoundManager;
import viewport.Viewport;
import game.screens.ScreenAssets;

/**
 * Stage for one screen that also takes key input. It tracks a page state and at most one current
 * page group at a time.
 */
public class BaseScreen extends Stage implements KeyHandler {
  protected AnimationSet animations;
  protected PageState state;
  protected boolean stopped=false;
  protected Group currentPage;


  protected final AppPrefs gameData;
  protected final SoundManager soundManager;

  public BaseScreen() {
    super(new Viewport(640f, 1066f, 800f, 1344f));
    animations =new AnimationSet();

    gameData = ((GameApp) AppContextHolder.app.getApp()).getSettings();
    soundManager = ((GameApp) AppContextHolder.app.getApp()).getSoundManager();
  }

  protected void onHide() {}

  public void hide() {
    state =PageState.Hide;
    onHide();
  }


  @Override
  public boolean onKeyBack(int keyCode) {
    // back and escape keys
    if (keyCode == 4 || keyCode == 111) {
      closeTopDialog();
      return false;
    } else {
      return super.onKeyBack(keyCode);
    }
  }

  public void onShow() {}
  protected StageView getStageView() {
    return ((GameApp) AppContextHolder.app.getApp()).getScreen();
  }

  public void stopPage() {
    stopped = true;
    // The null check makes a second call harmless.
    if (currentPage != null) {
      currentPage.remove();
      currentPage = null;
    }
  }

  /**
   * Screen assets are disposed before onLoaded runs, so subclasses must fetch regions from
   * ScreenAssets again there. onLoaded is called directly and finishes before this method returns.
   */
  public void startLoading() {
    ScreenAssets.dispose();
    state = PageState.Loading;
    ((GameApp) AppContextHolder.app.getApp()).showBanner();
    ((GameApp) AppContextHolder.app.getApp()).setBannerPosition(false);
    onLoaded();
  }

  protected void onLoaded() { }

  public void onStart() { }

  /**
   * Every BaseScene child is handled, top to bottom, not just the topmost one. The home request
   * happens only when there are none.
   */
  public void closeTopDialog() {
    boolean all = false;
    ActorList children = getChildren();
    for (int i = children.size - 1; i >= 0; i--) {
      Actor act = children.get(i);
      if (act instanceof BaseScene) {
        ((BaseScene) act).showChildren();
        all = true;
      }
    }
    if (!all) onHomeRequested();
  }

  public void onDestroy() { }

  protected void onHomeRequested() { }

  /**
   * Each call makes a fresh group. Only stopPage removes it from the stage.
   */
  public void openPage() {
    stopped = false;
    currentPage = new Group();
    addToStage(currentPage);
  }

  enum PageState {
    None, Loading, Wait, Finish, Pause, GameOver, Mission, Shop, Hide, AskExtraMove, WinDlg, BuyBooster, SaleDialog
  }
}
