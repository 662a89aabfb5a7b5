/*
 * Spins a region image about its origin every frame by 360 × speed degrees per second, on top of
 * whatever actions RegionImage runs.
 */
package app.effect;

import app.bonus.RegionImage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A light image that turns for ever about its origin (the centre unless moved), speed full turns
 * per second.
 */
public class GlowEffect extends RegionImage {
    private final float speed;

    public GlowEffect(TextureRegion region, float speed) {
        super(region);
        this.speed = speed;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The modulo keeps the angle within one turn. With speed 0.5 and delta 0.1 it adds 18°.
        // Java's % keeps the sign, so a negative speed gives angles from -360 up to 0.
        setRotation((getRotation() + 360f * speed * delta) % 360f);
    }
}
