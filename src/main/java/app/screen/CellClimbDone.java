/*
 * Last step of a power or power2 flight. It passes the sprite, item index and remaining count to
 * finishItem.
 */
package app.screen;

class CellClimbDone implements Runnable {
    final CellClimbStep step;

    CellClimbDone(CellClimbStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        CellClimbTask task = this.step.task;
        task.screen.finishItem(task.sprite, task.index, task.count);
    }
}
