package app.screen;

import game.action.Actions;
import game.screens.UiFactory;

import scene.Actor;

class ScarabClimbStep implements Runnable {
    final ScarabClimbTask task;
    final Actor icon;

    ScarabClimbStep(ScarabClimbTask task, Actor icon) {
        this.task = task;
        this.icon = icon;
    }

    @Override
    public void run() {
        // Flies the sprite onto its mission icon; ScarabClimbDone runs on arrival.
        UiFactory.zoomToActor(this.task.sprite, this.icon, Actions.run(new ScarabClimbDone(this)));
    }
}
