/*
 * Runs once a power sprite reaches the screen centre. It waits 0.8 s on the item's HUD icon before
 * CellClimbStep moves the sprite there, and it carries the screen, index, sprite and count to the
 * later steps.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.scenes.scene2d.Actor;

class CellClimbTask implements Runnable {
    final BoardScreen screen;
    final int index;
    final Actor sprite;
    final int count;

    CellClimbTask(BoardScreen screen, int index, Actor sprite, int count) {
        this.screen = screen;
        this.index = index;
        this.sprite = sprite;
        this.count = count;
    }

    @Override
    public void run() {
        Actor icon = this.screen.itemSprites.get(this.index);
        icon.addAction(Actions.sequence(Actions.delay(0.8F, Actions.run(new CellClimbStep(this, icon)))));
    }
}
