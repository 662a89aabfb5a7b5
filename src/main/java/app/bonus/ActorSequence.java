package app.bonus;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import app.services.AdCallbacks;

/**
 * An animated actor which displays the sprites of the frame array as animation frames
 */
public class ActorSequence extends Actor
{
    /* sprites for the frames */
    Array<Sprite> frames;
    /* animation over the frames */
    Animation animation;
    /* store the sprite representing the last frame */
    Sprite lastFrame;
    /* time in seconds that the actor sequence has run */
    float elapsed=0f;
    /* whether the listener was already notified while the last frame is shown */
    private boolean triggered=false;
    /* whether the final removal has been scheduled */
    private boolean finished=false;
    /* the current sprite displayed by the actor sequence */
    Sprite currentFrame;
    /* notified when the last frame is reached */
    private AdCallbacks.SimpleCallback listener;

    /**
     * @param frames        frames of the sequence
     * @param frameDuration duration of one frame
     * @param reps          how many times the looped tail is appended
     */
    public ActorSequence(Array<Sprite> frames, float frameDuration, int reps)
    {
        // this.frames is the caller's array, so the addAll() calls below act on that same instance.
        // lastFrame is taken before the tail is added, so it is the original last frame.
        this.frames=frames;
        lastFrame=frames.get(frames.size-1);

        Array<Sprite> tailFrames=new Array<>(7);
        // frames from the second-to-last back down to index 7
        for (int i = this.frames.size - 2; i >= 7; i--)
        {
            tailFrames.add(this.frames.get(i));
        }
        // then frames from index 8 forward to the end
        for (int i = 8; i < this.frames.size; i++)
        {
            tailFrames.add(this.frames.get(i));
        }
        // append the looped tail reps times
        while(reps>0)
        {
            this.frames.addAll(tailFrames);
            reps--;
        }
        if (this.frames.size > 0)
        {
            animation=new Animation(frameDuration, frames, Animation.PlayMode.NORMAL);
            currentFrame = (Sprite) animation.getKeyFrame(0);
            this.setSize(currentFrame.getWidth(),currentFrame.getHeight());
        }
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        // Each transform override forwards the new values to every frame, repeats included, so
        // whichever frame is current matches.
        for (Sprite a : frames) a.setSize(getWidth(), getHeight());
    }

    // listener notified each time the last frame is reached
    public void setListener(AdCallbacks.SimpleCallback listener)
    {
        this.listener = listener;
    }

    @Override
    protected void positionChanged()
    {
        super.positionChanged();
        for (Sprite a : frames) a.setPosition(getX(), getY());
    }

    @Override
    public void rotateBy(float r)
    {
        super.rotateBy(r);
        for (Sprite a : frames) a.setRotation(getRotation());
    }

    @Override
    public void scaleBy(float x, float y)
    {
        super.scaleBy(x, y);
        for (Sprite a : frames) a.setScale(getScaleX(), getScaleY());
    }

    @Override
    public void act(float dt)
    {
        super.act(dt);
        elapsed+=dt;
        // A negative elapsed pauses both this update and drawing in draw().
        if(!(elapsed<0))
        {
            currentFrame = (Sprite) animation.getKeyFrame(elapsed);
            // notify the listener once each time the last frame is reached
            if (lastFrame.equals(currentFrame))
            {
                // triggered resets on any other frame, so each separate arrival on lastFrame fires
                // once.
                if (!triggered)
                {
                    if (listener != null)
                    {
                        listener.onDone();
                    }
                    triggered = true;
                }
            } else
            {
                triggered = false;
            }
            // remove the actor once a NORMAL animation has finished
            if (animation.getPlayMode() == Animation.PlayMode.NORMAL)
            {
                // finished keeps the removal sequence from being queued twice, even if isAnimationFinished(elapsed)
                // stays true.
                if (animation.isAnimationFinished(elapsed) && !finished)
                {
                    finished = true;
                    addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                        }
                    })));

                }
            }
        }
    }

    @Override
    public void setOrigin(float x, float y)
    {
        super.setOrigin(x, y);
        for (Sprite a : frames) a.setOrigin(x, y);
    }

    @Override
    public void setOrigin(int alignment)
    {
        super.setOrigin(alignment);
        for (Sprite a : frames) a.setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        if(!(elapsed<0))
        {
            if (currentFrame != null)
            {
                currentFrame.setColor(getColor());
                currentFrame.draw(batch);
            }
        }
    }

    @Override
    public void setRotation(float s)
    {
        super.setRotation(s);
        for (Sprite a : frames) a.setRotation(getRotation());
    }
    //Set the frame array to keep the same ratio when scaling

    @Override
    public void setScale(float s)
    {
        // Routed through setScale(scaleX, scaleY) so every frame gets the change too.
        setScale(s, s);
    }

    @Override
    public void setScale(float scaleX, float scaleY)
    {
        super.setScale(scaleX, scaleY);
        for (Sprite a : frames) a.setScale(getScaleX(), getScaleY());
    }
}
