/*
 * Scene2d actor that plays atlas frames. The constructor turns each frame into an AtlasRegion so
 * that packing offsets and original sizes are known, then sizes the actor to the first frame.
 * act() advances the clock and, with a positive loop count, removes the actor and calls the
 * listener once that many cycles have passed. draw() scales the current frame from its original
 * size to the actor's size.
 */
package game.anim;

import app.services.AdCallbacks;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Actor that plays atlas frames (sprites or regions). Without a loop count it loops for ever; with
 * a count it plays that many times, then removes itself and calls the completion listener. The
 * actor starts at the size of the first frame, and each frame is stretched to the actor's size.
 */
public class FrameAnimation extends Actor {
    /**
     * Null when the frame list is empty; draw then draws nothing.
     */
    private Animation<AtlasRegion> animation;
    /**
     * Zero or less means the animation loops for ever and never finishes.
     */
    private final int loops;
    private float stateTime;
    private boolean finished;
    protected boolean playing = true;
    private AdCallbacks.SimpleCallback completionListener;

    public FrameAnimation(Array<? extends TextureRegion> frames, float frameDuration) {
        this(frames, frameDuration, 0);
    }

    public FrameAnimation(Array<? extends TextureRegion> frames, float frameDuration, int loops) {
        this.loops = loops;
        Array<AtlasRegion> regions = new Array<>(frames.size);
        for (TextureRegion frame : frames) {
            regions.add(toAtlasRegion(frame));
        }
        if (regions.size > 0) {
            animation = new Animation<>(frameDuration, regions, Animation.PlayMode.LOOP);
            // The actor takes the first frame's original (unpacked) size, so draw starts at a
            // scale of 1.
            setSize(regions.first().originalWidth, regions.first().originalHeight);
        }
    }

    private static AtlasRegion toAtlasRegion(TextureRegion frame) {
        if (frame instanceof AtlasRegion) {
            return (AtlasRegion) frame;
        }
        if (frame instanceof AtlasSprite) {
            return ((AtlasSprite) frame).getAtlasRegion();
        }
        // A plain region is wrapped as an AtlasRegion with no packing offset.
        return new AtlasRegion(frame);
    }

    public void setPlayMode(Animation.PlayMode playMode) {
        if (animation != null) {
            animation.setPlayMode(playMode);
        }
    }

    public void setCompletionListener(AdCallbacks.SimpleCallback listener) {
        this.completionListener = listener;
    }

    /**
     * Starts again from the first frame.
     */
    public void restart() {
        // Also ends a finished run, so act advances the animation again; an actor that has already
        // removed itself has to be added back to be seen.
        stateTime = 0;
        finished = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While paused or finished, stateTime stays where it is, so draw keeps showing the same
        // frame.
        if (!playing || finished) {
            return;
        }
        stateTime += delta;
        // With 5 frames of 0.1 s the animation lasts 0.5 s, so with loops 2 it finishes once
        // stateTime reaches 1.0 s. A counted animation with no frames finishes on its first act.
        if (loops > 0 && (animation == null || stateTime >= animation.getAnimationDuration() * loops)) {
            finished = true;
            // The actor leaves its parent before the listener runs.
            remove();
            if (completionListener != null) {
                completionListener.onDone();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (animation == null) {
            return;
        }
        AtlasRegion frame = animation.getKeyFrame(stateTime);
        // For an original width of 100 and an actor width of 50, sx is 0.5, so an offsetX of 10 is
        // drawn 5 units in.
        float sx = getWidth() / frame.originalWidth;
        float sy = getHeight() / frame.originalHeight;
        float dx = frame.offsetX * sx;
        float dy = frame.offsetY * sy;

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // The origin is shifted back by the offset, so scaling and rotation still turn about the
        // actor's own origin.
        batch.draw(frame, getX() + dx, getY() + dy, getOriginX() - dx, getOriginY() - dy,
                frame.packedWidth * sx, frame.packedHeight * sy, getScaleX(), getScaleY(), getRotation());
    }
}
