/*
 * Shows named frame animations, built from an XML description over a texture atlas, as a scene2d
 * actor. The constructor parses the file once into an animation map, sets the anchor and size, and
 * picks the starting animation. act advances a shared state time, and setAnimation and play reset
 * it. draw takes the key frame for that time and places it so the anchor lies on the actor's
 * position; with no built animation, current stays null and nothing is drawn.
 */
package sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import game.screens.UiFactory;

/**
 * Named frame animations read from a sprite file over an atlas:
 * <pre>
 * &lt;sprite anchorX="100" anchorY="0" default="idle"&gt;
 *     &lt;animation name="idle" frameDuration="0.1" loop="true"&gt;
 *         &lt;frame region="lion_happy" index="0"/&gt;
 *     &lt;/animation&gt;
 * &lt;/sprite&gt;
 * </pre>
 * The anchor (in frame pixels from the bottom-left of the first frame) sits at the actor's
 * position; the actor's size is the first frame's size. The default animation (or the first one)
 * plays from the start. A file that cannot be read gives an empty sprite.
 */
public class XmlSprite extends Actor {
    /**
     * Animations are keyed by their name attribute, so a later animation with the same name
     * replaces an earlier one.
     */
    private final ObjectMap<String, Animation<AtlasRegion>> animations = new ObjectMap<>();
    private Animation<AtlasRegion> current;
    private float stateTime;
    private float anchorX, anchorY;

    public XmlSprite(String xmlPath, TextureAtlas atlas) {
        String text = UiFactory.readXmlText(xmlPath);
        if (text == null) {
            return;
        }
        XmlReader.Element root = new XmlReader().parse(text);
        anchorX = root.getFloatAttribute("anchorX", 0);
        anchorY = root.getFloatAttribute("anchorY", 0);
        String first = null;
        for (XmlReader.Element anim : root.getChildrenByName("animation")) {
            Array<AtlasRegion> frames = new Array<>();
            for (XmlReader.Element frame : anim.getChildrenByName("frame")) {
                String region = frame.getAttribute("region");
                // An absent index gives -1, which looks the region up by name alone.
                int index = frame.getIntAttribute("index", -1);
                AtlasRegion r = index >= 0 ? atlas.findRegion(region, index) : atlas.findRegion(region);
                if (r != null) {
                    frames.add(r);
                }
            }
            // Frames whose region is missing from the atlas were dropped; an animation left with
            // none is skipped and can never become current or be the fallback.
            if (frames.size == 0) {
                continue;
            }
            Animation.PlayMode mode = anim.getBooleanAttribute("loop", true)
                    ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL;
            String name = anim.getAttribute("name");
            // frameDuration defaults to 0.1 s. LOOP wraps the state time, while NORMAL stays on
            // the last frame once it has run through.
            animations.put(name, new Animation<>(anim.getFloatAttribute("frameDuration", 0.1f), frames, mode));
            if (first == null) {
                first = name;
            }
        }
        if (first == null) {
            return;
        }
        // A default naming no built animation falls back to the first built one.
        current = animations.get(root.getAttribute("default", first), animations.get(first));
        AtlasRegion f = current.getKeyFrame(0);
        // originalWidth and originalHeight are the frame's size before atlas whitespace stripping,
        // the same box the anchor is measured in.
        setSize(f.originalWidth, f.originalHeight);
    }

    /**
     * Switches to the named animation and plays it from its first frame. An unknown name keeps
     * the current one.
     */
    public void setAnimation(String name) {
        Animation<AtlasRegion> a = animations.get(name);
        if (a != null) {
            current = a;
            stateTime = 0;
        }
    }

    /**
     * Plays the current animation again from its first frame.
     */
    public void play() {
        stateTime = 0;
    }

    /**
     * The alignment is taken on the frame box, which lies anchorX/anchorY left of and below the
     * actor's position.
     */
    @Override
    public void setOrigin(int alignment) {
        // Example: anchorX 100 on a 200-wide frame with Align.center gives x = -100 + 100 = 0, so
        // the origin falls on the actor's position.
        float x = -anchorX, y = -anchorY;
        if ((alignment & Align.right) != 0) {
            x += getWidth();
        } else if ((alignment & Align.left) == 0) {
            x += getWidth() / 2;
        }
        if ((alignment & Align.top) != 0) {
            y += getHeight();
        } else if ((alignment & Align.bottom) == 0) {
            y += getHeight() / 2;
        }
        setOrigin(x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        stateTime += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (current == null) {
            return;
        }
        AtlasRegion frame = current.getKeyFrame(stateTime);
        // offsetX and offsetY restore the trimmed whitespace, and subtracting the anchor lands the
        // anchor on getX(), getY(). Example: offsetX 10 and anchorX 100 give dx = -90.
        float dx = frame.offsetX - anchorX;
        float dy = frame.offsetY - anchorY;
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // The batch's origin is relative to the drawn rectangle, so the actor's origin is shifted
        // by -dx, -dy to keep rotation and scale on the same actor point for every frame.
        batch.draw(frame, getX() + dx, getY() + dy, getOriginX() - dx, getOriginY() - dy,
                frame.packedWidth, frame.packedHeight, getScaleX(), getScaleY(), getRotation());
    }
}
