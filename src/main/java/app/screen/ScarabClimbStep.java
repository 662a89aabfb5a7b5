/*
 * Second step of the bug flight. It animates the sprite from the screen centre onto its HUD icon,
 * then runs ScarabClimbDone.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.screens.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

class ScarabClimbStep implements Runnable {
    final ScarabClimbTask task;
    final Actor icon;

    ScarabClimbStep(ScarabClimbTask task, Actor icon) {
        this.task = task;
        this.icon = icon;
    }

    @Override
    public void run() {
        UiFactory.zoomToActor(this.task.sprite, this.icon, Actions.run(new ScarabClimbDone(this)));
    }
}
