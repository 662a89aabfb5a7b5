/*
 * Draws the three regions bottom to top from the actor's position, each tinted by the actor's
 * colour times the parent alpha.
 */
package app.bonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Vertical three-slice frame: the top and bottom regions keep their height, the middle region
 * stretches between them; all three span the frame's width.
 */
public class BoardFrame extends Actor {
    private final TextureRegion top;
    private final TextureRegion middle;
    private final TextureRegion bottom;

    public BoardFrame(TextureRegion top, TextureRegion middle, TextureRegion bottom, float w, float h) {
        this.top = top;
        this.middle = middle;
        this.bottom = bottom;
        setSize(w, h);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float x = getX();
        float y = getY();
        float w = getWidth();
        float bottomH = bottom.getRegionHeight();
        float topH = top.getRegionHeight();
        // The middle gets whatever height the caps leave, never below 0: a height of 100 with caps
        // of 60 and 60 gives 0, and the top then reaches 20 past the frame.
        float middleH = Math.max(0, getHeight() - bottomH - topH);
        batch.draw(bottom, x, y, w, bottomH);
        batch.draw(middle, x, y + bottomH, w, middleH);
        batch.draw(top, x, y + bottomH + middleH, w, topH);
    }
}
