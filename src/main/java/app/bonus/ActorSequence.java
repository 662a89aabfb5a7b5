package app.bonus;

import game.action.b0_2;
import services.AdCallbacks;

/**
 * An animated actor which displays animation frames of actors from the actor array
 */
public class ActorSequence extends g6.f_2
{
    /* array of actors for frames */
    k6.c_2<p5.l_2> actors;
    /* animation over the frames */
    p5.a_2 path;
    /* store the actor representing the last frame */
    p5.l_2 lastActor;
    /* time in seconds that the actor sequence has run */
    float elapsed=0f;
    /* whether the listener was already notified while the last frame is shown */
    private boolean triggered=false;
    /* whether the final removal has been scheduled */
    private boolean finished=false;
    /* the current actor displayed by the actor sequence */
    p5.l_2 currentActor;
    /* notified when the last frame is reached */
    private AdCallbacks.SimpleCallback listener;

    /**
     * @param actors        frames of the sequence
     * @param frameDuration duration of one frame
     * @param reps          how many times the looped tail is appended
     */
    public ActorSequence(k6.c_2<p5.l_2> actors, float frameDuration, int reps)
    {
        // this.actors is the caller's array, so the b() calls below act on that same instance.
        // lastActor is taken before the tail is added, so it is the original last frame.
        this.actors=actors;
        lastActor=actors.get(actors.c-1);

        k6.c_2<p5.l_2> actors2=new k6.c_2<>(7);
        // frames from the second-to-last back down to index 7
        for (int i = this.actors.c - 2; i >= 7; i--)
        {
            actors2.a(this.actors.get(i));
        }
        // then frames from index 8 forward to the end
        for (int i = 8; i < this.actors.c; i++)
        {
            actors2.a(this.actors.get(i));
        }
        // append the looped tail reps times
        while(reps>0)
        {
            this.actors.b(actors2);
            reps--;
        }
        if (this.actors.c > 0)
        {
            p5.a_2 newpath=new p5.a_2(frameDuration, actors, p5.a_2.b_2.NORMAL);
            path=newpath;
            currentActor = (p5.l_2) path.a(0);
            this.w0(currentActor.z(),currentActor.u());
        }
    }

    @Override
    protected void G0()
    {
        super.G0();
        // Each transform override forwards the new values to every frame, repeats included, so
        // whichever frame is current matches.
        for (p5.l_2 a : actors) a.O(K(), z());
    }

    // listener notified each time the last frame is reached
    public void setListener(AdCallbacks.SimpleCallback listener)
    {
        this.listener = listener;
    }

    @Override
    protected void b0()
    {
        super.b0();
        for (p5.l_2 a : actors) a.K(L(), N());
    }

    @Override
    public void g0(float r)
    {
        super.g0(r);
        for (p5.l_2 a : actors) a.L(E());
    }

    @Override
    public void i0(float x, float y)
    {
        super.i0(x, y);
        for (p5.l_2 a : actors) a.N(F(), G());
    }

    @Override
    public void j(float dt)
    {
        super.j(dt);
        elapsed+=dt;
        // A negative elapsed pauses both this update and drawing in s().
        if(!(elapsed<0))
        {
            currentActor = (p5.l_2) path.a(elapsed);
            // notify the listener once each time the last frame is reached
            if (lastActor.equals(currentActor))
            {
                // triggered resets on any other frame, so each separate arrival on lastActor fires
                // once.
                if (!triggered)
                {
                    if (listener != null)
                    {
                        listener.invoke();
                    }
                    triggered = true;
                }
            } else
            {
                triggered = false;
            }
            // remove the actor once a NORMAL animation has finished
            if (path.c() == p5.a_2.b_2.NORMAL)
            {
                // finished keeps the removal sequence from being queued twice, even if d(elapsed)
                // stays true.
                if (path.d(elapsed) && !finished)
                {
                    finished = true;
                    k(b0_2.D(b0_2.c(0,0.2f),b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            c0();
                        }
                    })));

                }
            }
        }
    }

    @Override
    public void o0(float x, float y)
    {
        super.o0(x, y);
        for (p5.l_2 a : actors) a.H(x, y);
    }

    @Override
    public void p0(int alignment)
    {
        super.p0(alignment);
        for (p5.l_2 a : actors) a.I();
    }

    @Override
    public void s(p5.b_2 batch, float dt)
    {
        if(!(elapsed<0))
        {
            if (currentActor != null)
            {
                currentActor.G(x());
                currentActor.s(batch);
            }
        }
    }

    @Override
    public void t0(float s)
    {
        super.t0(s);
        for (p5.l_2 a : actors) a.L(E());
    }
    //Set the actor array to keep the same ratio when scaling

    @Override
    public void u0(float s)
    {
        // Routed through v0 so every frame gets the change too.
        v0(s, s);
    }

    @Override
    public void v0(float w, float h)
    {
        super.v0(w, h);
        for (p5.l_2 a : actors) a.N(F(), G());
    }
}
