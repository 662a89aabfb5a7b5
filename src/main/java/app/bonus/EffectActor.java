/*
 * Renders a small particle effect. The constructor parses the file into emitters; start fills each
 * emitter with its particles; act ages, moves and respawns them; draw renders each one through the
 * actor's position, origin, scale and rotation. The started flag gates both act and draw, and
 * start resets it, so an effect can be replayed. Particles are reused in place on respawn, so a
 * running emitter allocates nothing.
 */
package app.bonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import game.screens.UiFactory;

/**
 * Particle-style effect read from an effect file over an atlas:
 * <pre>
 * &lt;effect width="100" height="140"&gt;
 *     &lt;emitter region="bubble" count="8" life="1.2,1.8" continuous="true"
 *              x="0" y="0" w="100" h="20" angle="80,100" speed="30,60"
 *              scale="0.4,0.9" alpha="0.9,0" spin="0" gravity="0"/&gt;
 * &lt;/effect&gt;
 * </pre>
 * Ranges are "min,max" (or one value). Particles are born in the rectangle x,y,w,h of the actor's
 * own coordinates and move at angle (degrees) and speed (units per second); scale and alpha go
 * from their first to their second value over the life. A continuous emitter keeps count particles
 * alive; otherwise count particles are sent once and the actor removes itself when all are gone.
 * Nothing is drawn before start(). A file that cannot be read gives an empty effect.
 */
public class EffectActor extends Actor {

    /**
     * Settings of one emitter tag; life, angle, speed and spin hold [min, max] from range.
     */
    private static class Emitter {
        TextureRegion region;
        int count;
        boolean continuous;
        float x, y, w, h;
        float[] life, angle, speed, spin;
        float scaleStart, scaleEnd, alphaStart, alphaEnd, gravity;
        final Array<Particle> particles = new Array<>();
    }

    /**
     * delay counts down before age starts; alive turns false only on one-shot emitters.
     */
    private static class Particle {
        float delay, age, life, x, y, vx, vy, rotation, spin;
        boolean alive;
    }

    private final Array<Emitter> emitters = new Array<>();
    private boolean started;

    public EffectActor(String xmlPath, TextureAtlas atlas) {
        String text = UiFactory.readXmlText(xmlPath);
        // Unreadable text leaves no emitters and a zero size; once started, such an effect removes
        // itself on its next act.
        if (text == null) {
            return;
        }
        XmlReader.Element root = new XmlReader().parse(text);
        setSize(root.getFloatAttribute("width", 0), root.getFloatAttribute("height", 0));
        for (XmlReader.Element e : root.getChildrenByName("emitter")) {
            TextureRegion region = atlas.findRegion(e.getAttribute("region"));
            // An emitter whose region the atlas lacks is skipped without error.
            if (region == null) {
                continue;
            }
            Emitter em = new Emitter();
            em.region = region;
            em.count = e.getIntAttribute("count", 1);
            em.continuous = e.getBooleanAttribute("continuous", true);
            em.x = e.getFloatAttribute("x", 0);
            em.y = e.getFloatAttribute("y", 0);
            em.w = e.getFloatAttribute("w", 0);
            em.h = e.getFloatAttribute("h", 0);
            em.life = range(e, "life", "1");
            em.angle = range(e, "angle", "0,360");
            em.speed = range(e, "speed", "0");
            em.spin = range(e, "spin", "0");
            float[] scale = range(e, "scale", "1");
            em.scaleStart = scale[0];
            em.scaleEnd = scale[1];
            float[] alpha = range(e, "alpha", "1,0");
            em.alphaStart = alpha[0];
            em.alphaEnd = alpha[1];
            em.gravity = e.getFloatAttribute("gravity", 0);
            emitters.add(em);
        }
    }

    /**
     * One value gives [a, a] and a second is taken as the max: "8" gives [8, 8], "0.4,0.9" gives
     * [0.4, 0.9]; a value that is not a number throws NumberFormatException.
     */
    private static float[] range(XmlReader.Element e, String name, String def) {
        String[] parts = e.getAttribute(name, def).split(",");
        float a = Float.parseFloat(parts[0].trim());
        float b = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : a;
        return new float[]{a, b};
    }

