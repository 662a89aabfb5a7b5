package app.bonus;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import app.services.AdCallbacks;

/**
 * An animated actor which displays animation frames of actors from the actor array
 */
public class ActorSequence extends Actor
{
    /* array of actors for frames */
    Array<Sprite> actors;
    /* animation over the frames */
    Animation path;
    /* store the actor representing the last frame */
    Sprite lastActor;
    /* time in seconds that the actor sequence has run */
    float elapsed=0f;
    /* whether the listener was already notified while the last frame is shown */
    private boolean triggered=false;
    /* whether the final removal has been scheduled */
    private boolean finished=false;
    /* the current actor displayed by the actor sequence */
    Sprite currentActor;
    /* notified when the last frame is reached */
    private AdCallbacks.SimpleCallback listener;

    /**
     * @param actors        frames of the sequence
     * @param frameDuration duration of one frame
     * @param reps          how many times the looped tail is appended
     */
    public ActorSequence(Array<Sprite> actors, float frameDuration, int reps)
    {
        // this.actors is the caller's array, so the addAll() calls below act on that same instance.
        // lastActor is taken before the tail is added, so it is the original last frame.
        this.actors=actors;
        lastActor=actors.get(actors.size-1);

        Array<Sprite> actors2=new Array<>(7);
        // frames from the second-to-last back down to index 7
        for (int i = this.actors.size - 2; i >= 7; i--)
        {
            actors2.add(this.actors.get(i));
        }
        // then frames from index 8 forward to the end
        for (int i = 8; i < this.actors.size; i++)
        {
            actors2.add(this.actors.get(i));
        }
        // append the looped tail reps times
        while(reps>0)
        {
            this.actors.addAll(actors2);
            reps--;
        }
        if (this.actors.size > 0)
        {
            Animation newpath=new Animation(frameDuration, actors, Animation.PlayMode.NORMAL);
            path=newpath;
            currentActor = (Sprite) path.getKeyFrame(0);
            this.setSize(currentActor.getWidth(),currentActor.getHeight());
        }
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        // Each transform override forwards the new values to every frame, repeats included, so
        // whichever frame is current matches.
        for (Sprite a : actors) a.setSize(getWidth(), getHeight());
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
        for (Sprite a : actors) a.setPosition(getX(), getY());
    }

    @Override
    public void rotateBy(float r)
    {
        super.rotateBy(r);
        for (Sprite a : actors) a.setRotation(getRotation());
    }

    @Override
    public void scaleBy(float x, float y)
    {
        super.scaleBy(x, y);
        for (Sprite a : actors) a.setScale(getScaleX(), getScaleY());
    }

    @Override
    public void act(float dt)
    {
        super.act(dt);
        elapsed+=dt;
        // A negative elapsed pauses both this update and drawing in draw().
        if(!(elapsed<0))
        {
            currentActor = (Sprite) path.getKeyFrame(elapsed);
            // notify the listener once each time the last frame is reached
            if (lastActor.equals(currentActor))
            {
                // triggered resets on any other frame, so each separate arrival on lastActor fires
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
            if (path.getPlayMode() == Animation.PlayMode.NORMAL)
            {
                // finished keeps the removal sequence from being queued twice, even if isAnimationFinished(elapsed)
                // stays true.
                if (path.isAnimationFinished(elapsed) && !finished)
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
        for (Sprite a : actors) a.setOrigin(x, y);
    }

    @Override
    public void setOrigin(int alignment)
    {
        super.setOrigin(alignment);
        for (Sprite a : actors) a.setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void draw(Batch batch, float dt)
    {
        if(!(elapsed<0))
        {
            if (currentActor != null)
            {
                currentActor.setColor(getColor());
                currentActor.draw(batch);
            }
        }
    }

    @Override
    public void setRotation(float s)
    {
        super.setRotation(s);
        for (Sprite a : actors) a.setRotation(getRotation());
    }
    //Set the actor array to keep the same ratio when scaling

    @Override
    public void setScale(float s)
    {
        // Routed through setScale(w, h) so every frame gets the change too.
        setScale(s, s);
    }

    @Override
    public void setScale(float w, float h)
    {
        super.setScale(w, h);
        for (Sprite a : actors) a.setScale(getScaleX(), getScaleY());
    }
}
