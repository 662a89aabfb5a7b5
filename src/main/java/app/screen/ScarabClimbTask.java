/*
 * Runs when a bug sprite reaches the screen centre. It plays the climb-finish sound and waits 0.8
 * s on the item's HUD icon before ScarabClimbStep moves the sprite there. The same sound plays
 * again in ScarabClimbDone.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import manager.SoundManager;

import com.badlogic.gdx.scenes.scene2d.Actor;

class ScarabClimbTask implements Runnable {
    final BoardScreen screen;
    final int index;
    final Actor sprite;
    final int count;

    ScarabClimbTask(BoardScreen screen, int index, Actor sprite, int count) {
        this.screen = screen;
        this.index = index;
        this.sprite = sprite;
        this.count = count;
    }

    @Override
    public void run() {
        screen.soundManager.playSound(SoundManager.GameAction.ScarabFinishClimb);
        Actor icon = screen.itemSprites.get(this.index);
        icon.addAction(Actions.sequence(Actions.delay(0.8F, Actions.run(new ScarabClimbStep(this, icon)))));
    }
}
