/*
 * Animates the item-atlas frames of one name at 0.1 s per frame, held paused at the first frame
 * until play().
 */
package game.anim;

import game.screens.ScreenAssets;

/**
 * The frames named after a tile kind in the item atlas (a single region gives a still image).
 * It shows the first frame until play(); stop() goes back to the first frame.
 */
public class NamedAnimation extends FrameAnimation {

    public NamedAnimation(String name) {
        super(ScreenAssets.getMainIcon().createSprites(name), 0.1f);
        // Paused from the start, so draw shows the frame at time zero, the first frame.
        playing = false;
    }

    public void play() {
        restart();
        playing = true;
    }

    public void stop() {
        playing = false;
        // Resetting the clock after pausing makes draw show the first frame again.
        restart();
    }
}
