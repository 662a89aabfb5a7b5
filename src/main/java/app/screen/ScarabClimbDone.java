/*
 * Last step of a bug flight. It plays the climb-finish sound a second time and passes the sprite,
 * index and count to finishItem.
 */
package app.screen;

import manager.SoundManager;

class ScarabClimbDone implements Runnable {
    final ScarabClimbStep step;

    ScarabClimbDone(ScarabClimbStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.task.screen.soundManager.playSound(SoundManager.GameAction.ScarabFinishClimb);
        ScarabClimbTask task = this.step.task;
        task.screen.finishItem(task.sprite, task.index, task.count);
    }
}
