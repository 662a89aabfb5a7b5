/*
 * Builds a self-contained group that offers five free moves for watching a reward. It holds a
 * panel background, a message, a five-moves image, and a watch button with a spinning item drawn
 * behind it. A watch tap only reaches the callback given to setCallback, and the panel grants
 * nothing itself. Once the group has a parent, act() starts a one-time horizontal slide toward the
 * stage centre. dismiss() slides it out to the right.
 */
package app.dialog;

import app.services.AdCallbacks;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import manager.Localization;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class FreeMoveRewardPanel extends Group {
    /**
     * Null until setCallback is called, and taps before then are ignored by the null check. Each
     * tap calls it again, because the button is never disabled here.
     */
    private AdCallbacks.SimpleCallback callback;
    /**
     * Reuses BaseScene's state enum as a one-shot flag. In this class it only moves from None to
     * Init, in act.
     */
    BaseScene.SceneState state = BaseScene.SceneState.None;


    public FreeMoveRewardPanel() {
        buildLayout();
    }

    private void buildLayout(){
        final Actor bg = UiFactory.createWinBackgroundSimple();
        addActor(bg);
        // The group takes the background's size, so the centring math in slideIn uses the panel's
        // real width.
        setSize(bg.getWidth(),bg.getHeight());

        TextLabel textContent = new TextLabel(Localization.getInstance().text("get_free_move_watch_reward"),"dialog_text");
        textContent.setWidth(bg.getWidth() - 20);
        textContent.setHeight(100);
        textContent.setWrap(true);
        textContent.setFontScale(Localization.getInstance().getFloat("free_5_move_mission_dlg"));
        textContent.setAlignment(Align.center);
        textContent.setPosition(10,150);
        addActor(textContent);

        Actor text5move = new RegionImage(ScreenAssets.getDialogScreen().findRegion("text_5_move"));
        text5move.setPosition(95,35);
        addActor(text5move);

        MenuButton btnWatch = UiFactory.createFreeButton();
        btnWatch.setPosition(300,35);
        addActor(btnWatch);
        btnWatch.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (callback != null)callback.onDone();
            }
        }));

        // spinning item centred over the watch button
        Actor item = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"));
        item.setOrigin(Align.center);
        item.addAction(Actions.forever(Actions.rotateBy(10,0.15f)));
        // Centres the item on the button, 9 units higher. With the button at x 300, width 120 and
        // an item 80 wide, x = 300 + (120 - 80) / 2 = 320.
        item.setPosition(btnWatch.getX() + (btnWatch.getWidth() - item.getWidth())/2
                ,btnWatch.getY() + (btnWatch.getHeight() - item.getHeight())/2+9);
        // The origin is the centre, so the 0.8 scale and the endless rotation both pivot around
        // the centred point and keep the item centred.
        item.setScale(0.8f);
        // addActorBefore puts the item under the button in draw order, so the button stays on top
        // and is hit first where the two overlap.
        addActorBefore(btnWatch,item);
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        // state moves from None to Init on the first frame hasParent() is true, so slideIn runs only once.
        if (state == BaseScene.SceneState.None && hasParent()){
            state = BaseScene.SceneState.Init;
            slideIn();
        }
    }

    protected void slideIn() {
        // Without getStage() the slide is skipped. The x target is
        // (getStage().getWidth() - getWidth()) / 2 and getY() is kept. For example, 640 and 500 give 70.
        if (getStage() != null){
            addAction(Actions.sequence(Actions.moveTo((getStage().getWidth() - getWidth()) / 2,
                    getY(), 0.4f)));
        }
    }

    /**
     * Does nothing when the panel is not on a stage. The completion action passed to slideOutRight
     * is empty.
     */
    public void dismiss(){
        if (getStage() != null){
            UiFactory.slideOutRight(this, Actions.run(new Runnable() {
                @Override
                public void run() {
                }
            }));
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns watch taps into no-ops.
     */
    public void setCallback(AdCallbacks.SimpleCallback listener) {
        callback = listener;
    }
}
