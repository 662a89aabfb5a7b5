package app.bonus;

/**
 * Actor that removes itself once its time has run out.
 */
public class CountdownActor extends g6.f_2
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
    public void j(float delta)
    {
        super.j(delta);
        timeLeft -= delta;
        // A zero or negative time removes the actor on its first update.
        if (timeLeft <= 0)
        {
            c0();
        }
    }
}
