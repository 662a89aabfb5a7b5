package app.bonus;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor that removes itself once its time has run out.
 */
public class CountdownActor extends Actor
{
    /**
     * Default lifetime when no time is given.
     */
    private float timeLeft = 0.2f;

    public CountdownActor()
    {}

    public CountdownActor(float time)
    {
        this.timeLeft = time;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        timeLeft -= delta;
        // A zero or negative time removes the actor on its first update.
        if (timeLeft <= 0)
        {
            remove();
        }
    }
}
