/*
 * Shows a message overlay at a given offset: a background, an animated sprite scaled to 0.8, and
 * centred wrapped text. The content fades in and the scene becomes active once the fade ends.
 * closeAfterDelay dismisses it after three seconds, and onDismissed fires the optional close
 * callback a single time.
 */
package app.dialog;

import sprite.XmlSprite;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import app.services.AdCallbacks.SimpleCallback;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import manager.Localization;

public class RewardDialog extends BaseScene {
    String message;
    float offsetX;
    float offsetY;
    /**
     * Called once from onDismissed and then cleared, so a second dismissal does not call it again.
     */
    private SimpleCallback onClose;

    /**
     * offsetX and offsetY are the content position, not a size.
     */
    public RewardDialog(String message, float offsetX, float offsetY) {
        this.message = message;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Disable hit testing so it works as overlay that won't intercept clicks
        this.setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    protected void fadeIn() {
        UiFactory.fadeIn(this.content, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Activation waits for the fade-in to finish.
                RewardDialog.this.setActive();
            }
        }));
    }

    /**
     * Without content there is nothing to animate, so the dialog is removed at once.
     */
    @Override
    protected void runTransition(RunnableAction callback) {
        if (this.content != null) {
            UiFactory.fadeOut(this.content, callback);
        } else {
            this.remove();
        }

    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // The content group is moved before its children are added; their positions below are
        // relative to this offset.
        this.content.setPosition(offsetX, offsetY);

        Actor bg = new RegionImage(ScreenAssets.getDialogScreen().findRegion("free_coin_bg"));
        bg.setPosition(50, 0);
        this.content.addActor(bg);

        XmlSprite lion = UiFactory.createSprite("lion_congra", "win_congra");
        lion.setPosition(-15, 4);
        lion.setAnimation("rate");
        // With the origin at the bottom left, the 0.8 scale shrinks the sprite toward its bottom-left
        // corner.
        lion.setOrigin(Align.bottomLeft);
        lion.setScale(0.8f);
        this.content.addActor(lion);

        TextLabel labelMessage = new TextLabel(message, "dialog_text");
        // The label is inset 20 units from each side of the background (width bg - 40, starting at
        // bg.x + 20) and 10 units top and bottom (height bg - 20, y = 10).
        labelMessage.setWidth(bg.getWidth() - 40);
        labelMessage.setHeight(bg.getHeight() - 20);
        labelMessage.setPosition(bg.getX() + 20, 10);
        labelMessage.setAlignment(Align.center);
        labelMessage.setFontScale(Localization.getInstance().getFloat("tooltip"));
        labelMessage.setWrap(true);
        this.content.addActor(labelMessage);
    }

    @Override
    protected void onDismissed() {
        if (this.onClose != null) {
            this.onClose.onDone();
            this.onClose = null;
        }

    }
    public void closeAfterDelay() {
        // The delay runs on the dialog itself, not on content, so it keeps counting during a
        // content fade.
        this.addAction(Actions.sequence(Actions.delay(3.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                RewardDialog.this.dismiss();
            }
        })));
    }

    public void setOnClose(SimpleCallback callback) {
        this.onClose = callback;
    }
}
