package app.screen;

import game.action.Actions;
import game.screens.UiFactory;

import scene.Actor;

class CellClimbStep implements Runnable {
    final CellClimbTask task;
    final Actor icon;

    CellClimbStep(CellClimbTask task, Actor icon) {
        this.task = task;
        this.icon = icon;
    }

    @Override
    public void run() {
        // Flies the sprite onto its mission icon, then runs CellClimbDone.
        UiFactory.zoomToActor(this.task.sprite, this.icon, Actions.run(new CellClimbDone(this)));
    }
}