    /**
     * Starts (or starts again) every emitter. Continuous emitters spread their first births over
     * one life so that the particles do not move in step.
     */
    public void start() {
        started = true;
        for (Emitter em : emitters) {
            // Clearing first lets a second start replace the particles instead of adding to them.
            em.particles.clear();
            for (int i = 0; i < em.count; i++) {
                Particle p = new Particle();
                // Delays step by the shortest life over count: life 1.2,1.8 with count 8 gives 0,
                // 0.15, ... 1.05. One-shot particles all start at once.
                p.delay = em.continuous ? em.life[0] * i / em.count : 0;
                spawn(em, p);
                em.particles.add(p);
            }
        }
    }

    private void spawn(Emitter em, Particle p) {
        p.alive = true;
        p.age = 0;
        p.life = MathUtils.random(em.life[0], em.life[1]);
        p.x = em.x + MathUtils.random(em.w);
        p.y = em.y + MathUtils.random(em.h);
        float angle = MathUtils.random(em.angle[0], em.angle[1]);
        float speed = MathUtils.random(em.speed[0], em.speed[1]);
        // Degrees with y up: 0 moves right, 90 moves up.
        p.vx = MathUtils.cosDeg(angle) * speed;
        p.vy = MathUtils.sinDeg(angle) * speed;
        p.rotation = 0;
        p.spin = MathUtils.random(em.spin[0], em.spin[1]);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!started) {
            return;
        }
        boolean anyAlive = false;
        for (Emitter em : emitters) {
            for (Particle p : em.particles) {
                if (!p.alive) {
                    continue;
                }
                anyAlive = true;
                // A waiting particle counts as alive, and the frame's time is spent on the delay
                // alone.
                if (p.delay > 0) {
                    p.delay -= delta;
                    continue;
                }
                p.age += delta;
                // A continuous particle is respawned at once, so such an emitter stays alive and
                // its actor never removes itself.
                if (p.age >= p.life) {
                    if (em.continuous) {
                        spawn(em, p);
                    } else {
                        p.alive = false;
                    }
                    continue;
                }
                // Gravity adds to the vertical speed each second; a negative value pulls down.
                p.vy += em.gravity * delta;
                p.x += p.vx * delta;
                p.y += p.vy * delta;
                p.rotation += p.spin * delta;
            }
        }
        if (!anyAlive) {
            // Clearing started before remove keeps draw from running again unless start is called.
            started = false;
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!started) {
            return;
        }
        Color c = getColor();
        float ox = getOriginX(), oy = getOriginY();
        float sx = getScaleX(), sy = getScaleY();
        float cos = MathUtils.cosDeg(getRotation()), sin = MathUtils.sinDeg(getRotation());
        for (Emitter em : emitters) {
            float w = em.region.getRegionWidth(), h = em.region.getRegionHeight();
            for (Particle p : em.particles) {
                if (!p.alive || p.delay > 0) {
                    continue;
                }
                // t runs from 0 toward 1 over the life, so scale and alpha are read straight
                // between their two values.
                float t = p.age / p.life;
                float scale = em.scaleStart + (em.scaleEnd - em.scaleStart) * t;
                float alpha = em.alphaStart + (em.alphaEnd - em.alphaStart) * t;
                // The particle's local point is scaled and rotated about the actor's origin, then
                // moved by the actor's position, as scene2d places a child.
                float lx = (p.x - ox) * sx, ly = (p.y - oy) * sy;
                float cx = getX() + ox + lx * cos - ly * sin;
                float cy = getY() + oy + lx * sin + ly * cos;
                batch.setColor(c.r, c.g, c.b, c.a * alpha * parentAlpha);
                // Drawn centred on the point with its origin at the region centre, so spin and
                // scale turn about the particle itself; the actor's rotation is added to the
                // particle's.
                batch.draw(em.region, cx - w / 2, cy - h / 2, w / 2, h / 2, w, h,
                        scale * sx, scale * sy, getRotation() + p.rotation);
            }
        }
    }
}
