/*
 * Second step of the power flight. After the delay, it animates the sprite onto its HUD icon and
 * then runs CellClimbDone.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.screens.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

class CellClimbStep implements Runnable {
    final CellClimbTask task;
    final Actor icon;

    CellClimbStep(CellClimbTask task, Actor icon) {
        this.task = task;
        this.icon = icon;
    }

    @Override
    public void run() {
        UiFactory.zoomToActor(this.task.sprite, this.icon, Actions.run(new CellClimbDone(this)));
    }
}
